/*
 * Lays out a titled, vertically scrolling column of widgets with a soft-key bar, and routes input
 * and painting through one focused widget or, while it is open, a popup. add and requestRedraw
 * both end in restack, which gives each widget its content-space position and sets the total
 * contentHeight that scrollTo clamps against. update runs once per frame: an open popup takes all
 * input; otherwise soft keys, touch, held UP/DOWN and the widgets' ticks run in that order, and
 * any widget that raised needsRedraw triggers a new restack. paintContent draws in content
 * coordinates shifted by titleHeight and scrollY, the same shift touch undoes to hit-test taps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A form: a title and a vertical list of widgets that scrolls, a soft-key bar
 * and an optional popup drawn over a dimmed background (built like ItemList).
 * The widget array grows by 10 entries when full.
 */
public final class Screen extends Panel {

    /** One 32x32 dimming tile per style, filled on first use. */
    public static int[][] tileBuffers = new int[2][];

    public TextRenderer font = null;
    private Panel parent = null; // listener
    private WrappedText title = null;
    private Widget[] widgets = new Widget[10];
    private int count = 0;
    private int focus = -1; // focused widget, -1 = none
    /**
     * Content pixels scrolled off the top; scrollTo keeps it between 0 and contentHeight minus the
     * view height, or at 0 when the content fits.
     */
    private int scrollY = 0;
    /**
     * Bottom of the last widget, padding included, as computed by restack.
     */
    private int contentHeight = 0;
    /**
     * Pointer y of the last drag sample; each drag step scrolls by its difference from the new y.
     */
    private int dragY = 0;
    private long lastMoveTime = 0; // debounce
    private SoftKeyBar softKeys = null;
    private FramedPanel popup = null;
    private byte popupKind = 0; // 1 = busy

    public Screen(Panel parent, TextRenderer font, int titleTextId, int x, int y, int width, int height, byte styleId) {
        super(x, y, width, height, styleId);
        this.parent = parent;
        this.font = font;
        softKeys = new SoftKeyBar(this);
        if (titleTextId != -1) {
            title = new WrappedText(titleTextId, font);
            title.layout(innerWidth());
        }
        // tileBuffers has only two slots, so styleId must be 0 or 1 here; the 32x32 tile is filled
        // once per style and then shared by every Screen of that style.
        if (tileBuffers[styleId] == null) {
            tileBuffers[styleId] = new int[1024]; // 32x32
            for (int i = 1024; --i >= 0;) {
                tileBuffers[styleId][i] = GameResources.fadeColors[styleId];
            }
        }
    }

    // side margins; the right one holds the scroll bar
    private int margin() {
        // Same width on both sides: for example padding 4 plus a 6-pixel bar gives 10, so
        // innerWidth is width minus 20.
        return ItemSizes.scrollBarPadding[styleId] + MultiTypeMap.getScrollBarWidth(styleId);
    }

    private int innerWidth() {
        return width - (margin() << 1);
    }

    private int titleHeight() {
        // The 2 extra pixels match the y + 2 offset at which paintContent draws the title.
        return title == null ? 0 : title.getHeight() + 2;
    }

    public final void add(Widget w) {
        // When full, the array is copied into one 10 entries longer, so a form with 25 widgets
        // grows from 10 to 20 to 30.
        if (count == widgets.length) {
            Widget[] grown = new Widget[count + 10];
            System.arraycopy(widgets, 0, grown, 0, count);
            widgets = grown;
        }
        widgets[count] = w;
        w.setWidth(innerWidth());
        // Only the first selectable widget added takes focus; later ones leave the focus where it
        // is.
        if (focus == -1 && w.isSelectable()) {
            focus = count;
            enter(w, true);
        }
        count++;
        restack(); // setWidth laid it out
    }

    // a widget's text may have changed (LabeledBar.setValue, SliderItem.setLabel): lay them out again
    public final void requestRedraw() {
        for (int i = 0; i < count; i++) {
            widgets[i].layout();
        }
        restack();
    }

    // widget positions: stacked below each other, narrower ones centred
    private void restack() {
        // Padding is added above each widget, so with paddings 4 and 4 and heights 20 and 30 the y
        // values are 4 and 28 and contentHeight ends at 58.
        int top = 0;
        for (int i = 0; i < count; i++) {
            Widget w = widgets[i];
            top += w.padding;
            w.y = top;
            w.x = (innerWidth() - w.getWidth()) >> 1;
            top += w.getHeight();
        }
        contentHeight = top;
        // Re-clamps the scroll offset, since the content may now be shorter than it was.
        scrollTo(scrollY);
        markDirty();
    }

