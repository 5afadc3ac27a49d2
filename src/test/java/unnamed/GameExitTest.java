package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import main.MainMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/** The title's last entry ends the MIDlet; the emulator goes back to its launcher. */
@RunWith(InEmulator.class)
@InEmulator.Starts("main.MainMIDlet")
public class GameExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        assertTrue(game instanceof MainMIDlet);
        Field shown = MainMIDlet.class.getDeclaredField("canvas");
        shown.setAccessible(true);
        GameCanvas canvas = (GameCanvas) shown.get(game);
        int[] keys = {-6, -5, -5, -1, -5}; // music on, open the menu, let it slide in, up to 归隐山林, confirm
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            // Real sleeps instead of painting, since the canvas runs its own loop and must see
            // each key down and then up.
            Thread.sleep(150);
            canvas.keyReleased(keys[i]);
            Thread.sleep(300);
        }
        assertEquals(1, Screen.state);
        // The emulator has moved on to another MIDlet, its launcher.
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
