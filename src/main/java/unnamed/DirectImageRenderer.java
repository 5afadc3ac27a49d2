/*
 * Draws an image through Nokia's DirectGraphics, turning a transform code from 0 to 7 into the
 * manipulation value that DirectGraphics.drawImage takes; the caller's position and anchor are
 * passed through unchanged.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectImageRenderer
{
    public static void drawTransformed(Graphics graphics,Image image,int posX,int posY,int anchor,int transform)
    {
        int mode=transform;
        DirectGraphics directGraphics=DirectUtils.getDirectGraphics(graphics);
        // maps the mode to a DirectGraphics flip/rotation value
        switch(mode)
        {
            case 0:
                // Code 0 returns without drawing anything, so an untransformed image must be drawn
                // by the caller.
                return;
            case 1:
                mode=8192;
                break;
            case 2:
                mode=270;
                break;
            case 3:
                mode=180;
                break;
            case 4:
                mode=90;
                break;
            case 5:
                mode=8282;
                break;
            case 6:
                mode=8372;
                break;
            case 7:
                mode=8462;
                break;
            // Codes outside 0-7 reach drawImage unchanged as the manipulation value.
            default:
                break;
        }
        directGraphics.drawImage(image,posX,posY,anchor,mode);
    }
}
