/*
 * Loads Nokia Sound clips from resources named basePath, name and extension, keeps them by name,
 * and plays at most one at a time.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class SoundPlayer {
  public String extension = ".ott";
  public String basePath = "/";
  private Hashtable sounds = new Hashtable();
  private Sound current = null;

  public final void load(String name) {
    try {
      // With the defaults, load("win") reads /win.ott.
      String path = (new StringBuffer()).append(this.basePath).append(name).append(this.extension).toString();
      // Any failure is swallowed and leaves the name unmapped, so later play() calls for it play
      // nothing.
      this.sounds.put(name, new Sound(readResource(path), 1));
    } catch (Exception e) {
    }
  }

  public final void play(String name, int loops) {
    try {
      // The current clip is stopped even when the new name turns out to be unknown.
      if (this.current != null) {
        this.current.stop();
        this.current = null;
      }

      this.current = (Sound)this.sounds.get(name);
      if (this.current != null) {
        this.current.play(loops);
      }
    } catch (Exception e) {
    }
  }

  /**
   * A single read of up to 4000 bytes. A longer resource is cut off. A missing resource gives a
   * NullPointerException, which the catch clause does not handle.
   */
  public static final byte[] readResource(String path) {
    byte[] buffer = new byte[4000];
    InputStream stream = null;

    try {
      stream = SoundPlayer.class.getResourceAsStream(path);
      byte[] data = new byte[stream.read(buffer)];
      System.arraycopy(buffer, 0, data, 0, data.length);
      return data;
    } catch (IOException e) {
      return null;
    } finally {
      try {
        if (stream != null) {
          stream.close();
        }
      } catch (IOException e) {
      }
    }
  }
}
