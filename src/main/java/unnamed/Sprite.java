/*
 * Draws one sprite in one of two forms. A type 1 sprite is a grid of equal frames cut from one
 * image. A type 2 sprite builds each frame from rectangular parts of an image, described by the
 * tables in a BinaryResource, and draw also advances its animation from ResourceCache.timestamp.
 * Sprites built from a name hold no image until first use: methods that draw or measure first
 * check whether the image or data is missing or, for type 2, released, and call ensureLoaded to
 * fetch it from ResourceCache. For type 2, draw turns the animation position into a frame index,
 * reads that frame's anchor point and part list, looks up each part's source rectangle and
 * combined transform, and hands each part to MainCanvas.drawImageRegion. Frame bounds go into one
 * static array shared by all sprites, so each result must be read before any sprite computes
 * bounds again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Type 1 frames are numbered left to right, then top to bottom, across a uniform grid. Type 2
 * takes its frame, part and animation tables from data. Each table's element width (byte, short or
 * int) is picked by its own type code, and values read from byte or short tables are
 * sign-extended.
 */
public final class Sprite
{
    /**
     * Sentinel for animationIndex meaning no animation is playing; it is also the starting
     * animationTime. While it is set, draw uses frame directly as a frame index, and nextFrame
     * wraps over every frame in the frame table.
     */
    public final static int ANIMATION_NONE = -1;

    //***************************************************************
    //* Fields
    //***************************************************************
    private static byte[][] TRANSFORMS =
    {
        { 0, 1, 2, 3, 4, 5, 6, 7, },
        { 1, 0, 3, 2, 6, 7, 4, 5, },
        { 2, 3, 0, 1, 5, 4, 7, 6, },
        { 3, 2, 1, 0, 7, 6, 5, 4, },
        { 4, 5, 6, 7, 0, 1, 2, 3, },
        { 5, 4, 7, 6, 2, 3, 0, 1, },
        { 6, 7, 4, 5, 1, 0, 3, 2, },
        { 7, 6, 5, 4, 3, 2, 1, 0, },
    };

    /**
     * 1 selects the grid sprite and 2 the part-based sprite. The private constructor leaves -1
     * until copy overwrites it. Any other value makes draw, computeBounds, the frame size getters
     * and getFrameCount throw.
     */
    private byte type = -1;
    /**
     * Cache key used by ensureLoaded and the prefix of every exception message. For type 2, a name
     * ending in .act loads a cached Sprite; any other name is read as a .bin resource with a
     * matching .png image.
     */
    private String name;
    /**
     * Index 0 to 7 into the TRANSFORMS rows and the draw branches. Type 1 draw accepts only 0 and
     * 2 and throws on any other value.
     */
    public byte transform = 0;
    /**
     * The meaning depends on state. For type 1 it is the grid cell; for type 2 with an animation,
     * the position in that animation's frame list; for type 2 without one, a raw index into the
     * frame table.
     */
    public int frame = 0;
    /**
     * Screen position handed to drawImageRegion. For type 2 it is where the frame's anchor point
     * lands, because each part is placed at this offset plus its frame position minus the anchor.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Row of data.animationFrames and data.frameIntervals that is playing. playAnimation
     * range-checks the value before storing it; direct writes to this public field go through no
     * check.
     */
    public int animationIndex = ANIMATION_NONE;
    /**
     * While playing, this is the timestamp of the last frame change; while paused, it holds the
     * time elapsed since that change. pause and resume convert between the two, each acting only
     * from its matching state.
     */
    private long animationTime = ANIMATION_NONE;
    /**
     * Checked by draw so that the elapsed duration held in animationTime during a pause is never
     * compared with the current timestamp.
     */
    private boolean paused = false;
    /**
     * When false, nextFrame stops on the last animation position instead of wrapping, which is the
     * state isAnimationEnd reports.
     */
    private boolean loop = true;

    // Sprite images
    private int frameWidth;
    /**
     * Frame size, grid shape and frame count are read only by type 1 code and by copy. The named
     * type 1 constructor leaves the sizes at zero until ensureLoaded derives them from the loaded
     * image.
     */
    private int frameHeight;
    private int columns;
    private int rows;
    private int frameCount;

    // Sprites
    public Image image;
    /**
     * Image and data are shared by reference with copies. For type 2, ensureLoaded replaces them
     * when either is null or data reports released.
     */
    public BinaryResource data;

    // Bounds
    public static int[] bounds = new int[] { 0, 0, 0, 0 };

    //***************************************************************
    //* Constructors
    //***************************************************************
    private Sprite()
    {
        // Add to resource cache
        ResourceCache.addEntry(this);
    }

    /**
     * Lazy grid sprite: only the grid shape is known here. ensureLoaded later fetches the image
     * named spriteFrameName and divides it into columns by rows equal frames; a 128×64 image with
     * 4 columns and 2 rows gives eight 32×32 frames.
     */
    public Sprite(String spriteFrameName, int columns, int rows)
    {
        // Set required attributes
        this.type = 1;
        // Columns and rows must divide the image size exactly; ensureLoaded enforces this once the
        // image arrives.
        this.name = spriteFrameName;
        this.columns = columns;
        this.rows = rows;

        // Add to resource cache
        ResourceCache.addEntry(this);
    }

    /**
     * Eager grid sprite from a given image. The grid shape comes from dividing the image by the
     * frame size, so a 96×32 image with 32×32 frames gives 3 columns, 1 row and 3 frames.
     */
    public Sprite(Image image, int frameWidth, int frameHeight)
    {
        // Set required attributes
        this.type = 1;
        // Because the image is set here, the type 1 load check in the other methods finds it
        // present and never looks up this empty name.
        this.name = "";
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // A zero frame size throws ArithmeticException here, before the remainder check runs.
        this.columns = image.getWidth() / this.frameWidth;
        this.rows = image.getHeight() / this.frameHeight;
        this.frameCount = this.columns * this.rows;

        // Check the limits
        if ((image.getWidth() % this.frameWidth != 0) || (image.getHeight() % this.frameHeight != 0))
        {
            // A remainder means the frame size does not tile the image. For example, 100 pixels of
            // width with 32-pixel frames leaves 4 pixels over, so construction fails before the
            // sprite is registered.
            throw new RuntimeException(name + ", lost pixel problem.");
        }

        // Add to resource cache
        ResourceCache.addEntry(this);
    }

