/*
 * A fixed-size GUI widget that draws a sprite inside a Screen and asks for a redraw while the
 * sprite is animating. The factory builds the widget and adds it to its parent. paint positions
 * the sprite from the widget's place, the parent's offset and the offset set here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemView extends Widget
{

    public Sprite target;
    private int viewWidth;
    private int viewHeight;
    private int offsetX;
    private int offsetY;

    public static ItemView create(Screen parent, Sprite target, int width, int height) {

        ItemView child = new ItemView(parent, target, width, height);
        parent.add(child);
        return child;
    }

    private ItemView(Screen parent, Sprite target, int width, int height) {

        super(parent, new WrappedText(-1, parent.font));
        this.target = null;
        viewWidth = -1;
        viewHeight = -1;
        offsetX = -1;
        offsetY = -1;
        // Stores a copy, so changes made here do not touch the caller's sprite. setTarget, by
        // contrast, keeps the reference it is given.
        this.target = target.copy();
        viewWidth = width;
        viewHeight = height;
    }

    public final void setTarget(Sprite target) {
        this.target = target == null ? null : target;
        super.needsRedraw = true;
    }

    public final void playAnimation(int index, boolean loop) {
        target.playAnimation(2, true);
    }

    final int getWidth() {
        return viewWidth;
    }

    final int getHeight() {
        return viewHeight;
    }

    protected final void layout() {
    }

    /**
     * Marks the widget dirty on every tick while the sprite has an active, unpaused animation, so
     * animation frames get redrawn.
     */
    final void onTick() {
        if(target.animationIndex != Sprite.ANIMATION_NONE && !target.isPaused()) {
            super.needsRedraw = true;
        }
    }

    /**
     * offsetX and offsetY are -1 until setOffset is called.
     */
    final void paint(Graphics g, int offsetX, int offsetY) {
        target.offsetX = x + offsetX + this.offsetX;
        target.offsetY = y + offsetY + this.offsetY;
        target.draw(g);
    }

    /**
     * Does not set needsRedraw, so the new offset shows up on the next redraw.
     */
    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }
}
