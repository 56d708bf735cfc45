/*
 * A selectable text field drawn as a tiled bar, with an optional label in the left half. A touch
 * release while KeyState.touchState is 2 sets KeyState.menuHeld; onUpdate then opens a
 * TextInputForm, and onTick copies the confirmed text into the shown value, re-wraps it and marks
 * a redraw. Layout, hit testing and painting share one test: a label counts only when it is
 * non-null and its first line has nonzero width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabeledBar extends Widget {
    private TextInputForm inputForm = null;
    private WrappedText label = null;
    public WrappedText value = null;
    /** Bar width as percentage of available width. */
    private int percent = 0;

    /**
     * The label and the form title come from text indices, and the value starts from index -1; the
     * bar is added to parent before it is returned.
     */
    public static LabeledBar create(Screen parent, int labelTextIndex, int titleTextIndex, int valueTextIndex, int percent,
            int maxLength, byte inputMode) {
        LabeledBar bar = new LabeledBar(parent, new WrappedText(labelTextIndex, parent.font),
                new WrappedText(titleTextIndex, parent.font).toString(), new WrappedText(-1, parent.font),
                percent, maxLength, inputMode);
        parent.add(bar);
        return bar;
    }

    private LabeledBar(Screen parent, WrappedText label, String title, WrappedText value, int percent, int maxLength,
            byte inputMode) {
        super(parent, new WrappedText(Texts.widgetCaption, parent.font));
        this.label = label;
        this.value = value;
        this.percent = percent;
        this.inputForm = new TextInputForm(parent.font, title, value.toString(), maxLength, inputMode);
    }

    public final void setValue(String value) {
        // Null is stored as an empty string in both the wrapped value and the form.
        if (value == null) {
            value = new String();
        }
        this.value = new WrappedText(value, this.screen.font);
        this.inputForm.setText(value);
        this.screen.requestRedraw();
    }

    final int getWidth() {
        // Integer arithmetic rounds down: a width of 240 at 50 percent gives 120.
        return super.width * this.percent / 100;
    }

    final int getHeight() {
        return ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(30);
    }

    protected final void layout() {
        int tileWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(30);
        // Without a label the value wraps to the bar minus two tiles; with one, the label gets the
        // left half less the font spacing and the value the right half less one tile. A 120 pixel
        // bar with 8 pixel tiles gives 104, or 60 minus spacing and 52.
        if (this.label == null || this.label.getLineWidth(0) == 0) {
            this.value.layout(this.getWidth() - (tileWidth << 1));
        } else {
            this.label.layout((this.getWidth() >> 1) - this.screen.font.spacing);
            this.value.layout((this.getWidth() >> 1) - tileWidth);
        }
    }

    final boolean isSelectable() {
        return true;
    }

    final boolean contains(int px, int py) {
        if (this.label == null || this.label.getLineWidth(0) == 0) {
            return px > this.x && px < this.x + this.getWidth() && py > this.y && py < this.y + this.getHeight() ? true : false;
        }
        // Edges are excluded; with a label only the right half, where the bar sits, responds.
        return px > this.x + (this.getWidth() >> 1) && px < this.x + this.getWidth() && py > this.y
                && py < this.y + this.getHeight() ? true : false;
    }

    final void onPress(int px, int py) {
        if (KeyState.touchState == 2) {
            KeyState.touchState = 0;
        }
    }

    final void onRelease(int px, int py) {
        if (KeyState.touchState == 2) {
            KeyState.menuHeld = true;
            KeyState.touchState = 0;
        }
    }

    final void onUpdate() {
        if (KeyState.menuHeld) {
            KeyState.clearKeys();
            this.inputForm.show();
        }
    }

    final void onTick() {
        // Polled each tick; layout re-wraps the taken text at the current width.
        if (this.inputForm.isConfirmed()) {
            this.value.setText(this.inputForm.takeResult());
            this.layout();
            this.needsRedraw = true;
        }
    }

    final void paint(Graphics g, int ox, int oy) {
        int drawX = this.x + ox;
        int drawY = this.y + oy;
        int borderWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(29);
        int borderHeight = ResourceCache.guiSprites[this.screen.styleId].getFrameHeight(30);
        int tileWidth = ResourceCache.guiSprites[this.screen.styleId].getFrameWidth(30);
        int availableWidth = this.getWidth();
        int labelRightX = 0;
        if (this.label != null && this.label.getLineWidth(0) != 0) {
            labelRightX = availableWidth >> 1;
            this.label.drawAll(g, drawX, drawY + (borderHeight - this.label.getBlockOffset(0, 0) >> 1), 2);
        }
        int centerWidth;
        if (this.label != null && this.label.getLineWidth(0) != 0) {
            centerWidth = (availableWidth >> 1) - (borderWidth << 1);
        } else {
            centerWidth = availableWidth - (borderWidth << 1);
        }
        // The loop draws numTiles - 1, that is centerWidth / tileWidth, whole tiles; one more tile
        // is then placed flush with the right end to cover the remainder. For centerWidth 50 and
        // tileWidth 8 the loop covers 48 pixels and the extra tile the last 2.
        int numTiles = centerWidth / tileWidth + 1;
        // The sprite is shared per style, so frame, transform and offset are set before each draw.
        ResourceCache.guiSprites[this.screen.styleId].frame = 29;
        ResourceCache.guiSprites[this.screen.styleId].transform = 0;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + labelRightX;
        ResourceCache.guiSprites[this.screen.styleId].offsetY = drawY;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        ResourceCache.guiSprites[this.screen.styleId].frame = 30;
        ResourceCache.guiSprites[this.screen.styleId].offsetX += borderWidth;
        for (int i = 0; i < numTiles - 1; i++) {
            ResourceCache.guiSprites[this.screen.styleId].draw(g);
            ResourceCache.guiSprites[this.screen.styleId].offsetX += tileWidth;
        }
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + this.getWidth() - borderWidth - tileWidth;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        ResourceCache.guiSprites[this.screen.styleId].frame = 29;
        // Frame 29 is reused for the right end with transform 2, at the bar's last pixel column.
        ResourceCache.guiSprites[this.screen.styleId].transform = 2;
        ResourceCache.guiSprites[this.screen.styleId].offsetX = drawX + this.getWidth() - 1;
        ResourceCache.guiSprites[this.screen.styleId].draw(g);
        this.value.drawLines(g, drawX + labelRightX + (tileWidth >> 1), drawY + (borderHeight - this.value.getBlockOffset(0, 0) >> 1),
                0, 0, 0);
    }

    final void paintOverlay(Graphics g, int ox, int oy) {
        if (this.label != null && this.label.getLineWidth(0) != 0) {
            // The focus frame encloses only the bar, one pixel outside it on each side, leaving
            // the label outside it.
            int labelRightX = this.getWidth() >> 1;
            IniFile.drawFrame(g, this.x + ox + labelRightX - 1, this.y + oy - 1, this.getWidth() - labelRightX + 2, this.getHeight() + 2,
                    this.screen.styleId);
        } else {
            IniFile.drawFrame(g, this.x + ox - 1, this.y + oy - 1, this.getWidth() + 2, this.getHeight() + 2, this.screen.styleId);
        }
    }
}
