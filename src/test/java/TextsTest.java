/*
 * Opens each text screen from the main menu and checks how its text starts. When the screen has a
 * scroll bar, it scrolls and checks that the screen changed, then goes back to state 12. A second
 * test reads a text resource directly through ConfigReader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.Test;

/** Help, About and Credits (main menu rows 4, 7 and 8) show their texts, scroll those longer than the screen, and go back. */
public class TextsTest {
  private static String open(int row) throws ReflectiveOperationException {
    Phone.choose(row);
    Phone.ticks(2);
    // The lines are joined with spaces, so the expected openings can span line breaks.
    return String.join(" ", (String[]) Phone.scene("m_listData"));
  }

  /** Scrolls down, where the text is longer than the screen, then goes back. */
  private static void scrollsAndBack() throws ReflectiveOperationException {
    // Short texts have nothing to scroll, so only the way back is checked.
    if (!ListSelector.hasScrollBar()) {
      Phone.press(Phone.SOFT_RIGHT);
      assertEquals(12, Phone.state());
      return;
    }
    BufferedImage before = Phone.screen();
    Phone.press(Phone.DOWN);
    Phone.ticks(8);
    assertTrue("moved down", ListSelector.selected() > 0);
    // Reads a band 176 pixels wide and 120 high from row 40 (rows 40 to 159), before and after the
    // scroll; any change in it counts as movement.
    int[] a = before.getRGB(0, 40, 176, 120, null, 0, 176), b = Phone.screen().getRGB(0, 40, 176, 120, null, 0, 176);
    assertFalse("the text moved on screen", Arrays.equals(a, b));
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(12, Phone.state());
  }

  @Test
  public void helpAboutAndCreditsShowAndScroll() throws Exception {
    Phone.toMainMenu();
    String help = open(4);
    assertTrue("longer than the screen", ListSelector.hasScrollBar());
    assertTrue(help, help.startsWith("Build a machine that solves the task of each level."));
    scrollsAndBack();
    String about = open(7);
    assertTrue(about, about.startsWith("DEMO Version 1.0.0 A physics puzzle game."));
    scrollsAndBack();
    String credits = open(8);
    assertTrue(credits, credits.startsWith("Credits Game design, programming"));
    scrollsAndBack();
  }

  @Test
  public void textsWithPlainLineFeedsAndEmptyLinesRead() throws Exception {
    ConfigReader texts = new ConfigReader("/lf.txt");
    assertEquals(Arrays.asList("line one", "line two"), Arrays.asList(texts.getEntry("first")));
    assertEquals(Arrays.asList("line three"), Arrays.asList(texts.getEntry("second")));
  }
}
