import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The toolbox's commands in a level: task, help, the volume gauge, the music style, and quitting after a question. */
public class ToolboxTest {
  @Test
  public void runsTheToolboxCommands() throws Exception {
    toToolbox();
    command(44, 40);
    assertEquals(Phone.text(MenuScreen.textSections[12][1]), Phone.shown());
    back();
    command(46, 38);
    assertEquals(Phone.text(MenuScreen.textOf(393222)), Phone.shown());
    back();

    Phone.toSlot(47);
    int volume = Phone.canvas().menuScreen.getMusicVolume();
    for (int i = 1; i <= 6; i++) {
      Phone.press(Phone.FIRE);
      assertEquals((volume + 20 * i) % 120, Phone.canvas().menuScreen.getMusicVolume());
      assertEquals(2, GameCanvas.scene);
      assertEquals(4, GamePlay.getState());
    }

    command(49, 42);
    Phone.choose(1);
    assertEquals(1, SaveSlot.getCurrent().musicStyle);
    assertEquals(2, GameCanvas.scene);

    command(50, 32);
    Phone.press(Phone.SOFT_RIGHT); // No: the level goes on
    assertEquals(2, GameCanvas.scene);
    assertEquals(4, GamePlay.getState());
    command(50, 32);
    Phone.press(Phone.FIRE);
    Phone.waitState(12, 5);
    assertEquals(1, GameCanvas.scene);
  }

  /** Play demo, level 2 of stage 1, its preview, and the toolbox (the right soft key in the level). */
  private static void toToolbox() throws ReflectiveOperationException {
    Phone.toMainMenu();
    Phone.toLevel(1);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(4, GamePlay.getState());
  }

  private static void command(int id, int state) throws ReflectiveOperationException {
    Phone.toSlot(id);
    Phone.press(Phone.FIRE);
    Phone.waitState(state, 5);
    assertEquals(1, GameCanvas.scene);
  }

  private static void back() throws ReflectiveOperationException {
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(2, GameCanvas.scene);
    assertEquals(4, GamePlay.getState());
  }
}
