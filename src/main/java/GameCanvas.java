/*
 * Runs a background loop that updates and then draws whichever scene is active: scene 1 is the
 * palette menu, scene 2 is gameplay, and any other value does nothing. The loop runs about every
 * 50 ms and requests a blocking repaint after each update. paint draws only when that request set
 * the pending flag. Key events become single bit flags in static fields. pendingKeys holds a press
 * until one consume call takes it, and pressedKeys holds it until any key is released. Hiding the
 * canvas pauses, stops menu music and puts gameplay into state 4.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that runs the main loop, dispatches updates and painting
 * to the active scene and maps key input.
 */
public final class GameCanvas extends Canvas implements Runnable {
  // Flags
  private boolean repaintPending = false;

  // Base fields
  public GamePlay gamePlay;
  public PaletteScreen menuScreen;

  // State fields
  public boolean looping = true;
  public boolean paused = false;
  public static boolean running = true;

  public static int pendingKeys = 0;
  public static int pressedKeys = 0;
  public static int scene;
  public static short screenWidth = 176;
  public static short screenHeight = 208;

  public static MIDlet midlet;
  public static Display display;

  // Soft-key labels
  private String leftLabel = "";
  private String rightLabel = "";

  public GameCanvas(MIDlet midlet, Display display) {
    GameCanvas.midlet = midlet;
    GameCanvas.display = display;
    setFullScreenMode(true);

    // The static midlet and display are set before the thread starts, so run can use them,
    // including for notifyDestroyed at exit.
    new Thread(this).start();
  }

  /**
   * Update scene components.
   */
  public final void updateScene() {
    switch (scene) {
      case 1 -> menuScreen.update();
      case 2 -> gamePlay.updateState();
    }

    // Starting the music is tried on every tick, whatever the scene.
    if (null != menuScreen) {
      menuScreen.tryStartMusic();
    }
  }

  public final void paint(Graphics g) {
    // Repaints the loop did not ask for are skipped. Clearing the flag before drawing means one
    // requestRepaint gives at most one draw.
    if (!repaintPending) {
      return;
    }
    repaintPending = false;
    paintScene(g);
  }

  private void paintScene(Graphics g) {
    switch (scene) {
      case 1 -> menuScreen.paint(g);
      case 2 -> gamePlay.render(g);
    }
  }

