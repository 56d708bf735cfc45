/*
 * Shows one value at a time between two arrow sprites, optionally with a label on the left half,
 * and reports each step to its screen through notify with one fixed action code. The static
 * factories wrap ids or strings into WrappedText, construct the selector and register it with
 * screen.add. Touch is turned into key state: onRelease sets leftHeld or rightHeld, and the next
 * onUpdate consumes that like a key press. Each step wraps selectedIndex and lights the matching
 * arrow until onTick clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal selector that cycles through a fixed set of text items with
 * left/right arrows, optionally preceded by a label.
 *
 * Changes are rate-limited to one every 250 ms.
 */
public final class OptionSelector extends Widget {

    /**
     * Null when the factory got labelId -1 or a null labelText; layout, hit-testing and painting
     * switch between centred and right-half placement on it.
     */
    private WrappedText label = null;
    private WrappedText[] items = null;
    public int selectedIndex = 0;
    private int actionCode = 0;
    /**
     * Time of the last step; both the next step and clearing the arrow highlight wait until 250 of
     * ResourceCache.timestamp have passed since it.
     */
    private long lastChangeTime = 0;
    private boolean prevHighlighted = false;
    private boolean nextHighlighted = false;

    /**
     * labelId -1 means no label. itemResIds must be non-empty and selectedIndex within it, since
     * getHeight and paint index items with it unchecked.
     */
    public static OptionSelector createFromIds(Screen screen, int labelId, int[] itemResIds, int selectedIndex, int actionCode) {
        WrappedText label = null;
        if (labelId != -1) {
            label = new WrappedText(labelId, screen.font);
        }
        WrappedText[] items = new WrappedText[itemResIds.length];
        for (int i = 0; i < itemResIds.length; i++) {
            items[i] = new WrappedText(itemResIds[i], screen.font);
        }
        OptionSelector selector = new OptionSelector(screen, label, items, selectedIndex, actionCode);
        screen.add(selector);
        return selector;
    }

    /**
     * Same as createFromIds but with strings; a null labelText means no label.
     */
    public static OptionSelector createFromStrings(Screen screen, String labelText, String[] itemStrings, int selectedIndex, int actionCode) {
        WrappedText label = null;
        if (labelText != null) {
            label = new WrappedText(labelText, screen.font);
        }
        WrappedText[] items = new WrappedText[itemStrings.length];
        for (int i = 0; i < itemStrings.length; i++) {
            items[i] = new WrappedText(itemStrings[i], screen.font);
        }
        OptionSelector selector = new OptionSelector(screen, label, items, selectedIndex, actionCode);
        screen.add(selector);
        return selector;
    }

    private OptionSelector(Screen screen, WrappedText label, WrappedText[] items, int selectedIndex, int actionCode) {
        super(screen, new WrappedText(Texts.widgetCaption, screen.font));
        this.label = label;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.actionCode = actionCode;
    }

