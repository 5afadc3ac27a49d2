package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScreenTest {

    private static int map(int keyCode, int gameAction) {
        // mapKey takes the raw code from Screen.lastKey, so it must be set before the call.
        Screen.lastKey = keyCode;
        return Screen.mapKey(gameAction);
    }

    @Test
    public void softKeysComeBeforeGameActions() {
        // The soft keys win even when the game action says FIRE or UP.
        assertEquals(17, map(-6, Canvas.FIRE));
        assertEquals(18, map(-7, Canvas.UP));
    }

    @Test
    public void gameActionsThenKeypadKeysThenOk() {
        assertEquals(0, map(-5, Canvas.FIRE));
        assertEquals(1, map(-1, Canvas.UP));
        assertEquals(2, map(-2, Canvas.DOWN));
        assertEquals(3, map(-3, Canvas.LEFT));
        assertEquals(4, map(-4, Canvas.RIGHT));
        assertEquals(5, map('1', 0));
        assertEquals(9, map('5', 0));
        assertEquals(13, map('9', 0));
        assertEquals(14, map('0', 0));
        assertEquals(15, map('#', 0));
        assertEquals(16, map('*', 0));
        // An unknown code with no action gives 0, the same value as FIRE.
        assertEquals(0, map(-10, 0));
    }
}
