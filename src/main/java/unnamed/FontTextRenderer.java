/*
 * Renders text in the device's small, plain, monospace font as a TextRenderer whose glyph codes
 * are the characters themselves. Text travels as short code arrays. readGlyphs converts stored
 * data by way of BitmapFont's text form unless fontId is 1. toCodes and toText convert between
 * strings and codes, with '^' standing for a line break. measureRun supplies widths for line
 * wrapping, and drawText draws a run, batching plain characters into one drawString call and
 * drawing '&' sprite marks inline. The first instance constructed is the one getInstance returns.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontTextRenderer extends TextRenderer{ 
	private Font font = null;
	private static FontTextRenderer instance = null;

	public FontTextRenderer(){
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Line height and space width come from the font and go into the inherited fields that
		// wrapping code reads as baseHeight and spacing.
		this.baseHeight = (short)this.font.getHeight();
		this.spacing = (short)this.font.charWidth(' ');
		if(instance == null){
			instance = this;
		}
	}

	final static FontTextRenderer getInstance(){
		return instance;
	}

	public final short[] readGlyphs(short[] data) {
		// With fontId 1 the stored data already holds character codes; otherwise BitmapFont
		// decodes it to a String and toCodes re-encodes it.
		if(TextRenderer.fontId == 1){
			return data;
		}
		else{
			return this.toCodes(BitmapFont.getInstance().toText(data));
		}
	}

	public final boolean isSpriteMark(short c){
		if(c == '&')
			return true;
		else
			return false;
	}

	public final boolean isLineBreak(short c){
		if(c == '^')
			return true;
		else
			return false;
	}

	public final boolean isSpace(short c){
		if(c == ' ')
			return true;
		else
			return false;
	}

	public final short measureRun(short[] text, int start, int end){
		short width = 0;
		// end is inclusive. A '&' adds nothing and skips the code after it, so sprite widths are
		// left to the caller; a space adds the stored spacing.
		for(int it = start; it <= end; ++it){
			short charWidth;
			char c = (char)text[it];
			if(c == ' ' || c == '&'){
				charWidth = this.spacing;
				if(c == '&'){
					charWidth = 0;
					++it;
				}
			}
			else { 
				charWidth = (short)this.charWidth(text[it]);
			}
			width += charWidth;
		}
		return width;
	}

	public final int charWidth(short c){
		if(c == ' ')
			return this.spacing;
		else if(c == '^')
			return 0;
		else 
			return this.font.charWidth((char)c);
	}

	public final short[] toCodes(String str){
		// Mapping '\n' to '^' lets text produced by toText convert back to the same codes.
		str = TextRenderer.normalize(str).replace('\n', '^'); // toText's line breaks back
		short[] codes = new short[str.length()];
		for(int it = 0; it < codes.length; ++it){
			codes[it] = (short)(str.charAt(it));
		}
		return codes;
	}

	public final String toText(short[] phrase){
		StringBuffer sb = new StringBuffer(phrase.length);
		for(int it = 0; it < phrase.length; ++it){
			char c = (char)phrase[it];
			if(c == '^'){
				sb.append('\n');
			}
			else{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public final void drawText(Graphics g, int x, int y, short[] text, Sprite spriteSet, int start, int end){
		int penX = x;
		g.setFont(this.font);
		g.setColor(16777215);
		// Plain characters gather in buf and are drawn in one call; x stays at the start of the
		// pending text while penX advances past each character.
		StringBuffer buf = new StringBuffer();
		for(int it = start; it <= end; ++it){
			char c = (char)text[it];
			int width = 0;
			if(c != '^' && c != '&'){
				buf.append(c);
				width = this.font.charWidth(c);
			}
			else if(c == '&'){
				// '&' is followed by the digit of a sprite frame drawn inline
				g.drawString(buf.toString(), x, y, 0);
				// After flushing, x moves to the pen so the sprite and the text after it start
				// where the flushed text ended.
				x = penX;
				buf.delete(0, buf.length());
				++it;
				spriteSet.frame = text[it] - '0';
				spriteSet.offsetX = penX;
				System.out.println(new StringBuffer().append("phone indexes[n] = ").append(text[it]).toString());
				System.out.println(new StringBuffer().append("phone sprite.frameIndex = ").append(spriteSet.frame).toString());
				int spriteHeight;
				// A taller sprite sits on the line's bottom edge; a shorter one is centred, e.g.
				// baseHeight 12 and sprite height 8 give offsetY = y + 2.
				if((spriteHeight = spriteSet.getFrameHeight(spriteSet.frame)) > this.baseHeight){
					spriteSet.offsetY = y + this.baseHeight - spriteHeight;
				}
				else{ 
					spriteSet.offsetY = y + ((this.baseHeight - spriteHeight) >> 1);
				}
				spriteSet.draw(g);
				width = spriteSet.getFrameWidth(spriteSet.frame);
				x += width; // the text after the sprite starts beside it
			}
			penX += width;
		}
		// Flushes whatever plain text follows the last sprite mark.
		g.drawString(buf.toString(), x, y, 0);
	}

	public final void reset(){
		this.font = null;
	}
}
