/*
 * Draws the bottom soft-key bar and turns menu, fire, alt or bottom-corner taps into actions for
 * its host Panel. The setters store each label, its action id and the touch limit derived from the
 * label width. handleKeys reports actions through host.notify, while onTap instead turns a tap
 * into a soft-key press in KeyState. Sizes come from frame 21 of the host style's GUI sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar
{
	private Panel host = null;
	private WrappedText leftItem = null;
	private WrappedText spareItem = null;
	private WrappedText rightItem = null;
	int leftAction = -1;
	private int spareAction = -1;
	private int rightAction = -1;
	private int leftLimit = 0;
	private int padding = 0;
	private int gapX = 0;
	private int rightLimit = 0;
	private int rowTop = 0;

	public SoftKeyBar(Panel host)
	{
		this.host = host;
		// The bar top is fixed at construction from the screen height and the bar height.
		rowTop = Config.scrHeight - heightOf(host.styleId);
	}

	public static int heightOf(byte styleId)
	{
		return ResourceCache.guiSprites[styleId].getFrameHeight(21);
	}

	public final void setLeftItem(WrappedText label, int action)
	{
		leftItem = label;
		leftAction = action;
		if (leftItem != null)
		{
			// Touches left of this x hit the left label: the label width plus the style's row
			// offset.
			leftLimit = leftItem.getLineWidth(0) + ItemSizes.rowOffsets[host.styleId];
		}
	}

	public final void setRightItem(WrappedText label, int action)
	{
		rightItem = label;
		rightAction = action;
		if (rightItem != null)
		{
			// The right label is drawn from this x, and touches beyond it hit it: scrWidth 240, a
			// label width of 40 and an offset of 3 give 197.
			rightLimit = Config.scrWidth - rightItem.getLineWidth(0) - ItemSizes.rowOffsets[host.styleId];
		}
	}

	public final void handleKeys()
	{
		// Checks run in order: menu, then fire (which also triggers the left action), then alt,
		// then touch. Keys are cleared before notifying so the same press is not reported again.
		if (KeyState.menuHeld)
		{
			if (leftItem != null)
			{
				KeyState.clearKeys();
				host.notify(this, leftAction);
			}
		}
		else if (KeyState.fireHeld)
		{
			if (leftItem != null)
			{
				KeyState.clearKeys();
				host.notify(this, leftAction);
			}
		}
		else if ((KeyState.altHeld) && (rightItem != null))
		{
			KeyState.clearKeys();
			host.notify(this, rightAction);
		}
		else if ((Config.pointerEvents) && (KeyState.touchState == 2))
		{
			if ((leftItem != null) && (KeyState.touchX < leftLimit) && (KeyState.touchY > rowTop))
			{
				// Resetting touchState consumes the tap so it is handled once.
				KeyState.touchState = 0;
				host.notify(this, leftAction);
			}
			else if ((rightItem != null) && (KeyState.touchX > rightLimit) && (KeyState.touchY > rowTop))
			{
				KeyState.touchState = 0;
				host.notify(this, rightAction);
			}
		}
	}

	public final void onTap()
	{
		if ((Config.pointerEvents) && (KeyState.touchState == 2))
		{
			if ((leftItem != null) && (KeyState.touchX < leftLimit) && (KeyState.touchY > rowTop))
			{
				// Unlike handleKeys, this does not notify the host; it records a soft-key press in
				// KeyState instead.
				KeyState.setKeyState(Config.softkey1Code, true);
				KeyState.touchState = 0;
			}
			else if ((rightItem != null) && (KeyState.touchX > rightLimit) && (KeyState.touchY > rowTop))
			{
				KeyState.setKeyState(Config.softkey2Code, true);
				KeyState.touchState = 0;
			}
		}
	}

	public final void drawRow(Graphics g)
	{
		int barHeight = heightOf(host.styleId);
		int cw = ResourceCache.guiSprites[host.styleId].getFrameWidth(21);
		ResourceCache.guiSprites[host.styleId].frame = 21;
		ResourceCache.guiSprites[host.styleId].transform = 0;
		ResourceCache.guiSprites[host.styleId].offsetY = rowTop;
		// count is the number of tiles needed to cover the screen, rounded up: 240 / 36 gives 6
		// plus a remainder, so 7 tiles.
		int count = Config.scrWidth / cw;
		if (Config.scrWidth % cw != 0)
		{
			count++;
		}
		// All tiles but the last are placed at multiples of the tile width, for example 0 to 180
		// for 36-pixel tiles on 240.
		for (int i = 0; i < count - 1; i++)
		{
			ResourceCache.guiSprites[host.styleId].offsetX = i * cw;
			ResourceCache.guiSprites[host.styleId].draw(g);
		}
		// last tile is aligned to the right screen edge
		ResourceCache.guiSprites[host.styleId].offsetX = Config.scrWidth - cw;
		ResourceCache.guiSprites[host.styleId].draw(g);
		if (leftItem != null)
		{
			// The label is centred vertically in the bar: (barHeight - getBlockOffset(0, 0)) >> 1
			// below rowTop.
			leftItem.drawAll(g, ItemSizes.rowOffsets[host.styleId], rowTop + (barHeight - leftItem.getBlockOffset(0, 0) >> 1), 1);
		}
		if (rightItem != null)
		{
			rightItem.drawAll(g, rightLimit, rowTop + (barHeight - rightItem.getBlockOffset(0, 0) >> 1), 1);
		}
	}
}