  /**
   * Switch between game modes.
   */
  public final void setScene(int scene) {
    // Held keys are cleared even when the scene does not change.
    keyReleased(0);
    if (GameCanvas.scene == scene) {
      return;
    }
    GameCanvas.scene = scene;

    switch (scene) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        // Entering gameplay runs one update at once, before the loop's next tick.
        gamePlay.updateState();
        break;
      default:
        break;
    }
  }

  public final void run() {
    // With the flag cleared, this first repaint returns from paint without drawing.
    repaintPending = false;
    repaint();
    serviceRepaints();
    try {
      Thread.sleep(100L);
    } catch (Exception exc) {}

    // The real canvas size replaces the defaults of 176 by 208 only after the 100 ms wait.
    screenWidth = (short) getWidth();
    screenHeight = (short) getHeight();
    paused = false;
    menuScreen = new PaletteScreen(this);
    scene = 1;
    
    while (looping) {
      long startTime = System.currentTimeMillis();

      updateScene();
      requestRepaint();

      long elapsed = System.currentTimeMillis() - startTime;
      // For example, if update and paint took 20 ms, the loop sleeps 30 ms. At 50 ms or more it
      // goes straight on.
      if (elapsed < 50L) {
        try {
          Thread.sleep(50L - elapsed);
        } catch (InterruptedException exc) {
          exc.printStackTrace();
        }
      }
    }
    midlet.notifyDestroyed();
  }

  public final void requestRepaint() {
    repaintPending = true;
    repaint();
    // serviceRepaints blocks until paint finishes, so drawing time counts toward the 50 ms frame.
    serviceRepaints();
  }

  // Key handling
  public final int mapKey(int keyCode) {
    // Soft keys are matched by raw codes -6, -7 and -8, and digits, star and pound by the standard
    // constants. Any other code goes through its game action, and an unknown one gives 0. Java
    // picks a matching case before default, whatever its place.
    switch (keyCode) {
      default:
        int gameAction = 0;
        try {
          // getGameAction can throw for a code it does not know, and the action then stays 0.
          gameAction = getGameAction(keyCode);
        } catch (Exception exc) {}
        switch (gameAction) {
          case LEFT: return 4;
          case FIRE: return 16;
          case DOWN: return 2;
          case RIGHT: return 8;
          case UP: return 1;
          default: return 0;
        }

      case -6: return 32;
      case -7: return 64;
      case -8: return 524288;

      case KEY_STAR: return 128;
      case KEY_POUND: return 256;

      case KEY_NUM0: return 512;
      case KEY_NUM1: return 1024;
      case KEY_NUM2: return 2048;
      case KEY_NUM3: return 4096;
      case KEY_NUM4: return 8192;
      case KEY_NUM5: return 16384;
      case KEY_NUM6: return 32768;
      case KEY_NUM7: return 65536;
      case KEY_NUM8: return 131072;
      case KEY_NUM9: return 262144;
    }
  }

  public final void keyPressed(int keyCode) {
    synchronized (GameCanvas.class) {
      // A new press replaces both masks, so only the latest key is tracked.
      pressedKeys = pendingKeys = mapKey(keyCode);
    }
  }

  public final void keyReleased(int keyCode) {
    // Any release clears the held mask, whichever key it was.
    pressedKeys = 0;
  }

  public final void showNotify() {
    // While the menu is loading, visibility changes are ignored.
    if (null != menuScreen && menuScreen.isLoading()) {
      return;
    }
    switch (scene) {
      case 0:
        break;
      case 1:
        paused = false;
        break;
      case 2:
        break;
    }
  }

  public final void hideNotify() {
    if (null != menuScreen && menuScreen.isLoading()) {
      return;
    }
    paused = true;
    if (null != menuScreen) {
      menuScreen.stopMusic();
    }
    switch (scene) {
      case 0:
        break;
      case 1:
        break;
      case 2:
        gamePlay.setState(4);
        break;
    }
  }

  // Input helpers
  public static final synchronized boolean consumeKey(int key) {
    // A match clears every pending bit, so one press satisfies one consume call. For example,
    // KEY_NUM5 sets 16384, and consumeFire fails on 16 and then takes 16384.
    if (0 != (pendingKeys & key)) {
      pendingKeys = 0;
      return true;
    }
    return false;
  }

  public static final boolean isHeld(int key) {
    if (0 != (pressedKeys & key)) {
      return true;
    }
    return false;
  }

  public final void clearKeys() {
    pressedKeys = 0;
    pendingKeys = 0;
  }

  public final boolean consumeSoftLeft() {
    return consumeKey(32);
  }

  public final boolean consumeSoftRight() {
    return consumeKey(64);
  }

  public final boolean consumeAction() {
    // Short-circuit order means the first mask that matches consumes the press.
    if (!consumeKey(32) && !consumeKey(16) && !consumeKey(16384)) {
      return false;
    }
    return true;
  }

  public final boolean consumeFire() {
    if (!consumeKey(16) && !consumeKey(16384)) {
      return false;
    }
    return true;
  }

  public final boolean consumeLeft() {
    if (!consumeKey(4) && !consumeKey(8192)) {
      return false;
    }
    return true;
  }

  public final boolean consumeRight() {
    if (!consumeKey(8) && !consumeKey(32768)) {
      return false;
    }
    return true;
  }

  public final boolean consumeUp() {
    if (!consumeKey(1) && !consumeKey(2048)) {
      return false;
    }
    return true;
  }

  public final boolean consumeDown() {
    if (!consumeKey(2) && !consumeKey(131072)) {
      return false;
    }
    return true;
  }

  public final boolean isLeftHeld() {
    if (!isHeld(4) && !isHeld(8192)) {
      return false;
    }
    return true;
  }

  public final boolean isRightHeld() {
    if (!isHeld(8) && !isHeld(32768)) {
      return false;
    }
    return true;
  }

  public final boolean isUpHeld() {
    if (!isHeld(1) && !isHeld(2048)) {
      return false;
    }
    return true;
  }

  public final boolean isDownHeld() {
    if (!isHeld(2) && !isHeld(131072)) {
      return false;
    }
    return true;
  }

  // Soft-key labels
  private void setLabel(int key, String label) {
    // A null label is stored as empty text.
    if (null == label) {
      label = "";
    }

    if (key == -6) {
      leftLabel = label;
    } else if (key == -7) {
      rightLabel = label;
    }
  }

  public final void setLabels(String left, String right) {
    setLabel(-6, left);
    setLabel(-7, right);
  }

  public final String getLabel(int key) {
    if (key == -6) {
      return leftLabel;
    }
    // Keys other than the two soft keys have no label and give null.
    return key == -7 ? rightLabel : null;
  }
}
