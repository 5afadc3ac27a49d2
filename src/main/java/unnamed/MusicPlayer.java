/*
 * Plays MIDI resources through one shared static Player. play releases any previous player, loads
 * and prefetches the new one and applies the stored volume, but does not start it; resume is what
 * starts playback. The volume panel reads and edits the volume field, and setVolume pushes it to
 * the player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   private static VolumeControl volumeControl;
   private static Player player = null;
   static int volume = 20;

   public static void play(String path, int loopCount) {
      if (player != null) {
         stop();
         player.deallocate();

         try {
            player.realize();
         } catch (MediaException e) {
            e.printStackTrace();
         }

         player.close();
         player = null;
      }

      try {
         // On an IOException or MediaException the player stays null, and every method here checks
         // for null, so playback is skipped without error.
         player = Manager.createPlayer(Thread.currentThread().getClass().getResourceAsStream(path), "audio/midi");
         player.prefetch();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (MediaException e) {
         e.printStackTrace();
      }

      loopCount = -1;
      if (player != null) {
         if (loopCount <= 0) {
            player.setLoopCount(-1);
         } else {
            player.setLoopCount(loopCount);
         }
      }

      setVolume(volume);
   }

   public static void resume() {
      if (player != null) {
         try {
            setVolume(volume);
            player.start();
         } catch (MediaException e) {
         }

      }
   }

   public static void setVolume(int level) {
      if (player != null) {
         volumeControl = (VolumeControl)player.getControl("VolumeControl");
         // The control is fetched on each call because play replaces the player; MMAPI volume
         // levels run from 0 to 100, the range the volume panel clamps to.
         volumeControl.setLevel(level);
      }

   }

   private static void stop() {
      if (player != null) {
         try {
            // only a started player can be stopped
            if (player.getState() >= Player.STARTED) {
               player.stop();
            }
         } catch (MediaException e) {
         }

      }
   }
}
