/*
 * Draws a selectable button row: a left arrow, a mirrored right arrow and a centred icon sprite.
 * Each tick, onTick asks for a redraw only while the icon is animating. A touch release inside a
 * box around either arrow sets KeyState.leftHeld or KeyState.rightHeld, so the arrows act like the
 * left and right keys. All arrow drawing and hit-testing uses frame 36 of the shared
 * ResourceCache.guiSprites[0], and paint overwrites that sprite's frame, transform and offsets on
 * each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonWidget extends Widget
{
	private Sprite icon = null;
	private int frameHeight = -1;
	private int offsetX = -1;
	private int offsetY = -1;

	public ButtonWidget(Screen screen, Sprite anim, int h)
	{
		// The label text is built with width -1 from the screen font, and the widget registers
		// itself with its screen.
		super(screen, new WrappedText(-1, screen.font));
		icon = anim.copy();
		// This is the widget height; getHeight, contains and the vertical centring all use it.
		frameHeight = h;
		screen.add(this);
	}

	protected final int getWidth()
	{
		return width;
	}

	protected final int getHeight()
	{
		return frameHeight;
	}

	protected final void layout()
	{
	}

	protected final void onTick()
	{
		// A redraw is requested only while an animation is set and running, so a still icon causes
		// no repaints.
		if ((icon.animationIndex != Sprite.ANIMATION_NONE) && (!icon.isPaused()))
		{
			needsRedraw = true;
		}
	}

	protected final void paint(Graphics g, int ox, int oy)
	{
		int arrowHeight = ResourceCache.guiSprites[0].getFrameHeight(36);
		ResourceCache.guiSprites[0].frame = 36;
		ResourceCache.guiSprites[0].transform = 0;
		ResourceCache.guiSprites[0].offsetX = x + ox + 16;
		// The shift binds after the subtraction, so the arrow is centred vertically: frameHeight
		// 40 and arrowHeight 12 give (40 - 12) >> 1 = 14.
		ResourceCache.guiSprites[0].offsetY = y + oy + (frameHeight - arrowHeight >> 1);
		ResourceCache.guiSprites[0].draw(g);
		// same arrow frame, transformed for the right side
		ResourceCache.guiSprites[0].transform = 2;
		ResourceCache.guiSprites[0].offsetX = x + ox + width - 1 - 16;
		ResourceCache.guiSprites[0].draw(g);
		// The icon is centred on the widget and then shifted by setOffset's values, which are -1
		// each until setOffset is called.
		icon.offsetX = x + ox + (width >> 1) + offsetX;
		icon.offsetY = y + oy + (frameHeight >> 1) + offsetY;
		icon.draw(g);
	}

	public final void setOffset(int dx, int dy)
	{
		offsetX = dx;
		offsetY = dy;
	}

	final boolean isSelectable()
	{
		return true;
	}

	final boolean contains(int px, int py)
	{
		// The comparisons are strict, so points exactly on the top or left edge, or at x + width
		// or y + frameHeight, do not count as inside.
		return (px > x) && (px < x + width) && (py > y) && (py < y + frameHeight);
	}

	final void onPress(int x, int y)
	{
	}

	final void onRelease(int px, int py)
	{
		if (KeyState.touchState == 2)
		{
			// The release is consumed here, so SoftKeyBar, which also waits for touchState 2, will
			// not act on the same tap.
			KeyState.touchState = 0;
			int arrowWidth = ResourceCache.guiSprites[0].getFrameWidth(36);
			int arrowHeight = ResourceCache.guiSprites[0].getFrameHeight(36);
			int margin = 16;
			int arrowBoxSize = 16;
			int lx = x + 16 - margin;
			// Each hit box reaches 16 pixels past the arrow on every side: with a 12-high arrow
			// and frameHeight 40, ly = y + 14 - 16 = y - 2 and lh = 12 + 32 = 44.
			int ly = y + (frameHeight - arrowHeight >> 1) - margin;
			int lw = arrowWidth + (arrowBoxSize * 2);
			int lh = arrowHeight + (arrowBoxSize * 2);
			int rx = x + width - 1 - 16 - arrowWidth - margin;
			int ry = y + (frameHeight - arrowHeight >> 1) - margin;
			if ((px >= lx) && (px < lx + lw) && (py >= ly) && (py < ly + lh))
			{
				KeyState.leftHeld = true;
			}
			// The two checks are independent, so on a narrow widget whose boxes overlap one tap
			// can set both flags.
			if ((px >= rx) && (px < rx + lw) && (py >= ry) && (py < ry + lh))
			{
				KeyState.rightHeld = true;
			}
		}
	}
}
