/*
 * Reads each named sound resource fully into memory once, then plays one sound at a time through a
 * single MMAPI Player built from an in-memory stream. Each name gets a leading slash, plus a
 * ".mid" suffix unless it ends in a known extension, and the extension picks the MIME type.
 * Playback state is kept by hand in states[stateIndex] by play, closePlayer and the listener, and
 * is not read back from the Player. play, openPlayer and closePlayer synchronize on the instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
  // Fields
  private String[] soundNames = null;
  private byte[][] soundData = null;
  private Player player;
  private boolean stopOnEnd = true;
  private boolean active = true;

  public static int stateIndex = 1;

  // Playback tracking
  public int currentSound = -1;
  private int volume = 100;
  public int[] states;

  /**
   * Load sound sources.
   */
  public final synchronized boolean loadSources(String[] sources) {
    boolean loaded = true;
    try {
      soundNames = new String[sources.length];
      int i;
      for (i = 0; i < sources.length; i++) {
        // For example, "theme" becomes "/theme" and then "/theme.mid", while "/a.wav" stays as it
        // is.
        if (sources[i].indexOf('/') != 0) {
          soundNames[i] = "/" + sources[i];
        } else {
          soundNames[i] = sources[i];
        }
        
        if (needsMidSuffix(soundNames[i])) {
          soundNames[i] = soundNames[i] + ".mid";
        }
      }
      
      // Only the slot at stateIndex, 1 by default, is used here.
      states = new int[3];
      soundData = new byte[soundNames.length][];
      for (i = 0; i < soundNames.length; i++) {
        soundData[i] = readResource(soundNames[i]);
        // A missing resource leaves a null entry and makes the result false, but the other sounds
        // still load.
        if (soundData[i] == null) {
          loaded = false;
        }
      }
    } catch (Exception exc) {
      return false;
    }
    return loaded;
  }

  /**
   * Open (or reopen) a player for the given sound id.
   */
  public final synchronized boolean openPlayer(int soundId) {
    try {
      InputStream in = openStream(soundId);
      // realize, prefetch and adding the listener each sit in their own try, so one failure does
      // not stop the later steps.
      player = Manager.createPlayer(in, getMimeType(soundId));

      try {
        player.realize();
      } catch (Exception exc) {}

      try {
        player.prefetch();
      } catch (Exception exc) {}

      try {
        player.addPlayerListener(this);
      } catch (Exception exc) {}

      try {
        in.close();
      } catch (Exception exc) {}

      // The stored volume is applied again to each new player.
      setVolume(volume);
      Thread.yield();
      return true;
    } catch (Exception exc) {
      return false;
    }
  }

  /**
   * Start playing the given sound.
   */
  private synchronized boolean play(int soundId, int loops) {
    // When inactive, it reports success without playing.
    if (!active) {
      return true;
    }
    // reset closes the current player, so getState below reads 0 and a new player is normally
    // opened.
    reset();
    try {
      if (getState() == Player.STARTED) {
        return false;
      }
      if (currentSound != soundId) {
        closePlayer();
      }
      if (null == player || Player.STARTED != getState() && Player.PREFETCHED != getState()) {
        if (!openPlayer(soundId)) {
          return false;
        }
      }
      player.setLoopCount(loops);
      player.start();
      // The state and currentSound are recorded only after start succeeds. Any exception closes
      // the player and returns false.
      states[stateIndex] = Player.STARTED;
      currentSound = soundId;
    } catch (Exception exc) {
      closePlayer();
      return false;
    }
    return true;
  }

  /**
   * Clean up current playback state.
   */
  public final synchronized void reset() {
    closePlayer();
  }

  /**
   * Stop and release the current player.
   */
  public final synchronized void closePlayer() {
    try {
      // Nothing is released when no player is open or states was never created. The 200 ms pause
      // happens on every call, so each play waits at least that long.
      if (null != player && null != states) {
        if (Player.STARTED == getState()) {
          try {
            player.stop();
          } catch (Exception exc) {}
        }
        try {
          player.removePlayerListener(this);
        } catch (Exception exc) {}
        try {
          player.deallocate();
        } catch (Exception exc) {}
        try {
          player.close();
        } catch (Exception exc) {}
        player = null;
        states[stateIndex] = Player.CLOSED;
      }

      try {
        Thread.sleep(200L);
      } catch (Exception exc) {}
      return;
    } catch (Exception exc) {
      return;
    }
  }

  /**
   * Get current player state.
   */
  public final int getState() {
    // With no player it returns 0. Otherwise it returns the tracked value, not the player's own
    // state.
    if (null == player) {
      return 0;
    }
    return states[stateIndex];
  }

  /**
   * Update the player volume.
   */
  public final synchronized void setVolume(int value) {
    try {
      volume = value;
      // With no player the exception is swallowed, but the value is kept and applied on the next
      // openPlayer.
      VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
      vc.setLevel(volume);
    } catch (Exception exc) {}
  }

  /**
   * Play once without looping.
   */
  public final boolean playOnce(int soundId) {
    if (soundId < 0) {
      return false;
    }
    stopOnEnd = true;
    return play(soundId, 1);
  }

  /**
   * Get player state.
   */
  public final int getPlayState() {
    return getState();
  }

  /**
   * Handle player events.
   */
  public final void playerUpdate(Player player, String eventName, Object data) {
    try {
      // Only playOnce sets stopOnEnd here. When that sound ends, the tracked state drops back to
      // prefetched.
      if (eventName == END_OF_MEDIA && stopOnEnd) {
        states[stateIndex] = Player.PREFETCHED;
      }
      if (eventName == DEVICE_UNAVAILABLE) {
        try {
          closePlayer();
          // Losing the device closes the player, so this thread waits about 1.2 s, adding the 200
          // ms inside closePlayer.
          Thread.sleep(1000L);
          Thread.yield();
        } catch (Exception exc) {}
      }
    } catch (Exception exc) {}
  }

  /**
   * Read binary data from a jar resource.
   */
  private byte[] readResource(String resourceName) {
    byte[] data = null;
    try {
      InputStream in = getClass().getResourceAsStream(resourceName);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads one byte at a time until -1. A missing resource throws inside the try, and null is
      // returned.
      int byteValue = in.read();
      while (byteValue >= 0) {
        out.write(byteValue);
        byteValue = in.read();
      }
      data = out.toByteArray();
      in.close();
      System.gc();
    } catch (Exception exc) {
    }
    return data;
  }

  private InputStream openStream(int soundId) {
    return new ByteArrayInputStream(soundData[soundId]);
  }

  private String getMimeType(int soundId) throws Exception {
    String soundName = soundNames[soundId];
    String mimeType;
    if (soundName.endsWith(".wav")) {
      mimeType = "audio/x-wav";
    } else if (soundName.endsWith(".jts")) {
      mimeType = "audio/x-tone-seq";
    } else if (soundName.endsWith(".mid")) {
      mimeType = "audio/midi";
    } else if (soundName.endsWith(".mp3")) {
      mimeType = "audio/mpeg";
    } else {
      // Unknown extensions fall back to MIDI. loadSources already adds ".mid" to such names.
      mimeType = "audio/midi";
    }
    return mimeType;
  }

  private boolean needsMidSuffix(String soundName) {
    if (soundName.endsWith(".wav")) {
      return false;
    }
    if (soundName.endsWith(".jts")) {
      return false;
    }
    if (soundName.endsWith(".mid")) {
      return false;
    }
    if (soundName.endsWith(".mp3")) {
      return false;
    }
    return true;
  }
}
