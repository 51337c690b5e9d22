/*
 * Plays animations built from parts of shared image strips and keeps static caches of sprite
 * templates and images. loadAll reads the frame table, in which each 5-byte entry holds a source
 * x, y, width and height plus an image id, and then sizes the caches. create queues a sprite id
 * and runs ensureResources, which loads the template on its first reference, counts how many
 * layout parts use each image, drops unreferenced images and loads the missing ones. Each copy
 * walks its control data in update and advance, setting velocity, offset and the current layout.
 * paint then draws every part of that layout with drawRegion, mirrored or rotated by facing.
 * release queues an unload that takes effect at the next ensureResources.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite drawn from shared image strips; also manages the sprite and
 * image caches.
 */
public final class Sprite {

    /**
     * Pending requests: an id of zero or more means load, and a negative value -(id)-1 means
     * unload; ensureResources handles the list in order and then clears it.
     */
    private static Vector spriteRef = new Vector();

    /**
     * Indexed by image id; the color variants of a multi-image entry sit in the slots that follow
     * its id.
     */
    private static Image[] image;

    /**
     * The low 7 bits hold the number of variants, and bit 7 is set when the image stream's header
     * byte has bit 0x04.
     */
    private static byte[] imageFlags;

    /**
     * Marks the image ids that appear in the frame table, not whether they are loaded;
     * ensureResources only drops or loads ids marked here.
     */
    private static boolean[] imageUsed;

    /**
     * Counts the layout parts of cached templates that use each image; an image whose count falls
     * to 0 is dropped by ensureResources.
     */
    private static int[] imageRef;

    /** Control data of all animations */
    public short[][] frames;

    /** Control data of the current animation */
    public short[] currentFrame;

    /** Read position in the current control data */
    public int frameIndex;

    /**
     * Updates remaining before advance reads the next control entry; an entry is read when a
     * decrement brings it to -1.
     */
    public int frameTimer;

    /** Repeater */
    public int frameCounter;

    /** Current frame layout */
    public int animIndex;

    /**
     * computeFacing gives 1 for positive x motion, 3 for negative x, 2 for positive y and 0 for
     * negative y; paint mirrors or rotates for 1, 2 and 3.
     */
    public int facing;

    /** Facing that overrides the computed one (-1 if none) */
    public int forcedFacing = -1;

    /**
     * Added to the paint position; update adds the velocity to it each step.
     */
    public int offsetX;

    public int offsetY;

    /**
     * Per-update change of offsetX, set by the control data in advance.
     */
    public int velX;

    public int velY;

    public int flagK = 0;

    public int flagL = 0;

    /**
     * setVelocity clamps x to plus or minus this value and y to the range 0 to maxVelY.
     */
    public int maxVelX = 200;

    public int maxVelY = 5;

    /**
     * When positive, update disables and stops the sprite once playCount exceeds it; zero or less
     * means no limit.
     */
    public int maxPlays = -1;

    public int playCount = 0;

    /**
     * paint draws nothing while this is false, even when the sprite is running.
     */
    public boolean enabled = true;

    /** Number of updates since the current animation started */
    public byte frameStep;

    public short extraA;

    public short extraB;

    public int speed = 1;

    /**
     * update and paint only act while this is true; start and stop set it.
     */
    public boolean running = false;

    /**
     * Index into cache; copyFrom rejects values outside the cache.
     */
    public int spriteId;

    /**
     * Each layout has 5 header bytes, with byte 0 the mode tested by paint and computeFacing, then
     * 4 bytes per part: a signed x and y offset and a big-endian frame-table index.
     */
    public byte[][] animData;

    /**
     * Selects a color variant of the image, falling back to variant 0 when it is not below the
     * variant count.
     */
    public int paletteOffset;

    /** Current animation (-1 if none) */
    public int currentAnim = -1;

    /** Number of copies made of the cached sprite */
    public int refCount = 0;

    /** Visibility bits of the frame parts (-1 draws all) */
    public long mask = -1L;

    /**
     * When true, the first part maps to the highest used mask bit and later parts map to lower
     * bits; when false, the first part maps to bit 0.
     */
    public boolean reverseBits = true;

    /**
     * 5 bytes per frame: source x and y read unsigned, width and height read signed, and an image
     * id.
     */
    public static byte[] frameData;

    /**
     * One shared template per sprite id, null while no references remain.
     */
    public static Sprite[] cache;

