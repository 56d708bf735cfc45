/*
 * Draws a tappable button from the screen's style sprites: a left cap, repeated fill tiles and a
 * mirrored right cap, with a one-line label drawn over them. A touch release or the menu key sets
 * KeyState.menuHeld, and onUpdate turns that flag into a notify call to the owning screen that
 * carries the button's action id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonItem extends Widget {
    private WrappedText label;
    private int actionId;

    public static ButtonItem create(Screen ownerScreen, int labelId, int actionId) {
        // The label is built with the screen's font, and the button registers itself with the
        // screen before it is returned.
        ButtonItem item = new ButtonItem(ownerScreen, new WrappedText(labelId, ownerScreen.font), actionId);
        ownerScreen.add(item);
        return item;
    }

    private ButtonItem(Screen ownerScreen, WrappedText label, int actionId) {
        super(ownerScreen, new WrappedText(Texts.widgetCaption, ownerScreen.font));
        this.label = null;
        this.actionId = 0;

        this.label = label;
        this.actionId = actionId;
    }

    final int getHeight() {
        return ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(32);
    }

    final int getWidth() {
        // The width is the label's first line plus one cap on each side; a 40-pixel line with
        // 6-pixel caps gives 52.
        return this.label.getLineWidth(0) + (ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(31) << 1);
    }

    final void layout() {
        // Wraps the label to the room left between the two caps.
        this.label.layout(this.width - (ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(31) << 1));
    }

    final boolean isSelectable() {
        return true;
    }

    final boolean contains(int px, int py) {
        // The strict comparisons leave the outermost pixel rows and columns out of the hit area.
        return px > this.x && px < this.x + getWidth() && py > this.y && py < this.y + getHeight();
    }

    final void onPress(int px, int py) {
        // A pending release (touch state 2) is consumed here without any action.
        if (KeyState.touchState == 2) {
            KeyState.touchState = 0;
        }
    }

    final void onRelease(int px, int py) {
        // Turns a pending release into a menu press for onUpdate and consumes the touch so that it
        // counts only once.
        if (KeyState.touchState == 2) {
            KeyState.menuHeld = true;
            KeyState.touchState = 0;
        }
    }

    final void onUpdate() {
        if (KeyState.menuHeld) {
            // Keys are cleared before notifying so that the same press is not acted on again at
            // the next update.
            KeyState.clearKeys();
            this.screen.notify(this, this.actionId);
        }
    }

    final void paint(Graphics g, int originX, int originY) {
        int drawX = this.x + originX;
        int drawY = this.y + originY;
        ResourceCache.guiSprites[this.screen.styleId].frame = 31;
        ResourceCache.guiSprites[this.screen.styleId].transform = 0;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX;
        ResourceCache.guiSprites[this.screen.styleId].offsetY = drawY;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        int capW = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(31);
        int fillW = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(32);
        int fillH = ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(32);
        int totalWidth = this.getWidth();
        // This counts the fill tiles between the caps. With width 52, 5-pixel caps and 8-pixel
        // tiles, (52 - 10) / 8 + 1 = 6, so the loop draws 5 tiles that reach x + 45.
        int count = (totalWidth - (capW << 1)) / fillW + 1;
        ResourceCache.guiSprites[this.screen.styleId].frame = 32;
        ResourceCache.guiSprites[this.screen.styleId].offsetX += capW;
        for (int i = 0; i < count - 1; i++) {
            ResourceCache.guiSprites[this.screen.styleId].draw(g);
            ResourceCache.guiSprites[this.screen.styleId].offsetX += fillW;
        }

        // One more tile, placed flush against the right cap, covers any remainder; in the example
        // it sits at x + 39 and ends at x + 47.
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + totalWidth - capW - fillW;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        ResourceCache.guiSprites[this.screen.styleId].frame = 31;
        // Transform 2 mirrors the left cap for the right end, which is placed at the last pixel
        // column.
        ResourceCache.guiSprites[this.screen.styleId].transform = 2;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + totalWidth - 1;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        // The label starts after the left cap and is centred vertically by (fillH - first line
        // height) >> 1.
        this.label.drawLines(g, drawX + capW, drawY + (fillH - this.label.getBlockOffset(0, 0) >> 1), 0, 0, 1);
    }

    final void paintOverlay(Graphics g, int originX, int originY) {
        // The focus frame is one pixel larger than the button on every side.
        IniFile.drawFrame(g, this.x + originX - 1, this.y + originY - 1, this.getWidth() + 2, this.getHeight() + 2, this.screen.styleId);
    }
}
