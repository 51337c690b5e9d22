import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level 1 the first time: the tutorial step by step, to the result; later the game asks whether to see it again. */
public class TutorialTest {
  private static final int TUTORIALS = 15 * 65535;

  @Test
  public void teachesTheFirstLevelOnceThenAsks() throws Exception {
    long begun = System.currentTimeMillis();
    Phone.toMainMenu();
    Phone.toLevelList();
    Phone.press(Phone.FIRE);
    step(0, 1, 1, Phone.FIRE);
    toPart();
    for (int i = 0; i < 40 && !inBox(); i++) {
      int[] pos = GamePlay.selectedItem.pos;
      Phone.press(pos[0] >> 12 <= 88 ? Phone.RIGHT : pos[0] >> 12 >= 107 ? Phone.LEFT : pos[1] >> 12 <= 96 ? Phone.DOWN : Phone.UP);
    }
    step(7, -1, 2, Phone.FIRE); // drops it in the marked box
    step(8, 6, 1, Phone.FIRE);
    run();
    Phone.waitState(35, 5);
    Phone.press(Phone.FIRE);
    Phone.waitState(36, 5);
    Phone.press(Phone.FIRE);
    Phone.waitState(45, 5); // the demo notice
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitState(12, 5);

    Phone.toLevelList();
    String best = ((String[]) Phone.scene("m_menu"))[1];
    double seconds = Double.parseDouble(best.substring(best.lastIndexOf(' ') + 1));
    assertTrue(best, 0 < seconds && seconds < (System.currentTimeMillis() - begun) / 1000.0);
    Phone.press(Phone.FIRE);
    Phone.waitState(23, 5);
    assertEquals(Phone.text(MenuScreen.textOf(TUTORIALS)), Phone.shown());
    Phone.press(Phone.FIRE); // yes, again: this time the part lands outside the box, five times
    toPart();
    for (int i = 0; i < 10 && GamePlay.selectedItem.pos[0] >> 12 > 80; i++) {
      Phone.press(Phone.LEFT);
    }
    for (int miss = 0; miss < 4; miss++) {
      step(7 + 8 * Math.min(miss, 1), -1, 2, Phone.FIRE);
      step(13, 7, 1, Phone.FIRE);
      assertEquals(1, GamePlay.getState());
      Phone.press(Phone.FIRE); // picks it up again
    }
    step(15, -1, 2, Phone.FIRE);
    step(14, 10, 1, Phone.FIRE); // the game puts the part in place
    step(19, 13, 1, Phone.FIRE);
    run();
  }

  /** From tutorial step 1 to the Turret taken from the toolbox and picked up in the level (step 7). */
  private static void toPart() throws ReflectiveOperationException {
    step(1, 2, 1, Phone.FIRE);
    step(22, -1, 2, Phone.FIRE); // 3 s to look at the level, or fire
    step(2, 3, 1, Phone.FIRE);
    step(3, -1, 2, Phone.SOFT_RIGHT); // a blinking arrow points at the toolbox
    step(4, 4, 1, Phone.FIRE);
    assertEquals(4, GamePlay.getState());
    Phone.toSlot(24);
    step(5, -1, 2, Phone.FIRE); // takes the Turret
    step(6, 5, 1, Phone.FIRE);
    step(18, 12, 1, Phone.FIRE);
    step(7, -1, 2, Phone.FIRE); // picks it up in the level
    assertEquals(2, GamePlay.getState());
  }

  /** Starts the machine at step 20 and waits for it to solve the level (step 10). */
  private static void run() throws ReflectiveOperationException {
    step(20, -1, 2, Phone.SOFT_LEFT);
    assertEquals(0, GamePlay.getState());
    for (int i = 0; i < 600 && Phone.canvas().menuScreen.tutorialStep != 10; i++) {
      Phone.ticks(1);
    }
    step(10, 9, 1, Phone.FIRE);
  }

  /** Checks tutorial step `tutorialStep` shows tutorials[text] (none at -1) on the given scene, then presses key. */
  private static void step(int tutorialStep, int text, int scene, int key) throws ReflectiveOperationException {
    assertEquals(tutorialStep, Phone.canvas().menuScreen.tutorialStep);
    assertEquals("scene at step " + tutorialStep, scene, GameCanvas.scene);
    if (text >= 0) {
      assertEquals(37, Phone.state());
      assertEquals(Phone.text(MenuScreen.textOf(TUTORIALS + text)), Phone.shown());
    }
    Phone.press(key);
    Phone.ticks(2);
  }

  private static boolean inBox() {
    int x = GamePlay.selectedItem.pos[0] >> 12, y = GamePlay.selectedItem.pos[1] >> 12;
    return 88 < x && x < 107 && 96 < y && y < 118;
  }
}
