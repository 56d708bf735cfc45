package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A plain text widget: the widget text, wrapped to the screen width.
 * Align as in WrappedText: 0 centre, 1 left, 2 right. Not selectable.
 */
public final class Label extends Widget {

    private int align = 0;

    private Label(Screen screen, WrappedText text, int align) {
        super(screen, text);
        this.align = align;
    }

    private static Label place(Screen screen, WrappedText text, int align) {
        Label label = new Label(screen, text, align);
        screen.add(label);
        return label;
    }

    public static Label create(Screen screen, int textId, int align) {
        return place(screen, new WrappedText(textId, screen.font), align);
    }

    public static Label create(Screen screen, String text, int align) {
        return place(screen, new WrappedText(text, screen.font), align);
    }

    public static Label create(Screen screen, int textId, Sprite inline, int align) {
        return place(screen, new WrappedText(textId, inline, screen.font), align);
    }

    public final void setText(String text) {
        content.setText(text); // keeps the inline sprite
        screen.requestRedraw(); // lays it out
    }

    final void layout() {
        content.layout(width);
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return content.getHeight();
    }

    final void paint(Graphics g, int ox, int oy) {
        content.drawAll(g, x + ox, y + oy, align);
    }
}
