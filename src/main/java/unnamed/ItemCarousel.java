/*
 * A horizontal selector widget that shows one item sprite at a time between two arrow glyphs and
 * steps through the items with left and right input. addItem stores each sprite, its frame and an
 * enabled flag in three parallel arrays that grow ten slots at a time. onUpdate reads the held-key
 * flags, wraps selectedIndex around, notifies the screen with actionCommand and starts an arrow
 * highlight. onTick clears that highlight after the same 250-unit delay and keeps asking for
 * redraws while the selected sprite animates. A touch release sets the left or right key flag by
 * which half was hit, so it moves the selection through the same onUpdate path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemCarousel extends Widget {
    /**
     * Value passed to screen.notify on every selection change.
     */
    private int actionCommand = 0;
    /**
     * Parallel with itemFrames and itemEnabled; only indices 0 to itemCount-1 are filled.
     */
    private Sprite items[] = null;
    private int itemFrames[] = null;
    private boolean itemEnabled[] = null;
    private int selectedIndex = 0;
    private int itemCount = 0;
    /**
     * Tallest frame height of any added item; it is the widget height and the basis for vertical
     * centering, and it never shrinks.
     */
    private int maxItemHeight = 0;
    /**
     * Timestamp of the last selection change; it both limits the repeat rate and times the arrow
     * highlight.
     */
    private long lastMoveTime = 0;
    /**
     * Set for one arrow on a move and cleared by onTick; paint then draws that arrow with frame 37
     * instead of 36.
     */
    private boolean scrollLeft = false;
    private boolean scrollRight = false;

    public ItemCarousel(Screen screen, int actionCommand) {
        super(screen, new WrappedText(Texts.widgetCaption, screen.font));
        this.actionCommand = actionCommand;
        this.items = new Sprite[10];
        this.itemFrames = new int[10];
        this.itemEnabled = new boolean[10];
    }

    protected final void layout() {
    }

    public final void addItem(Sprite sprite, int frame, boolean enabled) {
        // Grow only when full, e.g. adding an 11th item turns 10-slot arrays into 20-slot ones.
        if (this.itemCount == this.items.length) {
            int newLen = this.items.length + 10;
            Sprite[] newItems = new Sprite[newLen];
            int[] newFrames = new int[newLen];
            boolean[] newEnabled = new boolean[newLen];
            if (newItems.length > this.items.length) {
                System.arraycopy(this.items, 0, newItems, 0, this.items.length);
                System.arraycopy(this.itemFrames, 0, newFrames, 0, this.itemFrames.length);
                System.arraycopy(this.itemEnabled, 0, newEnabled, 0, this.itemEnabled.length);
            } else {
                System.arraycopy(this.items, 0, newItems, 0, newItems.length);
                System.arraycopy(this.itemFrames, 0, newFrames, 0, newFrames.length);
                System.arraycopy(this.itemEnabled, 0, newEnabled, 0, newEnabled.length);
            }
            this.items = newItems;
            this.itemFrames = newFrames;
            this.itemEnabled = newEnabled;
        }
        this.items[this.itemCount] = sprite.copy();
        this.items[this.itemCount].frame = frame;
        this.itemFrames[this.itemCount] = frame;
        this.itemEnabled[this.itemCount] = enabled;
        // The stored frame's height may raise maxItemHeight, which changes getHeight and the
        // centering in paint.
        int h = this.items[this.itemCount].getFrameHeight(this.itemFrames[this.itemCount]);
        if (h > this.maxItemHeight) {
            this.maxItemHeight = h;
        }
        this.itemCount++;
        this.screen.requestRedraw();
    }

    public final int getSelectedIndex() {
        // Returns -1 when there are no items, although selectedIndex itself stays at its stored
        // value.
        return this.itemCount > 0 ? this.selectedIndex : -1;
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        return this.maxItemHeight;
    }

    final boolean isSelectable() {
        return true;
    }

    final void onUpdate() {
        // A move needs more than 250 timestamp units since the last one; right is checked first,
        // so it wins if both flags are set.
        if ((ResourceCache.timestamp - this.lastMoveTime) > 250) {
            if (KeyState.rightHeld) {
                KeyState.clearKeys();
                this.selectedIndex++;
                // Wraps forward, e.g. with 3 items index 2 becomes 3 and then 0.
                if (this.selectedIndex >= this.itemCount) {
                    this.selectedIndex = 0;
                }
                this.screen.notify(this, this.actionCommand);
                this.lastMoveTime = ResourceCache.timestamp;
                this.scrollRight = true;
                this.needsRedraw = true;
            } else if (KeyState.leftHeld) {
                KeyState.clearKeys();
                this.selectedIndex--;
                // Wraps backward, e.g. with 3 items index 0 becomes -1 and then 2.
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.itemCount - 1;
                }
                this.screen.notify(this, this.actionCommand);
                this.lastMoveTime = ResourceCache.timestamp;
                this.scrollLeft = true;
                this.needsRedraw = true;
            }
        }
    }

    final boolean contains(int ptrX, int ptrY) {
        // Strict comparisons leave the border pixels outside the hit area.
        return ptrX > this.x && ptrX < this.x + this.width && ptrY > this.y && ptrY < this.y + this.maxItemHeight;
    }

    final void onPress(int ptrX, int ptrY) {
        if (KeyState.touchState == 2) {
            KeyState.touchState = 0;
        }
    }

    final void onRelease(int ptrX, int ptrY) {
        if (KeyState.touchState == 2) {
            KeyState.touchState = 0;
            // Splits at the horizontal center, e.g. x 0 and width 100: ptrX 51 steps right, ptrX
            // 50 steps left.
            if (ptrX > this.x + (this.width >> 1)) {
                KeyState.rightHeld = true;
            } else {
                KeyState.leftHeld = true;
            }
        }
    }

    final void onTick() {
        if (this.scrollLeft || this.scrollRight) {
            if ((ResourceCache.timestamp - this.lastMoveTime) > 250) {
                this.scrollLeft = false;
                this.scrollRight = false;
                this.needsRedraw = true;
            }
        }
        // Keeps redrawing each tick while the selected sprite has an animation that is not paused.
        if (this.itemCount > 0 && this.items[this.selectedIndex].animationIndex != Sprite.ANIMATION_NONE && !this.items[this.selectedIndex].isPaused()) {
            this.needsRedraw = true;
        }
    }

    final void paint(Graphics g, int offsetX, int offsetY) {
        int x = this.x + offsetX;
        int y = this.y + offsetY;
        // Height of frame 36 is used to center both arrows vertically, e.g. maxItemHeight 40 and
        // arrowHeight 10 place them 15 pixels down.
        int arrowHeight = ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(36);
        if (this.itemCount > 0) {
            if (this.scrollLeft) {
                ResourceCache.guiSprites[this.screen.styleId].frame = 37;
            } else {
                ResourceCache.guiSprites[this.screen.styleId].frame = 36;
            }
            ResourceCache.guiSprites[this.screen.styleId].transform = 0;
            ResourceCache.guiSprites[this.screen.styleId].offsetY = y + ((this.maxItemHeight - arrowHeight) >> 1);
            ResourceCache.guiSprites[this.screen.styleId].offsetX = x;
            ResourceCache.guiSprites[this.screen.styleId].draw(g);
            if (this.scrollRight) {
                ResourceCache.guiSprites[this.screen.styleId].frame = 37;
            } else {
                ResourceCache.guiSprites[this.screen.styleId].frame = 36;
            }
            // The right arrow reuses the same frames with transform 2, shifted width pixels right
            // of the left arrow.
            ResourceCache.guiSprites[this.screen.styleId].transform = 2;
            ResourceCache.guiSprites[this.screen.styleId].offsetX += this.width;
            ResourceCache.guiSprites[this.screen.styleId].draw(g);
            // The selected item is placed at the widget's center point.
            this.items[this.selectedIndex].offsetX = x + (this.width >> 1);
            this.items[this.selectedIndex].offsetY = y + (this.maxItemHeight >> 1);
            this.items[this.selectedIndex].draw(g);
            if (!this.itemEnabled[this.selectedIndex]) {
                // disabled marker drawn over the item
                ResourceCache.guiSprites[this.screen.styleId].frame = 71;
                // Transform must be reset because the right arrow left it at 2.
                ResourceCache.guiSprites[this.screen.styleId].transform = 0;
                ResourceCache.guiSprites[this.screen.styleId].offsetX = x + (this.width >> 1);
                ResourceCache.guiSprites[this.screen.styleId].offsetY = y + (this.maxItemHeight >> 1);
                ResourceCache.guiSprites[this.screen.styleId].draw(g);
            }
        }
    }

    final void paintOverlay(Graphics g, int tx, int ty) {
        int sx = this.x + tx;
        int sy = this.y + ty;
        // The frame is drawn one pixel outside the widget bounds on every side.
        IniFile.drawFrame(g, sx - 1, sy - 1, this.width + 2, this.maxItemHeight + 2, this.screen.styleId);
    }
}
