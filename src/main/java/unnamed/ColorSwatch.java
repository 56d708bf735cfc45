package unnamed;

import javax.microedition.lcdui.Graphics;

// A horizontal color swatch displaying the current color selection from a
// palette along with adjacent colors for visual feedback.
public final class ColorSwatch extends Widget {

    public int[] fillColors;
    public int[] innerColors;
    public int index;

    public ColorSwatch(Screen parent, WrappedText label) {
        super(parent, null);
    }

    final void layout() {

    }

    final int getWidth() {
        return 128;
    }

    final int getHeight() {
        return 32;
    }

    final void paint(Graphics g, int offsetX, int offsetY) {

        int centerX = (x + offsetX) + (getWidth() >> 1);
        int centerY = (y + offsetY) + (getHeight() >> 1);

        // Current color
        g.setColor(fillColors[index]);
        g.fillRect(centerX - 16, centerY - 16, 32, 32);
        g.setColor(innerColors[index]);
        g.fillRect(centerX - 8, centerY - 8, 16, 16);

        // Previous color, smaller, to the left
        if (index > 0) {
            int smallCenterX = centerX - 32 - 16;
            g.setColor(fillColors[index - 1]);
            g.fillRect(smallCenterX - 10, centerY - 10, 21, 21);
            g.setColor(innerColors[index - 1]);
            g.fillRect(smallCenterX - 5, centerY - 5, 10, 10);
        }

        // Next color, smaller, to the right
        if (index < fillColors.length - 1) {
            int smallCenterX = centerX + 32 + 16;
            g.setColor(fillColors[index + 1]);
            g.fillRect(smallCenterX - 10, centerY - 10, 21, 21);
            g.setColor(innerColors[index + 1]);
            g.fillRect(smallCenterX - 5, centerY - 5, 10, 10);
        }
    }
}