    public final void setLeftCommand(int textId, int action) {
        softKeys.setLeftItem(textId < 0 ? null : new WrappedText(textId, font), action);
        markDirty();
    }

    public final void setRightCommand(int textId, int action) {
        softKeys.setRightItem(textId < 0 ? null : new WrappedText(textId, font), action);
        markDirty();
    }

    public final void setTitle(String text) {
        title = new WrappedText(text, font);
        title.layout(innerWidth());
        requestRedraw();
    }

    // close a busy popup, focus the first selectable widget, back at the top
    public final void onShow() {
        // Only a busy popup is closed on show; other popup kinds stay open.
        if (popupKind == 1) {
            hidePopup();
        }
        if (focus >= 0) {
            widgets[focus].onFocusLost();
        }
        focus = -1;
        for (int i = 0; i < count; i++) {
            if (widgets[i].isSelectable()) {
                focus = i;
                enter(widgets[i], true);
                break;
            }
        }
        // Reset before requestRedraw so that its restack clamps the new offset.
        scrollY = 0;
        requestRedraw();
    }

    public final void showPopup(byte kind, int msgId, int leftId, int leftCmd, int rightId, int rightCmd) {
        if (popup == null) {
            // Created once at the inner width and reused; later calls only replace its labels.
            popup = new FramedPanel(this, innerWidth());
        }
        popupKind = kind;
        popup.setLabels(kind,
                new WrappedText(msgId, font),
                new WrappedText(leftId, font),
                leftCmd,
                new WrappedText(rightId, font),
                rightCmd);
        markDirty();
    }

    public final void hidePopup() {
        if (popup != null) {
            popup.hide();
        }
        markDirty();
    }

    // a command or widget acted: redraw, as FramedPanel does after a button
    public final void notify(Object widget, int actionCode) {
        parent.notify(widget, actionCode);
        markDirty();
    }

    // a widget with rows entered from above selects its first row, from below its last
    private void enter(Widget w, boolean fromAbove) {
        if (w.hasRows()) {
            if (fromAbove) {
                w.stepDown();
            } else {
                w.stepUp();
            }
        }
    }

    private void scrollTo(int pos) {
        // With contentHeight 300, height 200 and a 20-pixel title, max is 120, so 150 clamps to
        // 120; when the content fits, max is negative and the offset clamps to 0.
        int max = contentHeight - (height - titleHeight());
        if (pos > max) {
            pos = max;
        }
        scrollY = pos < 0 ? 0 : pos;
    }

    // UP/DOWN: step inside the focused widget, else to the next selectable one, else scroll
    private void moveFocus(boolean down) {
        Widget w = focus < 0 ? null : widgets[focus];
        // Rows inside the focused widget are stepped first; focus leaves it only at its first or
        // last row.
        if (w != null && w.hasRows() && (down ? w.canStepDown() : w.canStepUp())) {
            if (down) {
                w.stepDown();
            } else {
                w.stepUp();
            }
        } else {
            int next = focus;
            // Skips widgets that can't be selected; with no focus the search starts from -1, so
            // DOWN tries index 0 first.
            do {
                next += down ? 1 : -1;
            } while (next >= 0 && next < count && !widgets[next].isSelectable());
            if (next < 0 || next >= count) {
                // No selectable widget lies in that direction, so the view scrolls by one text
                // line, baseHeight plus 1 pixel, instead.
                scrollTo(scrollY + (down ? font.baseHeight + 1 : -font.baseHeight - 1));
                markDirty();
                return;
            }
            if (w != null) {
                w.onFocusLost();
            }
            focus = next;
            w = widgets[next];
            enter(w, down);
        }
        // keep the selected span in view
        int view = height - titleHeight();
        // When the widget is taller than the view, the second check runs last and wins, so the
        // widget's top stays visible.
        if (w.getBottom() - scrollY > view) {
            scrollTo(w.getBottom() - view);
        }
        if (w.getY() - w.padding < scrollY) {
            scrollTo(w.getY() - w.padding);
        }
        markDirty();
    }

