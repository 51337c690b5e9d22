/*
 * Drives the profile menu with Phone key presses and checks SaveSlot after each step. The three
 * tests share one running game and its saved profiles. The first expects a single profile. The
 * second adds a profile and deletes it again. The third fills the list up to seven. So they must
 * run in name order, and each must leave the game in the main menu, state 12.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The profile menu (main menu row 2): select, new, delete. Each test starts and ends in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfilesTest {
  @BeforeClass
  public static void start() throws Exception {
    // Runs once for the whole class, so only the first test starts from a freshly reached main
    // menu; the others rely on the test before them returning there.
    Phone.toMainMenu();
  }

  /** Makes a profile named by the keyboard's second letter, "B", with the first music style. */
  private static void newProfile() throws Exception {
    Phone.choose(2);
    Phone.choose(1);
    assertEquals("new-profile intro", 33, Phone.state());
    for (int key : new int[] {Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT, Phone.FIRE, Phone.FIRE, Phone.FIRE}) {
      Phone.press(key);
    }
    assertEquals(12, Phone.state());
  }

  @Test
  public void deleteAnsweredNoKeepsTheProfile() throws Exception {
    Phone.choose(2);
    Phone.choose(2);
    Phone.choose(0);
    assertEquals("delete question", 17, Phone.state());
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(16, Phone.state());
    assertEquals(1, SaveSlot.count());
    Phone.press(Phone.SOFT_RIGHT);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(12, Phone.state());
  }

  @Test
  public void profilesAreSelectedMadeAndDeleted() throws Exception {
    newProfile();
    assertEquals(2, SaveSlot.count());
    assertEquals("B", SaveSlot.getCurrent().name);
    Phone.choose(2);
    Phone.choose(0);
    assertEquals("profile list", 7, Phone.state());
    String[] names = (String[]) Phone.scene("m_menu");
    assertEquals("A", names[0]);
    assertEquals("B", names[2]);
    Phone.choose(0);
    assertEquals(12, Phone.state());
    assertEquals("A", SaveSlot.getCurrent().name);
    Phone.choose(2);
    Phone.choose(2);
    // Row 1 of the delete list is B here: after the confirming FIRE, only A is left.
    Phone.choose(1);
    Phone.press(Phone.FIRE);
    assertEquals("back in the profile menu", 13, Phone.state());
    assertEquals(1, SaveSlot.count());
    assertEquals("A", SaveSlot.get(0).name);
    Phone.press(Phone.SOFT_RIGHT);
  }

  @Test
  public void sevenProfilesOfferNoNewOne() throws Exception {
    // With the one profile left by the previous test, this makes six more.
    while (SaveSlot.count() < 7) {
      newProfile();
    }
    Phone.choose(2);
    String menu = String.join("|", (String[]) Phone.scene("m_menu"));
    assertFalse(menu, menu.contains("New profile"));
    assertTrue(menu, menu.contains("Delete profile"));
    Phone.press(Phone.SOFT_RIGHT);
  }
}
