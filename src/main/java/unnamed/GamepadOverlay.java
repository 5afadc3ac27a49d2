/*
 * Draws an on-screen gamepad over a 640 by 360 area and turns touches into key events on
 * GameCanvas. pressAt finds the button under the touch, sends its key press and remembers its
 * index. releaseAt sends the matching key release for that index, so a press must come before its
 * release. The constructor loads the background and eleven button images from resources.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GamepadOverlay
{
    private Image      background;
    private Button[]   buttons;
    /** The button the finger went down on, or -1; its key is the one released when the finger lifts. */
    private int        pressedIndex = -1;
    
    /**
     * Image load failures are caught and printed, so construction itself does not throw.
     */
    public GamepadOverlay()
    {
        try 
        {
            this.background   = Image.createImage("/pmenu/pback.png");
            this.buttons      = new Button[11];
            this.buttons[0]   = new Button(this, Image.createImage("/pmenu/up.png"), 60, 105, 12, 0, 33, 56);
            this.buttons[1]   = new Button(this, Image.createImage("/pmenu/down.png"), 60, 177, 12, 6, 33, 56);
            this.buttons[2]   = new Button(this, Image.createImage("/pmenu/left.png"), 16, 143, 0, 12, 56, 33);
            this.buttons[3]   = new Button(this, Image.createImage("/pmenu/right.png"), 101, 143, 6, 12, 56, 33);
            this.buttons[4]   = new Button(this, Image.createImage("/pmenu/y.png"), 470, 45);
            this.buttons[5]   = new Button(this, Image.createImage("/pmenu/x.png"), 545, 105);
            this.buttons[6]   = new Button(this, Image.createImage("/pmenu/pmenu.png"), 70, 270);
            this.buttons[7]   = new Button(this, Image.createImage("/pmenu/a.png"), 475, 190);
            this.buttons[8]   = new Button(this, Image.createImage("/pmenu/c.png"), 565, 190);
            this.buttons[9]   = new Button(this, Image.createImage("/pmenu/b.png"), 475, 260);
            this.buttons[10]  = new Button(this, Image.createImage("/pmenu/d.png"), 565, 260);
        }
        catch (IOException error)
        {
            error.printStackTrace();
        }
    } 
    
    public final void paint(Graphics graphics)
    {
        // Limits drawing to the overlay area; the background is drawn with anchor 20, which is TOP
        // | LEFT, so its corner sits at 0,0.
        graphics.setClip(0, 0, 640, 360);
        graphics.drawImage(this.background, 0, 0, 20);
        
        // Buttons are drawn after the background and in array order, so later buttons appear above
        // earlier ones where they overlap.
        for (int index = 0; index < this.buttons.length; index++) 
        {
            this.buttons[index].paint(graphics);
        }
    }
    
    public final void pressAt(GameCanvas canvas, int touchX, int touchY)
    {
        // Cleared first, so a touch that hits no button leaves releaseAt with nothing to release.
        this.pressedIndex = -1;
        for (int index = 0; index < this.buttons.length; index++) 
        {
            // The first button in array order that contains the point wins, and one press sends
            // exactly one key.
            if (this.buttons[index].contains(touchX, touchY)) 
            {
                this.pressedIndex = index;
                switch (index)
                {
                    // Buttons 0 to 6 send negative key codes as they are; buttons 7 to 10 send the
                    // standard keypad constants for 5, 7, 9 and pound.
                    case 0: canvas.keyPressed(-1);  return;
                    case 1: canvas.keyPressed(-2);  return;
                    case 2: canvas.keyPressed(-3);  return;
                    case 3: canvas.keyPressed(-4);  return;
                    case 4: canvas.keyPressed(-5);  return;
                    case 5: canvas.keyPressed(-7);  return;
                    case 6: canvas.keyPressed(-6);  return;
                    case 7: canvas.keyPressed(Canvas.KEY_NUM5);  return;
                    case 8: canvas.keyPressed(Canvas.KEY_NUM7);  return;
                    case 9: canvas.keyPressed(Canvas.KEY_NUM9);  return;
                    case 10: canvas.keyPressed(Canvas.KEY_POUND); return;
                    default: break;
                }
            }
        }
    }
    
    public final void releaseAt(GameCanvas canvas, int touchX, int touchY)
    {
        // When pressedIndex is -1 no key event is sent.
        switch (this.pressedIndex)
        {
            // Mirrors the mapping in pressAt; wherever the finger lifts, the pressed
            // button's key is released.
            case 0: canvas.keyReleased(-1);  return;
            case 1: canvas.keyReleased(-2);  return;
            case 2: canvas.keyReleased(-3);  return;
            case 3: canvas.keyReleased(-4);  return;
            case 4: canvas.keyReleased(-5);  return;
            case 5: canvas.keyReleased(-7);  return;
            case 6: canvas.keyReleased(-6);  return;
            case 7: canvas.keyReleased(Canvas.KEY_NUM5);  return;
            case 8: canvas.keyReleased(Canvas.KEY_NUM7);  return;
            case 9: canvas.keyReleased(Canvas.KEY_NUM9);  return;
            case 10: canvas.keyReleased(Canvas.KEY_POUND); return;
            default: break;
        }
    }
}
