package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemView extends Widget
{

    public Sprite target;
    private int x2;
    private int y2;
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
        x2 = -1;
        y2 = -1;
        offsetX = -1;
        offsetY = -1;
        this.target = target.copy();
        x2 = width;
        y2 = height;
    }

    public final void setTarget(Sprite target) {
        this.target = target == null ? null : target;
        super.needsRedraw = true;
    }

    public final void onAction(int key, boolean pressed) {
        target.playAnimation(2, true);
    }

    final int getWidth() {
        return x2;
    }

    final int getHeight() {
        return y2;
    }

    protected final void layout() {
    }

    final void onTick() {
        if(target.animationIndex != -1 && !target.isPaused()) {
            super.needsRedraw = true;
        }
    }

    final void paint(Graphics g, int offsetX, int offsetY) {
        target.offsetX = x + offsetX + this.offsetX;
        target.offsetY = y + offsetY + this.offsetY;
        target.draw(g);
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }
}
