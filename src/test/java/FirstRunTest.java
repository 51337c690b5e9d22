/*
 * Drives a fresh MIDlet through a new player's first start and checks each screen in turn. The two
 * splashes and the loading screen are told apart by the colour of the top-left pixel. Then come
 * the language list, the sound question, the profile prompts, name entry, the music style and the
 * welcome, ending in main menu state 12. Each key press acts on the screen the previous step
 * reached, so the presses and waits must stay in this order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new player's first start, screen by screen, up to the main menu. */
public class FirstRunTest {
  /**
   * Gives the game two ticks to paint the current state, then drops the alpha byte so the pixel
   * compares with a plain RGB value.
   */
  private static int corner() {
    Phone.ticks(2);
    return Phone.screen().getRGB(0, 0) & 0xFFFFFF;
  }

  @Test
  public void newPlayerReachesTheMainMenu() throws Exception {
    Phone.start();
    Phone.waitState(2, 20);
    assertEquals("first splash on blue", 0x24469D, corner());
    Phone.waitState(3, 200);
    assertEquals("second splash on black", 0, corner());
    Phone.waitState(4, 200);
    assertEquals("loading screen", 0x135B58, corner());
    assertNotNull("title", Phone.scene("m_spritTitle"));
    Phone.waitState(5, 200);
    assertArrayEquals(new String[] {"English", "Italiano"}, (String[]) Phone.scene("m_menu"));
    Phone.press(Phone.FIRE);
    assertEquals(6, Phone.state());
    assertTrue(Phone.lines(), Phone.lines().contains("play with sound?"));
    Phone.press(Phone.FIRE);
    assertEquals("no profile yet", 8, Phone.state());
    Phone.press(Phone.FIRE);
    assertTrue(Phone.lines(), Phone.lines().startsWith("Type your name"));
    Phone.press(Phone.FIRE);
    assertEquals("name entry", 9, Phone.state());
    Phone.press(Phone.SOFT_LEFT);
    assertEquals("an empty name is not taken", 9, Phone.state());
    // Fire adds the selected letter, right steps to the next one, and fire adds that, which gives
    // "AB".
    Phone.press(Phone.FIRE);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    assertEquals("AB", Phone.scene("m_inputString"));
    Phone.press(Phone.SOFT_LEFT);
    assertTrue(Phone.lines(), Phone.lines().startsWith("Now choose the music"));
    Phone.press(Phone.FIRE);
    assertTrue(Phone.lines(), Phone.lines().startsWith("Classical Chillout Retro"));
    Phone.choose(1);
    assertTrue(Phone.lines(), Phone.lines().startsWith("Welcome, AB! Your profile"));
    assertEquals(1, SaveSlot.count());
    assertEquals("AB", SaveSlot.getCurrent().name);
    assertEquals("Chillout", 1, SaveSlot.getCurrent().musicStyle);
    Phone.press(Phone.FIRE);
    assertEquals("main menu", 12, Phone.state());
    assertEquals("Main menu", Phone.scene("m_title"));
  }
}