    /**
     * Lazy part-based sprite: image and data stay null until the first method that needs them
     * calls ensureLoaded.
     */
    public Sprite(String spriteName)
    {
        // Set required attributes
        this.type = 2;
        this.name = spriteName;

        // Add to resource cache
        ResourceCache.addEntry(this);
    }

    /**
     * Eager part-based sprite. Both null checks run before registration, so a sprite that fails
     * them is not passed to addEntry.
     */
    public Sprite(BinaryResource data, Image image, String spriteName)
    {
        // Set required attributes
        this.type = 2;
        this.name = spriteName;
        this.data = data;
        this.image = image;

        // Check the limits
        if (this.image == null)
        {
            throw new RuntimeException(name + ", " + "Sprite image is null.");
        }
        if (this.data == null)
        {
            throw new RuntimeException(name + ", " + "Sprite data is null.");
        }

        // Add to resource cache
        ResourceCache.addEntry(this);
    }

    /**
     * Fetches the missing image or data from ResourceCache according to type and name, then calls
     * addEntry again. The callers shown call it only after their own missing-or-released check,
     * and the same check is repeated inside, so a loaded sprite is left alone.
     */
    private void ensureLoaded()
    {
        // If this is a type 1 sprite
        if (this.type == 1)
        {
            // If not loaded
            if (this.image == null)
            {
                // Load sprite from resource cache
                image = (Image)ResourceCache.getCached(name);
                // The frame size is derived from the grid shape, the reverse of the image
                // constructor. A null cache result throws NullPointerException here, and zero
                // columns or rows throws ArithmeticException.
                frameWidth = image.getWidth() / columns;
                frameHeight = image.getHeight() / rows;
                frameCount = columns * rows;

                // Check the limits
                if ((image.getWidth() % columns != 0) || (image.getHeight() % rows != 0))
                {
                    // Same tiling rule as the image constructor, checked against the grid shape:
                    // 100 pixels over 3 columns leaves a remainder of 1 and fails.
                    throw new RuntimeException(name + ", lost pixel problem.");
                }

                // Add to resource cache
                ResourceCache.addEntry(this);
            }
        }
        // Else if this is a type 2 sprite
        else if (this.type == 2)
        {
            // If this is an act
            if (name.toLowerCase().endsWith(".act"))
            {
                // If not loaded
                if ((image == null) || (data == null) || data.isReleased())
                {
                    // Load sprite from resource cache
                    Sprite sprite = (Sprite)ResourceCache.getCached(name);
                    // The cached entry for an .act name is another Sprite. Only its image and data
                    // references are taken, not its frame, transform or animation state.
                    image = sprite.image;
                    data = sprite.data;

                    // Check the limits
                    if (data == null)
                    {
                        throw new RuntimeException(name + ", " + "Sprite <" + name + "> data is null.");
                    }

                    // Check the limits
                    if (image == null)
                    {
                        throw new RuntimeException(name + ", " + "Sprite <" + name + "> image is null.");
                    }

                    // Add to resource cache
                    ResourceCache.addEntry(this);
                }
            }
            // Else is a bin
            else
            {
                // If not loaded
                if ((image == null) || (data == null) || data.isReleased())
                {
                    // Load binary data from resource cache
                    int index = name.toLowerCase().indexOf(".bin");
                    // The first .bin, found case-insensitively, and everything after it are
                    // replaced by .png: Hero.BIN becomes Hero.png and a.bin.x becomes a.png. A
                    // name without .bin gives index -1, and substring then throws.
                    String imageName = name.substring(0, index) + ".png";
                    image = (Image)ResourceCache.getCached(imageName);
                    // The data itself is looked up under the full original name, not the derived
                    // image name.
                    data = (BinaryResource)ResourceCache.getCached(name);

                    // Check the limits
                    if (data == null)
                    {
                        // Data is checked before the image, so when both are missing the message
                        // names the data.
                        throw new RuntimeException(name + ", " + "Sprite <" + name + "> data is null.");
                    }

                    // Check the limits
                    if (image == null)
                    {
                        throw new RuntimeException(name + ", " + "Sprite <" + imageName + "> image is null.");
                    }

                    // Add to resource cache
                    ResourceCache.addEntry(this);
                }
            }
        }
    }

    //***************************************************************
    //* Copy
    //***************************************************************
    public final Sprite copy()
    {
        // Shallow copy, binary and image are shared
        Sprite sprite = new Sprite();
        // The private constructor registers the copy before any field is set. Type, name and every
        // state field are carried over so the copy resumes at the same frame and timing; a paused
        // copy keeps the elapsed duration in animationTime.
        sprite.type = type;
        sprite.name = name;
        // Image and data are shared references. A later reload through ensureLoaded on one sprite
        // assigns new fields only on that sprite, not on its copies.
        sprite.image = image;
        sprite.data = data;
        sprite.frame = frame;
        sprite.transform = transform;
        sprite.offsetX = offsetX;
        sprite.offsetY = offsetY;
        sprite.animationIndex = animationIndex;
        sprite.animationTime = animationTime;
        sprite.paused = paused;
        sprite.loop = loop;
        sprite.frameCount = frameCount;

        // Type 1 data
        sprite.columns = columns;
        sprite.rows = rows;
        sprite.frameWidth = frameWidth;
        sprite.frameHeight = frameHeight;
        sprite.frameCount = frameCount;

        return sprite;
    }

