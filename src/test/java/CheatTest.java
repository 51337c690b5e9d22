import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The key sequence # # 9 1 7 * in the main menu marks the levels solved on the profile; the demo still opens only levels 1-3 of stage 1. */
public class CheatTest {
  @Test
  public void cheatRecordsOnTheProfileWhileDemoLocksHold() throws Exception {
    Phone.toMainMenu();
    for (char key : "##917*".toCharArray()) {
      Phone.press(key);
    }
    assertTrue(LevelState.cheatDetected);
    SaveSlot profile = SaveSlot.getCurrent();
    assertEquals(79, profile.score);
    assertEquals("gold", 0, profile.getRating(0));
    assertEquals("level 2 left out", 5, profile.getRating(1));
    assertEquals(1, profile.getHit(39));
    assertEquals("600.0", profile.formatBest(39));

    Phone.choose(1);
    Phone.press(Phone.FIRE);
    assertEquals("stage list", 21, Phone.state());
    Phone.choose(1);
    assertEquals("stage 2 stays locked", 21, Phone.state());
    Phone.choose(0);
    assertEquals("level list", 22, Phone.state());
    Phone.choose(3);
    assertEquals("level 4 stays locked", 22, Phone.state());
  }
}
