import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The hint command (toolbox command 45) in level 3 (index 2): the explanation the first time, then
 * one part of the level's solution (LevelData.solutions) put in its place; stage 1 gives one hint
 * per level (LevelData.hintLimits[0]), so the next request shows the no-more-help notice.
 */
public class HintTest {
  private static final int LEVEL = 2;

  @Test
  public void hintPlacesASolutionPartThenRunsOut() throws Exception {
    Phone.toMainMenu();
    Phone.toLevel(LEVEL);
    GamePlay play = Phone.canvas().gamePlay;
    int before = EntityManager.entityCount;
    assertEquals("the level's fixed rope, once", 1, EntityManager.groupCount);

    hint();
    Phone.waitState(43, 20);                     // the explanation, first time only
    assertFalse(SaveSlot.getCurrent().hintNoticePending);
    Phone.press(Phone.FIRE);
    Phone.waitState(39, 20);
    Phone.press(Phone.FIRE);
    Phone.ticks(3);
    assertEquals(2, GameCanvas.scene);
    assertEquals(1, GamePlay.getState());
    assertEquals(1, LevelState.hintsUsed);
    assertEquals(before + 1, EntityManager.entityCount);
    Actor part = EntityManager.entities[before];
    boolean fromSolution = false;
    for (int[] p : LevelData.solutions[LEVEL]) {
      fromSolution |= p[0] == part.kind && p[1] == MathUtil.toInt(part.pos[0])
          && p[2] == MathUtil.toInt(part.pos[1]);
    }
    assertTrue("kind " + part.kind + " at a solution spot", fromSolution);
    for (int i = 0; i < play.slotTable[0].length; i++) {
      if (play.slotTable[0][i] == part.kind) {
        assertEquals("taken from the toolbox", 0, play.slotTable[1][i]);
      }
    }

    hint();
    Phone.waitState(46, 20);                     // no more help in this stage
    Phone.press(Phone.FIRE);
    Phone.ticks(3);
    assertEquals(2, GameCanvas.scene);
    assertEquals(before + 1, EntityManager.entityCount);
  }

  /** Opens the toolbox and fires the hint command. */
  private static void hint() throws Exception {
    Phone.press(Phone.SOFT_RIGHT);
    Phone.ticks(2);
    assertEquals(4, GamePlay.getState());
    Phone.toSlot(45);
    Phone.press(Phone.FIRE);
  }
}
