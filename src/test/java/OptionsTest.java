/*
 * Checks the options screen from main menu row 3, whose m_menu holds label and value pairs. Both
 * tests share one MIDlet started once in start(). NAME_ASCENDING runs
 * optionsChangeAtOnceAndAreKept first, so volumeWrapsAtItsBounds starts from the 80 % and Italian
 * that the first test left. Each test closes the screen with the right soft key, which returns to
 * the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The options (main menu row 3): volume, music style and language. Each test starts and ends in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
  @BeforeClass
  public static void start() throws Exception {
    Phone.toMainMenu();
  }

  private static String[] options() throws ReflectiveOperationException {
    return (String[]) Phone.scene("m_menu");
  }

  @Test
  public void optionsChangeAtOnceAndAreKept() throws Exception {
    Phone.choose(3);
    assertArrayEquals(new String[] {"Volume", "60 %", "Music", "Classical", "Language", "English"}, options());
    // Fire on the first row raises the volume from 60 to 80 %. Right on rows 1 and 2 steps the
    // music style and the language, and the labels switch to Italian at once.
    Phone.press(Phone.FIRE);
    Phone.moveTo(1);
    Phone.press(Phone.RIGHT);
    Phone.moveTo(2);
    Phone.press(Phone.RIGHT);
    assertArrayEquals(new String[] {"Volume", "80 %", "Musica", "Chillout", "Lingua", "Italiano"}, options());
    assertEquals("Opzioni", Phone.scene("m_title"));
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(12, Phone.state());
    assertEquals("Profili", ((String[]) Phone.scene("m_menu"))[2]);
    Phone.choose(3);
    assertArrayEquals(new String[] {"Volume", "80 %", "Musica", "Chillout", "Lingua", "Italiano"}, options());
    assertEquals(80, Phone.field(MenuScreen.class, "musicVolume"));
    assertEquals(1, SaveSlot.getCurrent().musicStyle);
    Phone.press(Phone.SOFT_RIGHT);
  }

  @Test
  public void volumeWrapsAtItsBounds() throws Exception {
    Phone.choose(3);
    Phone.moveTo(0);
    while (!options()[1].equals("100 %")) {
      Phone.press(Phone.RIGHT);
    }
    // One step past 100 % wraps to 0 %, and left from 0 % wraps back to 100 %.
    Phone.press(Phone.RIGHT);
    assertEquals("0 %", options()[1]);
    Phone.press(Phone.LEFT);
    assertEquals("100 %", options()[1]);
    Phone.press(Phone.SOFT_RIGHT);
  }
}
