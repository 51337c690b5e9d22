import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

/**
 * Profiles, options and progress come back after a restart: the first run is a JVM of its own (main below), the
 * second this one, both with file RMS in the same new user.home under target.
 */
public class SavesTest {
  /**
   * The first run: a profile "A", the key sequence's progress, volume 80 and the second music style, then Exit.
   * The profile's greeting flag (greetingPending) is cleared as the full game's Play does; no demo key reaches that.
   */
  public static void main(String[] args) throws Exception {
    Phone.toMainMenu();
    SaveSlot.getCurrent().greetingPending = false;
    for (char key : "##917*".toCharArray()) {
      Phone.press(key);
    }
    Phone.choose(3);
    Phone.press(Phone.FIRE);
    Phone.moveTo(1);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.press(Phone.FIRE);
    Phone.ticks(20);
    System.exit(Phone.ended() ? 0 : 1);
  }

  @Test
  public void savesComeBackAfterARestart() throws Exception {
    String home = Files.createTempDirectory(Path.of("target"), "home").toAbsolutePath().toString();
    Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Duser.home=" + home, "-Dphone.rms=file", "-cp", System.getProperty("java.class.path"), "SavesTest")
        .inheritIO().start();
    assertEquals("the first run ended by Exit", 0, first.waitFor());

    System.setProperty("user.home", home);
    System.setProperty("phone.rms", "file");
    Phone.start();
    Phone.waitState(6, 1000);
    assertEquals("the saved language: no language list", "English", MenuScreen.languageNames[MenuScreen.languageIndex - 1]);
    Phone.press(Phone.FIRE);
    assertEquals("one profile: straight to the main menu", 12, Phone.state());
    assertEquals(1, SaveSlot.count());
    SaveSlot profile = SaveSlot.getCurrent();
    assertEquals("A", profile.name);
    assertEquals(1, profile.musicStyle);
    assertEquals(79, profile.score);
    assertEquals(1, profile.getAttempts(0));
    assertFalse(profile.greetingPending);
    assertEquals(80, Phone.field(MenuScreen.class, "musicVolume"));
  }
}
