/*
 * Builds a vertically centred menu whose rows, arrows and borders are sized from the guiSprites
 * frames of the panel's style. addItem fills the parallel label and action arrays and widens the
 * visible window while rows still fit. update turns keys and touches into selection moves, or into
 * a parent.notify with the touched row's action code. paintContent draws the frame, then the slice
 * of rows from scrollTop, then a dim layer with the popup over it while the popup is visible.
 * While the popup is visible, update only refreshes the popup and no row is highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list of text items with up/down arrows and an optional popup
 * panel drawn over a dimmed background.
 * The item arrays grow by 10 entries when full.
 */
public final class ItemList extends Panel {

    /**
     * Receives each touched row's action code directly, and whatever widgets report to this list
     * through notify.
     */
    private Panel parent = null; // listener
    private TextRenderer font = null;
    /**
     * Parallel with itemIds: slot i holds the label of the row whose action code is itemIds[i],
     * and only the first itemCount slots are filled.
     */
    private WrappedText[] items = null; // labels
    private int[] itemIds = null; // action codes
    private int itemCount = 0;
    /**
     * Only addItem increments it, so it never exceeds itemCount; scrollTop is kept within 0 to
     * itemCount - visibleCount by the select methods.
     */
    private int visibleCount = 0; // items that fit without scrolling
    private int scrollTop = 0; // first visible item index
    private int selectedIndex = 0;
    private SoftKeyBar softKeys = null;
    private WrappedText selectLabel = null;
    /**
     * Shared by the 250 debounce in selectPrevious and selectNext and by the 125 arrow-highlight
     * reset in update.
     */
    private long lastMoveTime = 0; // debounce
    private boolean upArrowPressed = false;
    private boolean downArrowPressed = false;
    /**
     * Created by the first showPopup or showPopupText call and reused afterwards; hidePopup hides
     * it but keeps it.
     */
    private FramedPanel popup = null;

    public ItemList(Panel parent, TextRenderer font, int x, int y, int width, int height, byte styleId) {
        super(x, y, width, height, styleId);
        this.parent = parent;
        this.font = font;
        items = new WrappedText[10];
        itemIds = new int[10];
        softKeys = new SoftKeyBar(this);
        selectLabel = new WrappedText(Texts.select, font);
        // clamp height to screen
        int maxHeight = Config.scrHeight - this.y - SoftKeyBar.heightOf(styleId);
        if (this.height > maxHeight) {
            this.height = maxHeight;
        }
        // The 32x32 block of the style's fade colour is built once per style and shared by every
        // list of that style; paintContent tiles it as the dim layer behind a popup.
        if (Screen.tileBuffers[styleId] == null) {
            Screen.tileBuffers[styleId] = new int[1024]; // 32x32
            for (int i = 1024; --i >= 0;) {
                Screen.tileBuffers[styleId][i] = GameResources.fadeColors[styleId];
            }
        }
    }

    // add item
    public final void addItem(int textId, int actionCode) {
        // When full, the arrays grow by 10 slots and keep their entries, so growth happens at 10,
        // 20, 30 items and so on.
        if (itemCount == items.length) {
            int growth = items.length + 10;
            WrappedText[] newItems = new WrappedText[growth];
            int[] newIds = new int[growth];
            if (newItems.length > this.items.length) {
                System.arraycopy(this.items, 0, newItems, 0, this.items.length);
                System.arraycopy(this.itemIds, 0, newIds, 0, this.itemIds.length);
            } else {
                System.arraycopy(this.items, 0, newItems, 0, newItems.length);
                System.arraycopy(this.itemIds, 0, newIds, 0, newIds.length);
            }
            this.items = newItems;
            this.itemIds = newIds;
        }
        // Each label is wrapped to the full panel width; listWidth later measures its first line.
        items[itemCount] = new WrappedText(textId, font);
        items[itemCount].layout(this.width);
        itemIds[itemCount] = actionCode;
        itemCount++;
        // The select soft key gets the first item's action as soon as that item exists; after that
        // only selection moves change it.
        if (itemCount == 1) {
            softKeys.setLeftItem(selectLabel, actionCode); // first item
        }
        // grow visible count until scroll is needed
        int itemHeight = ResourceCache.guiSprites[this.styleId].getFrameHeight(16);
        // A row joins the visible window only while visibleCount + 3 rows fit in the height minus
        // four top pads and two rows; e.g. height 200, pad 5 and rows of 20 leave 140, so the
        // window stops at 5 rows.
        if ((this.visibleCount + 2) * itemHeight + itemHeight <= this.height - (ResourceCache.guiSprites[this.styleId].getFrameHeight(11) << 2) - (itemHeight << 1)) {
            this.visibleCount++;
        }
    }

