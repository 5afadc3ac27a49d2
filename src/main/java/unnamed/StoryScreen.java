/*
 * Shows a story epilogue by scrolling the wrapped story text upward, 4 pixels per frame, inside
 * the upper half of the screen. Once the text has fully left that area, it shows a closing message
 * with a blinking prompt. render must be called every frame to drive the scroll and the countdown.
 * dismiss switches Screen.state to 1, but only after the countdown has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StoryScreen {
   private String storyText =
         "    赵子龙为了让孔明撤退，被貂蝉打成重伤。"
         + "孔明虽已逃至蜀国腹地，可貂蝉并不打算善罢甘休。"
         + "为了复仇她决定不去依靠东吴的力量，独自潜入蜀国。"
         + "貂蝉回到大营，将军正在举办庆功大会犒劳三军。"
         + "清晨，她乘所有兵勇酣睡之际，得走向密林深处，"
         + "她到底能否完成大业。";
   private int scrollY = 0;
   private int alpha = 0;
   private int step = 0;
   private boolean ready = false;
   private int blinkTimer;

   public StoryScreen() {
      this.step = 0;
   }

   public final void render(Graphics g) {
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
      g.setColor(16777215);
      // Once the story text has scrolled completely out of view, show the closing screen
      if (Screen.screenHeight / 2 + DrawUtil.lineHeight - this.scrollY <= -((TextWrapper.lineCount + 1) * DrawUtil.lineHeight)) {
         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         g.setColor(16777215);
         TextWrapper.drawWrapped(g, "敬请期待：\n恋姬无双\n三国貂蝉传2 ", Screen.screenWidth, 0, Screen.screenHeight / 2, DrawUtil.lineHeight);
         if (this.ready) {
            // blinkTimer runs 0..20 and then wraps. The prompt is hidden for values 16-19, giving
            // a short blink off in each cycle.
            if (this.blinkTimer % 20 < 16) {
               g.drawString("按任意键返回", Screen.screenWidth / 2, Screen.screenHeight - 30, 17);
            }

            ++this.blinkTimer;
            if (this.blinkTimer > 20) {
               this.blinkTimer = 0;
            }
         }

         // alpha reaches 255 on the second frame. step then rises by one per frame until it
         // reaches 10, so ready is set about 12 frames after the closing screen appears.
         this.alpha += 250;
         if (this.alpha >= 255) {
            this.alpha = 255;
            if (this.step >= 10) {
               this.step = 10;
               this.ready = true;
            } else {
               ++this.step;
            }
         }

      } else {
         g.setClip(0, 5, Screen.screenWidth, Screen.screenHeight / 2 + DrawUtil.lineHeight);
         TextWrapper.drawWrapped(g, this.storyText, Screen.screenWidth - 5, 5, Screen.screenHeight / 2 + DrawUtil.lineHeight - this.scrollY, DrawUtil.lineHeight);
         this.scrollY += 4;
      }
   }

   /**
    * Key presses are ignored until ready is set, so the closing screen cannot be skipped before it
    * has finished its countdown.
    */
   public final void dismiss() {
      if (this.ready) {
         Screen.state = 1;
      }
   }
}
