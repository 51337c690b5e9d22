/*
 * Starts the game, waits for the splash, then checks the whole screen pixel by pixel against the
 * logo image centred on the blue background.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.junit.Test;

/** The game starts in MicroEmulator, its loop runs, and it paints the first splash: logoPaths[1] centred on blue. */
public class StartTest {
  private static final int BLUE = 0x24469D;

  @Test
  public void paintsTheFirstSplash() throws Exception {
    Phone.start();
    BufferedImage screen;
    int waited = 0;
    // Polls one tick at a time until the top-left pixel turns blue, giving up after 20 ticks; if
    // the splash never came, the pixel checks below fail.
    do {
      Phone.ticks(1);
      screen = Phone.screen();
    } while ((screen.getRGB(0, 0) & 0xFFFFFF) != BLUE && ++waited < 20);

    BufferedImage logo = ImageIO.read(StartTest.class.getResource(TileIds.logoPaths[1]));
    int left = GameCanvas.screenWidth / 2 - logo.getWidth() / 2;
    int top = GameCanvas.screenHeight / 2 - logo.getHeight() / 2;
    for (int y = 0; y < screen.getHeight(); y++) {
      for (int x = 0; x < screen.getWidth(); x++) {
        int lx = x - left, ly = y - top;
        boolean inLogo = lx >= 0 && ly >= 0 && lx < logo.getWidth() && ly < logo.getHeight();
        // Only fully opaque logo pixels are compared, since partly transparent ones blend with the
        // blue.
        if (!inLogo) {
          assertEquals("blue at " + x + "," + y, BLUE, screen.getRGB(x, y) & 0xFFFFFF);
        } else if (logo.getRGB(lx, ly) >>> 24 == 0xFF) {
          assertEquals("logo at " + x + "," + y, logo.getRGB(lx, ly) & 0xFFFFFF, screen.getRGB(x, y) & 0xFFFFFF);
        }
      }
    }
  }
}
