/*
 * Static key and cheat state for the level screen: resetClip sets the full clip, countAttempt
 * counts attempts, and checkCheat walks a fixed six-key sequence.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelState {

    public static byte group;

    public static short[] picks = new short[4];

    public static byte attempts;

    public static int hintsUsed;

    public static long timer;

    // key sequence of the cheat
    public static int[] cheatKeys = { 0x0100, 0x0100, 0x040000, 0x0400,
            0x010000, 0x0080 };

    /**
     * Position of the next expected key in cheatKeys.
     */
    public static int cheatCount = 0;

    public static boolean cheatDetected = false;

    public static final void resetClip(final Graphics graphics) {
        GamePlay.setFullClip(graphics);
    }

    public static final void countAttempt() {
        ++attempts;
    }

    /**
     * Checks the cheat key sequence; any wrong key resets the count.
     * 
     * @param key
     *            Keystrokes
     */
    public static final void checkCheat(final int key) {
        if (0 != key) {
            // A non-zero key must consume the expected key code; any other key restarts the
            // sequence from the start.
            if (GameCanvas.consumeKey(cheatKeys[cheatCount])) {
                ++cheatCount;
                System.out.println("cheatCount=" + cheatCount);

                // After all six keys the count resets and the unlock applies, raising the score
                // and updating entries 0 to 39 except 1, and the sequence can be entered again.
                if (cheatKeys.length <= cheatCount) {
                    cheatCount = 0;
                    cheatDetected = true;
                    SaveSlot.getCurrent().raiseScore(
                            79);
                    // update every entry except number 1
                    for (int x = 0; x < SaveSlot.levelCount; x++) {
                        if (1 != x) {
                            SaveSlot.getCurrent().incHit(x);
                            SaveSlot.getCurrent()
                                    .recordTime(x, 6000);
                            SaveSlot.getCurrent().setAttempts(
                                    x,
                                    1);
                        }
                    }
                    System.out.println("checkCheat=" + cheatDetected);
                }
            } else {
                cheatCount = 0;
            }
        }
    }
}