    // touch: coordinates relative to the widget origin; a tap focuses, a tap on the focused widget acts
    private void touch() {
        // Turns the screen point into content coordinates, undoing the offset that paintContent
        // draws with.
        int px = KeyState.touchX - x - margin();
        int py = KeyState.touchY - y - titleHeight() + scrollY;
        for (int i = 0; i < count; i++) {
            Widget w = widgets[i];
            if (w.isSelectable() && w.contains(px, py)) {
                // The focused widget acts on a touch in any state, but moving the focus needs
                // state 2; state 2 is then reset to 0 so the same touch is not handled again on
                // the next frame.
                if (i == focus) {
                    w.onRelease(px, py);
                } else if (KeyState.touchState == 2) {
                    if (focus >= 0) {
                        widgets[focus].onFocusLost();
                    }
                    focus = i;
                    w.onPress(px, py);
                }
                if (KeyState.touchState == 2) {
                    KeyState.touchState = 0;
                }
                markDirty();
                return;
            }
        }
        // A touch on no widget but within the panel's height drags the view: state 1 stores the
        // start y, and state 3 scrolls by the distance moved, so moving from 150 to 130 scrolls
        // down by 20.
        if (KeyState.touchY >= y && KeyState.touchY <= y + height) {
            if (KeyState.touchState == 1) {
                dragY = KeyState.touchY;
            } else if (KeyState.touchState == 3) {
                scrollTo(scrollY + dragY - KeyState.touchY);
                dragY = KeyState.touchY;
                markDirty();
            }
        }
    }

    public final void update() {
        // popup open? update it instead
        if (popup != null && !popup.hidden) {
            popup.refresh();
            if (popup.isDirty()) {
                markDirty();
            }
            return;
        }
        softKeys.onTap();
        if (Config.pointerEvents && KeyState.touchState != 0) {
            touch();
        }
        // A held key repeats the move at most once per 250 ms of ResourceCache.timestamp; when
        // both keys are held, DOWN wins.
        if ((KeyState.upHeld || KeyState.downHeld) && ResourceCache.timestamp - lastMoveTime > 250L) {
            lastMoveTime = ResourceCache.timestamp;
            moveFocus(KeyState.downHeld);
        }
        if (focus >= 0) {
            widgets[focus].onUpdate();
        }
        softKeys.handleKeys();
        boolean redraw = false;
        // Every widget ticks each frame, and a single raised flag is enough to lay out all of them
        // again once.
        for (int i = 0; i < count; i++) {
            widgets[i].onTick();
            if (widgets[i].needsRedraw) {
                widgets[i].needsRedraw = false;
                redraw = true;
            }
        }
        if (redraw) {
            restack();
        }
    }

    public final void paintContent(Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        // The caller's clip is saved here and restored before the soft keys are drawn, so later
        // drawing runs under it again.
        g.setClip(x, y, width, height);
        g.setColor(GameResources.backgroundColors[styleId]);
        g.fillRect(x, y, width, height);
        int left = x + margin();
        int titleH = titleHeight();
        if (title != null) {
            title.drawAll(g, left, y + 2, 0);
        }
        // Narrows the clip to the area below the title so scrolled widgets never paint over it.
        g.clipRect(x, y + titleH, width, height - titleH);
        for (int i = 0; i < count; i++) {
            widgets[i].paint(g, left, y + titleH - scrollY);
        }
        if (focus >= 0) {
            widgets[focus].paintOverlay(g, left, y + titleH - scrollY);
        }
        int view = height - titleH;
        if (contentHeight > view) {
            // Drawn only when the content overflows, which keeps the divisor positive; a scrollY
            // of 60 in a 120 range passes 50 as the position.
            MultiTypeMap.drawScrollBar(g, x + width - margin() + ItemSizes.scrollBarPadding[styleId] / 2, y + titleH,
                    contentHeight, view, scrollY * 100 / (contentHeight - view), styleId);
        }
        g.setClip(oldClipX, oldClipY, oldWidth, oldHeight);
        softKeys.drawRow(g);
        if (popup != null && !popup.hidden) {
            // dim overlay
            int tileRow = this.height / 32 + 1;
            while (--tileRow >= 0) {
                int tileCol = this.width / 32 + 1;
                while (--tileCol >= 0) {
                    MainCanvas.drawTile(g, tileBuffers[this.styleId], 0, 32,
                            this.x + (tileCol << 5), this.y + (tileRow << 5), 32, 32, true);
                }
            }
            // The popup is painted last, above the dimming.
            popup.paint(g);
        }
    }
}