    /**
     * Number of loads minus unloads seen for each sprite id.
     */
    private static int[] cacheRefs;

    /**
     * Set only by create, so release unloads the same id it loaded.
     */
    private int cacheIndex;

    /**
     * setAnchor stores this as a byte, so values outside -128 to 127 wrap.
     */
    private byte anchorX;

    private byte anchorY;

    /**
     * When false, update starts a queued animation as soon as the current one is done.
     */
    private boolean locked;

    /**
     * The queued animation and its flag are held until update starts them; animQueued tells
     * whether one is waiting.
     */
    private int queuedAnim;

    private boolean queuedLocked;

    private boolean animQueued;

    /**
     * Used only for getClass, to open resource streams.
     */
    private static Sprite resourceOwner = new Sprite();

    public static final void readFrameData(final DataInputStream in)
            throws IOException {
        // The first short gives the number of frame entries, at 5 bytes each.
        frameData = new byte[in.readShort() * 5];
        int i = 0, count, data;
        byte num;

        // fill the frame table; each group shares one image id
        for (count = in.readShort(); count > 0; count--) {
            // Each group gives a count of entries and one image id; every entry copies 4 bytes
            // from the stream and appends that id, so a group of 2 with id 7 yields two entries
            // ending in 7.
            data = in.readShort();
            num = in.readByte();
            for (; data > 0; data--) {
                in.readFully(frameData, i, 4);
                i += 4;
                frameData[i++] = num;
                // imageUsed must already be allocated, so allocate has to run before this, as
                // loadAll does.
                imageUsed[num & 0xFF] = true;
            }
        }
    }

    /**
     * All four arrays are indexed by image id and sized by the image count.
     */
    public static final void allocate(final int imageCount) {
        image = new Image[imageCount];
        imageUsed = new boolean[imageCount];
        imageRef = new int[imageCount];
        imageFlags = new byte[imageCount];
    }

    public Sprite() {
    }

    /**
     * Copy constructor
     */
    public Sprite(final Sprite sprite) {
        copyFrom(sprite);
    }

    /**
     * Reads frame layouts and animations
     */
    public final void readAnimations(final DataInputStream in)
            throws IOException {
        // Two shorts and a long at the start of the stream are read and discarded.
        in.readShort();
        in.readShort();
        in.readLong();

        // init array of frame layouts
        animData = new byte[in.readShort()][];
        for (int i = 0; i < animData.length; i++) {
            // A layout is 5 header bytes plus 4 per part, so 3 parts need 17 bytes.
            animData[i] = new byte[5 + in.readShort() * 4];
            in.readFully(animData[i]);
        }

        frames = new short[in.readShort()][];
        for (int i = 0; i < frames.length; i++) {
            // Each animation holds 6 header shorts plus count entries of 2 shorts for type 4 and 4
            // shorts for any other type.
            final short count = in.readShort();
            final byte type = in.readByte();
            // variable size, depending on the type
            frames[i] = new short[6 + count * ((type == 4) ? 2 : 4)];
            frames[i][1] = type;

            // Header slot 0 is the repeat count, slot 1 the type and slot 2 the end flags; slots 4
            // and 5 are not filled here.
            frames[i][0] = in.readByte();
            frames[i][2] = in.readByte();

            for (int j = 6; j < frames[i].length; j++) {
                frames[i][j] = in.readShort();
            }

            frames[i][3] = Short.MAX_VALUE;
        }
    }

    public final void start() {
        running = true;
        // Resetting playCount makes maxPlays count again from the restart.
        playCount = 0;
    }

    public final void stop() {
        running = false;
    }