    /**
     * Binds the right soft key to a caller-chosen label and action; the left key follows the
     * selection.
     */
    public final void setRightCommand(int textId, int action) {
        softKeys.setRightItem(new WrappedText(textId, font), action);
    }

    // update item list
    public final void update() {
        // panel open? update it instead
        if (this.popup != null && !this.popup.hidden) {
            this.popup.refresh();
            // Returning here freezes list input and the soft keys until the popup is hidden.
            return;
        }
        this.softKeys.onTap();
        this.softKeys.handleKeys();
        // Only a touch in state 2 is examined; it is reset to 0 below when it falls inside the
        // panel, so later handlers do not act on it again.
        if (Config.pointerEvents && KeyState.touchState == 2) {
            // check touch against item list
            int rowTileWidth = ResourceCache.guiSprites[this.styleId].getFrameWidth(16);
            // The touchable band is the list width plus one row tile on each side, centred in the
            // panel like the drawn rows.
            int hitWidth = this.listWidth() + rowTileWidth + rowTileWidth;
            int listX = this.x + ((this.width - hitWidth) >> 1);
            if (KeyState.touchX >= listX && KeyState.touchX <= listX + hitWidth) {
                int itemH = ResourceCache.guiSprites[this.styleId].getFrameHeight(16);
                int topPad = ResourceCache.guiSprites[this.styleId].getFrameHeight(11);
                // Unlike paintContent, this counts visibleCount + 2 bands: relY 0 to itemH is the
                // up-arrow band, then one band per row, then the down-arrow band.
                int listY = topPad * 3 + ((this.height - (topPad << 2) - (this.visibleCount + 2) * itemH) >> 1); // center
                int relY = KeyState.touchY - this.y - listY;
                // A touch in the first band moves the selection up; otherwise relY is walked down
                // one band per visible row.
                if (relY < 0 || relY > itemH) {
                    // offset to start from item[0]
                    relY -= itemH;
                    // With itemH 20, relY 45 becomes 25, misses row 0 and becomes 5, so row 1 is
                    // hit and index scrollTop + 1 is chosen.
                    for (int i = 0; i < this.visibleCount; i++) {
                        if (relY < 0 || relY > itemH) {
                            // past end of visible area?
                            relY -= itemH;
                            // Once the last row is passed, a touch in the following band acts as
                            // the down arrow.
                            if (i == this.visibleCount - 1 && relY >= 0 && relY <= itemH) {
                                this.selectNext();
                            }
                        } else {
                            // found item
                            this.selectedIndex = this.scrollTop + i;
                            // A touched row is selected and activated at once, while key moves
                            // only select.
                            this.parent.notify(this, this.itemIds[this.selectedIndex]);
                            break;
                        }
                    }
                } else {
                    this.selectPrevious();
                }
            }
            // consume touches inside the widget
            if (KeyState.touchX >= this.x && KeyState.touchX <= this.x + this.width && KeyState.touchY >= this.y && KeyState.touchY <= this.y + this.height) {
                KeyState.touchState = 0;
            }
        }
        // Up wins when both keys are held; each call still passes through the 250 debounce in the
        // select methods.
        if (KeyState.upHeld) {
            this.selectPrevious();
        } else if (KeyState.downHeld) {
            this.selectNext();
        }
        // The arrow highlight set by a move is cleared 125 after it, with one repaint to draw the
        // plain arrows again.
        if ((this.upArrowPressed || this.downArrowPressed) && ResourceCache.timestamp - this.lastMoveTime > 125L) {
            this.upArrowPressed = false;
            this.downArrowPressed = false;
            this.markDirty();
        }
    }

    /**
     * Returns the widest first line among the items plus a quarter of it, e.g. 80 gives 100, or 0
     * with no items; painting and touch hit-testing both use it.
     */
    private int listWidth() {
        int maxW = 0;
        for (int i = 0; i < this.itemCount; i++) {
            if (this.items[i].getLineWidth(0) > maxW) {
                maxW = this.items[i].getLineWidth(0);
            }
        }
        return maxW + (maxW >> 2);
    }

