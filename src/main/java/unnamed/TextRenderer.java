/*
 * Abstract base for text drawn as arrays of short glyph codes. Subclasses map strings to codes and
 * back, classify codes as spaces, line breaks or sprite marks, measure runs, and draw them with an
 * optional sprite. The static normalize lower-cases a string and also folds Cyrillic capitals
 * through its own table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer
{
	/**
	 * Pairs each of the 33 Cyrillic capitals with its lower-case form, so normalize folds them
	 * even when toLowerCase leaves them unchanged.
	 */
	private static char[][] cyrillicPairs = new char[][]
	{
		{
			'Й', 'й'
		},
		{
			'Ц', 'ц'
		},
		{
			'У', 'у'
		},
		{
			'К', 'к'
		},
		{
			'Е', 'е'
		},
		{
			'Н', 'н'
		},
		{
			'Г', 'г'
		},
		{
			'Ш', 'ш'
		},
		{
			'Щ', 'щ'
		},
		{
			'З', 'з'
		},
		{
			'Х', 'х'
		},
		{
			'Ъ', 'ъ'
		},
		{
			'Ф', 'ф'
		},
		{
			'Ы', 'ы'
		},
		{
			'В', 'в'
		},
		{
			'А', 'а'
		},
		{
			'П', 'п'
		},
		{
			'Р', 'р'
		},
		{
			'О', 'о'
		},
		{
			'Л', 'л'
		},
		{
			'Д', 'д'
		},
		{
			'Ж', 'ж'
		},
		{
			'Э', 'э'
		},
		{
			'Я', 'я'
		},
		{
			'Ч', 'ч'
		},
		{
			'С', 'с'
		},
		{
			'М', 'м'
		},
		{
			'И', 'и'
		},
		{
			'Т', 'т'
		},
		{
			'Ь', 'ь'
		},
		{
			'Б', 'б'
		},
		{
			'Ю', 'ю'
		},
		{
			'Ё', 'ё'
		},
	};

	public static byte fontId = 0;
	short baseHeight = 0;
	public short spacing = 0;

	protected abstract short[] readGlyphs(short[] text);

	public abstract boolean isSpriteMark(short c);

	public abstract boolean isLineBreak(short c);

	public abstract boolean isSpace(short c);

	public abstract short measureRun(short[] seq, int start, int end);

	public abstract int charWidth(short c);

	public abstract short[] toCodes(String str);

	public abstract String toText(short[] seq);

	public abstract void drawText(Graphics g, int x, int y, short[] data, Sprite sprite, int start, int end);

	public abstract void reset();

	public static String normalize(String str)
	{
		String lower = str.toLowerCase();
		StringBuffer sb = new StringBuffer(lower.length());
		for (int i = 0; i < lower.length(); i++)
		{
			char c = lower.charAt(i);
			// A linear scan over the pairs, where the first match wins: "ПРИВЕТ" becomes "привет".
			for (int j = 0; j < cyrillicPairs.length; j++)
			{
				if (c == cyrillicPairs[j][0])
				{
					c = cyrillicPairs[j][1];
					break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
