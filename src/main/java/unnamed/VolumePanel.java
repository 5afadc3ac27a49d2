/*
 * Panel for changing the music volume. paint animates the frame and draws the current
 * MusicPlayer.volume as digits between two feather images. While an arrow key is held, paint
 * changes that volume by one each frame. The key handlers only set and clear the direction and
 * closing flags, and the new level reaches the player through MusicPlayer.setVolume when the key
 * is released.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VolumePanel {
   private Image frameImage;
   private Image featherImage;
   private Image digitsImage;
   private Image volumeImage;
   private int offset;
   private int height;
   public boolean closed;
   private boolean opened;
   private int speed;
   private boolean closing;
   private boolean decreasing;
   private boolean increasing;

   public VolumePanel(int height) {
      this.height = height;
      this.frameImage = DrawUtil.loadImage("/other/Frame/frame1.png");
      this.featherImage = DrawUtil.loadImage("/other/drawitem/yumao0.png");
      this.digitsImage = DrawUtil.loadImage("/other/drawitem/math.png");
      this.volumeImage = DrawUtil.loadImage("/other/Frame/vol.png");
   }

   public final void paint(Graphics graphics) {
      if (!this.opened) {
         this.offset -= this.speed;
         this.speed += 10;
         // The panel stops at offset == height, and speed is reset to 5 as the first step of the
         // slide-out.
         if (this.offset <= this.height) {
            this.speed = 5;
            this.offset = this.height;
            this.opened = true;
         }
      }

      if (this.closing) {
         this.offset += this.speed;
         this.speed += 10;
         // A growing offset moves the frame upward; at screenHeight its bottom edge reaches y 0
         // and closed is set.
         if (this.offset >= Screen.screenHeight) {
            this.offset = Screen.screenHeight;
            this.closed = true;
         }
      }

      DrawUtil.drawFrame(graphics, this.frameImage, 0, -this.height - this.offset + Screen.screenHeight, Screen.screenWidth, -this.offset + Screen.screenHeight, true);
      int lineStep = DrawUtil.lineHeight + 5;
      graphics.drawImage(this.volumeImage, 30, -50 - this.offset + Screen.screenHeight - 60 + lineStep, 20);
      DirectImageRenderer.drawTransformed(graphics, this.featherImage, 50 + this.volumeImage.getWidth(), -40 - this.offset + Screen.screenHeight - 60 + lineStep, 20, 1);
      DrawUtil.drawDigits(graphics, this.digitsImage, 50 + this.volumeImage.getWidth() + 5 + this.featherImage.getWidth(), -40 - this.offset + Screen.screenHeight - 60 + lineStep, 7, 11, String.valueOf(MusicPlayer.volume));
      // The per-digit width 7 given to drawDigits also places this second feather, so "100" pushes
      // it 14 pixels further right than "5".
      graphics.drawImage(this.featherImage, 50 + this.volumeImage.getWidth() + this.featherImage.getWidth() + 10 + String.valueOf(MusicPlayer.volume).length() * 7 + 2, -40 - this.offset + Screen.screenHeight - 60 + lineStep, 20);
      // adjust volume while a key is held, clamped to 0..100
      if (this.decreasing) {
         // The volume changes one step per painted frame, so its rate follows the frame rate; the
         // 0..100 range matches MMAPI volume levels.
         if (--MusicPlayer.volume < 0) {
            MusicPlayer.volume = 0;
         }
      } else if (this.increasing && ++MusicPlayer.volume > 100) {
         MusicPlayer.volume = 100;
      }

   }

   public final void keyPressed(int key) {
      switch(key) {
      case 0:
      case 9:
      case 17:
         // The confirm keys are consumed without effect; only key 18 closes the panel.
         return;
      case 3:
      case 8:
         this.decreasing = true;
         this.increasing = false;
         return;
      case 4:
      case 10:
         this.decreasing = false;
         this.increasing = true;
         return;
      case 18:
         this.closing = true;
         break;
      default:
         break;
      }

   }

   public final void keyReleased(int key) {
      switch(key) {
      case 3:
      case 8:
         this.decreasing = false;
         // The player is updated only on release, so while the key is held only the number on
         // screen changes.
         MusicPlayer.setVolume(MusicPlayer.volume);
         return;
      case 4:
      case 10:
         this.increasing = false;
         MusicPlayer.setVolume(MusicPlayer.volume);
         break;
      default:
         break;
      }

   }
}