    /**
     * Draws the current frame at the specified location
     * 
     * @return Always false
     */
    public final boolean paint(final Graphics g, int x, int y) {
        int partY = 0;
        int partX = 0;
        int rot;
        Image img;

        if (!running || !enabled) {
            return false;
        }

        // draw current animation frame at the specified coords
        x = x + offsetX + anchorX;
        y = y + offsetY + anchorY;

        // Facing is recomputed from velocity on every paint and stored back into facing.
        facing = computeFacing();

        // compute transform
        rot = 0;
        // Mode 3 with facing 2 uses transform 1, a vertical mirror in MIDP, and mode 2 with facing
        // 3 uses transform 2, a horizontal mirror; mode 4 rotates by 270, 180 or 90 degrees by
        // facing (MIDP's TRANS_ROT270 = 6, TRANS_ROT180 = 3, TRANS_ROT90 = 5), and all values go
        // straight to drawRegion.
        switch (facing) {
        case 1:
            if (animData[animIndex][0] == 4) {
                rot = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
            }
            break;
        case 2:
            if (animData[animIndex][0] == 3) {
                rot = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
                break;
            }
            if (animData[animIndex][0] == 4) {
                rot = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
            }
            break;
        case 3:
            if (animData[animIndex][0] == 2) {
                rot = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
                break;
            }
            if (animData[animIndex][0] == 4) {
                rot = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
            }
            break;
        default:
            break;
        }

        // paint frame components
        long maskBit = reverseBits ? 1L << (animData[animIndex].length - 5 >> 2) - 1
                : 1L;
        // With reverseBits, the first part tests bit (parts - 1); a 17-byte layout has 3 parts, so
        // it tests bits 4, 2 and 1 in that order.
        for (int i = 5; i < animData[animIndex].length;) {
            // Masking applies only to parts that start below byte 251, so later parts are always
            // drawn, and a mask of -1 draws every part.
            if ((mask != -1L) && (i < 251)) {
                // A skipped part still shifts the bit, which keeps later parts on their own bits.
                if ((mask & maskBit) == 0) {
                    // that part should not be drawn -> just skip
                    i += 4;
                    if (reverseBits) {
                        maskBit >>= 1;
                    } else {
                        maskBit <<= 1;
                    }

                    continue;
                }
            }
            if (reverseBits) {
                maskBit >>= 1;
            } else {
                maskBit <<= 1;
            }

            // local offset
            partX = animData[animIndex][i++];
            partY = animData[animIndex][i++];

            // get the image
            int ref = (short) ((animData[animIndex][i++] & 0xFF) << 8)
                    | (animData[animIndex][i++] & 0xFF);
            // The two index bytes are combined big-endian, and each frame entry is 5 bytes, so
            // index 3 starts at byte 15.
            int ptr = ref * 5;
            int srcx = (frameData[ptr++] & 0xFF);
            int srcy = (frameData[ptr++] & 0xFF);
            int width = frameData[ptr++];
            int height = frameData[ptr++];
            ref = (frameData[ptr] & 0xFF);

            // number of color variants of the image
            int num_img = (imageFlags[ref] & 0xFF) & 0x7F;

            // For example, with 3 variants a paletteOffset of 5 falls back to variant 0.
            int color = (paletteOffset < num_img) ? paletteOffset : 0;

            img = image[ref + color];

            // Mirrored modes flip the part around its own extent: with facing 3, an x of 4 and a
            // width of 10 become -14; facing 2 does the same for y and height.
            if (animData[animIndex][0] == 2 || animData[animIndex][0] == 4
                    || animData[animIndex][0] == 8) {
                // Sprite is mirrored
                switch (facing) {
                case 2:
                    partY = -partY - height;
                    break;
                case 3:
                    partX = -partX - width;
                    break;
                }
            }

            partX += x;
            partY += y;

            // A missing image ends painting, so the parts after it are not drawn.
            if (img == null) {
                return false;
            }

            if (width <= img.getWidth() && srcx <= img.getWidth()) {
                img.getWidth();
            }
            if (height <= img.getHeight() && srcy <= img.getHeight()) {
                img.getHeight();
            }

            // drawRegion errors are ignored and painting goes on with the next part.
            try {
                g.drawRegion(img, srcx, srcy, width, height, rot, partX,
                        partY, Graphics.TOP | Graphics.LEFT);
            } catch (final Exception e) {
            }
        }

        return false;
    }