    /**
     * Sets the value without calling notify, unlike arrow steps, and only asks the screen to
     * redraw; the index is not range-checked.
     */
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.screen.requestRedraw();
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        // The height comes from the selected item's getBlockOffset(0, 0), so it can change when
        // the selection does.
        return this.items[this.selectedIndex].getBlockOffset(0, 0);
    }

    /**
     * Without a label, items wrap to the width minus two arrows and two spacings (width 200, arrow
     * 10, spacing 4 give 172). With a label, the label gets the left half minus one spacing (96),
     * and items first wrap to the right half minus arrows and spacings (72), then rewrap to the
     * widest resulting first line.
     */
    final void layout() {
        int arrowWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(36);
        if (this.label == null) {
            for (int i = 0; i < this.items.length; i++) {
                this.items[i].layout((this.width - (arrowWidth << 1)) - this.screen.font.spacing - this.screen.font.spacing);
            }
            return;
        }
        int labelWidth = (this.width >> 1) - this.screen.font.spacing;
        this.label.layout(labelWidth);
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].layout(((this.width >> 1) - (arrowWidth << 1)) - this.screen.font.spacing - this.screen.font.spacing);
        }
        int maxWidth = this.maxItemWidth();
        for (int i = 0; i < this.items.length; i++) {
            this.items[i].layout(maxWidth);
        }
    }

    final boolean isSelectable() {
        return true;
    }

    /**
     * The hit box spans the widest item, both arrows and two spacings; it is centred without a
     * label and starts at the middle with one. Vertically it runs from y to y + getHeight(),
     * inclusive.
     */
    final boolean contains(int px, int py) {
        int arrowWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(36);
        int totalWidth = this.maxItemWidth() + (arrowWidth << 1) + this.screen.font.spacing + this.screen.font.spacing;
        int leftEdge;
        if (this.label == null) {
            leftEdge = this.x + ((this.width - totalWidth) >> 1);
        } else {
            leftEdge = this.x + (this.width >> 1);
        }
        return px >= leftEdge && px <= leftEdge + totalWidth
                && py >= this.y && py <= this.y + this.getHeight();
    }

    private int maxItemWidth() {
        int maxWidth = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].getLineWidth(0) > maxWidth) {
                maxWidth = this.items[i].getLineWidth(0);
            }
        }
        return maxWidth;
    }

    /**
     * Consumes a touch in state 2 so nothing else handles it; the step itself waits for the
     * release.
     */
    final void onPress(int px, int py) {
        if (KeyState.touchState == 2) {
            KeyState.touchState = 0;
        }
    }

    final void onRelease(int px, int py) {
        if (KeyState.touchState == 2) {
            KeyState.touchState = 0;
            int arrowWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(36);
            int split = this.x + (this.width >> 1);
            if (this.label != null) {
                // the arrows and the value stand right of the centre: split at their middle
                split += (this.maxItemWidth() + (arrowWidth << 1) + this.screen.font.spacing + this.screen.font.spacing) >> 1;
            }
            // With x 0, width 200, widest item 60, arrow 10 and spacing 4, a labelled selector
            // splits at 100 + 44 = 144; a touch right of it steps forward, and one at or left of
            // it steps back.
            if (px > split) {
                // The touch becomes a held key, so onUpdate applies the same rate limit and wrap
                // as for real keys.
                KeyState.rightHeld = true;
            } else {
                KeyState.leftHeld = true;
            }
        }
    }

    final void onUpdate() {
        if (ResourceCache.timestamp - this.lastChangeTime > 250L) {
            // The menu key also steps forward and beats left when both are held; clearKeys makes
            // one press give one step.
            if (KeyState.menuHeld || KeyState.rightHeld) {
                KeyState.clearKeys();
                this.selectedIndex++;
                if (this.selectedIndex >= this.items.length) {
                    this.selectedIndex = 0;
                }
                // notify runs after the index changes, so a listener reading selectedIndex sees
                // the new value.
                this.screen.notify(this, this.actionCode);
                this.lastChangeTime = ResourceCache.timestamp;
                this.nextHighlighted = true;
                this.needsRedraw = true;
            } else if (KeyState.leftHeld) {
                KeyState.clearKeys();
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.items.length - 1;
                }
                this.screen.notify(this, this.actionCode);
                this.lastChangeTime = ResourceCache.timestamp;
                this.prevHighlighted = true;
                this.needsRedraw = true;
            }
        }
    }

    final void onTick() {
        // Clears both arrow highlights 250 after the last step, with a single redraw.
        if ((this.prevHighlighted || this.nextHighlighted) && ResourceCache.timestamp - this.lastChangeTime > 250L) {
            this.prevHighlighted = false;
            this.nextHighlighted = false;
            this.needsRedraw = true;
        }
    }

    final void paint(Graphics g, int offsetX, int offsetY) {
        int x = this.x + offsetX;
        int y = this.y + offsetY;
        int arrowWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(36);
        int arrowHeight = ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(36);
        int labelWidth = 0;
        int maxWidth = this.maxItemWidth();
        if (this.label != null) {
            this.label.drawLines(g, x, y, 0, 0, 2);
            labelWidth = this.width >> 1;
        }
        if (this.prevHighlighted) {
            ResourceCache.guiSprites[this.screen.styleId].frame = 37;
        } else {
            ResourceCache.guiSprites[this.screen.styleId].frame = 36;
        }
        ResourceCache.guiSprites[this.screen.styleId].transform = 0;
        // The arrow is centred vertically on the value: the shift halves the block height minus
        // the arrow height, because - binds tighter than >>.
        ResourceCache.guiSprites[this.screen.styleId].offsetY = y + (this.items[this.selectedIndex].getBlockOffset(0, 0) - arrowHeight >> 1);
        if (this.label == null) {
            // Without a label, the left arrow sits one arrow width and one spacing left of the
            // centred widest item; with a label it starts at the middle.
            ResourceCache.guiSprites[this.screen.styleId].offsetX = (x + ((this.width - maxWidth) >> 1) - arrowWidth) - this.screen.font.spacing;
        } else {
            ResourceCache.guiSprites[this.screen.styleId].offsetX = x + labelWidth;
        }
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        if (this.nextHighlighted) {
            ResourceCache.guiSprites[this.screen.styleId].frame = 37;
        } else {
            ResourceCache.guiSprites[this.screen.styleId].frame = 36;
        }
        ResourceCache.guiSprites[this.screen.styleId].transform = 2;
        // The right arrow is placed from the left one: past the widest item, both arrows and both
        // spacings, less one pixel, and drawn with transform 2.
        ResourceCache.guiSprites[this.screen.styleId].offsetX += maxWidth + (arrowWidth << 1) + this.screen.font.spacing + this.screen.font.spacing - 1;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        // The value starts one arrow width and one spacing after labelWidth, which is 0 without a
        // label.
        this.items[this.selectedIndex].drawLines(
                g,
                x + labelWidth + arrowWidth + this.screen.font.spacing,
                y, 0, 0, 0);
    }

    /**
     * Draws a frame one pixel outside the control, using the widest item plus four arrow widths
     * and IniFile.measureFrame's thickness on each side; with a label the frame reaches left to
     * cover the label's first line and one spacing.
     */
    final void paintOverlay(Graphics g, int offsetX, int offsetY) {
        int x = this.x + offsetX;
        int y = this.y + offsetY;
        int arrowWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(36);
        int maxWidth = this.maxItemWidth() + (arrowWidth << 2);
        int frameThickness = IniFile.measureFrame(this.screen.styleId);
        if (this.label == null) {
            IniFile.drawFrame(g,
                    (x + ((this.width - maxWidth) >> 1) - frameThickness) - 1,
                    y - 1,
                    maxWidth + (frameThickness << 1) + 2,
                    this.getHeight() + 2,
                    this.screen.styleId);
        } else {
            IniFile.drawFrame(g,
                    ((x + (this.width >> 1) - this.screen.font.spacing - this.label.getLineWidth(0)) - frameThickness) - 1,
                    y - 1,
                    this.label.getLineWidth(0) + this.screen.font.spacing + (frameThickness << 1) + maxWidth + 1,
                    this.getHeight() + 2,
                    this.screen.styleId);
        }
    }
}
