import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap text renderer with a fallback to the MIDP system font.
 * Requires two files: the PNG font image and an .xft glyph table.
 * Additional pages are built from the first image by replacing its palette.
 */
public final class BitmapFont {
    /** Flag indicating the font is loaded and ready for use. */
    private boolean ready = false;

    /** The fallback MIDP font used if the bitmap font is unavailable. */
    private Font font;

    // per glyph: triplets of (rect index, x offset, y offset)
    private int[][] glyphIndex;

    // glyph rectangles in the font image: x,y,w,h
    private int[][] glyphRects;

    // per glyph advance widths
    private int[] glyphAdvance;

    // height of a line
    private int lineHeight;

    // offset of the baseline from the top of a line
    private int baseline;
    private Image[] pageImages;

    // palette data for the pages after the first
    private byte[][] pageData;

    // characters covered by the glyph table
    private String charMap;

    // width of a space character in pixels
    private int spaceWidth;

    // horizontal pixel spacing between characters
    public int spacing;

    // page count of the font
    public int pageCount;

    // saved clip area
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    private int colorIndex = 0;

    private int shadow;

    public BitmapFont() {
        this(null);
    }

    /**
     * Create a font with multi-page support
     */
    public BitmapFont(byte[][] palettes) {
        if (palettes == null)
            pageCount = 1;
        else
            pageCount = palettes.length;

        pageData = palettes;
        font = Font.getFont(
                Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL);
        shadow = 0;
    }

    ////////////////////  MEASUREMENT AND RENDERING METHODS  ////////////////////

    /**
     * @return The height of text lines, in pixels
     */
    public final int getLineHeight() {
        if (ready)
            return lineHeight;
        else
            return font.getHeight();
    }

    /**
     * @return The width of string s in pixels
     */
    public final int getStringWidth(String s) {
        int c = 0;

        if (s == null || s.length() == 0)
            return 0;

        if (ready) {
            for (int i = 0; i < s.length(); i++)
                c += (getCharWidth(s.charAt(i)) + spacing);
            // add shadow width
            if (shadow == 1)
                c++;

            return c - spacing;
        } else
            return font.stringWidth(s);
    }

    /**
     * @return The width of character ch in pixels
     */
    public final int getCharWidth(char ch) {
        int w = 0;
        int idx = 0;

        if (ready) {
            if (ch == 0x0020) {
                // space width
                w = spaceWidth;
            } else {
                idx = charMap.indexOf(ch);
                if (-1 != idx)
                    w = glyphAdvance[idx];
                else // not found; use system font
                    w = font.charWidth(ch);
            }
            return w;
        } else
            return font.charWidth(ch);
    }

    /**
     * Render a string to a graphics context.
     *
     * @param g         graphics context to render to
     * @param str       string to render
     * @param x         x coordinate
     * @param y         y coordinate
     * @param alignment anchor flags as defined by {@link Graphics}
     */
    public final void drawString(Graphics g, String str, int x, int y, int alignment) {

        int i, idx;
        int chunkCount, rectIndex, offsetX, offsetY, ww, hh;
        int xx, yy;

        if (str == null || str.length() == 0)
            return;

        if (ready) {
            g.setColor(0xFFFFFF);

            int baseline = this.baseline;

            xx = x;
            yy = y;

            // horizontal alignment
            if ((alignment & Graphics.LEFT) == 0) {
                if ((alignment & Graphics.HCENTER) != 0)
                    xx -= getStringWidth(str) / 2;
                else if ((alignment & Graphics.RIGHT) != 0)
                    xx -= getStringWidth(str);
            }

            // vertical alignment; glyph offsets are relative to the baseline
            if ((alignment & Graphics.BASELINE) == 0) {
                if ((alignment & Graphics.TOP) != 0)
                    yy += baseline;
                else if ((alignment & Graphics.BOTTOM) != 0)
                    yy += -(lineHeight - baseline);
                else if ((alignment & Graphics.VCENTER) != 0)
                    yy += (this.lineHeight / 2) - (lineHeight - baseline);
            } else
                yy = y;

            saveClip(g);

            try // stop at broken text characters
            {
                for (i = 0; i < str.length(); i++) {
                    char letter = str.charAt(i);
                    idx = charMap.indexOf(letter);

                    if (letter == 0x0020) {
                        // space advance
                        xx += spaceWidth + spacing;
                    } else if ((-1 != idx) && (null != glyphIndex[idx])) {
                        // draw all chunks of the character
                        for (chunkCount = 0; chunkCount < (glyphIndex[idx].length / 3); chunkCount++) {

                            rectIndex = glyphIndex[idx][(chunkCount * 3) + 0];
                            offsetX = glyphIndex[idx][(chunkCount * 3) + 1];
                            offsetY = glyphIndex[idx][(chunkCount * 3) + 2];

                            // texture x origin
                            final int ox1 = glyphRects[rectIndex][0];
                            // texture y origin
                            final int oy1 = glyphRects[rectIndex][1];
                            // width of the texture region
                            ww = glyphRects[rectIndex][2];
                            // height of the texture region
                            hh = glyphRects[rectIndex][3];

                            drawGlyph(g, pageImages[colorIndex], (xx + offsetX), (yy + offsetY), ox1, oy1, ww, hh);
                            if (shadow == 1) {
                                drawGlyph(g, pageImages[colorIndex], (xx + offsetX + 1), (yy + offsetY), ox1, oy1, ww, hh);
                            }
                        }

                        // advance by the width of this character
                        xx += (glyphAdvance[idx] + spacing);

                    } else // character missing from the bitmap font
                    {
                        int pushFwd = getCharWidth(letter);
                        getLineHeight();

                        // yy is the baseline; the last glyph's clip is still set
                        restoreClip(g);
                        g.drawChar(letter, xx, yy, Graphics.BASELINE | Graphics.LEFT);

                        // advance x cursor
                        xx += (pushFwd + spacing);
                    }
                }
            } catch (Exception e) {
            }

            restoreClip(g);
        } else // use MIDP system font
        {
            g.setFont(font);

            // drawString accepts neither VCENTER nor BASELINE here, so convert them
            if ((alignment & Graphics.BASELINE) == 0) {
                if ((alignment & Graphics.VCENTER) != 0) {
                    alignment = (alignment & ~Graphics.VCENTER) | Graphics.TOP;
                    y -= (this.font.getHeight() / 2) - 2;
                }
            } else {
                alignment = (alignment & ~Graphics.BASELINE) | Graphics.BOTTOM;
                y += this.font.getHeight() - this.font.getBaselinePosition();
            }

            // lookup color
            if (this.colorIndex == 0)
                g.setColor(0xFF9C00);
            else
                g.setColor(0x777777);

            g.drawString(str, x, y, alignment);

        }
    }

