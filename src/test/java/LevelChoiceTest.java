import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Play demo: the stage list, the level list with names, best times, medals and the demo's locks, a preview, a level. */
public class LevelChoiceTest {
  @Test
  public void showsStagesLevelsAndAPreview() throws Exception {
    Phone.toMainMenu();
    for (int key : new int[] {'#', '#', '9', '1', '7', '*'}) {
      Phone.press(key); // the cheat (CheatTest) gives every level but the second a time and a gold medal
    }
    Phone.choose(1); // Play demo
    if (Phone.state() == 20) {
      Phone.press(Phone.FIRE); // the greeting
    }
    Phone.waitState(21, 10);
    String[] menu = (String[]) Phone.scene("m_menu");
    assertEquals(MenuScreen.textSections[10][0], menu[0]);
    assertEquals("stages 2-4 show a lock", 3, locks().size());
    Phone.choose(0);
    Phone.waitState(22, 5);

    menu = (String[]) Phone.scene("m_menu");
    for (int i = 0; i < 10; i++) {
      assertEquals(MenuScreen.textSections[11][i], menu[2 * i]);
    }
    assertEquals(MenuScreen.textOf(1376235) + " 600.0", menu[1]);
    assertEquals(MenuScreen.textOf(1376235) + " 0.0", menu[3]);
    List<Integer> locks = locks();
    int pitch = locks.get(1) - locks.get(0), first = locks.get(0);
    assertTrue("levels 1-3 open, 4 locked: " + locks, first - 3 * pitch >= 0 && first - 4 * pitch < 0);
    BufferedImage screen = Phone.screen();
    int x = lockX(), gold = screen.getRGB(x, first - 3 * pitch + 15), none = screen.getRGB(x, first - 2 * pitch + 15);
    assertNotEquals("a medal for level 1, none for level 2", gold, none);

    Phone.choose(1);
    Phone.waitState(31, 5);
    assertEquals(MenuScreen.textSections[11][1], Phone.scene("m_title"));
    assertEquals(Phone.text(MenuScreen.textSections[12][1]), Phone.shown());
    Phone.press(Phone.FIRE);
    Phone.ticks(2);
    assertEquals(2, GameCanvas.scene);
    assertEquals(1, GamePlay.getState());
    assertEquals(1, Phone.canvas().gamePlay.levelNumber);
  }

  private static Image lock() throws ReflectiveOperationException {
    return ((Image[]) Phone.scene("m_imgs"))[17];
  }

  /** The middle column of the lock images the lists draw at x 36 + 114. */
  private static int lockX() throws ReflectiveOperationException {
    return 36 + 114 + lock().getWidth() / 2;
  }

  /** The tops of the locks drawn down the lock column. */
  private static List<Integer> locks() throws ReflectiveOperationException {
    int[] rgb = new int[1];
    lock().getRGB(rgb, 0, 1, lock().getWidth() / 2, lock().getHeight() / 2, 1, 1);
    BufferedImage screen = Phone.screen();
    List<Integer> tops = new ArrayList<>();
    for (int y = 1, x = lockX(); y < screen.getHeight(); y++) {
      if (((screen.getRGB(x, y) ^ rgb[0]) & 0xFFFFFF) == 0 && ((screen.getRGB(x, y - 1) ^ rgb[0]) & 0xFFFFFF) != 0) {
        tops.add(y);
      }
    }
    return tops;
  }
}
