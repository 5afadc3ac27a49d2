package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics (no registry serves it): draws an image flipped
 * or rotated through MIDP 2.0 Graphics.drawRegion with the matching Sprite transform.
 */
public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** manipulation: 8192 flips horizontally, 90/180/270 rotate counter-clockwise, 8282/8372/8462 flip, then rotate. */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case 8192: transform = Sprite.TRANS_MIRROR; break;
            case 90: transform = Sprite.TRANS_ROT270; break;
            case 180: transform = Sprite.TRANS_ROT180; break;
            case 270: transform = Sprite.TRANS_ROT90; break;
            case 8282: transform = Sprite.TRANS_MIRROR_ROT90; break;
            case 8372: transform = Sprite.TRANS_MIRROR_ROT180; break;
            case 8462: transform = Sprite.TRANS_MIRROR_ROT270; break;
            // Any other value, a vertical flip included, draws unturned here, unlike the Nokia
            // API.
            default: transform = Sprite.TRANS_NONE; break;
        }
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}