    /**
     * Draws one region of a font page, clipped to the region.
     */
    private void drawGlyph(Graphics g, Image img, int x, int y, int sx,
                           int sy, int w, int h) {
        if (clipTo(g, x, y, w, h)) {
            // draw character, offset using the subregion coords
            g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        }
    }

    //////////////////////////////////////////////////////////////
    //  FONT LOADERS, SUBSTRING WRAPPING                        //
    //////////////////////////////////////////////////////////////

    /**
     * Load font resources given a common base name.
     *
     * @param file base name of the .png and .xft resources
     */
    public final void loadFont(String file) {
        loadFromPaths(file + ".png", file + ".xft");
    }

    /**
     * Loads the font image and the glyph table. On any failure the
     * system font is used instead.
     *
     * @param resourcePath   path to the font image resource
     * @param dataStreamPath path to the xft data resource
     */
    public final void loadFromPaths(String resourcePath, String dataStreamPath) {
        try {
            if (null == resourcePath || null == dataStreamPath) {
                this.ready = false;
                return;
            }

            pageImages = new Image[pageCount];
            byte[] png = readResource(resourcePath);
            pageImages[0] = Image.createImage(png, 0, png.length);

            // further pages reuse the first image with their own palette
            for (int i = 1; i < pageCount; i++)
                pageImages[i] = BitmapFont.embedChunk(png, pageData[i]);

            int cols;
            int j;
            int total = 0;

            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream(dataStreamPath));

            total = dataInputStream.readInt();

            charMap = dataInputStream.readUTF();

            // read glyph chunk table
            total = dataInputStream.readShort();
            glyphIndex = new int[total][];
            for (cols = 0; cols < total; cols++) {
                final int sz = dataInputStream.readByte();

                if (sz == -1) continue;

                glyphIndex[cols] = new int[sz * 3];

                for (j = 0; j < sz; j++) {
                    // rect index
                    glyphIndex[cols][0 + (j * 3)] = dataInputStream.readShort();
                    // x draw offset
                    glyphIndex[cols][1 + (j * 3)] = dataInputStream.readByte();
                    // y draw offset
                    glyphIndex[cols][2 + (j * 3)] = dataInputStream.readByte();
                }
            }

            // read glyph rects
            total = dataInputStream.readShort();
            glyphRects = new int[total][];
            for (cols = 0; cols < total; cols++) {
                glyphRects[cols] = new int[4];
                for (j = 0; j < 4; j++)
                    glyphRects[cols][j] = 0xff & dataInputStream.readByte();
            }

            // read character widths
            total = dataInputStream.readShort();
            glyphAdvance = new int[total];
            for (int i = 0; i < total; i++)
                glyphAdvance[i] = dataInputStream.readByte();

            // read line height
            lineHeight = dataInputStream.readByte();
            // read baseline
            baseline = dataInputStream.readByte();
            // read space width
            spaceWidth = dataInputStream.readByte();
            // read spacing
            spacing = dataInputStream.readByte();

            dataInputStream.close();

            png = null;
            System.gc();

        } catch (Exception e) {
            this.ready = false;
            return;
        }

