/*
 * Holds the position, size and style that subclasses such as ItemList share, plus a dirty flag:
 * markDirty sets it, and paint clears it right after the subclass's paintContent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for rectangular panels drawn with a style; tracks whether a
 * repaint is needed.
 */
public abstract class Panel {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public boolean dirty;
    public byte styleId = 0;

    public Panel(int x, int y, int width, int height, byte styleId) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.styleId = styleId;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Does nothing by default; ItemList overrides it to pass widget actions on to its parent.
     */
    protected void notify(Object widget, int actionCode) {}

    public final void markDirty() {
        this.dirty = true;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public void paint(Graphics g) {
        this.paintContent(g);
        this.dirty = false;
    }

    public abstract void paintContent(Graphics g);
}
