/*
 * Mode 1 draws a single frame of the room's cursor sprite at posX/posY shifted by the room camera.
 * Mode 2 builds an embedded Screen with an item's picture, text labels and price, then paints and
 * updates it. Mode 2 is chosen by two constructors, which are the only ones that create viewport,
 * so paintContent and update touch viewport only in mode 2. For items of types 70 to 72, the price
 * shown is a difference computed from the room's items and written back into the item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A panel that either draws one frame of the room's cursor sprite or shows
// an item's details (sprite, label, value and count) in an embedded screen.
public final class ItemPanel extends StateScreen {

    public WrappedText description = null;
    /**
     * -1 until a cursor-frame constructor sets it; only paintContent's mode-1 branch and the third
     * constructor's image use it.
     */
    private byte cursorFrame = -1;
    /**
     * Used only in mode 1, as world positions; they are set from outside after construction.
     */
    public short posX = 0;
    public short posY = 0;
    public UnitStats item = null;
    /**
     * Stays 0 if no constructor ran its assignment, and then neither paint nor update does
     * anything.
     */
    private byte mode = 0;
    public byte count = 0;
    private RoomScreen room;
    private Screen viewport;

    // Panel that draws a frame of the room's cursor sprite
    public ItemPanel(int x, int y, int width, int height, byte styleId, WrappedText title, byte cursorFrame, UnitStats item, RoomScreen screen) {
        super(x, y, width, height, styleId);

        this.room = screen;

        mode = 1;
        description = title;
        this.cursorFrame = cursorFrame;
        this.item = null;
    }

    // Panel that shows an item with the given sprite
    public ItemPanel(int x, int y, int width, int height, byte styleId, Sprite anim, UnitStats item, byte ownedCount, RoomScreen screen) {
        super(x, y, width, height, styleId);

        this.room = screen;

        mode = 2;
        // Labels must be loaded before item.label is read on the next line.
        item.loadLabels();
        description = item.label;
        this.item = item;
        count = ownedCount;

        // Create the embedded screen
        int nameTextId = ResourceCache.baseIndex + GameResources.nameTextIds.getShortValue(item.type);
        int descriptionTextId = ResourceCache.baseIndex + GameResources.descriptionTextIds.getShortValue(item.type);
        viewport = new Screen(screen, ResourceCache.font, nameTextId, x, y, width, height, styleId);

        // Add the item sprite, centered on its bounds
        Sprite image = anim.copy();
        ButtonWidget placeholder = new ButtonWidget(viewport, image, image.getFrameHeight(image.frame));
        image.computeBounds(image.frame);
        // The offset is derived from the bounds computed for the current frame; example: bounds
        // {10, 30, 5, 25} give (-20 >> 1) - 10 = -20 and (20 >> 1) - 25 = -15.
        placeholder.setOffset(((Sprite.bounds[0] - Sprite.bounds[1]) >> 1) - Sprite.bounds[0], ((Sprite.bounds[3] - Sprite.bounds[2]) >> 1) - Sprite.bounds[3]);

        Label.create(viewport, -1, 0);

        // The group adjustments below run only inside this block, so an item priced 0 keeps 0 and
        // shows no price line.
        if (item.price != 0) {

            WrappedText priceText = new WrappedText("", ResourceCache.font);
            priceText.appendBlock(ResourceCache.getGameText(31));

            // Each of types 70, 71 and 72 subtracts the price of type 70 when item 41 is found, 71
            // when 42 is found, or 72 when 43 is found, checking the two other members in order;
            // if neither is found the price is unchanged.
            if (item.type == 70) {
                // Difference against the other item of this group that is present
                if (screen.findItem((byte) 42) != null) {
                    // Overwrites item.price on the passed object; example: prices 500 for type 70
                    // and 300 for type 71 give 200. The short cast keeps only the low 16 bits.
                    item.price = (short) (UnitStats.create((byte) 70, screen).price
                            - UnitStats.create((byte) 71, screen).price
                    );
                } else if (screen.findItem((byte) 43) != null) {
                    item.price = (short) (UnitStats.create((byte) 70, screen).price
                            - UnitStats.create((byte) 72, screen).price
                    );
                }
            } else if (item.type == 71) {
                // Difference against the other item of this group that is present
                if (screen.findItem((byte) 41) != null) {
                    item.price = (short) (UnitStats.create((byte) 71, screen).price
                            - UnitStats.create((byte) 70, screen).price
                    );
                } else if (screen.findItem((byte) 43) != null) {
                    item.price = (short) (UnitStats.create((byte) 71, screen).price
                            - UnitStats.create((byte) 72, screen).price
                    );
                }
            } else if (item.type == 72) {
                // Difference against the other item of this group that is present
                if (screen.findItem((byte) 41) != null) {
                    item.price = (short) (UnitStats.create((byte) 72, screen).price
                            - UnitStats.create((byte) 70, screen).price
                    );
                } else if (screen.findItem((byte) 42) != null) {
                    item.price = (short) (UnitStats.create((byte) 72, screen).price
                            - UnitStats.create((byte) 71, screen).price
                    );
                }
            }

            // Append the formatted value
            if (item.price < 0) {
                priceText.appendBlock(new WrappedText(" +" + ResourceCache.purse.formatPrice(-item.price), ResourceCache.font));
            } else {
                priceText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(item.price), ResourceCache.font));
            }

            Label.create(viewport, priceText.toString(), 0);
        }

        Label.create(viewport, descriptionTextId, 0);

    }

    // Panel that shows an item with a frame of the room's cursor sprite and its count
    public ItemPanel(int x, int y, int width, int height, byte styleId, byte cursorFrame, UnitStats item, byte inventoryCount, RoomScreen screen) {
        super(x, y, width, height, styleId);

        this.room = screen;

        mode = 2;

        item.loadLabels();
        this.cursorFrame = cursorFrame;
        description = item.label;
        this.item = item;

        if (inventoryCount > 0) {
            this.item.count = inventoryCount;
            count = 1;
        }

        // Create the embedded screen
        int nameTextId = ResourceCache.baseIndex + GameResources.nameTextIds.getShortValue(item.type);
        int descriptionTextId = ResourceCache.baseIndex + GameResources.descriptionTextIds.getShortValue(item.type);
        viewport = new Screen(screen, ResourceCache.font, nameTextId, x, y, width, height, styleId);

        // Add the cursor sprite frame, centered on its bounds
        Sprite image = screen.cursorSprite.copy();
        image.frame = cursorFrame;
        ButtonWidget placeholder = new ButtonWidget(viewport, image, image.getFrameHeight(image.frame));
        image.computeBounds(image.frame);
        // Unlike the sprite constructor, this offset is just half of each bounds difference;
        // example: bounds {10, 30, 5, 25} give -10 and -10.
        placeholder.setOffset((Sprite.bounds[0] - Sprite.bounds[1]) >> 1, (Sprite.bounds[2] - Sprite.bounds[3]) >> 1);

        WrappedText stockText = new WrappedText("", ResourceCache.font);
        stockText.appendBlock(ResourceCache.getGameText(132));

        // Type 10 gets text 134 in place of the numeric count line.
        if (item.type == 10) {
            stockText.appendBlock(new WrappedText(" ", ResourceCache.font));
            stockText.appendBlock(ResourceCache.getGameText(134));
        } else {
            stockText.appendBlock(new WrappedText(" ", ResourceCache.font));
            // The count block brings its own spaces, so a single space separator is followed by
            // another.
            stockText.appendBlock(new WrappedText((count > 0 ? (" " + item.count + " ") : " 0 "), ResourceCache.font));
            stockText.appendBlock(ResourceCache.getGameText(133));

        }

        Label.create(viewport, stockText.toString(), 0);

        // This constructor shows the stored price without the group adjustment used by the sprite
        // constructor.
        if (item.price != 0) {

            WrappedText priceText = new WrappedText("", ResourceCache.font);
            priceText.appendBlock(ResourceCache.getGameText(31));

            // Append the formatted value
            priceText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(item.price), ResourceCache.font));

            Label.create(viewport, priceText.toString(), 0);
        }

        Label.create(viewport, descriptionTextId, 0);

    }

    public final void paintContent(Graphics g) {
        if (mode == 1) {
            room.cursorSprite.frame = cursorFrame;
            // Subtracting the room camera position turns the world position into screen
            // coordinates.
            room.cursorSprite.offsetX = posX - room.camera.x;
            room.cursorSprite.offsetY = posY - room.camera.y;
            room.cursorSprite.draw(g);
        } else if (mode == 2) {
            viewport.paint(g);
        }
    }

    /**
     * Only the embedded screen needs per-frame updates; mode 1 draws a static frame.
     */
    protected final void update() {
        if (mode == 2) {
            viewport.update();
        }
    }
}
