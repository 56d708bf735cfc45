package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a list screen.
 * <p/>
 * A row shows an order number, a unit icon, a name, attribute icons
 * (one per set bit of the flags) and a number.
 */
public final class ListRow extends Widget {
	public static Sprite bitIcons = null;
	public static Sprite unitIcons = null;

	private int unitType = 0;
	private int flags = 0;
	private WrappedText indexLabel = null;
	private WrappedText nameLabel = null;
	private WrappedText valueLabel = null;

	/**
	 * Creates and adds one row to the list screen.
	 *
	 * @param owner the list screen
	 * @param orderNumber the order number
	 * @param itemName the item name
	 * @param unit the item unit type
	 * @param bitFlags the item bit flags
	 * @param number the item number
	 * @return the new list row
	 */
	public static ListRow create(Screen owner, int orderNumber,
		String itemName, int unit, int bitFlags, int number
	) {
		ListRow row = new ListRow(owner, orderNumber, itemName, unit, bitFlags, number);
		owner.add(row);
		return row;
	}

	private ListRow(Screen owner, int orderNumber, String itemName, int unit,
		int bitFlags, int number
	) {
		super(owner, new WrappedText(-1, owner.font));

		this.unitType = unit;
		this.flags = bitFlags;

		this.indexLabel = new WrappedText(orderNumber + ". ", owner.font);
		this.nameLabel = new WrappedText(itemName, owner.font);
		this.valueLabel = new WrappedText(number + "", owner.font);
	}

	final int getHeight() {
		// The unit icon, a 2 px gap and one row of attribute icons sized by frame 0; a 16 px icon
		// and 8 px bits give 26.
		return unitIcons.getFrameHeight(unitType)
			+ 2
			+ bitIcons.getFrameHeight(0);
	}

	final int getWidth() {
		return width;
	}

	/**
	 * This does the text wrapping calculation. New size of a row can be obtained by calling
	 * {@link #getWidth} and {@link #getHeight} after calling this.
	 */
	final void layout() {
		indexLabel.layout(width);
		nameLabel.layout(width);
		valueLabel.layout(width);
	}

	final void paint(Graphics g, int xo, int yo) {
		int x = this.x + xo;
		int y = this.y + yo;

		// iw : icon width
		// ih : icon height
		// dy : offset that centers the labels vertically
		int iw = unitIcons.getFrameWidth(unitType);
		int ih = unitIcons.getFrameHeight(unitType);
		// Subtraction binds tighter than the shift, so this is half the spare height: (26 - 10) >>
		// 1 = 8.
		int dy = getHeight() - indexLabel.getHeight() >> 1;

		// draw order number
		indexLabel.drawAll(g, x, y + dy, 1);

		// draw unit icon
		unitIcons.frame = unitType;
		// The icon starts right after the first line of the order number text.
		unitIcons.offsetX = x + indexLabel.getLineWidth(0);
		unitIcons.offsetY = y;
		unitIcons.draw(g);

		// draw unit name
		nameLabel.drawAll(g, unitIcons.offsetX + iw + 2, y, 1);

		// draw attribute icons
		bitIcons.offsetY = y + ih + 2;
		bitIcons.offsetX = unitIcons.offsetX;
		// Only the low 8 bits of flags are drawn. Bit i uses frame i, and the icons are packed
		// left to right with no gap.
		for (int i = 0; i < 8; i++) {
			if (1 == (1 & (flags >> i))) {
				bitIcons.frame = i;
				bitIcons.draw(g);
				bitIcons.offsetX += bitIcons.getFrameWidth(i);
			}
		}
		// draw number
		valueLabel.drawAll(g, x, y + dy, 2);
	}

	final void paintOverlay(Graphics g, int xo, int yo) {
		// draw border around item
		int x = this.x + xo - 1;
		int y = this.y + yo - 1;
		// The border sits 1 px outside the row on every side, hence -1 on the origin and +2 on the
		// size.
		IniFile.drawFrame(g, x, y, width + 2, getHeight() + 2, this.screen.styleId);
	}
}