    /**
     * Moves up at most once per 250 of ResourceCache.timestamp. From index 0 it wraps to the last
     * item and shows the last page; otherwise it scrolls up a row when the new index drops below
     * itemCount - visibleCount, e.g. 8 items, 5 visible, scrollTop 3: moving from 3 to 2 sets
     * scrollTop 2.
     */
    private void selectPrevious() {
        if (ResourceCache.timestamp - this.lastMoveTime > 250L) {
            this.lastMoveTime = ResourceCache.timestamp;
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.itemCount - 1;
                this.scrollTop = this.itemCount - this.visibleCount; // wrap to bottom
            } else if (this.scrollTop > 0 && this.selectedIndex < this.itemCount - this.visibleCount) {
                this.scrollTop--; // scroll up
            }
            this.upArrowPressed = true;
            // Keeps the select soft key pointing at the newly selected item's action code.
            this.softKeys.setLeftItem(this.selectLabel, this.itemIds[this.selectedIndex]);
            this.markDirty(); // repaint
        }
    }

    /**
     * Mirrors selectPrevious: past the last item it wraps to 0 with scrollTop 0; otherwise it
     * scrolls down once the index reaches visibleCount while rows remain below, e.g. 8 items and 5
     * visible: moving from 4 to 5 sets scrollTop 1, showing rows 1 to 5.
     */
    private void selectNext() {
        if (ResourceCache.timestamp - this.lastMoveTime > 250L) {
            this.lastMoveTime = ResourceCache.timestamp;
            this.selectedIndex++;
            if (this.selectedIndex >= this.itemCount) {
                this.selectedIndex = 0;
                this.scrollTop = 0; // wrap to top
            } else if (this.selectedIndex >= this.visibleCount && this.scrollTop < this.itemCount - this.visibleCount) {
                this.scrollTop++; // scroll down
            }
            this.downArrowPressed = true;
            this.softKeys.setLeftItem(this.selectLabel, this.itemIds[this.selectedIndex]);
            this.markDirty(); // repaint
        }
    }

    // show popup
    public final void showPopup(byte kind, int msgId, int leftId, int leftCmd, int rightId, int rightCmd) {
        if (this.popup == null) {
            this.popup = new FramedPanel(this, this.listWidth() * 5 / 3); // 1.666x
        }
        this.popup.setLabels(kind,
                new WrappedText(msgId, this.font),
                new WrappedText(leftId, this.font),
                leftCmd,
                new WrappedText(rightId, this.font),
                rightCmd);
        this.markDirty();
    }

    // show popup with string labels
    public final void showPopupText(byte kind, String msg, String left, int leftCmd, String right, int rightCmd) {
        if (this.popup == null) {
            this.popup = new FramedPanel(this, this.listWidth() * 5 / 3);
        }
        this.popup.setLabels(kind,
                new WrappedText(msg, this.font),
                new WrappedText(left, this.font),
                leftCmd,
                new WrappedText(right, this.font),
                rightCmd);
        this.markDirty();
    }

    /**
     * Clears the popup's dismissable flag; it must follow showPopup or showPopupText, because the
     * popup only exists after those.
     */
    public final void keepPopupOpen() {
        this.popup.dismissable = false;
    }

    // close the popup
    public final void hidePopup() {
        if (this.popup != null) {
            this.popup.hide();
            this.markDirty();
        }
    }

    /**
     * Relays each action reported to this list unchanged to the parent.
     */
    public final void notify(Object widget, int actionCode) {
        this.parent.notify(widget, actionCode);
    }

    public final void paintContent(Graphics g) {
        // Soft keys are drawn before the clip is narrowed, so they are not limited to the panel
        // rectangle.
        this.softKeys.drawRow(g);
        // clipping for tile border
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        // Frame and row drawing below is clipped to the panel; the caller's clip is restored
        // before the popup layer.
        g.setClip(this.x, this.y, this.width, this.height);
        // top border
        ResourceCache.guiSprites[this.styleId].frame = 10;
        ResourceCache.guiSprites[this.styleId].transform = 0;
        ResourceCache.guiSprites[this.styleId].offsetY = 0;
        int step = ResourceCache.guiSprites[this.styleId].getFrameWidth(10);
        // Draws topTiles - 1 tiles from the left, then one flush with the right edge, so any width
        // ends exactly at x + width; width 100 with 16-wide tiles puts tiles at 0 to 80 and one at
        // 84.
        int topTiles = this.width / step + 1;
        for (int i = 0; i < topTiles - 1; i++) {
            ResourceCache.guiSprites[this.styleId].offsetX = this.x + i * step;
            ResourceCache.guiSprites[this.styleId].draw(g);
        }
        // top right
        ResourceCache.guiSprites[this.styleId].offsetX = this.x + this.width - step;
        ResourceCache.guiSprites[this.styleId].draw(g);
        // fill
        g.setColor(GameResources.panelFillColors[this.styleId]);
        int topHeight = ResourceCache.guiSprites[this.styleId].getFrameHeight(10);
        g.fillRect(this.x, this.y + topHeight, this.width, this.height - topHeight);
        int topPad = ResourceCache.guiSprites[this.styleId].getFrameHeight(11);
        // If frame 11 has no height, topPad stays 0, which also drops the top padding from the row
        // layout below.
        if (topPad != 0) {
            topPad = ResourceCache.guiSprites[this.styleId].getFrameHeight(11);
            ResourceCache.guiSprites[this.styleId].frame = 11;
            ResourceCache.guiSprites[this.styleId].offsetX = this.x + (this.width >> 1);
            ResourceCache.guiSprites[this.styleId].offsetY = this.y + topPad;
            ResourceCache.guiSprites[this.styleId].draw(g);
        }
        if (ResourceCache.guiSprites[this.styleId].getFrameWidth(12) != 0) {
            ResourceCache.guiSprites[this.styleId].frame = 12;
            ResourceCache.guiSprites[this.styleId].offsetX = this.x + this.width - 1;
            ResourceCache.guiSprites[this.styleId].offsetY = this.y + this.height;
            ResourceCache.guiSprites[this.styleId].draw(g);
        }
        // item slots
        int rowTileWidth = ResourceCache.guiSprites[this.styleId].getFrameWidth(16);
        int itemH = ResourceCache.guiSprites[this.styleId].getFrameHeight(16);
        // listY is relative to this.y: three pads plus half the height left after four pads and
        // the rows; height 200, pad 5 and 5 rows of 20 give 15 + 40 = 55.
        int listY = topPad * 3 + ((this.height - (topPad << 2) - this.visibleCount * itemH) >> 1);
        int listWidth = this.listWidth();
        int listX = this.x + ((this.width - listWidth) >> 1);
        int topTileWidth = ResourceCache.guiSprites[this.styleId].getFrameWidth(14);
        // The border above the rows uses the same tiling: frame 13 at each end, the right one with
        // transform 2, and frame 14 tiles with the last flush right.
        int topBorderTiles = listWidth / topTileWidth + 1;
        ResourceCache.guiSprites[this.styleId].frame = 13;
        ResourceCache.guiSprites[this.styleId].transform = 0;
        ResourceCache.guiSprites[this.styleId].offsetX = listX - 1;
        ResourceCache.guiSprites[this.styleId].offsetY = this.y + listY - 1;
        ResourceCache.guiSprites[this.styleId].draw(g);
        ResourceCache.guiSprites[this.styleId].frame = 14;
        for (int tile = 0; tile < topBorderTiles - 1; tile++) {
            ResourceCache.guiSprites[this.styleId].offsetX = listX + tile * topTileWidth;
            ResourceCache.guiSprites[this.styleId].draw(g);
        }
        ResourceCache.guiSprites[this.styleId].offsetX = listX + listWidth - topTileWidth;
        ResourceCache.guiSprites[this.styleId].draw(g);
        ResourceCache.guiSprites[this.styleId].frame = 13;
        ResourceCache.guiSprites[this.styleId].transform = 2;
        ResourceCache.guiSprites[this.styleId].offsetX = listX + listWidth;
        ResourceCache.guiSprites[this.styleId].draw(g);
        // scroll up arrow
        if (this.upArrowPressed) {
            ResourceCache.guiSprites[this.styleId].frame = 39;
        } else {
            ResourceCache.guiSprites[this.styleId].frame = 38;
        }
        ResourceCache.guiSprites[this.styleId].transform = 0;
        ResourceCache.guiSprites[this.styleId].offsetX = this.x + (this.width >> 1);
        ResourceCache.guiSprites[this.styleId].draw(g);
        // bottom border
        int bottomTileWidth = ResourceCache.guiSprites[this.styleId].getFrameWidth(20);
        int bottomBorderTiles = listWidth / bottomTileWidth + 1;
        ResourceCache.guiSprites[this.styleId].frame = 19;
        ResourceCache.guiSprites[this.styleId].transform = 0;
        ResourceCache.guiSprites[this.styleId].offsetX = listX - 1;
        // This border sits directly under the last visible row, and the down arrow below shares
        // its offsetY.
        ResourceCache.guiSprites[this.styleId].offsetY = this.y + listY + itemH * this.visibleCount;
        ResourceCache.guiSprites[this.styleId].draw(g); // bottom left
        ResourceCache.guiSprites[this.styleId].frame = 20;
        for (int tile = 0; tile < bottomBorderTiles - 1; tile++) {
            ResourceCache.guiSprites[this.styleId].offsetX = listX + tile * bottomTileWidth;
            ResourceCache.guiSprites[this.styleId].draw(g);
        }
        ResourceCache.guiSprites[this.styleId].offsetX = listX + listWidth - bottomTileWidth;
        ResourceCache.guiSprites[this.styleId].draw(g);
        ResourceCache.guiSprites[this.styleId].frame = 19;
        ResourceCache.guiSprites[this.styleId].transform = 2;
        ResourceCache.guiSprites[this.styleId].offsetX = listX + listWidth;
        ResourceCache.guiSprites[this.styleId].draw(g); // bottom right
        // scroll down arrow
        if (this.downArrowPressed) {
            ResourceCache.guiSprites[this.styleId].frame = 41;
        } else {
            ResourceCache.guiSprites[this.styleId].frame = 40;
        }
        ResourceCache.guiSprites[this.styleId].transform = 0;
        ResourceCache.guiSprites[this.styleId].offsetX = this.x + (this.width >> 1);
        ResourceCache.guiSprites[this.styleId].draw(g);
        // draw visible items
        int middleTiles = listWidth / rowTileWidth;
        if (listWidth % rowTileWidth != 0) {
            middleTiles++;
        }
        // Only rows scrollTop to scrollTop + visibleCount - 1 are drawn; these stay within the
        // filled items because scrollTop never exceeds itemCount - visibleCount.
        for (int row = this.scrollTop; row < this.scrollTop + this.visibleCount; row++) {
            // left edge of item row
            if (row == this.selectedIndex && (this.popup == null || this.popup.hidden)) {
                ResourceCache.guiSprites[this.styleId].frame = 17;
            } else {
                ResourceCache.guiSprites[this.styleId].frame = 15;
            }
            ResourceCache.guiSprites[this.styleId].transform = 0;
            ResourceCache.guiSprites[this.styleId].offsetX = listX - 1;
            // Edge and middle sprites sit at the vertical midpoint of each row band.
            ResourceCache.guiSprites[this.styleId].offsetY = this.y + listY + (row - this.scrollTop) * itemH + (itemH >> 1);
            ResourceCache.guiSprites[this.styleId].draw(g);
            // middle
            if (row == this.selectedIndex && (this.popup == null || this.popup.hidden)) {
                ResourceCache.guiSprites[this.styleId].frame = 18;
            } else {
                ResourceCache.guiSprites[this.styleId].frame = 16;
            }
            for (int tile = 0; tile < middleTiles - 1; tile++) {
                ResourceCache.guiSprites[this.styleId].offsetX = listX + tile * rowTileWidth;
                ResourceCache.guiSprites[this.styleId].draw(g);
            }
            ResourceCache.guiSprites[this.styleId].offsetX = listX + listWidth - rowTileWidth;
            ResourceCache.guiSprites[this.styleId].draw(g);
            // right edge
            if (row == this.selectedIndex && (this.popup == null || this.popup.hidden)) {
                ResourceCache.guiSprites[this.styleId].frame = 17;
            } else {
                ResourceCache.guiSprites[this.styleId].frame = 15;
            }
            ResourceCache.guiSprites[this.styleId].transform = 2;
            ResourceCache.guiSprites[this.styleId].offsetX = listX + listWidth;
            // After this edge, the label is drawn from this.x and centred in its row: the shift
            // halves itemH minus the text height, because - binds tighter than >>.
            ResourceCache.guiSprites[this.styleId].draw(g);
            // draw text
            this.items[row].drawLines(
                    g, this.x,
                    this.y + listY + (row - this.scrollTop) * itemH + (itemH - this.items[row].getHeight() >> 1),
                    0, 0, 0);
        }
        // restore clipping
        g.setClip(oldClipX, oldClipY, oldWidth, oldHeight);
        // Over the restored clip, the panel is covered with 32x32 fade tiles, width / 32 + 1
        // columns by height / 32 + 1 rows (width 100 gives 4 columns, 128 pixels); the popup is
        // painted last so it lies on top.
        if (this.popup != null && !this.popup.hidden) {
            // dim overlay
            int tileRow = this.height / 32 + 1;
            while (--tileRow >= 0) {
                int tileCol = this.width / 32 + 1;
                while (--tileCol >= 0) {
                    MainCanvas.drawTile(g, Screen.tileBuffers[this.styleId], 0, 32,
                            this.x + (tileCol << 5), this.y + (tileRow << 5), 32, 32, true);
                }
            }
            // draw popup
            this.popup.paint(g);
        }
    }
}
