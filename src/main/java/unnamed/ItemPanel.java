package unnamed;

import javax.microedition.lcdui.Graphics;

// A panel that either draws one frame of the room's cursor sprite or shows
// an item's details (sprite, label, value and count) in an embedded screen.
public final class ItemPanel extends StateScreen {

    public WrappedText description = null;
    private byte rank = -1;
    public short posX = 0;
    public short posY = 0;
    public UnitStats item = null;
    private byte mode = 0;
    public byte count = 0;
    private RoomScreen inventory;
    private Screen viewport;

    // Panel that draws a frame of the room's cursor sprite
    public ItemPanel(int x, int y, int width, int height, byte styleId, WrappedText title, byte squareType, UnitStats item, RoomScreen screen) {
        super(x, y, width, height, styleId);

        this.inventory = screen;

        mode = 1;
        description = title;
        rank = squareType;
        this.item = null;
    }

    // Panel that shows an item with the given sprite
    public ItemPanel(int x, int y, int width, int height, byte styleId, Sprite anim, UnitStats item, byte category, RoomScreen screen) {
        super(x, y, width, height, styleId);

        this.inventory = screen;

        mode = 2;
        item.loadLabels();
        description = item.label;
        this.item = item;
        count = category;

        // Create the embedded screen
        int imageId = ResourceCache.baseIndex + GameResources.nameTextIds.getShortValue(item.type);
        int shadowImageId = ResourceCache.baseIndex + GameResources.descriptionTextIds.getShortValue(item.type);
        viewport = new Screen(screen, ResourceCache.font, imageId, x, y, width, height, styleId);

        // Add the item sprite, centered on its bounds
        Sprite image = anim.copy();
        ButtonWidget placeholder = new ButtonWidget(viewport, image, image.getFrameHeight(image.frame));
        image.computeBounds(image.frame);
        placeholder.setOffset(((Sprite.bounds[0] - Sprite.bounds[1]) >> 1) - Sprite.bounds[0], ((Sprite.bounds[3] - Sprite.bounds[2]) >> 1) - Sprite.bounds[3]);

        Label.create(viewport, -1, 0);

        if (item.price != 0) {

            WrappedText valueUnit = new WrappedText("", ResourceCache.font);
            valueUnit.appendBlock(ResourceCache.getGameText(31));

            if (item.type == 70) {
                // Difference against the other item of this group that is present
                if (screen.findItem((byte) 42) != null) {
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
                valueUnit.appendBlock(new WrappedText(" +" + ResourceCache.purse.formatPrice(-item.price), ResourceCache.font));
            } else {
                valueUnit.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(item.price), ResourceCache.font));
            }

            Label.create(viewport, valueUnit.toString(), 0);
        }

        Label.create(viewport, shadowImageId, 0);

    }

    // Panel that shows an item with a frame of the room's cursor sprite and its count
    public ItemPanel(int x, int y, int width, int height, byte styleId, byte currentSquare, UnitStats item, byte itemType, RoomScreen screen) {
        super(x, y, width, height, styleId);

        this.inventory = screen;

        mode = 2;

        item.loadLabels();
        rank = currentSquare;
        description = item.label;
        this.item = item;

        if (itemType > 0) {
            this.item.count = itemType;
            count = 1;
        }

        // Create the embedded screen
        int imageId = ResourceCache.baseIndex + GameResources.nameTextIds.getShortValue(item.type);
        int shadowImageId = ResourceCache.baseIndex + GameResources.descriptionTextIds.getShortValue(item.type);
        viewport = new Screen(screen, ResourceCache.font, imageId, x, y, width, height, styleId);

        // Add the cursor sprite frame, centered on its bounds
        Sprite image = screen.cursorSprite.copy();
        image.frame = currentSquare;
        ButtonWidget placeholder = new ButtonWidget(viewport, image, image.getFrameHeight(image.frame));
        image.computeBounds(image.frame);
        placeholder.setOffset((Sprite.bounds[0] - Sprite.bounds[1]) >> 1, (Sprite.bounds[2] - Sprite.bounds[3]) >> 1);

        WrappedText stockUnit = new WrappedText("", ResourceCache.font);
        stockUnit.appendBlock(ResourceCache.getGameText(132));

        if (item.type == 10) {
            stockUnit.appendBlock(new WrappedText(" ", ResourceCache.font));
            stockUnit.appendBlock(ResourceCache.getGameText(134));
        } else {
            stockUnit.appendBlock(new WrappedText(" ", ResourceCache.font));
            stockUnit.appendBlock(new WrappedText((count > 0 ? (" " + item.count + " ") : " 0 "), ResourceCache.font));
            stockUnit.appendBlock(ResourceCache.getGameText(133));

        }

        Label.create(viewport, stockUnit.toString(), 0);

        if (item.price != 0) {

            WrappedText valueText = new WrappedText("", ResourceCache.font);
            valueText.appendBlock(ResourceCache.getGameText(31));

            // Append the formatted value
            valueText.appendBlock(new WrappedText(" " + ResourceCache.purse.formatPrice(item.price), ResourceCache.font));

            Label.create(viewport, valueText.toString(), 0);
        }

        Label.create(viewport, shadowImageId, 0);

    }

    public final void paintContent(Graphics g) {
        if (mode == 1) {
            inventory.cursorSprite.frame = rank;
            inventory.cursorSprite.offsetX = posX - inventory.camera.x;
            inventory.cursorSprite.offsetY = posY - inventory.camera.y;
            inventory.cursorSprite.draw(g);
        } else if (mode == 2) {
            viewport.paint(g);
        }
    }

    protected final void update() {
        if (mode == 2) {
            viewport.update();
        }
    }
}
