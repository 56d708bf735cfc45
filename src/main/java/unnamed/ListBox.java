/*
 * Shows a scrolling list of wrapped text rows inside a box drawn from style sprites, with a marker
 * sprite before each row and a scroll bar when more rows exist than fit. selectedIndex is -1 when
 * nothing is selected; stepUp and stepDown move it by key. Taps select a row on the first release
 * and activate it through KeyState.starHeld on a second release over the same row. topIndex is the
 * first visible row and is adjusted by ensureVisible, while layout re-wraps the rows and
 * re-measures the box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListBox extends Widget {
    private WrappedText[] items;
    private int actionId;
    /**
     * Index of the highlighted row, or -1 when none is highlighted.
     */
    private int selectedIndex;
    private int contentHeight;
    private int boxWidth;
    /**
     * Number of rows shown at once; after construction it is never more than items.length.
     */
    private int visibleCount;
    /**
     * Index of the first visible row.
     */
    private int topIndex;

    public static ListBox create(Screen ownerScreen, String[] rawItems, int visibleCount, int actionId) {
        WrappedText[] wrappedItems = new WrappedText[rawItems.length];
        for (int i = 0; i < wrappedItems.length; i++) {
            wrappedItems[i] = new WrappedText(rawItems[i], ownerScreen.font);
        }

        ListBox item = new ListBox(ownerScreen, wrappedItems, visibleCount, actionId);
        ownerScreen.add(item);
        return item;
    }

    private ListBox(Screen ownerScreen, WrappedText[] items, int visibleCount, int actionId) {
        super(ownerScreen, new WrappedText(Texts.widgetCaption, ownerScreen.font));
        this.items = null;
        this.actionId = 0;
        this.selectedIndex = -1;
        this.contentHeight = 0;
        this.boxWidth = 0;
        this.visibleCount = 0;
        this.topIndex = 0;

        this.items = items;
        this.visibleCount = visibleCount;
        // The clamp keeps the paint and hit loops, which walk visibleCount rows from topIndex,
        // inside the array when fewer rows exist than were requested.
        if (this.visibleCount > items.length) {
            this.visibleCount = items.length;
        }

        this.actionId = actionId;
        this.measure();
    }

    private void measure() {
        int gap = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(44);
        int textStartOffset = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(46);
        this.boxWidth = 0;
        // Rows start one and a half gaps below the top (see indexAt and paint), so three gaps of
        // height leave the same room below them.
        this.contentHeight = gap * 3;

        // Sums the heights of the first visibleCount rows and finds the widest of their first
        // lines.
        for (int i = 0; i < this.visibleCount; i++) {
            this.contentHeight += this.items[i].getBlockOffset(0, 0);
            if (this.items[i].getLineWidth(0) > this.boxWidth) {
                this.boxWidth = this.items[i].getLineWidth(0);
            }
        }

        this.boxWidth += (gap << 1) + (this.screen.font.spacing * 5) + textStartOffset;
        if (this.visibleCount < this.items.length) {
            this.boxWidth += ItemSizes.scrollBarPadding[this.screen.styleId] + MultiTypeMap.getScrollBarWidth(this.screen.styleId);
        }

        this.boxWidth = this.width;
        // Adds one pixel between each pair of adjacent rows. A gap of 4 with three 10-pixel rows
        // gives 12 + 30 + 2 = 44.
        this.contentHeight += this.visibleCount > 1 ? this.visibleCount - 1 : 0;
    }

    public final String getSelectedText() {
        // Returns null when nothing is selected.
        return this.selectedIndex != -1 ? this.items[this.selectedIndex].toString() : null;
    }

    final int getWidth() {
        return this.boxWidth;
    }

    final int getHeight() {
        return this.contentHeight;
    }

    final void layout() {
        int gap = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(44);
        int textStartOffset = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(46);

        for (int i = 0; i < this.items.length; i++) {
            // The wrap width removes both border gaps, five font spacings and the marker width,
            // and also the scroll bar and its padding when not all rows fit.
            if (this.visibleCount < this.items.length) {
                this.items[i].layout(this.width - (gap << 1) - (this.screen.font.spacing * 5) - textStartOffset - ItemSizes.scrollBarPadding[this.screen.styleId] - MultiTypeMap.getScrollBarWidth(this.screen.styleId));
            } else {
                this.items[i].layout(this.width - (gap << 1) - (this.screen.font.spacing * 5) - textStartOffset);
            }
        }

        // Re-measures because wrapping may change the row heights.
        this.measure();
    }

    final boolean isSelectable() {
        return true;
    }

    final void onFocusLost() {
        // Losing focus clears the selection and asks for a repaint.
        this.selectedIndex = -1;
        this.needsRedraw = true;
    }

    final boolean hasRows() {
        return true;
    }

    final void stepUp() {
        // With a valid selection, moves one row up; otherwise jumps to the last row.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
            if (this.selectedIndex >= 0) {
                --this.selectedIndex;
                this.ensureVisible();
            }
        } else {
            this.selectedIndex = this.items.length - 1;
            this.ensureVisible();
        }

    }

    final void stepDown() {
        // With a valid selection, moves one row down; otherwise starts at the first row.
        // canStepDown reports whether a row follows the current one.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.length) {
            if (this.selectedIndex <= this.items.length) {
                ++this.selectedIndex;
                this.ensureVisible();
            }
        } else {
            this.selectedIndex = 0;
            this.ensureVisible();
        }

    }

    private void ensureVisible() {
        // Scrolls up so that a selection above the window becomes the top row.
        if (this.selectedIndex >= 0 && this.selectedIndex < this.topIndex) {
            this.topIndex = this.selectedIndex;
        }

        // Scrolls down so that the selection becomes the bottom row. With 10 rows, 3 visible, top
        // 0 and selection 4, top becomes 4 - 3 + 1 = 2, showing rows 2 to 4. Top is then capped at
        // items.length - visibleCount.
        if (this.selectedIndex >= this.topIndex + this.visibleCount) {
            this.topIndex = this.selectedIndex - this.visibleCount + 1;
            if (this.topIndex > this.items.length - this.visibleCount) {
                this.topIndex = this.items.length - this.visibleCount;
            }
        }

        this.needsRedraw = true;
    }

    final int getY() {
        // The top edge of the selected row is y plus the heights of all rows before it. With
        // heights 10 and 12 and selection 1 this returns y + 10, and it returns y itself when
        // nothing is selected.
        int accum = this.y;
        for (int i = 0; i < this.selectedIndex; i++) {
            accum += this.items[i].getHeight();
        }

        return accum;
    }

    final int getBottom() {
        // The same sum, but including the selected row, gives its bottom edge: y + 22 in the
        // example above.
        int accum = this.y;
        for (int i = 0; i <= this.selectedIndex; i++) {
            accum += this.items[i].getHeight();
        }

        return accum;
    }

    final boolean canStepUp() {
        // True only from the second row on.
        return this.selectedIndex > 0;
    }

    final boolean canStepDown() {
        return this.selectedIndex < this.items.length - 1;
    }

    final boolean contains(int px, int py) {
        return this.indexAt(px, py) != -1;
    }

    /**
     * px and py are in the same space as x and y. A row matches when the point lies within its
     * height and between the marker's left edge and the end of its first text line, the same span
     * where paint draws them.
     */
    private int indexAt(int px, int py) {
        int gap = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(44);
        int textStartOffset = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(46);
        int cursorY = this.y + gap + (gap >> 1);

        for (int i = this.topIndex; i < this.topIndex + this.visibleCount; i++) {
            if (py >= cursorY
                    && py <= cursorY + this.items[i].getHeight()
                    && px >= this.x + gap + (this.screen.font.spacing << 1)
                    && px <= this.x + gap + this.screen.font.spacing * 3 + textStartOffset + this.items[i].getLineWidth(0)) {
                return i;
            }

            // Each step includes the one-pixel separator counted in measure.
            cursorY += this.items[i].getHeight() + 1;
        }

        return -1;
    }

    final void onPress(int px, int py) {
        // On a release, selects the row under the point (or clears the selection if there is none)
        // and consumes the touch.
        if (KeyState.touchState == 2) {
            this.selectedIndex = this.indexAt(px, py);
            this.needsRedraw = true;
            KeyState.touchState = 0;
        }
    }

    final void onRelease(int px, int py) {
        if (KeyState.touchState == 2) {
            // A release over the row that is already selected activates it through starHeld; a
            // release elsewhere selects the new row instead. So a first tap selects and a second
            // tap activates.
            if (this.selectedIndex == this.indexAt(px, py)) {
                KeyState.starHeld = true;
                KeyState.touchState = 0;
            } else {
                this.onPress(px, py);
            }
        }
    }

    final void onUpdate() {
        // An actionId of -1 turns off notifications from the menu key.
        if (this.actionId != -1 && KeyState.menuHeld) {
            // Keys are cleared first so that one press yields one notification.
            KeyState.clearKeys();
            this.screen.notify(this, this.actionId);
        }
    }

    final void paint(Graphics g, int originX, int originY) {
        int gap = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(44);
        int drawX = this.x + originX;
        int drawY = this.y + originY;

        // Draws the four corners: frame 44 at top-left and frame 45 at bottom-left, then both
        // again mirrored by transform 2 at the right edge.
        ResourceCache.guiSprites[this.screen.styleId].frame = 44;
        ResourceCache.guiSprites[this.screen.styleId].transform = 0;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX;
        ResourceCache.guiSprites[this.screen.styleId].offsetY = drawY;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 45;
        ResourceCache.guiSprites[this.screen.styleId].offsetY += this.contentHeight - 1;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 44;
        ResourceCache.guiSprites[this.screen.styleId].transform = 2;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + this.boxWidth - 1;
        ResourceCache.guiSprites[this.screen.styleId].offsetY = drawY;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 45;
        ResourceCache.guiSprites[this.screen.styleId].offsetY += this.contentHeight - 1;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        g.setColor(GameResources.listFillColors[this.screen.styleId]);
        // Fills the box as a cross of three rectangles so that the corner sprites are not painted
        // over.
        g.fillRect(drawX + gap, drawY, this.boxWidth - (gap << 1), gap);
        g.fillRect(drawX, drawY + gap, this.boxWidth, this.contentHeight - (gap << 1));
        g.fillRect(drawX + gap, drawY + this.contentHeight - gap, this.boxWidth - (gap << 1), gap);
        g.setColor(GameResources.listBorderColors[this.screen.styleId]);
        // Border lines run between the corners on all four sides.
        g.drawLine(drawX + gap, drawY, drawX + this.boxWidth - gap, drawY);
        g.drawLine(drawX + this.boxWidth - 1, drawY + gap, drawX + this.boxWidth - 1, drawY + this.contentHeight - gap);
        g.drawLine(drawX + this.boxWidth - gap, drawY + this.contentHeight - 1, drawX + gap, drawY + this.contentHeight - 1);
        g.drawLine(drawX, drawY + this.contentHeight - gap, drawX, drawY + gap);

        // The scroll bar appears only when some rows are hidden, which also keeps items.length -
        // visibleCount above zero for the division below.
        if (this.visibleCount < this.items.length) {
            int totalHeight = 0;

            int scrollBarHeight;
            // scrollBarHeight first serves as the loop index while every row's height is summed.
            for (scrollBarHeight = 0; scrollBarHeight < this.items.length; scrollBarHeight++) {
                totalHeight += this.items[scrollBarHeight].getBlockOffset(0, 0);
            }

            scrollBarHeight = this.visibleCount > 1 ? this.visibleCount - 1 : 0;
            // The position is a percentage of the scroll range: 10 rows, 4 visible and top 3 give
            // 3 * 100 / 6 = 50.
            MultiTypeMap.drawScrollBar(g, drawX + this.boxWidth - gap - ItemSizes.scrollBarPadding[this.screen.styleId] - MultiTypeMap.getScrollBarWidth(this.screen.styleId), drawY + gap + (gap >> 1), totalHeight + scrollBarHeight, this.contentHeight - gap * 3, this.topIndex * 100 / (this.items.length - this.visibleCount), this.screen.styleId);
        }

        int textStartOffset = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(46);
        // The marker sits two spacings after the left gap, and the text one spacing after the
        // marker.
        int markerX = drawX + gap + (this.screen.font.spacing << 1);
        int textX = markerX + textStartOffset + this.screen.font.spacing;
        int cursorY = drawY + gap + (gap >> 1);
        ResourceCache.guiSprites[this.screen.styleId].frame = 46;
        ResourceCache.guiSprites[this.screen.styleId].transform = 0;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = markerX;

        for (int i = this.topIndex; i < this.topIndex + this.visibleCount; i++) {
            // Places the marker half the row's height below the row top.
            ResourceCache.guiSprites[this.screen.styleId].offsetY = cursorY + (this.items[i].getBlockOffset(0, 0) >> 1);
            ResourceCache.guiSprites[this.screen.styleId].draw(g);
            this.items[i].drawLines(g, textX, cursorY, 0, 0, 1);
            // Advances by the row height plus the one-pixel separator.
            cursorY += this.items[i].getBlockOffset(0, 0) + 1;
        }
    }

    final void paintOverlay(Graphics g, int originX, int originY) {
        int gap = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(44);
        int textStartOffset = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(46);
        int focusX = this.x + originX + gap + (this.screen.font.spacing << 1);
        int focusY = this.y + originY;
        // Draws the focus frame only when the selection is inside the array.
        if (this.selectedIndex >= 0 && this.selectedIndex <= this.items.length - 1) {
            int cursorY = focusY + gap + (gap >> 1);

            // Finds the selection's row top by summing the visible rows from topIndex onward.
            for (int i = this.topIndex; i < this.selectedIndex; i++) {
                cursorY += this.items[i].getBlockOffset(0, 0) + 1;
            }

            // The frame surrounds the marker and the first text line, widened by the frame
            // thickness on each side plus one pixel of margin.
            IniFile.drawFrame(
                    g,
                    focusX - IniFile.measureFrame(this.screen.styleId) - 1,
                    cursorY - 1,
                    (IniFile.measureFrame(this.screen.styleId) << 1)
                            + textStartOffset
                            + this.screen.font.spacing
                            + this.items[this.selectedIndex].getLineWidth(0)
                            + 2,
                    this.items[this.selectedIndex].getBlockOffset(0, 0) + 2,
                    this.screen.styleId
            );
        }
    }
}
