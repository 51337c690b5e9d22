import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Back in the main menu asks before leaving: No stays, Yes ends the MIDlet. */
public class ExitTest {
  @Test
  public void exitAsksThenYesEnds() throws Exception {
    Phone.toMainMenu();
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(24, Phone.state());
    assertEquals("Do you really want to quit the game?", Phone.lines());
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals("No", 12, Phone.state());
    Phone.press(Phone.SOFT_RIGHT);
    Phone.press(Phone.FIRE);
    Phone.ticks(20);
    assertTrue(Phone.ended());
    assertFalse("music off", MenuScreen.isMusicOn());
  }
}
