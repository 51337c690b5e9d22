/*
 * Reads one sprite's bytes from data packed across resources "spr_0", "spr_1" and so on, each
 * bytesPerSheet long. The index resource "spr_" starts with that size, followed by one 4-byte
 * position for each sprite. A position is split into a sheet number and an offset, and read moves
 * to the next sheet without the caller seeing it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteStream extends InputStream {
  private DataInputStream stream;
  private int bytesPerSheet, sheetIndex, offset;

  public SpriteStream(int spriteIndex) throws IOException {
    Class midletClass = GameCanvas.midlet.getClass();

    // Load sprite index
    DataInputStream indexStream = new DataInputStream(midletClass.getResourceAsStream("spr_"));
    bytesPerSheet = indexStream.readInt();

    // Determine seek location
    if (spriteIndex >= 0) {
      int skipped = indexStream.skipBytes(spriteIndex << 2);
      if (skipped != spriteIndex << 2) {
        System.out.println("ASSERT: corrupted sprite index file");
      }
      int position = indexStream.readInt();
      // For example, with 1000 bytes per sheet, position 2350 gives sheet 2 at offset 350.
      sheetIndex = position / bytesPerSheet;
      offset = position % bytesPerSheet;
    } else {
      offset = 0;
      sheetIndex = 0;
    }

    // Open packed data with seek
    stream = new DataInputStream(midletClass.getResourceAsStream("spr_" + sheetIndex));
    int skipped = stream.skipBytes(offset);
    if (skipped != offset) {
      System.out.println("ASSERT: seeking in sprite data file failed");
    }

    indexStream.close();
  }

  private void nextSheet() throws IOException {
    stream.close();
    Class midletClass = GameCanvas.midlet.getClass();
    stream = new DataInputStream(midletClass.getResourceAsStream("spr_" + (++sheetIndex)));
    offset = 0;
  }

  public final int read() throws IOException {
    int value = stream.read();
    offset++;
    // After the last byte of a sheet is read, the next sheet is opened at offset 0.
    if (offset == bytesPerSheet) {
      nextSheet();
    }
    return value;
  }

  public final void close() throws IOException {
    stream.close();
    stream = null;
  }
}
