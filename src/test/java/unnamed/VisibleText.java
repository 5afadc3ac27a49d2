package unnamed;

import java.awt.Graphics2D;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** The emulator's own Graphics on a screen-sized image, keeping each string drawn where the clip lets some of it show. */
final class VisibleText extends J2SEDisplayGraphics {

    private final StringBuffer shown = new StringBuffer();

    VisibleText() {
        this(new J2SEMutableImage(Screen.screenWidth, Screen.screenHeight));
    }

    private VisibleText(J2SEMutableImage image) {
        super(clipped(image), image);
    }

    private static Graphics2D clipped(J2SEMutableImage image) {
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        // A clip covering the whole image makes the getClip values below defined.
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    public void drawString(String text, int x, int y, int anchor) {
        int width = getFont().stringWidth(text);
        int height = getFont().getHeight();
        // The anchor is ignored: the string's box is widened by its own width and height on every
        // side, so a string just outside the clip can still count as shown.
        if (x + width > getClipX() && x - width < getClipX() + getClipWidth() && y + height > getClipY()
                && y - height < getClipY() + getClipHeight()) {
            shown.append(text).append('\n');
        }
        // Still draws, so the image matches a real frame.
        super.drawString(text, x, y, anchor);
    }

    void clear() {
        shown.setLength(0);
    }

    boolean showed(String text) {
        return shown.toString().indexOf(text) >= 0;
    }
}
