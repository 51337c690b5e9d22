/*
 * Reads a binary sprite resource in one sequential pass when constructed. The header gives three
 * counts. Then come the per-page tile part tables, then per-animation lists of page ids and frame
 * delays, then one frame set per entry, each with an embedded image and, when it has several
 * frames, a block of frame rectangles in one of three layouts. Every read goes through helpers
 * that add the consumed size to readCount, which openResource resets. Any exception is caught and
 * printed, leaving the arrays not yet reached null. The stream is closed in finally.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Represents a loaded sprite sheet. A sheet defines all the spatial reference points used to extract a portion 
 * of an image and render it for animations.
 */
public final class SpriteSheet
{
    /**
     * These header counts size the page, animation and frame-set arrays that load builds.
     */
    private short pageCount;
    private short animCount;
    private short frameSetCount;
    
    /**
     * This and the next four arrays are indexed [page][part], and for a given page all five share
     * the same part count.
     */
    public short[][] tileIds;
    public byte[][] tileFrames;
    public short[][] tileXs;
    public short[][] tileYs;
    public short[][] tileTransforms;
    /**
     * pageIds and frameDelays are indexed [animation][frame] and have equal lengths per animation.
     */
    public short[][] pageIds;
    public short[][] frameDelays;
    
    /**
     * Stays null if load fails before the frame-set section is reached.
     */
    private FrameSet[] sprites;
    /**
     * Byte count consumed since the last openResource.
     */
    private int readCount = 0;
    
    public SpriteSheet(String path)
    {
        load(path);
    }
    
    public final FrameSet getSprite(int index)
    {
        return sprites[index];
    }
    
    private DataInputStream openResource(String path)
    {
        readCount = 0;
        return new DataInputStream(getClass().getResourceAsStream(path));
    }
    
    private byte readByte(DataInputStream buffer) throws IOException
    {
        readCount++;
        return buffer.readByte();
    }
    
    private short readShort(DataInputStream buffer) throws IOException
    {
        readCount += 2;
        return buffer.readShort();
    }
    
    private int readInt(DataInputStream buffer) throws IOException
    {
        readCount += 4;
        return buffer.readInt();
    }
    
    private void readBytes(DataInputStream buffer, byte[] bytes) throws IOException
    {
        readCount += bytes.length;
        buffer.readFully(bytes);
    }
    
    /**
     * Reads into a throwaway array with readFully, so exactly amount bytes are consumed, or an
     * EOFException is thrown if the data ends first.
     */
    private void skipBytes(DataInputStream buffer, int amount) throws IOException
    {
        readCount += amount;
        buffer.readFully(new byte[amount]);
    }
    
