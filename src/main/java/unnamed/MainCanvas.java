/*
 * Full-screen MIDP canvas that passes painting to the GameScreen and forwards keys and pointer
 * events to KeyState. It pauses or resumes the game when hidden or shown. Its static helpers draw
 * a raw RGB tile, clipped to the screen, or an image region.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class MainCanvas extends Canvas
{
	private GameScreen host = null;
	public static boolean painting = false;
	public static boolean useRgbBuffer = false;

	public MainCanvas(GameScreen host)
	{
		this.host = host;
		// Full-screen mode is set before reading the size, so Config.scrWidth and scrHeight record
		// the whole drawable screen.
		setFullScreenMode(true);
		Config.scrWidth = (short) getWidth();
		Config.scrHeight = (short) getHeight();
	}

	protected final void paint(Graphics g)
	{
		try
		{
			// While the game is paused or stopped, nothing is drawn.
			if ((Midlet.paused) || (!Midlet.running))
			{
				return;
			}

			host.paint(g);
		}
		catch (Exception e)
		{
			host.handleError(e);
		}
		finally
		{
			// The painting flag is cleared even when the host paint throws or returns early.
			painting = false;
		}
	}

	protected final void keyPressed(int code)
	{
		KeyState.setKeyState(code, true);
	}

	protected final void keyReleased(int code)
	{
		KeyState.setKeyState(code, false);
	}

	protected final void pointerPressed(int x, int y)
	{
		KeyState.pointerDown(x, y);
	}

	protected final void pointerDragged(int x, int y)
	{
		KeyState.pointerDrag(x, y);
	}

	protected final void pointerReleased(int x, int y)
	{
		KeyState.pointerUp(x, y);
	}

	protected final void hideNotify()
	{
		Midlet.pauseGame();
	}

	protected final void showNotify()
	{
		Midlet.resumeGame();
	}

	public static void drawTile(Graphics g, int[] rgbData, int offset, int scan, int x, int y, int sprWidth, int sprHeight, boolean processAlpha)
	{
		if (useRgbBuffer)
		{
			// MicroEmulator's drawRGB does not clip to the screen
			int w = Math.min(sprWidth, Config.scrWidth - x);
			// Example: with scrWidth 240, x 230 and sprWidth 32, w becomes 10; a tile starting at
			// or beyond the screen edge gets w <= 0 and is skipped.
			int h = Math.min(sprHeight, Config.scrHeight - y);
			if (w > 0 && h > 0)
			{
				g.drawRGB(rgbData, offset, scan, x, y, w, h, processAlpha);
			}
		}
		else
		{
			// Without the RGB buffer, the tile area is filled black instead of drawing the pixels.
			g.setColor(0x000000);
			g.fillRect(x, y, sprWidth, sprHeight);
		}
	}

	public static void drawImageRegion(Graphics g, Image newImage, int sourceX, int sourceY, int width, int height, int transform, int x_dst, int y_dst, int anchor)
	{
		g.drawRegion(newImage, sourceX, sourceY, width, height, transform, x_dst, y_dst, anchor);
	}
}
