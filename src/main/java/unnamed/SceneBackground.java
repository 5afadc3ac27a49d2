/*
 * Draws a horizontally scrolling scene in layers. The constructor picks an image set by kind.
 * drawBackground fills the screen with one colour and tiles layers that slide left as time grows.
 * drawForeground tiles a bottom-anchored ground strip for kinds 0 and 2. X and Y shift every tile,
 * so callers can move the whole scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 产生战场的背景
public final class SceneBackground {

  /**
   * Only kinds 0 to 3 load images. For any other kind, images stays null and drawBackground only fills
   * the background colour.
   */
  private int kind; // 背景类型
    private Image[] images; 
 

    /**
     * Images are loaded once here, so each draw call only reads them.
     */
    public SceneBackground(int kind) {
         this.kind =  kind;

         switch(this.kind)
         {
         case 0://画背景
           if (images == null)
           {
           // Kind 0 needs three images: [0] and [2] are scrolling layers and [1] is the ground
           // strip used by drawForeground.
           images = DrawUtil.loadImageSeries(3, 0,
               "/Battle/scense/kind0/", ".png");
           }
           break;
         case 1://画背景
           if (images == null)
           {
           // Kinds 1 and 3 each load a single image at index 0.
           images = new Image[1];
           for (int i = 0; i < images.length; i++) {
             images[i] = DrawUtil.loadImage(
                 "/Battle/scense/kind1/" + i + ".png");
           }
           }
           break;
         case 2://画背景
           if (images == null) {
        // Kind 2 loads two images: [0] scrolls in drawBackground and [1] is the ground strip for
        // drawForeground.
        images = DrawUtil.loadImageSeries(2, 0,
             "/Battle/scense/kind2/", ".png");
           }
           break;
         case 3://画背景
           if (images == null)
           {
           images = new Image[1];
           for (int i = 0; i < images.length; i++) {
             images[i] = DrawUtil.loadImage(
                 "/Battle/scense/kind3/" + i + ".png");
           }
           }
           break;
         }

     }
     
    public final void drawBackground(Graphics g, int time, int X, int Y) {
      int[] XY={(time/18),time};
         g.setColor(0xa9c7);
         // Filling first covers any gaps the tiles leave, such as above an image shorter than the
         // screen.
         g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
         switch(kind)
         {
         case 0://画背景

            // The far layer images[2] moves at 1/18 of the time rate, so it drifts slower than
            // images[0] for a depth effect.
            XY[0] = (time/18) % images[2].getWidth();
            XY[1] = time % images[0].getWidth();
            // Tiles start one width left of the screen and end one past it, keeping only tiles
            // inside [-w, screenWidth + w]. Example: w 100, screenWidth 240, offset 50 gives x
            // -50, 50, 150 and 250, covering -50 to 350.
            for (int i = -1; i <= Screen.screenWidth / images[2].getWidth() + 1; i++) {
                if (((i * images[2].getWidth()) - XY[0] >= -images[2].getWidth()) &&
                    ((i * images[2].getWidth()) - XY[0] <= Screen.screenWidth + images[2].getWidth())) {
                    // Anchor 20 is TOP|LEFT, so Y is the layer's top edge.
                    g.drawImage(images[2], (i * images[2].getWidth()) - XY[0] + X, Y,  20);
                }
            }



         // Drawn after images[2], so the faster layer covers the slower one.
         for (int i = -1; i <= Screen.screenWidth / images[0].getWidth() + 1; i++) {
             if (((i * images[0].getWidth()) - XY[1] >= -images[0].getWidth())
                 && ((i * images[0].getWidth()) - XY[1] <= Screen.screenWidth + images[0].getWidth())) {
                 g.drawImage(images[0], (i * images[0].getWidth()) - XY[1] + X, Y , 20);
             }
         }
             break; //画背景
         case 1://画背景
         case 3://画背景
          // Kinds 1 and 3 scroll their single layer at the full time rate.
          XY[1] = time % images[0].getWidth();
          for (int i = -1; i <= Screen.screenWidth / images[0].getWidth() + 1; i++) {
             if (((i * images[0].getWidth()) - XY[1] >= -images[0].getWidth())
                 && ((i * images[0].getWidth()) - XY[1] <= Screen.screenWidth + images[0].getWidth())) {
            	  
                     g.drawImage(images[0], (i * images[0].getWidth()) - XY[1] + X, Y , 20);
                 }
           }
         break;
         case 2://画背景

            XY[1] = time %  images[0].getWidth();
             for (int i = -1; i <= Screen.screenWidth /  images[0].getWidth() + 1; i++) {
                 if (((i *  images[0].getWidth()) - XY[1] >= -images[0].getWidth())
                     && ((i *  images[0].getWidth()) - XY[1] <= Screen.screenWidth + images[0].getWidth())) {
                       g.drawImage( images[0], (i *images[0].getWidth()) - XY[1] + X, Y , 20);
                   }
             }

         break;

         }

     }
     /**
      * XY raises the strip above the screen bottom. Kinds 1 and 3, and kinds with no images, draw
      * nothing here.
      */
     public final void drawForeground(Graphics g, int time, int X, int Y,int XY) {
      int time1=0;
      switch(kind)
      {
      case 0://画背景
      case 2:
         // The same modulo wrap as the background layers keeps the offset within one tile width.
         time1 = time % images[1].getWidth();

      // Starting at i = -2 adds one more leading tile than drawBackground does.
      for (int i = -2; i <= Screen.screenWidth / images[1].getWidth() + 1; i++) {
          if (((i * images[1].getWidth()) - time1 >= -images[1].getWidth())
              && ((i * images[1].getWidth()) - time1 <= Screen.screenWidth + images[1].getWidth())) {
                 if(kind ==0)
                 {
           // Anchor 36 is BOTTOM|LEFT, so this y is the strip's bottom edge. Example: screenHeight
           // 320, XY 40 and Y 0 put it at 305 for kind 0, and kind 2 sits 15 px higher.
           g.drawImage(images[1],(i * images[1].getWidth()) -time1+X, (Screen.screenHeight)-XY+Y+25,36);


                 }
                 if(kind ==2)
                 {
                g.drawImage(images[1],(i * images[1].getWidth()) -time1+X, (Screen.screenHeight)-XY+Y+10,36);

                 }
              }
       }
       break;
      }

     }
}
