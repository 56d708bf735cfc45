/*
 * Draws a labelled progress bar: an optional icon on the left, the label beside it, and a track
 * along the bottom. The left part of the track, percent of the inner width, is overdrawn with fill
 * sprites through a clip. Both track and fill are built from an end cap, a second end piece and
 * repeated middle tiles taken from the screen's style sprites. setPercent and setLabel change what
 * is shown and ask the screen to redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SliderItem extends Widget {
    private Sprite icon;
    private WrappedText label;
    private int percent;

    public static SliderItem create(Screen ownerScreen, int labelId, Sprite sourceIcon, int iconFrame, int initialPercent) {
        SliderItem item = new SliderItem(ownerScreen, labelId, sourceIcon, iconFrame, initialPercent);
        ownerScreen.add(item);
        return item;
    }

    private SliderItem(Screen ownerScreen, int labelId, Sprite sourceIcon, int iconFrame, int initialPercent) {
        super(ownerScreen, new WrappedText(-1, ownerScreen.font));
        this.icon = null;
        this.label = null;
        this.percent = 0;

        this.label = new WrappedText(labelId, ownerScreen.font);
        if (sourceIcon != null) {
            // The frame is set on the result of copy(), not on sourceIcon.
            this.icon = sourceIcon.copy();
            this.icon.frame = iconFrame;
        } else {
            this.icon = null;
        }

        // Out-of-range starting values leave percent at 0.
        if (initialPercent >= 0 && initialPercent <= 100) {
            percent = initialPercent;
        }
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        int frameHeight = ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(49);
        // Without an icon the height is the label plus the track; with an icon it is the icon
        // frame's height alone.
        if (this.icon == null) {
            return frameHeight + this.label.getHeight();
        }

        return this.icon.getFrameHeight(this.icon.frame);
    }

    final void layout() {
        int iconWidth = this.icon == null ? 0 : this.icon.getFrameWidth(this.icon.frame);
        this.label.layout(this.width - iconWidth);
    }

    final void paint(Graphics g, int originX, int originY) {
        int drawX = this.x + originX;
        int drawY = this.y + originY;

        int capW = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(47);
        int fillW = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(49);
        int fillH = ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(49);
        int iconWidth = this.icon == null ? 0 : this.icon.getFrameWidth(this.icon.frame) + 2;
        // Counts the middle tiles between the two cap-and-piece pairs; capW + fillW << 1 is 2 *
        // (capW + fillW). With width 100, no icon, capW 4 and fillW 6: (100 - 20) / 6 + 1 = 14.
        int fillCount = (this.width - iconWidth - (capW + fillW << 1)) / fillW + 1;

        if (this.icon != null) {
            this.icon.offsetX = drawX;
            this.icon.offsetY = drawY;
            this.icon.draw(g);
        }

        this.label.drawAll(g, drawX + iconWidth, drawY, 1);

        ResourceCache.guiSprites[this.screen.styleId].frame = 47;
        ResourceCache.guiSprites[this.screen.styleId].transform = 0;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + iconWidth;
        // The track sits on the widget's bottom edge.
        ResourceCache.guiSprites[this.screen.styleId].offsetY = drawY + this.getHeight() - fillH;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 48;
        ResourceCache.guiSprites[this.screen.styleId].offsetX += capW;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 49;
        // Draws fillCount - 1 tiles, moving right by one tile width before each.
        for (int i = 0; i < fillCount - 1; i++) {
            ResourceCache.guiSprites[this.screen.styleId].offsetX += fillW;
            ResourceCache.guiSprites[this.screen.styleId].draw(g);
        }

        // A last tile placed flush against the right end piece covers any remainder.
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + this.width - capW - (fillW << 1);
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 47;
        // The right end mirrors the left cap and piece, with the piece one cap width left of the
        // cap.
        ResourceCache.guiSprites[this.screen.styleId].transform = 2;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + this.width - 1;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 48;
        ResourceCache.guiSprites[this.screen.styleId].offsetX -= capW;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        // The filled span is percent of the width between the caps. Width 100, no icon, capW 4 and
        // 25 percent give 92 * 25 / 100 = 23.
        int filledWidth = (this.width - iconWidth - (capW << 1)) * this.percent / 100;
        // The current clip is saved because clipRect only narrows it, and the original has to be
        // restored at the end.
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        // The fill pieces are drawn along the whole track, and the clip shows only the filled
        // span; offsetY stays on the track row from the earlier draws.
        g.clipRect(drawX + iconWidth + capW, drawY, filledWidth, this.getHeight());
        ResourceCache.guiSprites[this.screen.styleId].frame = 50;
        ResourceCache.guiSprites[this.screen.styleId].transform = 0;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + iconWidth + capW;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 51;
        for (int i = 0; i < fillCount - 1; i++) {
            ResourceCache.guiSprites[this.screen.styleId].offsetX += fillW;
            ResourceCache.guiSprites[this.screen.styleId].draw(g);
        }

        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + this.width - capW - (fillW << 1);
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        ResourceCache.guiSprites[this.screen.styleId].frame = 50;
        ResourceCache.guiSprites[this.screen.styleId].transform = 2;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + this.width - capW - 1;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);

        // Restores the caller's clip.
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    public final void setLabel(String text) {
        this.label = new WrappedText(text, this.screen.font);
        this.screen.requestRedraw();
    }

    public final void setPercent(int newPercent) {
        // Stores the value as given and requests a repaint; paint scales it by the inner width /
        // 100.
        this.percent = newPercent;
        this.screen.requestRedraw();
    }
}
