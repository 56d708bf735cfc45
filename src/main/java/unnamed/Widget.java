package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A UI element that can be added to a Screen.
 * <p>
 * This is an abstract base class — all widget types extend it. A widget knows how to lay itself out,
 * draw itself, and optionally handle touch input and selection.
 */
public abstract class Widget {

    /** Distance from the widget edge to its content in pixels. */
    int padding = 4;
    /** Set to true when the widget needs to be repainted. */
    public boolean needsRedraw = false;
    /** How wide the widget is, in pixels. Defaults to the screen width. */
    protected int width = Config.scrWidth;
    /** X position of the widget's left edge, in pixels. */
    int x = 0;
    /** Y position of the widget's top edge, in pixels. */
    int y = 0;
    /** True when this widget has keyboard or touch focus. */
    boolean focused = false;
    /** The Screen that this widget belongs to. */
    public Screen screen = null;
    /** The text of this widget. */
    WrappedText content = null;

    /**
     * Common initialization for all widgets. Sets the owning screen and stores the content.
     * 
     * @param parent
     *            the screen this widget belongs to
     * @param content
     *            the content to display in this widget
     */
    public Widget(Screen parent, WrappedText content) {
        // Calls no overridable method. Subclass fields, such as those LabeledBar assigns in its
        // constructor, are not yet set while this runs. width takes Config.scrWidth as it is when
        // the widget is built.
        this.screen = parent;
        this.content = content;
    }

    /**
     * Sets the inner spacing of the widget. Padding is the gap between the edges of the widget
     * and its content. Changing this value triggers a screen redraw if the value actually changed.
     * 
     * @param newPadding
     *            new padding value in pixels
     */
    public final void setPadding(int newPadding) {
        // Unlike setWidth, this asks the whole screen to redraw and does not call layout.
        if (newPadding != padding) {
            padding = newPadding;
            screen.requestRedraw();
        }
    }

    /**
     * Sets the widget width and recalculates the layout (text wrapping, position, etc.).
     * Triggers a redraw after recalculating.
     * 
     * @param newWidth
     *            desired width in pixels
     */
    final void setWidth(int newWidth) {
        // width must be stored before layout(), since subclasses read it through getWidth;
        // LabeledBar scales it by percent.
        width = newWidth;
        layout();
        needsRedraw = true;
    }

    /**
     * Recalculates internal layout after the width of the widget changes.
     * For example, a text label recalculates line wrapping here.
     */
    abstract void layout();

    /**
     * Returns the width of the widget in pixels.
     * 
     * @return width in pixels
     */
    abstract int getWidth();

    /**
     * Returns the height of the widget in pixels.
     * 
     * @return height in pixels
     */
    abstract int getHeight();

    /**
     * Whether this widget can receive keyboard and touch focus.
     * 
     * @return true if the user can select / navigate to this widget
     */
    boolean isSelectable() {
        return false;
    }

    /** Called when the focus leaves the widget (a list drops its selected row). Does nothing by default. */
    void onFocusLost() {}

    /**
     * Whether UP and DOWN step through rows inside this widget (see stepUp, stepDown).
     * 
     * @return true if the widget has rows of its own
     */
    boolean hasRows() {
        return false;
    }

    /** Moves to the row above (entered from below: to the last row). Does nothing by default. */
    void stepUp() {}

    /** Moves to the row below (entered from above: to the first row). Does nothing by default. */
    void stepDown() {}

    /**
     * Returns the top edge Y coordinate of the widget (relative to the screen).
     * 
     * @return Y coordinate in pixels
     */
    int getY() {
        return this.y;
    }

    /**
     * Returns the bottom edge Y coordinate of the widget (relative to the screen).
     * 
     * @return Y coordinate in pixels
     */
    int getBottom() {
        // Uses the subclass getHeight, with no padding added.
        return this.y + this.getHeight();
    }

    /**
     * Whether there is a row above the selected one to step to.
     * 
     * @return true if UP stays inside the widget
     */
    boolean canStepUp() {
        return false;
    }

    /**
     * Whether there is a row below the selected one to step to.
     * 
     * @return true if DOWN stays inside the widget
     */
    boolean canStepDown() {
        return false;
    }

    /**
     * Hit-tests the given point against the widget's bounds.
     * 
     * @param px
     *            X coordinate of the touch point
     * @param py
     *            Y coordinate of the touch point
     * @return true if the point is inside the widget
     */
    boolean contains(int px, int py) {
        // By default a widget has no touch area, whatever isSelectable returns.
        return false;
    }

    /**
     * Handles a touch press at the given coordinates.
     * 
     * @param px
     *            X coordinate of the press
     * @param py
     *            Y coordinate of the press
     */
    void onPress(int px, int py) {}

    /**
     * Handles a touch release at the given coordinates.
     * 
     * @param px
     *            X coordinate of the release
     * @param py
     *            Y coordinate of the release
     */
    void onRelease(int px, int py) {}

    /** Called every frame to update the widget animations and states. */
    void onUpdate() {}

    /** Called every tick of the main loop to update internal state. */
    void onTick() {}

    /**
     * Draws the widget.
     *
     * @param g
     *            the graphics context to draw on
     * @param ox
     *            horizontal offset
     * @param oy
     *            vertical offset
     */
    abstract void paint(Graphics g, int ox, int oy);

    /** Paints a focus overlay (most widget types don't need it). */
    void paintOverlay(Graphics g, int ox, int oy) {}
}
