import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The music through MMAPI (MusicPlayer): the style's tracks at the set volume, nothing at volume 0, and none while
 * the MIDlet is paused. The test JVM's sound device is SilentMixer. MicroEmulator's MIDI VolumeControl ignores the
 * level, so the volume is read where MusicPlayer keeps what it hands to VolumeControl.setLevel.
 */
public class MusicTest {
  /** The started player's track and volume, as "/classical_ghost.mid at 60", or null when none plays. */
  private static String playing() throws ReflectiveOperationException {
    Object music = Phone.field(MenuScreen.class, "musicPlayer");
    Player player = (Player) Phone.field(music, "player");
    if (player == null || player.getState() != Player.STARTED) {
      return null;
    }
    String[] names = (String[]) Phone.field(music, "soundNames");
    return names[(Integer) Phone.field(music, "currentSound")] + " at " + Phone.field(music, "volume");
  }

  private static void silentFor(int ticks) throws ReflectiveOperationException {
    for (int i = 0; i < ticks; i++) {
      Phone.ticks(1);
      assertNull(playing());
    }
  }

  @Test
  public void musicFollowsStyleVolumeAndPause() throws Exception {
    Phone.toMainMenu();
    Phone.ticks(2);
    assertEquals("the first classical track", "/classical_ghost.mid at 60", playing());
    Phone.choose(3);
    Phone.press(Phone.FIRE);
    Phone.ticks(2);
    assertTrue(playing(), playing().matches("/classical_.* at 80"));
    Phone.moveTo(1);
    Phone.press(Phone.RIGHT);
    Phone.ticks(2);
    assertTrue(playing(), playing().matches("/chillout_.* at 80"));
    Phone.press(Phone.SOFT_RIGHT);

    MIDletBridge.getMIDletAccess().pauseApp();
    silentFor(20);
    MIDletBridge.getMIDletAccess().startApp();
    Phone.ticks(2);
    assertTrue(playing(), playing().matches("/chillout_.* at 80"));

    Phone.choose(3);
    for (int i = 0; i < 4; i++) {
      Phone.press(Phone.LEFT);
    }
    assertEquals("0 %", ((String[]) Phone.scene("m_menu"))[1]);
    silentFor(20);
  }
}