        this.ready = true;
        return;
    }

    /**
     * Writes the given palette data into the PLTE chunk of the PNG data,
     * updates the chunk CRC and creates an image from the result.
     */
    public static final Image embedChunk(byte[] png, byte[] data) {
        try {
            int idx = 0;
            for (int i = 16; i < png.length; i++) {
                if ((png[i - 3] == 0x50) // P
                        && (png[i - 2] == 0x4C) // L
                        && (png[i - 1] == 0x54) // T
                        && (png[i - 0] == 0x45))  // E
                {
                    idx = i + 1;
                    break;
                }
            }
            final int chunkSize = (((0xff & png[idx - 6]) << 8) | (0xff & png[idx - 5]));

            System.arraycopy(data, 0, png, idx, Math.min(chunkSize, data.length));
            // CRC covers the chunk type and data
            final int crc = crc32(png, idx - 4, chunkSize + 4);
            final int inverse = ~crc;
            int pos = idx + chunkSize;
            png[pos++] = (byte) (inverse >> 24);
            png[pos++] = (byte) (inverse >> 16);
            png[pos++] = (byte) (inverse >> 8);
            png[pos] = (byte) inverse;

            return Image.createImage(png, 0, png.length);

        } catch (Exception e) {
            return null;
        }
    }

    private void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    private void restoreClip(Graphics g) {
        // restores the clip area of the graphics
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private boolean clipTo(Graphics g, int x2, int y2, int w2, int h2) {
        int x = Math.max(x2, clipX), y = Math.max(y2, clipY);
        int w = Math.min(x2 + w2, clipX + clipWidth) - x;
        int h = Math.min(y2 + h2, clipY + clipHeight) - y;
        if (w >= 0 && h >= 0) {
            g.setClip(x, y, w, h);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the whole contents of the specified resource.
     */
    private byte[] readResource(String fName) throws IOException {
        InputStream in = getClass().getResourceAsStream(fName);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte buf[] = new byte[2048];
        int c = 0;
        while ((c = in.read(buf)) != -1)
            bout.write(buf, 0, c);
        in.close();
        return bout.toByteArray();
    }

    /**
     * Splits the string into lines no wider than the given width.
     * The symbol | forces a line break.
     *
     * @param str          the string to split.
     * @param maxlinewidth the maximum line width in pixels.
     * @return the lines of the string.
     */
    public final String[] wrapText(String str, int maxlinewidth) {
        return wrap(str, maxlinewidth);
    }

    private static int lut[] = null;

    /**
     * CRC-32 of a byte range, as used by PNG chunks.
     */
    private static int crc32(byte[] buffer, int offset, int len) {
        int crc;
        int n = 0;
        if (lut == null) {
            lut = new int[256];
            for (n = 0; n < 256; ++n) {
                crc = n;
                for (int i = 8; i > 0; --i)
                    crc = ((crc & 1) == 1) ? 0xedb88320 ^ ((crc >>> 1))
                            : (crc >>> 1);
                lut[n] = crc;
            }
        }

        crc = 0xffffffff;
        for (int i = offset; len-- > 0; ++i) {
            crc = lut[(crc ^ buffer[i]) & 0xff] ^ (crc >>> 8);
        }

        return crc;
    }

    public static final String replace(String with, String search, String str) {
        try {
            final String before = str.substring(0, str.indexOf(search));
            final String after = str.substring((str.indexOf(search) + search.length()),
                    str.length());
            return before + with + after;
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Splits the string into lines no wider than lineLength, breaking
     * after spaces and hyphens where possible.
     */
    public final String[] wrap(String s, int lineLength) {
        int lineWidth = 0, point = 0, ln, st = 0, old = 0;
        ln = s.length();
        Vector v = new Vector(2);
        boolean start = false;
        char c;

        while (point <= ln) {
            start = false;
            c = '|';
            // end of the string acts as a line break
            if (point < ln)
                c = s.charAt(point);
            // remember the last possible break position
            if ((c == ' ' || c == '-') && (point < (ln - 2))
                    && (s.charAt(point + 1) != ':') && (s.charAt(point + 1) != '?')
                    && (s.charAt(point + 1) != '!')) {
                st = point;
                if (c == '-')
                    st = point + 1;
            }

            // Check for line length
            if (c == '|')
                start = true; // New line
            else {
                lineWidth += (getCharWidth(c) + spacing);
                // Is this line too wide? (a line's first character always stays on it)
                if (lineWidth > lineLength && point > old)
                    start = true;
            }
            if (start == true) {
                // no break position in this line: break at the current position
                if (st == old || c == '|')
                    st = point;

                if (st != old)
                    point = st;

                // skip the break character
                if (c == '|' || c == ' ')
                    point++;

                if (old <= st) {
                    v.addElement(s.substring(old, st).trim());
                    old = point;
                    st = point;
                } else {
                    old = point + 1;
                    st = point + 1;
                }

                lineWidth = 0;
            } else
                point++;
        }

        String[] tokens;
        tokens = new String[v.size()];
        for (int i = 0; i < tokens.length; i++)
            tokens[i] = (String) v.elementAt(i);
        return tokens;
    }
}
