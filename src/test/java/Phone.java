import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Plays GameMIDlet as a person would, inside MicroEmulator's headless device in this JVM.
 * One start per JVM: the pom forks a fresh JVM, so a fresh MIDlet and in-memory RMS, for each test class.
 * With the system property phone.rms=file the RMS is kept in files under user.home/.microemulator instead.
 */
final class Phone {
  /** Key codes of MicroEmulator's default device. Digits, '*' and '#' are their own characters ('5' is 53). */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  private static final String URL_MESSAGE = "MIDlet requests that the device handle the following URL: ";
  private static MIDlet midlet;
  private static BufferedImage frame;
  private static long frames;
  private static volatile String lastUrl;

  /** Starts GameMIDlet with the MIDlet attributes of target/game.jad, which the build writes. */
  static void start() {
    Message.addListener((level, title, text, error) -> {
      if (text.startsWith(URL_MESSAGE)) {
        lastUrl = text.substring(URL_MESSAGE.length());
      }
    });
    System.setProperty("java.awt.headless", "true");
    Headless.main(new String[] {"--rms", System.getProperty("phone.rms", "memory"), "--appclassloader", "system", "--propertiesjad", "target/game.jad", "GameMIDlet"});
    midlet = MIDletBridge.getCurrentMIDlet();
    if (!(midlet instanceof GameMIDlet)) {
      throw new IllegalStateException("GameMIDlet did not start");
    }
    DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(image -> {
      BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
      copy.getGraphics().drawImage(((J2SEMutableImage) image).getImage(), 0, 0, null);
      synchronized (Phone.class) {
        frame = copy;
        frames++;
        Phone.class.notifyAll();
      }
    });
  }

  /** Waits until the device has painted n more frames (the game paints once a tick) or the MIDlet ended. */
  static synchronized void ticks(int n) {
    long end = frames + n, deadline = System.currentTimeMillis() + 5000L + 1000L * n;
    while (frames < end && !ended()) {
      long left = deadline - System.currentTimeMillis();
      if (left <= 0) {
        throw new AssertionError("the game stopped painting (" + (end - frames) + " of " + n + " frames missing)");
      }
      try {
        Phone.class.wait(Math.min(left, 100L));
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Presses a key and lets it go, giving the game two ticks to see it down and one to see it up. */
  static void press(int key) {
    hold(key, 2);
  }

  static void hold(int key, int ticks) {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(key);
    ticks(ticks);
    display.keyReleased(key); // the same display: the key may have ended the MIDlet
    ticks(1);
  }

  /** The last frame the device painted (a copy), or null before the first. */
  static synchronized BufferedImage screen() {
    return frame;
  }

  /** True once the MIDlet called notifyDestroyed (MicroEmulator then shows its launcher). */
  static boolean ended() {
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  /** The last URL the MIDlet handed to platformRequest, or null. It arrives a moment later. */
  static String lastUrl() {
    return lastUrl;
  }

  /** The game's canvas (GameMIDlet.game). */
  static GameCanvas canvas() throws ReflectiveOperationException {
    return (GameCanvas) field(midlet, "game");
  }

  /** The menu screen's state (PaletteScreen.state), -1 before it exists. */
  static int state() throws ReflectiveOperationException {
    PaletteScreen scene = canvas().menuScreen;
    return scene == null ? -1 : (Integer) field(scene, "state");
  }

  /** Waits, at most max ticks, until the menu screen is in the given state. */
  static void waitState(int wanted, int max) throws ReflectiveOperationException {
    for (int i = 0; state() != wanted; i++) {
      if (i == max) {
        throw new AssertionError("state " + state() + ", not " + wanted);
      }
      ticks(1);
    }
  }

  /** Starts the game as a new player would: English, music on, a profile named "A", the first music style. */
  static void toMainMenu() throws ReflectiveOperationException {
    start();
    waitState(5, 1000);
    for (int key : new int[] {FIRE, FIRE, FIRE, FIRE, FIRE, SOFT_LEFT, FIRE, FIRE, FIRE}) {
      press(key);
    }
    waitState(12, 10);
  }

  /** Moves the cursor of the list on screen (ListSelector) to the given row, a step at a time. */
  static void moveTo(int row) {
    for (int i = 0; ListSelector.selected() != row; i++) {
      if (i == 20) {
        throw new AssertionError("row " + ListSelector.selected() + ", not " + row);
      }
      press(ListSelector.selected() < row ? DOWN : UP);
      ticks(3);
    }
  }

  /** Moves to the row and presses fire. */
  static void choose(int row) {
    moveTo(row);
    press(FIRE);
  }

  /** From the main menu: Play demo, the greeting if it shows, stage 1's level list. */
  static void toLevelList() throws ReflectiveOperationException {
    choose(1);
    if (state() == 20) {
      press(FIRE);
    }
    waitState(21, 5);
    choose(0);
    waitState(22, 5);
  }

  /** From the main menu: the level list, the level's row, its preview, into the level. */
  static void toLevel(int level) throws ReflectiveOperationException {
    toLevelList();
    choose(level);
    waitState(31, 5);
    press(FIRE);
  }

  /** The type of the toolbox slot selected in the level. */
  static int slotType() throws ReflectiveOperationException {
    GamePlay play = canvas().gamePlay;
    return play.slotTypes[(Integer) field(play, "selectedSlot")];
  }

  /** Steps left through the open toolbox to the slot of the given type. */
  static void toSlot(int type) throws ReflectiveOperationException {
    for (int i = 0; i < 20 && slotType() != type; i++) {
      press(LEFT);
    }
    if (slotType() != type) {
      throw new AssertionError("no toolbox slot of type " + type);
    }
  }

  /** A text as the game shows it (the profile's name for <profile>), without spaces and line breaks. */
  static String text(String text) {
    return text.replace("<profile>", SaveSlot.getCurrent().name).replaceAll("[\\s|]", "");
  }

  /** The text list the screen shows, its lines joined by spaces. */
  static String lines() throws ReflectiveOperationException {
    return String.join(" ", (String[]) scene("m_textList"));
  }

  /** The text list the screen shows, without spaces and line breaks. */
  static String shown() throws ReflectiveOperationException {
    return text(lines());
  }

  /** From a new start, opens the main menu row whose screen leads to a URL, and takes it: the URL given, or null. */
  static String follow(int row) throws ReflectiveOperationException, InterruptedException {
    toMainMenu();
    choose(row);
    press(FIRE);
    for (int i = 0; i < 50 && lastUrl == null; i++) {
      Thread.sleep(100L);
    }
    return lastUrl;
  }

  /** A field of the menu screen (PaletteScreen, MenuScreen), e.g. m_menu, m_textList, m_listData. */
  static Object scene(String name) throws ReflectiveOperationException {
    return field(canvas().menuScreen, name);
  }

  /** Reads a field, private ones too: a static one when owner is a Class, else the owner's own. */
  static Object field(Object owner, String name) throws ReflectiveOperationException {
    for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
      } catch (NoSuchFieldException e) {
        if (c.getSuperclass() == null) {
          throw e;
        }
      }
    }
  }
}
