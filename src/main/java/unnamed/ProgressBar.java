/*
 * Draws a one-pixel-high horizontal line in the given color, as long as the set percentage of the
 * widget's width and shifted by the caller's offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bar-like progress indication.
 */
public final class ProgressBar extends Widget {
	private int percent = 0;
	private int color = 0;

	public ProgressBar(Screen owner, int percent, int color) {
		super(owner, new WrappedText(-1, owner.font));
		this.percent = percent;
		this.color = color;
	}

	final int getWidth() {
		// Integer division truncates, so width 150 at 33 percent gives 4950 / 100 = 49.
		return width * percent / 100;
	}

	final int getHeight() {
		return 1;
	}

	final void layout() {
	}

	final void paint(Graphics g, int xo, int yo) {
		g.setColor(color);

		int w = width * percent / 100;
		g.drawLine(x + xo, y + yo, x + xo + w, y + yo);
	}
}
