package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One button of the touch pad: its image at (x, y) and the rectangle a tap must fall in, the
 * image's own bounds unless an offset and size are given.
 */
final class Button
{
    private Image image;
    private int x;
    private int y;
    private int hitX;
    private int hitY;
    private int hitWidth;
    private int hitHeight;

    /**
     * The tap rectangle is fixed here from the image position plus the offset; it does not follow
     * later changes.
     */
    Button(GamepadOverlay overlay, Image image, int x, int y, int offsetX, int offsetY, int width, int height)
    {
        this.image = image;
        this.x = x;
        this.y = y;
        this.hitX = x + offsetX;
        this.hitY = y + offsetY;
        this.hitWidth = width;
        this.hitHeight = height;
    }

    Button(GamepadOverlay overlay, Image image, int x, int y)
    {
        // The tap rectangle is the whole image, from (x, y) at the image's width and height.
        this(overlay, image, x, y, 0, 0, image.getWidth(), image.getHeight());
    }

    void paint(Graphics graphics)
    {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Left and top edges count, right and bottom do not: a 40-wide button at hitX 10 takes taps
     * from 10 to 49.
     */
    boolean contains(int pointX, int pointY)
    {
        return pointX >= hitX && pointX < hitX + hitWidth && pointY >= hitY && pointY < hitY + hitHeight;
    }
}