    //***************************************************************
    //* Draw
    //***************************************************************
    public final void draw(Graphics graphics)
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            // Draws the current frame at offsetX and offsetY. For type 2 it also advances a
            // playing animation, so how often draw is called decides when nextFrame runs. The
            // reload check matches the one inside ensureLoaded, so a loaded sprite skips the call.
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            // For type 2, a reload also happens when data reports released, even if both
            // references are still set.
            ensureLoaded();
        }

        // If this is a type 1 sprite
        if (this.type == 1)
        {
            // Compute column, row and frame
            int stripX = frameWidth * frame;
            // Frames run in reading order across the image. With a 96-pixel-wide image, 32-pixel
            // frames and frame 4, stripX is 128, the row is 1, x is 32 and y is one frame height.
            int spriteRow = stripX / image.getWidth();
            int x = stripX % image.getWidth();
            int y = spriteRow * frameHeight;

            // Check transform
            if (this.transform == 0)
            {
                // Draw image
                MainCanvas.drawImageRegion(
                    graphics,
                    image,
                    x,
                    y,
                    frameWidth,
                    frameHeight,
                    transform,
                    offsetX,
                    offsetY,
                    0);
            }
            else if (this.transform == 2)
            {
                // Draw image (inverted x)
                MainCanvas.drawImageRegion(
                    graphics,
                    image,
                    x,
                    y,
                    frameWidth,
                    frameHeight,
                    transform,
                    offsetX,
                    offsetY,
                    0);
            }
            else
            {
                // Type 1 draws only transform 0 or 2; the accepted value is passed to
                // drawImageRegion unchanged.
                throw new RuntimeException(name + ", " + "Transform " + transform + " not supported.");

            }
        }
        // Else if this is a type 2 sprite
        else if (this.type == 2)
        {
            // Get frame
            int spriteFrame = frame;

            // If animation playing
            if (animationIndex != ANIMATION_NONE)
            {
                // If the animation is not paused
                if (!paused)
                {
                    // Compute frame interval
                    int frameInterval;
                    // frameIntervals holds one interval per animation, in the units of
                    // ResourceCache.timestamp. Byte and short tables are signed, so a byte table
                    // cannot hold an interval above 127.
                    if (data.frameIntervalsType == 1)
                    {
                        // Intervals are indexed by animation, so every frame of one animation
                        // waits the same interval.
                        frameInterval = ((byte[])data.frameIntervals)[animationIndex];
                    }
                    else if (data.frameIntervalsType == 2)
                    {
                        frameInterval = ((short[])data.frameIntervals)[animationIndex];
                    }
                    else if (data.frameIntervalsType == 3)
                    {
                        frameInterval = ((int[])data.frameIntervals)[animationIndex];
                    }
                    else
                    {
                        throw new RuntimeException(name + ", " + "animationsTimeFrameIntervalType " + data.frameIntervalsType + " not supported.");

                    }

                    // If frame skip
                    if (Config.frameSkip)
                    {
                        // Frame-skip mode catches up on missed frames, but after a lag of more
                        // than 100 intervals it resyncs to now instead. With an interval of 0 this
                        // resync always happens and the loop below never advances. Without frame
                        // skip, the other branch advances at most one frame per draw and restarts
                        // timing from the current timestamp, dropping any remainder.
                        if (ResourceCache.timestamp - this.animationTime > frameInterval * 100)
                        {
                            // Dropping the backlog keeps the loop below from running many times
                            // after a long stall.
                            this.animationTime = ResourceCache.timestamp;
                        }
                        // Each pass moves the reference time by exactly one interval, so the
                        // remainder carries over. With interval 50, animationTime 1000 and
                        // timestamp 1130, two frames advance and animationTime ends at 1100, 30
                        // behind.
                        while (ResourceCache.timestamp - this.animationTime > frameInterval)
                        {
                            this.animationTime += frameInterval;
                            // nextFrame wraps or holds the position on each pass, so in a
                            // non-looping animation extra passes simply keep the last frame.
                            nextFrame();
                        }
                    }
                    else
                    {
                        // If must change frame
                        if (ResourceCache.timestamp - this.animationTime > frameInterval)
                        {
                            // Increment the next animation time
                            this.animationTime = ResourceCache.timestamp;

                            // Change frame
                            nextFrame();
                        }
                    }
                }

                // Compute sprite frame
                if (data.animationFramesType == 1)
                {
                    // If this is a valid index
                    byte[] animationFrames = ((byte[][])data.animationFrames)[animationIndex];
                    // An out-of-range position draws nothing instead of failing. A non-looping
                    // zero-length animation leaves frame at -1 through nextFrame, and that case
                    // ends here.
                    if ((this.frame >= 0) && (this.frame < animationFrames.length))
                    {
                        // The animation list maps the position to a frame index in the frame
                        // tables; a list of 3, 3, 5 shows frame 3 twice and then frame 5.
                        spriteFrame = animationFrames[this.frame];
                    }
                    else
                    {
                        // No frame to draw
                        spriteFrame = -1;
                    }
                }
                else if (data.animationFramesType == 2)
                {
                    // If this is a valid index
                    short[] animationFrames = ((short[][])data.animationFrames)[animationIndex];
                    if ((this.frame >= 0) && (this.frame < animationFrames.length))
                    {
                        spriteFrame = animationFrames[this.frame];
                    }
                    else
                    {
                        // No frame to draw
                        spriteFrame = -1;
                    }
                }
                else if (data.animationFramesType == 3)
                {
                    // If this is a valid index
                    int[] animationFrames = ((int[][])data.animationFrames)[animationIndex];
                    if ((this.frame >= 0) && (this.frame < animationFrames.length))
                    {
                        spriteFrame = animationFrames[this.frame];
                    }
                    else
                    {
                        // No frame to draw
                        spriteFrame = -1;
                    }
                }
                else
                {
                    throw new RuntimeException(name + ", " + "animationsInfoType " + data.animationFramesType + " not supported.");

                }
            }

            // If there is no frame to draw
            if (spriteFrame == -1)
            {
                // Do nothing
                return;
            }

            // Get frame base x and y
            int spriteFrameX;
            // The frame's anchor point is subtracted from every part position, so offsetX and
            // offsetY mark where the anchor is drawn. spriteFrame is not -1 here and must index
            // the anchor tables.
            if (data.framePointXType == 1)
            {
                spriteFrameX = ((byte[])data.framePointX)[spriteFrame];
            }
            else if (data.framePointXType == 2)
            {
                spriteFrameX = ((short[])data.framePointX)[spriteFrame];
            }
            else if (data.framePointXType == 3)
            {
                spriteFrameX = ((int[])data.framePointX)[spriteFrame];
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesPointBaseXType " + data.framePointXType + " not supported.");

            }
            int spriteFrameY;
            if (data.framePointYType == 1)
            {
                spriteFrameY = ((byte[])data.framePointY)[spriteFrame];
            }
            else if (data.framePointYType == 2)
            {
                spriteFrameY = ((short[])data.framePointY)[spriteFrame];
            }
            else if (data.framePointYType == 3)
            {
                spriteFrameY = ((int[])data.framePointY)[spriteFrame];
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesPointBaseYType " + data.framePointYType + " not supported.");

            }

            // Get the frame
            int index = 0;
            // index walks the frame's part list. The record width depends on frameInfoType: four
            // entries per part for types 1 to 3, and one packed int per part for type 4.
            int length = 0;
            byte[] frameInfoByte = null;
            short[] frameInfoShort = null;
            int[] frameInfoInt = null;
            if (data.frameInfoType == 1)
            {
                frameInfoByte = ((byte[][])data.frameInfo)[spriteFrame];
                length = frameInfoByte.length;
            }
            else if (data.frameInfoType == 4)
            {
                // Type 4 uses the same int[][] layout as type 3 and differs only in how each entry
                // is decoded below.
                frameInfoInt = ((int[][])data.frameInfo)[spriteFrame];
                length = frameInfoInt.length;
            }
            else if (data.frameInfoType == 2)
            {
                frameInfoShort = ((short[][])data.frameInfo)[spriteFrame];
                length = frameInfoShort.length;
            }
            else if (data.frameInfoType == 3)
            {
                frameInfoInt = ((int[][])data.frameInfo)[spriteFrame];
                length = frameInfoInt.length;
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

            }

            // Draw sprite for each part
            int partIndex;
            int partTransform;
            int partFrameX, partFrameY;
            int partX, partY, partW, partH;
            // For types 1 to 3, the list length must be a multiple of 4, or the reads below run
            // past its end. An empty list draws nothing.
            while(index < length)
            {
                // Get the part
                if (data.frameInfoType == 1)
                {
                    // Each part record is the part index, the part transform, then the part's x
                    // and y within the frame.
                    partIndex = frameInfoByte[index++];
                    partTransform = frameInfoByte[index++];
                    partFrameX = frameInfoByte[index++];
                    partFrameY = frameInfoByte[index++];
                }
                else if (data.frameInfoType == 4)
                {
                    // Get part index
                    int value = frameInfoInt[index++];
                    // Packed layout, from high to low bits: 10 bits part index, 4 bits transform,
                    // 9 bits x, 9 bits y, all unsigned. For example, 0x00C80A07 decodes to part 3,
                    // transform 2, x 5, y 7. A transform above 7 fails at the TRANSFORMS lookup.
                    partIndex = (value >>> 22) & 0x3ff;
                    partTransform = (value >>> 18) & 0x0f;
                    partFrameX = (value >>> 9) & 0x1ff;
                    partFrameY = (value >>> 0) & 0x1ff;
                }
                else if (data.frameInfoType == 2)
                {
                    partIndex = frameInfoShort[index++];
                    partTransform = frameInfoShort[index++];
                    partFrameX = frameInfoShort[index++];
                    partFrameY = frameInfoShort[index++];
                }
                else if (data.frameInfoType == 3)
                {
                    partIndex = frameInfoInt[index++];
                    partTransform = frameInfoInt[index++];
                    partFrameX = frameInfoInt[index++];
                    partFrameY = frameInfoInt[index++];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

                }

                // Get particle coordinate
                if (data.partXType == 1)
                {
                    // The part index selects the source rectangle in the image from four parallel
                    // tables, partX, partY, partW and partH, each with its own element type code.
                    partX = ((byte[])data.partX)[partIndex];
                }
                else if (data.partXType == 2)
                {
                    partX = ((short[])data.partX)[partIndex];
                }
                else if (data.partXType == 3)
                {
                    partX = ((int[])data.partX)[partIndex];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "partsXType " + data.partXType + " not supported.");

                }
                if (data.partYType == 1)
                {
                    partY = ((byte[])data.partY)[partIndex];
                }
                else if (data.partYType == 2)
                {
                    partY = ((short[])data.partY)[partIndex];
                }
                else if (data.partYType == 3)
                {
                    partY = ((int[])data.partY)[partIndex];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "partsYType " + data.partYType + " not supported.");

                }

                // Get particle size
                if (data.partWType == 1)
                {
                    partW = ((byte[])data.partW)[partIndex];
                }
                else if (data.partWType == 2)
                {
                    partW = ((short[])data.partW)[partIndex];
                }
                else if (data.partWType == 3)
                {
                    partW = ((int[])data.partW)[partIndex];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "partsWType " + data.partWType + " not supported.");

                }
                if (data.partHType == 1)
                {
                    partH = ((byte[])data.partH)[partIndex];
                }
                else if (data.partHType == 2)
                {
                    partH = ((short[])data.partH)[partIndex];
                }
                else if (data.partHType == 3)
                {
                    partH = ((int[])data.partH)[partIndex];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "partsHType " + data.partHType + " not supported.");

                }

                // Compute part transform
                partTransform = TRANSFORMS[this.transform][partTransform];

                // Check transform
                if (this.transform == 0)
                {
                    // Draw image
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX + partFrameX - spriteFrameX,
                        offsetY + partFrameY - spriteFrameY,
                        0);
                }
                else if (this.transform == 1)
                {
                    // Draw image (inverted y)
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX + partFrameX - spriteFrameX,
                        offsetY - partFrameY + spriteFrameY - partH + 1,
                        0);
                }
                else if (this.transform == 2)
                {
                    // Draw image (inverted x)
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX - partFrameX + spriteFrameX - partW + 1,
                        offsetY + partFrameY - spriteFrameY,
                        0);
                }
                else if (this.transform == 3)
                {
                    // Draw image (inverted x and y)
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX - partFrameX + spriteFrameX - partW + 1,
                        offsetY - partFrameY + spriteFrameY - partH + 1,
                        0);
                }
                else if (this.transform == 4)
                {
                    // Draw image (x and y swapped)
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX + partFrameY - spriteFrameY,
                        offsetY + partFrameX - spriteFrameX,
                        0);
                }
                else if (this.transform == 5)
                {
                    // Draw image (x and y swapped, inverted x)
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX - partFrameY + spriteFrameY - partH + 1,
                        offsetY + partFrameX - spriteFrameX,
                        0);
                }
                else if (this.transform == 6)
                {
                    // Draw image (x and y swapped, inverted y)
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX + partFrameY - spriteFrameY,
                        offsetY - partFrameX + spriteFrameX - partW + 1,
                        0);
                }
                else if (this.transform == 7)
                {
                    // Draw image (x and y swapped, inverted x and y)
                    MainCanvas.drawImageRegion(
                        graphics,
                        image,
                        partX,
                        partY,
                        partW,
                        partH,
                        partTransform,
                        offsetX - partFrameY + spriteFrameY - partH + 1,
                        offsetY - partFrameX + spriteFrameX - partW + 1,
                        0);
                }
                else
                {
                    // Each branch above places the part relative to the anchor. On a mirrored axis
                    // the offset is negated and moved back by the part's extent minus one, so the
                    // part covers the reflected span: anchor x 10, part x 12 and width 5 span 2 to
                    // 6 unmirrored and -6 to -2 under transform 2. Transforms 4 to 7 feed frame y
                    // into screen x and frame x into screen y, pairing partH and partW to match.
                    // The part transform used is TRANSFORMS[transform][part transform], and each
                    // table row is a permutation of 0 to 7.
                    throw new RuntimeException(name + ", " + "Transform " + transform + " not supported.");

                }
            }
        }
        else
        {
            // Only types 1 and 2 can be drawn; any other type value fails here.
            throw new RuntimeException(name + ", " + "Invalid sprite type.");

        }
    }

    //***************************************************************
    //* Compute bounds
    //***************************************************************
    public final void computeBounds(int frame)
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            // Writes the extent of one raw frame index, not an animation position, into the static
            // bounds array. The values are inclusive min x, max x, min y and max y, relative to
            // the anchor, and no transform is applied.
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // Get the frame
        int index, length;
        byte[] frameInfoByte = null;
        short[] frameInfoShort = null;
        int[] frameInfoInt = null;

        // Set default bounds
        bounds[0] = 0;
        // bounds is static and shared by every sprite, so each call overwrites the previous
        // result; getFrameWidth and getFrameHeight read it right after their own call.
        bounds[1] = 0;
        bounds[2] = 0;
        bounds[3] = 0;

        // If this is a type 1 sprite
        if (this.type == 1)
        {
            // Set the bounds
            bounds[1] = frameWidth;
            // Type 1 sets only the maximum slots, leaving the minimums at zero. Its width and
            // height getters return the fields directly and never read these slots.
            bounds[3] = frameHeight;
        }
        // Else if this is a type 2 sprite
        else if (this.type == 2)
        {
            // Get the parts of the frame
            boolean initialized = false;
            // frame must be a valid index into frameInfo; the part record layouts are the same
            // ones draw reads.
            if (data.frameInfoType == 1)
            {
                frameInfoByte = ((byte[][])data.frameInfo)[frame];
                length = frameInfoByte.length;
            }
            else if (data.frameInfoType == 4)
            {
                frameInfoInt = ((int[][])data.frameInfo)[frame];
                length = frameInfoInt.length;
            }
            else if (data.frameInfoType == 2)
            {
                frameInfoShort = ((short[][])data.frameInfo)[frame];
                length = frameInfoShort.length;
            }
            else if (data.frameInfoType == 3)
            {
                frameInfoInt = ((int[][])data.frameInfo)[frame];
                length = frameInfoInt.length;
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

            }

            // Get frame base x and y
            int spriteFrameX;
            if (data.framePointXType == 1)
            {
                spriteFrameX = ((byte[])data.framePointX)[frame];
            }
            else if (data.framePointXType == 2)
            {
                spriteFrameX = ((short[])data.framePointX)[frame];
            }
            else if (data.framePointXType == 3)
            {
                spriteFrameX = ((int[])data.framePointX)[frame];
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesPointBaseXType " + data.framePointXType + " not supported.");

            }
            int spriteFrameY;
            if (data.framePointYType == 1)
            {
                spriteFrameY = ((byte[])data.framePointY)[frame];
            }
            else if (data.framePointYType == 2)
            {
                spriteFrameY = ((short[])data.framePointY)[frame];
            }
            else if (data.framePointYType == 3)
            {
                spriteFrameY = ((int[])data.framePointY)[frame];
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesPointBaseYType " + data.framePointYType + " not supported.");

            }

            // Get part info
            int partIndex;
            int partFrameX, partFrameY;
            int partW, partH;
            // Parts are read in the same order as in draw, so the minimum and maximum cover
            // exactly the rectangles draw would place before transforms.
            index = 0;
            while(index < length)
            {
                // Get the part
                if (data.frameInfoType == 1)
                {
                    partIndex = frameInfoByte[index++];
                    // The part transform entry is skipped, since bounds use only each part's
                    // position and size.
                    index++;
                    partFrameX = frameInfoByte[index++];
                    partFrameY = frameInfoByte[index++];
                }
                else if (data.frameInfoType == 4)
                {
                    // Get part index
                    int value = frameInfoInt[index++];
                    // Same packed layout as in draw, with the transform bits left unread.
                    partIndex = (value >>> 22) & 0x3ff;
                    partFrameX = (value >>> 9) & 0x1ff;
                    partFrameY = (value >>> 0) & 0x1ff;
                }
                else if (data.frameInfoType == 2)
                {
                    partIndex = frameInfoShort[index++];
                    index++;
                    partFrameX = frameInfoShort[index++];
                    partFrameY = frameInfoShort[index++];
                }
                else if (data.frameInfoType == 3)
                {
                    partIndex = frameInfoInt[index++];
                    index++;
                    partFrameX = frameInfoInt[index++];
                    partFrameY = frameInfoInt[index++];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

                }

                // Get particle size
                if (data.partWType == 1)
                {
                    partW = ((byte[])data.partW)[partIndex];
                }
                else if (data.partWType == 2)
                {
                    partW = ((short[])data.partW)[partIndex];
                }
                else if (data.partWType == 3)
                {
                    partW = ((int[])data.partW)[partIndex];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "partsWType " + data.partWType + " not supported.");

                }
                if (data.partHType == 1)
                {
                    partH = ((byte[])data.partH)[partIndex];
                }
                else if (data.partHType == 2)
                {
                    partH = ((short[])data.partH)[partIndex];
                }
                else if (data.partHType == 3)
                {
                    partH = ((int[])data.partH)[partIndex];
                }
                else
                {
                    throw new RuntimeException(name + ", " + "partsHType " + data.partHType + " not supported.");

                }

                // Update the bounds
                if (!initialized)
                {
                    // The first part seeds all four values, so the zero defaults never take part
                    // in the minimum and maximum. An empty frame skips this and ends with min
                    // equal to max on each axis.
                    initialized = true;
                    bounds[0] = partFrameX;
                    // Ends are inclusive: a part at x 6 with width 4 covers 6 to 9.
                    bounds[1] = partFrameX + partW - 1;
                    bounds[2] = partFrameY;
                    bounds[3] = partFrameY + partH - 1;
                }
                if (bounds[0] > partFrameX)
                {
                    bounds[0] = partFrameX;
                }
                if (bounds[1] < partFrameX + partW - 1)
                {
                    bounds[1] = partFrameX + partW - 1;
                }
                if (bounds[2] > partFrameY)
                {
                    bounds[2] = partFrameY;
                }
                if (bounds[3] < partFrameY + partH - 1)
                {
                    bounds[3] = partFrameY + partH - 1;
                }
            }

            // Adjust frame point
            bounds[0] -= spriteFrameX;
            // Shifting by the anchor makes bounds relative to the drawing position. Parts (0,0,
            // 8×4) and (6,2, 4×6) with anchor (4,3) cover x 0 to 9 and y 0 to 7, giving bounds -4,
            // 5, -3, 4.
            bounds[1] -= spriteFrameX;
            bounds[2] -= spriteFrameY;
            bounds[3] -= spriteFrameY;
        }
        else
        {
            throw new RuntimeException(name + ", " + "Invalid sprite type.");

        }
    }

    //***************************************************************
    //* Get frame dimensions
    //***************************************************************
    public final int getFrameWidth(int frame)
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            // Type 1 returns the uniform frame width. Type 2 measures the given raw frame from its
            // parts and overwrites the shared bounds in doing so.
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // If this is a type 1 sprite
        if (this.type == 1)
        {
            return this.frameWidth;
        }
        else if (this.type == 2)
        {
            // Get the size of the frame info
            int length;
            if (data.frameInfoType == 1)
            {
                byte[] frameInfo = ((byte[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 4)
            {
                int[] frameInfo = ((int[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 2)
            {
                short[] frameInfo = ((short[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 3)
            {
                int[] frameInfo = ((int[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

            }

            // If this is an empty frame
            if (length == 0)
            {
                // returns zero
                return 0;
            }

            // Get the bounds
            computeBounds(frame);
            // Inclusive ends give the width, so bounds -4 and 5 mean 10 pixels. An empty part list
            // returned 0 above, because computeBounds would leave both ends equal and this sum
            // would give 1.
            return bounds[1] - bounds[0] + 1;
        }
        else
        {
            throw new RuntimeException(name + ", " + "Invalid sprite type.");

        }
    }

    /**
     * Mirrors getFrameWidth on the vertical axis, using bounds[2] and bounds[3] for type 2 and
     * frameHeight for type 1.
     */
    public final  int getFrameHeight(int frame)
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // If this is a type 1 sprite
        if (this.type == 1)
        {
            return this.frameHeight;
        }
        else if (this.type == 2)
        {
            // Get the size of the frame info
            int length;
            if (data.frameInfoType == 1)
            {
                byte[] frameInfo = ((byte[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 4)
            {
                int[] frameInfo = ((int[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 2)
            {
                short[] frameInfo = ((short[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 3)
            {
                int[] frameInfo = ((int[][])data.frameInfo)[frame];
                length = frameInfo.length;
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

            }

            // If this is an empty frame
            if (length == 0)
            {
                // returns zero
                return 0;
            }

            // Get the bounds
            computeBounds(frame);
            // Same inclusive rule as the width: bounds -3 and 4 mean 8 pixels.
            return bounds[3] - bounds[2] + 1;
        }
        else
        {
            throw new RuntimeException(name + ", " + "Invalid sprite type.");

        }
    }

    /**
     * Returns the widest frame among those listed for one animation, or 0 for an empty list. It
     * reads data directly, so it needs a type 2 sprite and a valid animation index. Measuring
     * frames overwrites the shared bounds.
     */
    public final int getAnimationWidth(int animationIndex)
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // Local variables
        int maxWidth = 0;
        int width, length, index;
        int spriteFrame;

        // Compute number of frames
        if (data.animationFramesType == 1)
        {
            byte[] animationFrames = ((byte[][])data.animationFrames)[animationIndex];
            length = animationFrames.length;
        }
        else if (data.animationFramesType == 2)
        {
            short[] animationFrames = ((short[][])data.animationFrames)[animationIndex];
            length = animationFrames.length;
        }
        else if (data.animationFramesType == 3)
        {
            int[] animationFrames = ((int[][])data.animationFrames)[animationIndex];
            length = animationFrames.length;
        }
        else
        {
            throw new RuntimeException(this.name + ", " + "animationsInfoType " + data.animationFramesType + " not supported.");

        }

        // For each frame
        for(index = 0; index < length; index++)
        {
            // Compute sprite frame
            if (data.animationFramesType == 1)
            {
                // If this is a valid index
                byte[] animationFrames = ((byte[][])data.animationFrames)[animationIndex];
                if ((index >= 0) && (index < animationFrames.length))
                {
                    // Each listed entry is a raw frame index passed to getFrameWidth, so a frame
                    // listed twice is measured twice.
                    spriteFrame = animationFrames[index];
                }
                else
                {
                    // No frame
                    spriteFrame = -1;
                }
            }
            else if (data.animationFramesType == 2)
            {
                // If this is a valid index
                short[] animationFrames = ((short[][])data.animationFrames)[animationIndex];
                if ((index >= 0) && (index < animationFrames.length))
                {
                    spriteFrame = animationFrames[index];
                }
                else
                {
                    // No frame
                    spriteFrame = -1;
                }
            }
            else if (data.animationFramesType == 3)
            {
                // If this is a valid index
                int[] animationFrames = ((int[][])data.animationFrames)[animationIndex];
                if ((index >= 0) && (index < animationFrames.length))
                {
                    spriteFrame = animationFrames[index];
                }
                else
                {
                    // No frame
                    spriteFrame = -1;
                }
            }
            else
            {
                throw new RuntimeException(this.name + ", " + "animationsInfoType " + data.animationFramesType + " not supported.");
            }

            //Compute width
            width = getFrameWidth(spriteFrame);
            // The maximum is taken over all listed frames; frames with no parts contribute 0.
            if (maxWidth < width)
            {
                maxWidth = width;
            }
        }

        // Return width
        return maxWidth;
    }

    /**
     * Type 1 returns columns times rows; type 2 returns the number of frames in frameInfo. Either
     * way, the count covers raw frame indexes, not animation positions.
     */
    public final int getFrameCount()
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // If this is a type 1 sprite
        if (this.type == 1)
        {
            return frameCount;
        }
        else if (this.type == 2)
        {
            // For type 2 the count is the number of rows in frameInfo, regardless of any
            // animation.
            int length;
            if (data.frameInfoType == 1)
            {
                byte[][] frameInfo = ((byte[][])data.frameInfo);
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 4)
            {
                int[][] frameInfo = ((int[][])data.frameInfo);
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 2)
            {
                short[][] frameInfo = ((short[][])data.frameInfo);
                length = frameInfo.length;
            }
            else if (data.frameInfoType == 3)
            {
                int[][] frameInfo = ((int[][])data.frameInfo);
                length = frameInfo.length;
            }
            else
            {
                throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

            }
            return length;
        }
        else
        {
            throw new RuntimeException(name + ", " + "Invalid sprite type.");

        }
    }

    //***************************************************************
    //* Next frame
    //***************************************************************
    private void nextFrame()
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            // Advances frame one step, then wraps or clamps it according to type and animation
            // state. draw calls it each time an interval has elapsed.
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // Change frame
        this.frame++;
        if (this.type == 1)
        {
            // Type 1 wraps over all grid cells.
            if (this.frame >= frameCount)
            {
                this.frame = 0;
            }
        }
        else if (this.type == 2)
        {
            if (this.animationIndex != ANIMATION_NONE)
            {
                // Get frame count
                int length;
                if (data.animationFramesType == 1)
                {
                    byte[][] animationFrames = ((byte[][])data.animationFrames);
                    length = animationFrames[this.animationIndex].length;
                }
                else if (data.animationFramesType == 2)
                {
                    short[][] animationFrames = ((short[][])data.animationFrames);
                    length = animationFrames[this.animationIndex].length;
                }
                else if (data.animationFramesType == 3)
                {
                    int[][] animationFrames = ((int[][])data.animationFrames);
                    length = animationFrames[this.animationIndex].length;
                }
                else
                {
                    throw new RuntimeException(name + ", " + "animationsInfoType " + data.animationFramesType + " not supported.");

                }

                // Check end of animation
                if (this.frame >= length)
                {
                    // Looping wraps to the first position. Otherwise frame stays on the last
                    // position, so length 4 keeps frame at 3, the state isAnimationEnd and
                    // isLastFrame test. A zero-length animation without loop sets frame to -1.
                    if (this.loop)
                    {
                        this.frame = 0;
                    }
                    else
                    {
                        this.frame = length - 1;
                    }
                }
            }
            else
            {
                // Get frame count
                int length;
                // With no animation, frame is a raw index that wraps over every frame in
                // frameInfo.
                if (data.frameInfoType == 1)
                {
                    byte[][] frameInfo = ((byte[][])data.frameInfo);
                    length = frameInfo.length;
                }
                else if (data.frameInfoType == 4)
                {
                    int[][] frameInfo = ((int[][])data.frameInfo);
                    length = frameInfo.length;
                }
                else if (data.frameInfoType == 2)
                {
                    short[][] frameInfo = ((short[][])data.frameInfo);
                    length = frameInfo.length;
                }
                else if (data.frameInfoType == 3)
                {
                    int[][] frameInfo = ((int[][])data.frameInfo);
                    length = frameInfo.length;
                }
                else
                {
                    throw new RuntimeException(name + ", " + "framesInfoType " + data.frameInfoType + " not supported.");

                }

                // If loop
                if (frame >= length)
                {
                    frame = 0;
                }
            }
        }
        else
        {
            throw new RuntimeException(name + ", " + "Invalid sprite type.");

        }
    }

    //***************************************************************
    //* Animation
    //***************************************************************
    public final void playAnimation(int index, boolean loop)
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // Get animation count
        int animationCount;
        // Needs a type 2 sprite, since the animation count is the number of rows in
        // data.animationFrames. A valid call restarts at position 0 with the timer at the current
        // timestamp and pause cleared, so calling it again for the running animation restarts it.
        if (data.animationFramesType == 1)
        {
            byte[][] animationFrames = ((byte[][])data.animationFrames);
            animationCount = animationFrames.length;
        }
        else if (data.animationFramesType == 2)
        {
            short[][] animationFrames = ((short[][])data.animationFrames);
            animationCount = animationFrames.length;
        }
        else if (data.animationFramesType == 3)
        {
            int[][] animationFrames = ((int[][])data.animationFrames);
            animationCount = animationFrames.length;
        }
        else
        {
            throw new RuntimeException(name + ", " + "animationsInfoType " + data.animationFramesType + " not supported.");

        }

        // If the animation exist and is a valid animation
        if ((index >= 0) && (index <= animationCount - 1))
        {
            // Play animation
            this.animationIndex = index;

            // Write animation stamp
            this.animationTime = ResourceCache.timestamp;

            // Set state to play
            this.paused = false;

            // Write loop
            this.loop = loop;

            // Reset the first frame of the animation
            this.frame = 0;
        }
        else
        {
            // An index outside 0 to animationCount minus 1 throws and leaves the previous
            // animation state untouched.
            throw new RuntimeException(name + ", " + "Animation index out of bounds.");

        }
    }

    /**
     * Converts animationTime from the timestamp of the last frame change to the time elapsed since
     * it; a change at 1000 paused at 1030 stores 30. A second pause is ignored.
     */
    public final void pause()
    {
        // If the animation is playing
        if (!this.paused)
        {
            // Pause animation
            this.paused = true;

            // Store the elapsed time
            this.animationTime = ResourceCache.timestamp - this.animationTime;
        }
    }

    public final boolean isPaused()
    {
        return this.paused;
    }

    /**
     * Turns the stored elapsed time back into a timestamp, so paused time does not count. With 30
     * stored and a resume at 5000, animationTime becomes 4970, and the next frame comes 30 units
     * sooner than after a fresh interval. Calling it when not paused does nothing.
     */
    public final void resume()
    {
        // If the animation is paused
        if (this.paused)
        {
            // Resume animation
            this.paused = false;

            // The new animation time is equals to current timestamp minus elapsed time
            this.animationTime = ResourceCache.timestamp - this.animationTime;
        }
    }

    /**
     * True only for a non-looping animation held on its last position; a looping animation, or no
     * animation, reports false.
     */
    public final boolean isAnimationEnd()
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // If animation is being played
        if (this.animationIndex != ANIMATION_NONE)
        {
            // If this is a loop animation
            if (loop)
            {
                // A looping animation never ends, whatever its position.
                return false;
            }

            // Get animation length
            int animationLength;
            if (data.animationFramesType == 1)
            {
                byte[][] animationFrames = ((byte[][])data.animationFrames);
                animationLength = animationFrames[this.animationIndex].length;
            }
            else if (data.animationFramesType == 2)
            {
                short[][] animationFrames = ((short[][])data.animationFrames);
                animationLength = animationFrames[this.animationIndex].length;
            }
            else if (data.animationFramesType == 3)
            {
                int[][] animationFrames = ((int[][])data.animationFrames);
                animationLength = animationFrames[this.animationIndex].length;
            }
            else
            {
                throw new RuntimeException(name + ", " + "animationsInfoType " + data.animationFramesType + " not supported.");

            }

            // If this is the last frame
            if (this.frame == animationLength - 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * True when an animation is set and its position is 0, which holds right after playAnimation
     * and after each wrap of a looping animation. It reads no image or data, so it skips the
     * reload check.
     */
    public final boolean isAtStart()
    {
        // If animation is being played
        if (this.animationIndex != ANIMATION_NONE)
        {
            // If first frame of animation
            if (this.frame == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Like isAnimationEnd but ignores loop, so for a looping animation it is true while the last
     * position is shown, until the next wrap.
     */
    public final boolean isLastFrame()
    {
        // Try to restore desproyed images
        if (type == 1 && image == null)
        {
            ensureLoaded();
        }
        else if(type == 2 && ((image == null) || (data == null) || data.isReleased()))
        {
            ensureLoaded();
        }

        // If animation is being played
        if (this.animationIndex != ANIMATION_NONE)
        {
            // Get animation length
            int animationLength;
            if (data.animationFramesType == 1)
            {
                byte[][] animationFrames = ((byte[][])data.animationFrames);
                animationLength = animationFrames[this.animationIndex].length;
            }
            else if (data.animationFramesType == 2)
            {
                short[][] animationFrames = ((short[][])data.animationFrames);
                animationLength = animationFrames[this.animationIndex].length;
            }
            else if (data.animationFramesType == 3)
            {
                int[][] animationFrames = ((int[][])data.animationFrames);
                animationLength = animationFrames[this.animationIndex].length;
            }
            else
            {
                throw new RuntimeException(name + ", " + "animationsInfoType " + data.animationFramesType + " not supported.");

            }

            // If this is the last frame
            if (this.frame == animationLength - 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
}
