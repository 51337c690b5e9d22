import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** In the toolbox the left soft key shows what the selected part does; back returns to the toolbox. */
public class ItemInfoTest {
  @Test
  public void describesTheSelectedPart() throws Exception {
    Phone.toMainMenu();
    Phone.toLevel(1);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(4, GamePlay.getState());

    int part = Phone.slotType();
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitState(41, 5);
    assertEquals(1, GameCanvas.scene);
    String text = MenuScreen.textOf(TileIds.itemInfoIds[part]);
    assertNotEquals("", text);
    assertEquals(Phone.text(text), Phone.shown());
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(2, GameCanvas.scene);
    assertEquals(4, GamePlay.getState());
  }
}