    /**
     * @return Facing derived from the current velocity
     */
    public final int computeFacing() {
        int output = 0;

        // A forced facing of zero or more wins and is also stored in facing.
        if (forcedFacing >= 0) {
            return (facing = forcedFacing);
        }

        output = facing;
        // Layout modes other than 2, 3 and 4 keep the current facing.
        switch (animData[animIndex][0]) {
        // horizontal syncro
        case 2:
            // NOTE: Sync facing with X movement
            if (velX != 0) {
                // With no x motion, facing stays at 1 or 3 and falls back to 3 from any other
                // value.
                if (velX >= 0) {
                    output = 1;
                } else {
                    output = 3;
                }
            } else
            // keep actual direction
            {
                if (output != 1 && output != 3) {
                    output = 3;
                }
            }
            break;

        // vertical syncro
        case 3:
            if (velY != 0) {
                if (velY >= 0) {
                    output = 2;
                } else {
                    output = 0;
                }
            } else
            // keep actual direction
            {
                if (output != 2 && output != 0) {
                    output = 0;
                }
            }
            break;

        // syncro with the dominant axis
        case 4:
            // Ties go to the vertical axis, so velX 3 and velY -3 give 0; when both are zero,
            // facing is unchanged.
            if (Math.abs(velY) >= Math.abs(velX)) {
                if (velY != 0) {
                    if (velY >= 0) {
                        output = 2;
                    } else {
                        output = 0;
                    }
                }
            } else {
                if (velX != 0) {
                    if (velX >= 0) {
                        output = 1;
                    } else {
                        output = 3;
                    }
                }
            }
            break;
        }
        return output;
    }

    /**
     * Starts a queued animation once the current one is done, then advances
     * the animation and moves the sprite
     */
    public final void update() {
        // While the current animation can be replaced and is done, a queued one starts; if none is
        // queued, update returns without advancing, which holds the sprite on its last state.
        if (false == locked && isFrameDone()) {
            if (animQueued) {
                setAnim(queuedAnim, queuedLocked);
            } else {
                return;
            }
        }

        // exit if not enabled
        if (!running) {
            return;
        }

        advance();

        // frameStep is a byte, so it wraps after 127; isFrameDone compares it with the animation's
        // layout count.
        frameStep++;

        offsetX += velX;
        offsetY += velY;

        playCount++;
        // With maxPlays 3, the fourth update makes playCount 4, so the sprite is disabled and
        // stopped.
        if (maxPlays > 0) {
            if (playCount > maxPlays) {
                enabled = false;
                stop();
            }
        }
    }

    /**
     * Selects the animation to play
     */
    private void selectAnim(int frameID) {
        // ignore animation numbers out of range
        if (frameID < 0 || frameID >= frames.length) {
            // An out-of-range id leaves the current animation playing.
            return;
        }

        currentFrame = frames[frameID];
        // Reading starts after the 6 header shorts, and a timer of 0 makes the next advance read
        // the first entry at once.
        frameIndex = 6;
        frameCounter = 0;
        frameTimer = 0;
        currentAnim = frameID;
        frameStep = 0;
    }

    /**
     * @return Number of layout changes in the animation
     */
    public final int getFrameLength(final int id) {
        final short[] f = frames[id];

        // Only types that carry a layout per entry (bit 0x10 or type 4) count; 12 shorts of type 4
        // give 1 + 5 / 2 = 3, and 14 shorts of a 0x10 type give 1 + 5 / 4 = 2.
        if (((f[1] & 0x10) > 0) || f[1] == 4) {
            int n = f.length;
            if (f[1] != 4) {
                return 1 + (n - 6 - 3) / 4;
            }
            return 1 + (n - 6 - 1) / 2;
        }
        return 0;
    }

