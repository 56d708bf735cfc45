/*
 * Shows a boxed message over a parent panel, centered horizontally in it. setLabels installs the
 * title and the two soft-key captions, starts or pauses an optional animated icon, then shrinks
 * the height to fit the content and centers the box vertically. notify passes soft-key events to
 * the parent and hides the box first when a caption is present. paintContent tiles a border from
 * frames 22 to 26 of the parent style's shared GUI sprite, fills the inside with the style's
 * background color, then draws the title and icon. It changes that shared sprite's frame,
 * transform and offsets as it goes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Framed panel with a title, a row of two captions and an optional animated
// icon. The frame is tiled from corner, edge and side sprite frames.
public final class FramedPanel extends Panel {

    private Panel parent = null;
    private WrappedText title = null;
    private SoftKeyBar softKeys = null;
    private Sprite icon = null;
    /**
     * Starts true and is cleared by setLabels; hide sets it again.
     */
    boolean hidden = true;
    boolean dismissable = false;

    /**
     * x = parent.x + (parent.width - width) / 2; example: parent x 0, width 240 and panel width
     * 200 give x 20. y and height equal the parent's until setLabels recomputes them.
     */
    public FramedPanel(Panel parent, int width) {
        super(parent.x + ((parent.width - width) >> 1), parent.y, width, parent.height, parent.styleId);
        this.parent = parent;

        softKeys = new SoftKeyBar(this);
    }

    public final void setLabels(byte kind, WrappedText title, WrappedText leftLabel, int leftCmd, WrappedText rightLabel, int rightCmd) {
        this.title = title;
        // The title wraps to the panel width minus twice the width of frame 23, the side-wall
        // piece.
        this.title.layout(width - (ResourceCache.guiSprites[parent.styleId].getFrameWidth(23) << 1));

        softKeys.setLeftItem(leftLabel, leftCmd);
        softKeys.setRightItem(rightLabel, rightCmd);
        hidden = false;

        // Kind 1 creates the icon copy once and reuses it afterwards; any other kind pauses an
        // existing icon, which also removes its reserved space because iconSpace tests isPaused.
        if (kind == 1) {
            if (this.icon == null) {
                this.icon = ResourceCache.guiSprites[parent.styleId].copy();
            }
            this.icon.playAnimation(0, true);
        } else {
            if (this.icon != null) {
                this.icon.pause();
            }
        }

        // Adjust the panel size to match the contents
        int border = ResourceCache.guiSprites[parent.styleId].getFrameWidth(22);
        // Example: icon frame 52 of height 30 and border 8 reserve 30 + 4 = 34 pixels above the
        // title.
        int iconSpace = ((this.icon == null || this.icon.isPaused()) ? 0 : (this.icon.getFrameHeight(52) + (border >> 1)));
        // Example: title height 40, border 8 and no icon give height 56; y then centers that
        // height inside the parent.
        this.height = title.getHeight() + (border << 1) + iconSpace;
        this.y = parent.y + ((parent.height - this.height) >> 1);

        // Make the panel dismissable
        this.dismissable = leftLabel.getLineWidth(0) != 0 || rightLabel.getLineWidth(0) != 0;
        markDirty();
    }

    /**
     * Polls the soft-key bar; a running icon marks the panel dirty on every call so each animation
     * frame is repainted.
     */
    public final void refresh() {
        softKeys.onTap();
        softKeys.handleKeys();
        if (icon != null && !icon.isPaused()) {
            markDirty();
        }
    }

    /**
     * Hides first when dismissable, then forwards the event and has the parent repaint.
     */
    protected final void notify(Object source, int id) {
        if (dismissable) {
            hide();
        }
        parent.notify(source, id);
        parent.markDirty();
    }

    public final void hide() {
        hidden = true;
        markDirty();
    }

    // Draw the panel
    public final void paintContent(Graphics g) {

        softKeys.drawRow(g);

        int border = ResourceCache.guiSprites[parent.styleId].getFrameWidth(22);

        // If present, the icon takes space above the title
        int iconSpace = ((icon == null || icon.isPaused()) ? 0 : (icon.getFrameHeight(52) + (border >> 1)));

        // Determine the number of segments horizontally and vertically
        int horizSegs = (width - (border << 1)) / border + 1;
        int vertSegs = (height - (border << 1)) / border + 1;

        // Draw the frame (top-left corner)
        ResourceCache.guiSprites[parent.styleId].frame = 22;
        ResourceCache.guiSprites[parent.styleId].transform = 0;
        ResourceCache.guiSprites[parent.styleId].offsetX = x;
        ResourceCache.guiSprites[parent.styleId].offsetY = y;
        // Every piece sets frame, transform and offsets on the one shared style sprite before
        // drawing, so the order of assignments matters.
        ResourceCache.guiSprites[parent.styleId].draw(g);

        // Draw the frame (top-right corner)
        ResourceCache.guiSprites[parent.styleId].transform = 2;
        ResourceCache.guiSprites[parent.styleId].offsetX = x + width - 1;
        ResourceCache.guiSprites[parent.styleId].draw(g);

        // Draw the frame (bottom-left corner)
        ResourceCache.guiSprites[parent.styleId].frame = 24;
        ResourceCache.guiSprites[parent.styleId].transform = 0;
        ResourceCache.guiSprites[parent.styleId].offsetX = x;
        ResourceCache.guiSprites[parent.styleId].offsetY = y + height - border;
        ResourceCache.guiSprites[parent.styleId].draw(g);

        // Draw the frame (bottom-right corner)
        ResourceCache.guiSprites[parent.styleId].transform = 2;
        ResourceCache.guiSprites[parent.styleId].offsetX = x + width - 1;
        ResourceCache.guiSprites[parent.styleId].draw(g);

        ResourceCache.guiSprites[parent.styleId].transform = 0;
        // Draw the frame (top and bottom sides)
        ResourceCache.guiSprites[parent.styleId].offsetX = x + border;
        for (int i = 0; i < (horizSegs - 1); i++) {
            ResourceCache.guiSprites[parent.styleId].frame = 25;
            ResourceCache.guiSprites[parent.styleId].offsetY = y;
            ResourceCache.guiSprites[parent.styleId].draw(g);

            ResourceCache.guiSprites[parent.styleId].frame = 26;
            ResourceCache.guiSprites[parent.styleId].offsetY = y + height - border;
            ResourceCache.guiSprites[parent.styleId].draw(g);
            ResourceCache.guiSprites[parent.styleId].offsetX += border;
        }
        ResourceCache.guiSprites[parent.styleId].frame = 25;
        ResourceCache.guiSprites[parent.styleId].offsetY = y;
        // A last tile placed flush against the right corner covers any remainder that integer
        // division left uncovered; with width 100 it starts at x + 84.
        ResourceCache.guiSprites[parent.styleId].offsetX = x + width - (border << 1);
        ResourceCache.guiSprites[parent.styleId].draw(g);

        ResourceCache.guiSprites[parent.styleId].frame = 26;
        ResourceCache.guiSprites[parent.styleId].offsetY = y + height - border;
        ResourceCache.guiSprites[parent.styleId].draw(g);

        // Draw the frame (side walls)
        ResourceCache.guiSprites[parent.styleId].frame = 23;
        ResourceCache.guiSprites[parent.styleId].offsetY = y + border;
        for (int i = 0; i < (vertSegs - 1); i++) {
            ResourceCache.guiSprites[parent.styleId].transform = 0;
            ResourceCache.guiSprites[parent.styleId].offsetX = x;
            ResourceCache.guiSprites[parent.styleId].draw(g);

            ResourceCache.guiSprites[parent.styleId].transform = 2;
            ResourceCache.guiSprites[parent.styleId].offsetX = x + width - 1;
            ResourceCache.guiSprites[parent.styleId].draw(g);
            ResourceCache.guiSprites[parent.styleId].offsetY += border;
        }
        ResourceCache.guiSprites[parent.styleId].transform = 0;
        ResourceCache.guiSprites[parent.styleId].offsetX = x;
        // The last side tile sits flush against the bottom corner, closing the vertical gap the
        // same way.
        ResourceCache.guiSprites[parent.styleId].offsetY = y + height - (border << 1);
        ResourceCache.guiSprites[parent.styleId].draw(g);

        ResourceCache.guiSprites[parent.styleId].transform = 2;
        ResourceCache.guiSprites[parent.styleId].offsetX = x + width - 1;
        ResourceCache.guiSprites[parent.styleId].draw(g);

        // Draw the inlay which actually marks the field where the text appears
        g.setColor(GameResources.backgroundColors[parent.styleId]);
        // The inlay covers everything inside the border width, so the title and icon are drawn on
        // a solid background.
        g.fillRect(x + border, y + border, width - (border << 1), height - (border << 1));

        // Draw the title
        title.drawAll(g, x + border, y + border + iconSpace, 0);

        // Optional animated icon
        if (icon != null && !icon.isPaused()) {
            // The icon is centered on the parent's horizontal middle, not the panel's.
            icon.offsetX = parent.x + (parent.width >> 1);
            icon.offsetY = y + border;
            icon.draw(g);
        }
    }
}