    /**
     * Values are big-endian, as DataInputStream reads them. The header is 16 bytes: 8 skipped,
     * three counts of 2 bytes each, and 2 more skipped.
     */
    private void load(String path)
    {
        DataInputStream buffer = openResource(path);
        try
        {
            skipBytes(buffer, 8);
            pageCount = readShort(buffer);
            animCount = readShort(buffer);
            frameSetCount = readShort(buffer);
            skipBytes(buffer, 2);
            
            tileIds = new short[pageCount][];
            tileFrames = new byte[pageCount][];
            tileXs = new short[pageCount][];
            tileYs = new short[pageCount][];
            tileTransforms = new short[pageCount][];
            
            for (int i = 0; i < pageCount; i++)
            {
                // Each part takes 8 bytes: id short, frame byte, transform byte, x short, y short.
                // The transform comes before x in the file, unlike the order of the array
                // declarations.
                short partCount = readShort(buffer);
                tileIds[i] = new short[partCount];
                tileFrames[i] = new byte[partCount];
                tileXs[i] = new short[partCount];
                tileYs[i] = new short[partCount];
                tileTransforms[i] = new short[partCount];
                
                for (int j = 0; j < partCount; j++)
                {
                    tileIds[i][j] = readShort(buffer);
                    tileFrames[i][j] = readByte(buffer);
                    tileTransforms[i][j] = readByte(buffer);
                    tileXs[i][j] = readShort(buffer);
                    tileYs[i][j] = readShort(buffer);
                }
            }
            
            pageIds = new short[animCount][];
            frameDelays = new short[animCount][];
            for (int i = 0; i < animCount; i++)
            {
                // Each animation frame takes 4 bytes: a page id short and a delay short.
                short frameCount = readShort(buffer);
                pageIds[i] = new short[frameCount];
                frameDelays[i] = new short[frameCount];
                for (int j = 0; j < frameCount; j++)
                {
                    pageIds[i][j] = readShort(buffer);
                    frameDelays[i][j] = readShort(buffer);
                }
            }
            
            // The table of 4-byte offsets is skipped because frame sets are read in order right
            // after it.
            sprites = new FrameSet[frameSetCount];
            // skip sprite offsets
            skipBytes(buffer, frameSetCount * 4);
            
            // read sprite info
            for (int i = 0; i < frameSetCount; i++)
            {
                sprites[i] = new FrameSet();
                // Each frame set starts with 10 skipped bytes, a frame-count short, 8 skipped
                // bytes and an int giving the size of the image data that follows.
                skipBytes(buffer, 10);
                short numFrames = readShort(buffer);
                sprites[i].frameCount = numFrames;
                
                skipBytes(buffer, 8);
                int spriteImageSize = readInt(buffer);
                
                // create the sprite image
                int imgW = 0;
                int imgH = 0;
                
                byte[] imageData = new byte[spriteImageSize];
                readBytes(buffer, imageData);
                // The image is decoded from the embedded bytes in one of the formats the platform
                // supports; an unsupported or corrupt image throws and ends the load.
                Image image = Image.createImage(imageData, 0, imageData.length);
                sprites[i].image = image;
                
                // The image size fills in the extent the frame layouts do not give, such as full
                // height for frames placed side by side.
                imgW = image.getWidth();
                imgH = image.getHeight();
                
                // sprite frames
                if (numFrames > 1)
                {
                    // Only frame sets with more than one frame carry a rectangle block; for a
                    // single-frame set nothing further is read and frameRects is not assigned
                    // here. Each rectangle holds x, y, width and height in that order.
                    int[][] frameRects = new int[numFrames][4];
                    int[][] mirroredFrames = new int[numFrames][4];
                    // A four-byte tag picks one of the three layouts below, followed by 4 skipped
                    // bytes. An unrecognised tag reads nothing more and leaves every rectangle
                    // zero.
                    int frameInfoType = readInt(buffer);
                    int gridMode = 0;
                    
                    skipBytes(buffer, 4);
                    switch (frameInfoType)
                    {
                        // explicit frame rectangles
                        case 0x54434552:
                        {
                            for (int j = 0; j < numFrames; j++)
                            {
                                for (int k = 0; k < 4; k++)
                                {
                                    // Each frame takes four shorts read straight into x, y, width
                                    // and height.
                                    frameRects[j][k] = readShort(buffer); 
                                }
                            }
                            break;                                   
                        }
                        // frames of a fixed size along one axis
                        case 0x44584946:
                        {
                            // Orientation 0 places frames side by side and 1 stacks them; any
                            // other value leaves the rectangles zero. With gridSize 16 and three
                            // frames side by side, x is 0, 16 and 32, each 16 wide and as tall as
                            // the image.
                            short orientation = readShort(buffer);
                            short gridSize = readShort(buffer);
                            if (orientation == 0)
                            {
                                // frames side by side
                                for (int j = 0; j < numFrames; j++)
                                {
                                    frameRects[j][0] = j * gridSize;
                                    frameRects[j][1] = 0;
                                    frameRects[j][2] = gridSize;
                                    frameRects[j][3] = imgH;
                                }
                                
                                for (int j = 0; j < numFrames; j++)
                                {
                                    mirroredFrames[j][0] = frameRects[numFrames-1-j][0];
                                    mirroredFrames[j][1] = 0;
                                    mirroredFrames[j][2] = gridSize;
                                    mirroredFrames[j][3] = imgH;
                                }
                            }
                            else if (orientation == 1)
                            {
                                // frames stacked on top of each other
                                for (int j = 0; j < numFrames; j++)
                                {
                                    frameRects[j][0] = 0;
                                    frameRects[j][1] = j * gridSize;
                                    frameRects[j][2] = imgW;
                                    frameRects[j][3] = gridSize;
                                }
                                
                                for (int j = 0; j < numFrames; j++)
                                {
                                    mirroredFrames[j][0] = 0;
                                    mirroredFrames[j][1] = frameRects[numFrames-1-j][1];
                                    mirroredFrames[j][2] = imgW;
                                    mirroredFrames[j][3] = gridSize;
                                }
                            }
                            
                            break;
                        }
                        // frame edges listed along one axis
                        case 0x454e494c:
                        {
                            // numFrames start positions are read, then one closing edge, for
                            // numFrames + 1 shorts in all. Each size is the gap to the next start,
                            // and the last frame's is taken from the closing edge. Starts 0, 10,
                            // 25 with a closing edge of 40 give widths 10, 15 and 15.
                            short orientation = readShort(buffer);
                            if (orientation == 0)
                            {
                                // frames side by side
                                for (int j = 0; j < numFrames; j++)
                                {
                                    frameRects[j][0] = readShort(buffer);
                                    frameRects[j][1] = 0;
                                    frameRects[j][3] = imgH;
                                }
                                
                                for (int j = 0; j < numFrames; j++)
                                {
                                    if (j == numFrames - 1)
                                    {
                                        // The closing edge is read only here, on the last
                                        // iteration, so the read order stays all starts first and
                                        // the closing edge last.
                                        frameRects[j][2] = readShort(buffer) - frameRects[j][0];
                                    }
                                    else
                                    {
                                        frameRects[j][2] = frameRects[j+1][0] - frameRects[j][0];
                                    }
                                }
                                
                                for (int j = 0; j < numFrames; j++)
                                {
                                    mirroredFrames[j][0] = imgW - (frameRects[numFrames - 1 - j][0] + frameRects[numFrames - 1 - j][2]);
                                    mirroredFrames[j][1] = 0;
                                    mirroredFrames[j][2] = frameRects[numFrames - 1 - j][2];
                                    mirroredFrames[j][3] = imgH;
                                }
                            }
                            else if (orientation == 1)
                            {
                                // frames stacked on top of each other
                                for (int j = 0; j < numFrames; j++)
                                {
                                    frameRects[j][0] = 0;
                                    frameRects[j][1] = readShort(buffer);
                                    frameRects[j][2] = imgW;
                                }
                                
                                for (int j = 0; j < numFrames; j++)
                                {
                                    if (j == numFrames - 1)
                                    {
                                        frameRects[j][3] = readShort(buffer) - frameRects[j][1];
                                    }
                                    else
                                    {
                                        frameRects[j][3] = frameRects[j+1][1] - frameRects[j][1];
                                    }
                                }
                                
                                for (int j = 0; j < numFrames; j++)
                                {
                                    mirroredFrames[j][0] = 0;
                                    mirroredFrames[j][1] = imgH - (frameRects[numFrames - 1 - j][1] + frameRects[numFrames - 1 - j][3]);
                                    mirroredFrames[j][2] = imgW;
                                    mirroredFrames[j][3] = frameRects[numFrames - 1 - j][3];
                                }
                            }
                            
                            break;
                        }
                    }
                    
                    // Only frameRects is stored on the frame set.
                    sprites[i].frameRects = frameRects;
                }
            }
            
            System.gc();
        }
        catch (Exception ex)
        {
            // Arrays filled before the failure keep their data; those after it stay null, so
            // getSprite may return null or throw for a sheet that failed to load.
            ex.printStackTrace();
            System.gc();
        }
        finally
        {
            try
            {
                // Close errors are ignored, so they cannot hide a successful load.
                buffer.close();
            }
            catch (Exception ex)
            {
            }
        }
    }
}
