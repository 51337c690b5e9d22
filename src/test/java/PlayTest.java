import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Level 2 (index 1) played by keys: its toolbox holds a turret (24), a creature (10) and a rope (0);
 * a ball falls from (76,20), creature food (kind 33) sits on a ledge, a cup, a pulley and a balloon
 * wait for a rope. Goals: the ball lands on a turret, the creature lands on its food.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
  private static final int LEVEL = 1;
  private static GamePlay play;

  @BeforeClass
  public static void openLevel() throws Exception {
    Phone.toMainMenu();
    Phone.toLevel(LEVEL);
    assertEquals(2, GameCanvas.scene);
    assertEquals(1, GamePlay.getState());
    play = Phone.canvas().gamePlay;
  }

  /** Steers p (the cursor or the held part, fixed point) to within 2 px of x,y with the arrow keys. */
  static void moveTo(int[] p, int x, int y) {
    for (int i = 0; i < 400; i++) {
      int dx = x - MathUtil.toInt(p[0]), dy = y - MathUtil.toInt(p[1]);
      if (Math.abs(dx) <= 2 && Math.abs(dy) <= 2) {
        return;
      }
      dx = Math.abs(dx) <= 2 ? 0 : dx;
      int d = dx != 0 ? Math.abs(dx) : Math.abs(dy);
      int n = 2;
      while ((n + 1) * n / 2 <= d) {
        n++;
      }
      Phone.hold(dx > 0 ? Phone.RIGHT : dx < 0 ? Phone.LEFT : dy > 0 ? Phone.DOWN : Phone.UP, n);
    }
    throw new AssertionError("not at " + x + "," + y);
  }

  /** Opens the toolbox, steps to the slot of the given type, presses fire. */
  static void take(int type) throws ReflectiveOperationException {
    Phone.press(Phone.SOFT_RIGHT);
    Phone.ticks(2);
    assertEquals(4, GamePlay.getState());
    Phone.toSlot(type);
    Phone.press(Phone.FIRE);
    Phone.ticks(2);
    assertEquals(2, GamePlay.getState());
  }

  static int count(int type) {
    for (int i = 0; i < play.slotTable[0].length; i++) {
      if (play.slotTable[0][i] == type) {
        return play.slotTable[1][i];
      }
    }
    return -1;
  }

  static int pixels(int rgb) {
    BufferedImage s = Phone.screen();
    int n = 0;
    for (int y = 0; y < s.getHeight(); y++) {
      for (int x = 0; x < s.getWidth(); x++) {
        n += (s.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
      }
    }
    return n;
  }

  @Test
  public void a_placeTurnAndPutBackParts() throws Exception {
    int[] c = GamePlay.cursorPos;
    int x = MathUtil.toInt(c[0]);
    Phone.press(Phone.RIGHT);
    assertTrue("the cursor moves", MathUtil.toInt(c[0]) > x);

    take(24);
    Actor turret = GamePlay.selectedItem;
    assertEquals(24, turret.kind);
    assertEquals(0, count(24));
    moveTo(turret.pos, 70, 16);                 // over the ball: blocked
    Phone.ticks(2);
    assertTrue(GamePlay.placementBlocked);
    assertTrue("red box", pixels(0xFF0000) > 0);
    Phone.press(Phone.FIRE);
    assertEquals("the drop is refused", 2, GamePlay.getState());
    moveTo(turret.pos, 70, 157);                // free spot under the ball
    Phone.ticks(2);
    assertFalse(GamePlay.placementBlocked);
    assertEquals("no red box", 0, pixels(0xFF0000));
    Phone.press(Phone.FIRE);
    assertEquals(1, GamePlay.getState());
    assertNull(GamePlay.selectedItem);

    take(10);
    Actor creature = GamePlay.selectedItem;
    assertTrue("placed facing left", creature.facingLeft);
    Phone.press(Phone.SOFT_LEFT);
    assertFalse("turned", creature.facingLeft);
    Phone.press(Phone.SOFT_RIGHT);               // back into the toolbox
    assertEquals(1, GamePlay.getState());
    assertEquals(1, count(10));
    for (int i = 0; i < EntityManager.entityCount; i++) {
      assertTrue(EntityManager.entities[i] != creature);
    }
  }

  @Test
  public void b_tieARope() throws Exception {
    int groups = EntityManager.groupCount;
    take(0);
    assertNotNull(GamePlay.heldItem);
    assertEquals(0, count(0));
    int[][] knots = {{135, 114}, {156, 46}, {166, 96}};    // cup, pulley, balloon
    moveTo(GamePlay.cursorPos, 156, 46);
    Phone.ticks(2);
    assertNull("a rope cannot start at a pulley", play.findDraggableItem(GamePlay.heldItem));
    for (int[] k : knots) {
      moveTo(GamePlay.cursorPos, k[0], k[1]);
      Phone.press(Phone.FIRE);
    }
    assertEquals(1, GamePlay.getState());
    assertEquals(groups + 1, EntityManager.groupCount);
    assertEquals(3, EntityManager.groups[groups].nodeCount);
  }

  @Test
  public void ba_aPartTakenFromTheRopeLeavesTheRope() throws Exception {
    take(10);                                    // the creature, on the rope's first segment (135,110 to 162,46)
    Actor creature = GamePlay.selectedItem;
    moveTo(creature.pos, 140, 80);
    Phone.press(Phone.FIRE);
    assertEquals(1, GamePlay.getState());
    moveTo(GamePlay.cursorPos, 139, 68);         // on the rope, above the creature
    assertNotNull(GamePlay.candidateDrag);
    for (int i = 0; i < 20 && GamePlay.candidateItem == null; i++) {
      Phone.press(Phone.DOWN);                   // down the rope onto the creature
    }
    assertSame(creature, GamePlay.candidateItem);
    Phone.press(Phone.FIRE);
    assertSame(creature, GamePlay.selectedItem);
    assertNull("the rope stays", GamePlay.heldItem);
    moveTo(creature.pos, 70, 16);                // over the ball: blocked
    Phone.press(Phone.FIRE);
    assertEquals("the drop is refused", 2, GamePlay.getState());
    Phone.press(Phone.SOFT_RIGHT);               // back into the toolbox
    assertEquals(1, count(10));
  }

  @Test
  public void c_solveTheLevel() throws Exception {
    Actor ball = EntityManager.entities[0];
    Phone.press(Phone.SOFT_LEFT);                // start with the turret only
    assertEquals(0, GamePlay.getState());
    Phone.ticks(80);
    short[] hits = ((EntityManager) Phone.field(play, "itemManager")).conditionHits;
    assertTrue("the ball met the turret", hits[0] > 0);
    assertEquals("no creature, no meal", 0, hits[1]);
    assertEquals("still running", 0, GamePlay.getState());
    Phone.press(Phone.SOFT_RIGHT);               // stop: everything goes back
    assertEquals(1, GamePlay.getState());
    assertEquals(20, MathUtil.toInt(ball.pos[1]));

    take(10);
    moveTo(GamePlay.selectedItem.pos, 27, 71);
    Phone.press(Phone.FIRE);
    assertEquals(1, GamePlay.getState());
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitState(35, 300);                    // goals met: the result text
    SaveSlot save = SaveSlot.getCurrent();
    assertEquals(0, save.getRating(LEVEL));      // two attempts: the best medal
    String shown = Phone.shown();
    assertTrue(shown, isRatingText(shown));

    Phone.press(Phone.FIRE);
    Phone.waitState(36, 50);                     // the statistics
    assertEquals(2, save.getAttempts(LEVEL));        // attempts
    assertEquals(1, save.getHit(LEVEL));         // times solved
    assertEquals(0, LevelState.hintsUsed);     // hints
    int[] best = (int[]) Phone.field(save, "bestTimes");
    assertEquals((int) LevelState.timer, best[LEVEL]);
    assertTrue(best[LEVEL] > 0);
    assertEquals(LEVEL, save.score);
    assertFalse("the next level is open", save.meetsGoal(LEVEL + 1));
    assertTrue("the demo keeps level 4 locked", save.meetsGoal(3));

    Phone.press(Phone.FIRE);                     // leaving the statistics saves
    Phone.ticks(2);
    java.io.DataInputStream in = new java.io.DataInputStream(
        new java.io.ByteArrayInputStream(SaveData.loadRecord()));
    in.skipBytes(4 + 8 + 4 + 4 + 4 + 1);         // the settings before the profiles
    SaveSlot.load(in);
    SaveSlot saved = SaveSlot.getCurrent();
    assertEquals(best[LEVEL], ((int[]) Phone.field(saved, "bestTimes"))[LEVEL]);
    assertEquals(0, saved.getRating(LEVEL));
    assertEquals(1, saved.getHit(LEVEL));
  }

  /** True when the text shown holds the start of one of the gold-medal texts. */
  private static boolean isRatingText(String shown) {
    for (int code : TileIds.ratingPraiseIds0) {
      String t = Phone.text(MenuScreen.textOf(code));
      if (shown.contains(t.substring(0, Math.min(8, t.length())))) {
        return true;
      }
    }
    return false;
  }
}
