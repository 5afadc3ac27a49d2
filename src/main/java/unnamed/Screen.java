/*
 * Canvas that holds the global screen size, frame delay, last raw key code and a state byte,
 * together with mapKey, which turns key input into the small codes the screens switch on. Its own
 * paint draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Screen
extends Canvas {
    public static byte state = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static long frameDelay = 40L;
    private static byte softLeftKey = -6;
    private static byte softRightKey = -7;
    public static int lastKey = 0;

    protected final void paint(Graphics graphics) {
    }

    /**
     * Soft keys are checked first against the raw lastKey by absolute value, so -6 and 6 both give
     * 17. Next, game action n gives 0 to 4 for fire and the directions, and number, star and pound
     * keys give 5 to 16. Anything else falls back to 0, the fire code.
     */
    public static int mapKey(int n) {
        if (Math.abs(lastKey) == Math.abs(softLeftKey)) {
            return 17;
        }
        if (Math.abs(lastKey) == Math.abs(softRightKey)) {
            return 18;
        }
        if (n == FIRE) {
            return 0;
        }
        if (n == UP) {
            return 1;
        }
        if (n == DOWN) {
            return 2;
        }
        if (n == LEFT) {
            return 3;
        }
        if (n == RIGHT) {
            return 4;
        }
        if (Math.abs(lastKey) == KEY_NUM1) {
            return 5;
        }
        if (Math.abs(lastKey) == KEY_NUM2) {
            return 6;
        }
        if (Math.abs(lastKey) == KEY_NUM3) {
            return 7;
        }
        if (Math.abs(lastKey) == KEY_NUM4) {
            return 8;
        }
        if (Math.abs(lastKey) == KEY_NUM5) {
            return 9;
        }
        if (Math.abs(lastKey) == KEY_NUM6) {
            return 10;
        }
        if (Math.abs(lastKey) == KEY_NUM7) {
            return 11;
        }
        if (Math.abs(lastKey) == KEY_NUM8) {
            return 12;
        }
        if (Math.abs(lastKey) == KEY_NUM9) {
            return 13;
        }
        if (Math.abs(lastKey) == KEY_NUM0) {
            return 14;
        }
        if (Math.abs(lastKey) == KEY_STAR) {
            return 16;
        }
        if (Math.abs(lastKey) == KEY_POUND) {
            return 15;
        }
        return 0;
    }
}
