import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteStream extends InputStream {
  private DataInputStream stream;
  private int framesPerSheet, sheetIndex, offset;

  public SpriteStream(int spriteIndex) throws IOException {
    Class midletClass = GameCanvas.midlet.getClass();

    // Load sprite index
    DataInputStream clutIndex = new DataInputStream(midletClass.getResourceAsStream("spr_"));
    framesPerSheet = clutIndex.readInt();

    // Determine seek location
    if (spriteIndex >= 0) {
      int skipped = clutIndex.skipBytes(spriteIndex << 2);
      if (skipped != spriteIndex << 2) {
        System.out.println("ASSERT: corrupted sprite index file");
      }
      int position = clutIndex.readInt();
      sheetIndex = position / framesPerSheet;
      offset = position % framesPerSheet;
    } else {
      offset = 0;
      sheetIndex = 0;
    }

    // Open packed data with seek
    String packedData = "spr_" + sheetIndex;
    stream = new DataInputStream(midletClass.getResourceAsStream(packedData));
    int skipped = stream.skipBytes(offset);
    if (skipped != offset) {
      System.out.println("ASSERT: seeking in sprite data file failed");
    }

    clutIndex.close();
  }

  private void nextSheet() throws IOException {
    stream.close();
    String packedData = "spr_" + (++sheetIndex);
    Class midletClass = GameCanvas.midlet.getClass();
    stream = new DataInputStream(midletClass.getResourceAsStream(packedData));
    offset = 0;
  }

  public final int read() throws IOException {
    int value = stream.read();
    offset++;
    if (offset == framesPerSheet) {
      nextSheet();
    }
    return value;
  }

  public final void close() throws IOException {
    stream.close();
    stream = null;
  }
}