    /**
     * Moves the pointer to the next data frame
     */
    public final void advance() {
        // The header stays reachable through this local after currentFrame is set to null at the
        // end.
        final short[] frame = currentFrame;
        int endx = 0;

        // Nothing happens without an animation or once it has ended, which sets frameIndex to 0.
        if ((currentFrame == null) || frameIndex <= 0) {
            return;
        }

        // Reading duration d leaves the timer at d - 1, so the next entry is read d advances
        // later, and a duration of 0 reads the following entry in the same call.
        for (; --frameTimer == -1;) {
            // Each time the data end is reached, the repeat counter goes up; the animation ends
            // once it reaches header slot 0, and a value of 0 or less repeats forever; with 2, it
            // ends the second time.
            if (frameIndex == currentFrame.length) {
                // test, if we have finished playing
                // or if the number of repetitions has
                // been reached
                if (++frameCounter >= currentFrame[0] && currentFrame[0] > 0) {
                    // testing end events
                    frameIndex = 0;
                    currentFrame = null;
                    currentAnim = -1;

                    // End flag 2 disables the sprite and end flag 4 stops it.
                    if ((frame[2] & 2) > 0) {
                        enabled = false;
                    }
                    if ((frame[2] & 4) > 0) {
                        stop();
                    }

                    return;
                } else {
                    // start over!
                    frameIndex = 6;
                    // Types 2 and 3 leave the timer as it is; other types set it to 0, so the
                    // first entry is read again in the same call.
                    if (currentFrame[1] == 2 || currentFrame[1] == 3) {
                        ;
                    } else {
                        frameTimer = 0;
                    }
                }
            } else {
                // get the duration
                frameTimer = currentFrame[frameIndex++];

                // get the endpoint (this is not valid for all types)
                int txc = 0;
                int tyc = 0;
                // Type 4 entries carry no endpoint, only a duration and a layout.
                if (currentFrame[1] != 4) {
                    txc = currentFrame[frameIndex++];
                    tyc = currentFrame[frameIndex++];
                }

                // A layout index follows only for types with bit 0x10 or type 4.
                if (((currentFrame[1] & 0x10) > 0) || currentFrame[1] == 4) {
                    animIndex = currentFrame[frameIndex++];
                }

                // In layout mode 2 facing left, the x step is negated so horizontal motion follows
                // the facing.
                if (animData[animIndex][0] == 2) {
                    if (computeFacing() == 3) {
                        txc = -txc;
                    }
                }

                // set the new velocities
                switch (currentFrame[1] & 0x0F) {
                case 0:
                    velX = txc;
                    velY = tyc;
                    break;

                case 1:
                    velX += txc;
                    velY += tyc;
                    break;

                case 2:
                case 3:
                    // target function
                    if (currentFrame[1] == 2) {
                        // we jumped to a new position
                        offsetX = currentFrame[frameIndex++];
                        offsetY = currentFrame[frameIndex++];
                    }

                    // endx is the slot that receives the computed duration: three shorts past the
                    // read position, or four when a layout index is present; it wraps to 6 while
                    // repeats remain and becomes -1 when the animation ends, which zeroes
                    // velocity.
                    endx = frameIndex + 3;
                    if ((currentFrame[1] & 0x10) > 0) {
                        endx += 1;
                    }
                    if (endx == currentFrame.length) {
                        // last entry reached
                        if (++frameCounter >= currentFrame[0]
                                && currentFrame[0] > 0) {
                            velX = 0;
                            velY = 0;
                            // end section
                            endx = -1;
                        } else {
                            // start over!
                            endx = 6;
                        }
                    }

                    // if we have not found an end section
                    if (endx >= 0) {

                        txc = currentFrame[frameIndex++];
                        tyc = currentFrame[frameIndex++];

                        // calculate the offset of the target point
                        if (currentFrame[1] == 2) {
                            // Type 2 aims at the next entry's point, so the distance is that point
                            // minus the one just read.
                            txc = currentFrame[endx + 1] - txc;
                            tyc = currentFrame[endx + 2] - tyc;
                        }

                        // now calculate the velocities
                        setVelocity(txc, tyc);

                        // now calculate the durations
                        if (velX != 0) {
                            // The duration becomes the stored value plus distance divided by
                            // velocity; a distance of 20 at velX 5 adds 4 steps.
                            currentFrame[endx] = (short) (currentFrame[frameIndex] + txc
                                    / velX);
                        } else {
                            currentFrame[endx] = (short) (currentFrame[frameIndex]
                                    + (velY != 0 ? tyc / velY : 0));
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Sets the velocity, clamped to the allowed range
     */
    public final void setVelocity(final int x, final int y) {
        // With the defaults, (250, -3) becomes (200, 0), because y is never below 0.
        velX = x;
        if (velX > maxVelX) {
            velX = maxVelX;
        } else if (velX < -maxVelX) {
            velX = -maxVelX;
        }

        velY = y;
        if (velY > maxVelY) {
            velY = maxVelY;
        } else if (velY < 0) {
            velY = 0;
        }
    }

    public final int getAnchorX() {
        // Facing 3 mirrors the layout: byte 3 negated becomes the anchor, and getWidth returns
        // byte 1 negated; with bytes 1 = -4 and 3 = 10, that gives -10 and 4.
        int face = (forcedFacing != -1) ? forcedFacing : facing;
        if (face == 3) {
            return -animData[animIndex][3];
        } else {
            return animData[animIndex][1];
        }
    }

    public final int getAnchorY() {
        return animData[animIndex][2];
    }

    public final int getWidth() {
        final int face = (forcedFacing != -1) ? forcedFacing : facing;
        if (face == 3) {
            return -animData[animIndex][1];
        } else {
            return animData[animIndex][3];
        }
    }

    public final int getHeight() {
        // Byte 4 of the layout minus one.
        return animData[animIndex][4] - 1;
    }

    /**
     * Creates a cache of sprites
     */
    public static final void initCache(final int spriteCount) {
        // Both arrays are indexed by sprite id.
        cache = new Sprite[spriteCount];
        cacheRefs = new int[spriteCount];
    }

    /**
     * Copies the attributes of another sprite
     */
    public final void copyFrom(final Sprite sprite) {
        // cache[spriteId] must be non-null, because its refCount is incremented below and the copy
        // records the new total.
        spriteId = sprite.spriteId;

        if (spriteId < 0 || spriteId >= Sprite.cache.length) {
            throw new IllegalArgumentException();
        }

        // attempt to copy attributes
        paletteOffset = sprite.paletteOffset;
        // animData and frames are shared by reference with the source, not copied.
        animData = sprite.animData;
        enabled = sprite.enabled;
        offsetX = sprite.offsetX;
        offsetY = sprite.offsetY;
        velX = sprite.velX;
        velY = sprite.velY;
        extraA = sprite.extraA;
        extraB = sprite.extraB;
        flagK = sprite.flagK;
        flagL = sprite.flagL;
        maxVelX = sprite.maxVelX;
        maxVelY = sprite.maxVelY;
        speed = sprite.speed;
        maxPlays = sprite.maxPlays;

        // link the new sprite
        refCount = ++Sprite.cache[spriteId].refCount;
        // Because frames is shared, the durations that advance writes into the control data are
        // seen by every sprite with the same template.
        frames = sprite.frames;
    }

    /**
     * Loads sprite data from resource file
     */
    private void loadResource(final int id) throws IOException {
        // spriteId is set before reading, and the SpriteStream is opened for that id.
        spriteId = id;
        final DataInputStream in = new DataInputStream(new SpriteStream(
                spriteId));
        try {
            readAnimations(in);
        } finally {
            in.close();
        }
    }

    /**
     * Queues a sprite to be loaded by {@link #ensureResources()}
     */
    public static final void queueLoad(final int id) {
        // Nothing is loaded until ensureResources runs.
        spriteRef.addElement(new Integer(id));
    }

    public static final void requestLoad(final int id) {
        // ensureResources processes the whole queue, so earlier queued loads and unloads are
        // applied here too.
        queueLoad(id);
        ensureResources();
        System.gc();
    }

    public final void release() {
        queueUnload(cacheIndex);
    }

    public static final void queueUnload(final int id) {
        // The id is stored as -(id)-1 so that id 0 stays negative: 0 becomes -1 and 5 becomes -6.
        spriteRef.addElement(new Integer(-(id) - 1));
    }

    private void applyRefs(final int num) {
        // Adds num to the image count of every part in every layout: +1 when a template is cached,
        // -1 when it is released.
        for (int i = 0; i < animData.length; i++) {
            adjustRefs(i, num);
        }
    }

    private void adjustRefs(final int animId, final int num) {
        final byte[] anim = animData[animId];
        // Each part skips its x and y bytes and reads the frame index big-endian; byte 4 of that
        // frame gives the image id, and a part used twice counts twice.
        for (int j = 5; j < anim.length;) {
            j += 2;
            final int ref = (short) ((anim[j++] & 0xFF) << 8)
                    | (anim[j++] & 0xFF);

            final int framePtr = ref * 5;
            final int frameRef = frameData[framePtr + 4] & 0xFF;

            imageRef[frameRef] += num;
        }
    }

    /**
     * Processes the queued loads and unloads, then drops unused images and
     * loads the needed ones
     */
    public static final void ensureResources() {
        int i = 0;

        final int len = imageRef.length;
        for (i = 0; i < spriteRef.size(); i++) {
            // read the id
            int intValue = ((Integer) spriteRef.elementAt(i)).intValue();

            // Unload entries are decoded back, so -1 becomes id 0.
            if (intValue < 0) {
                // attempt unloading
                final int id = -(intValue + 1);

                // sprite no longer needed
                if (--cacheRefs[id] == 0) {
                    // When the last reference goes, the template's image counts are removed; its
                    // cache slot is cleared further down.
                    cache[id].applyRefs(-1);
                }
            } else {
                // load the sprite on its first reference
                if (++cacheRefs[intValue] == 1) {
                    // A template is built only on the first reference; the message reports a slot
                    // that was still filled, and that slot is then replaced.
                    if (cache[intValue] != null) {
                        System.out.println("Sprite.ensureResources(): ASSERTION --- loading sprite at not null chache position");
                    }
                    cache[intValue] = new Sprite();
                    // A failed read is ignored, and the template still counts references for
                    // whatever was read.
                    try {
                        cache[intValue].loadResource(intValue);
                    } catch (final IOException e) {
                    }
                    cache[intValue].applyRefs(1);
                }
            }
        }

        // drop the sprites no longer referenced
        for (i = 0; i < cacheRefs.length; i++) {
            // Loads and unloads in one batch net out in order: a load followed by an unload of the
            // same new id leaves the slot empty.
            if (cacheRefs[i] == 0) {
                cache[i] = null;
            }
        }

        // delete the request list
        spriteRef.removeAllElements();

        // drop the loaded images that are no longer used
        for (i = 0; i < len; i++) {
            if (imageUsed[i]) {
                if (imageRef[i] == 0) {
                    // An unreferenced image is dropped together with the slots of its variants,
                    // and its flags are cleared so the next load sets the count again.
                    if (image[i] != null) {
                        image[i] = null;
                        final int num = imageFlags[i] & 0x7F;
                        imageFlags[i] = 0;
                        for (int k = 0; k < num; k++) {
                            image[i + k] = null;
                        }
                    }
                }
            }
        }

        // load the needed images that are missing
        for (i = 0; i < len; i++) {
            if (imageUsed[i]) {
                if (imageRef[i] > 0) {
                    if (image[i] == null) {
                        try {
                            DataInputStream resStream;
                            // Each missing image is read from "/s" plus its id with variant -1 and
                            // storeAtVariant true, so all variants fill consecutive slots; on
                            // failure the slot stays null and paint stops at that part.
                            loadImages(resStream = new DataInputStream(
                                    resourceOwner.getClass()
                                            .getResourceAsStream("/s" + i)),
                                    image, imageFlags, i, -1, true);
                            resStream.close();
                        } catch (final Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Instantiates one or more images
     */
    public static final void loadImages(final DataInputStream in,
            final Image[] image, final byte[] imageFlags, final int ref,
            int variant, final boolean storeAtVariant) throws IOException {
        short variantBits = 0;
        byte[] data;
        Image created = null;

        // Header byte bit 0x02 means several variants, and bit 0x04 sets flag bit 7; a data length
        // of 0 returns before any flags are written.
        final int header = in.readByte();
        int count = in.readShort();
        final boolean onlyone = (header & 0x02) == 0;
        short imgNum = 1;

        // A single-variant stream always builds variant 0, whatever variant was.
        if (onlyone) {
            imgNum = 1;
            variant = 0;
        }

        if (count == 0) {
            return;
        }

        data = new byte[count];
        in.readFully(data);

        if (!onlyone) {
            // The variant count follows the base image data.
            imgNum = in.readShort();
        }

        // if variant >= 0, only that variant is created
        // if variant < 0, every image is created

        if (variant < 0) {

            // all the images share one array but with different
            // patch information

            int slot = ref;
            // Every variant starts from a copy of the base data; variants after the first apply a
            // patch list, which is a count byte (0 means a short count follows) then that many
            // pairs of a short index and a byte value.
            final byte[] tmpData = new byte[count];

            for (int n = 0; n < imgNum; slot++, n++) {

                variantBits |= 1 << (0x08 + n); // sharing hi-bits with flags
                System.arraycopy(data, 0, tmpData, 0, data.length);
                if (n > 0) {
                    count = in.readByte() & 0xFF;
                    if (count == 0) {
                        count = in.readShort();
                    }
                    for (int i = 0; i < count; i++) {
                        tmpData[in.readShort()] = in.readByte();
                    }
                }
                // Only if this particular image is not loaded
                if (image[slot] == null) {
                    // Slots already filled are kept, and new images go to ref plus the variant
                    // number.
                    try {
                        image[slot] = Image.createImage(tmpData, 0,
                                tmpData.length);
                    } catch (final Exception e) {
                    }
                }
            }
        } else {

            // For variant > 0, the patch lists of variants 1 to variant - 1 are skipped at 3 bytes
            // per patch, and then that variant's patches are applied; with variant = 2, variant 1
            // is skipped and variant 2 is applied.
            int alt = 0;

            if (variant > 0) {
                for (; ++alt < variant;) {
                    count = in.readByte() & 0xFF;
                    if (count == 0) {
                        count = in.readShort();
                    }
                    in.skipBytes(count * 3);
                }

                count = in.readByte() & 0xFF;
                if (count == 0) {
                    count = in.readShort();
                }
                for (int i = 0; i < count; i++) {
                    data[in.readShort()] = in.readByte();
                }
            }

            variantBits |= 1 << (0x08 + variant); // combined with flags

            // Only if this particular image is not loaded
            if ((storeAtVariant && image[ref + variant] == null)
                    || (!storeAtVariant && image[ref] == null)) {
                // With storeAtVariant the image goes to ref + variant; otherwise it goes to ref.
                try {
                    created = Image.createImage(data, 0, data.length);
                } catch (final Exception e) {
                }
                if (storeAtVariant) {
                    image[ref + variant] = created;
                } else {
                    image[ref] = created;
                }
            }

            // skip the remaining images
            while (++alt < imgNum) {
                // The remaining patch lists are consumed so that reading stops at the end of this
                // group.
                count = in.readByte() & 0xFF;
                if (count == 0) {
                    count = in.readShort();
                }
                in.skipBytes(count * 3);
            }

        }

        imageFlags[ref] = (byte) imgNum;
        imageFlags[ref] |= variantBits;

        if ((header & 0x04) != 0) {
            imageFlags[ref] |= 0x80;
        }

    }

    /**
     * Loads the frame table and prepares the sprite cache
     */
    public static final void loadAll() {
        DataInputStream in = null;

        // The first unsigned byte of "/fr" sizes the image arrays, the frame table follows, and
        // the first short of SpriteStream(-1) sizes the sprite cache; errors are ignored and can
        // leave arrays unallocated.
        try {
            // reading images
            Sprite.allocate((in = new DataInputStream(resourceOwner
                    .getClass()
                    .getResourceAsStream("/fr")))
                    .readByte() & 0xFF);
            Sprite.readFrameData(in);
            in.close();
            in = null;

            Sprite.initCache((in = new DataInputStream(new SpriteStream(-1)))
                    .readShort()); // sprites

        } catch (final Exception e) {
        } finally {
            try {
                // Close errors, including a null stream, are caught.
                in.close();
            } catch (final Exception e) {
            }
        }
    }

    /**
     * Loads a sprite and starts playing it
     */
    public static final Sprite create(final int spriteID, final int animIndex) {
        // The load runs at once, so the template in cache[spriteID] exists before it is copied.
        Sprite.requestLoad(spriteID);

        final Sprite sprite = new Sprite(Sprite.cache[spriteID]);
        sprite.cacheIndex = spriteID;
        sprite.start();
        sprite.enabled = true;

        // A negative animIndex leaves currentFrame null, so advance does nothing.
        if (animIndex >= 0) {
            sprite.selectAnim(animIndex);
        }

        // The first control entry is applied right away, so the first paint already uses its
        // layout.
        sprite.advance();
        return sprite;
    }

    /**
     * Sets the locational offsets of this sprite
     */
    public final void setAnchor(final int x, final int y) {
        // Casting to byte wraps, so 200 becomes -56.
        anchorX = (byte) x;
        anchorY = (byte) y;
    }

    /**
     * @return True once the current animation has gone through all its
     *         layouts, or when none is playing
     */
    public final boolean isFrameDone() {
        // The test is equality, so it holds for one update only; an animation with 3 layout
        // changes is done when frameStep is exactly 3.
        if (currentAnim < 0 || frameStep == getFrameLength(currentAnim)) {
            return true;
        }
        return false;
    }

    /**
     * @param ignoring
     *            If false, a queued animation may replace this one when it
     *            is done
     */
    public final void setAnim(final int frameNum, final boolean ignoring) {
        // Passing true keeps a queued animation from replacing this one; in either case the queue
        // is cleared.
        locked = ignoring;
        selectAnim(frameNum);
        animQueued = false;
    }

    public final void queueAnim(final int frameNum, final boolean ignoring) {
        // Only the latest queued animation is kept until update starts it.
        queuedAnim = frameNum;
        queuedLocked = ignoring;
        animQueued = true;
    }
}
