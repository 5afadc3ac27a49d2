/*
 * Checks how DrawUtil's typewriter text splits a string into pages and how far each call reveals
 * it; DrawUtil keeps this in static fields, so each test begins with reset().
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class DrawUtilTest {

    private Graphics g;

    @Before
    public void freshText() {
        g = Image.createImage(240, 320).getGraphics();
        DrawUtil.reset();
    }

    @Test
    public void linesWrapAtTheBoxAndBreaksAndOverflowStartPages() {
        int wide = DrawUtil.wideCharWidth;
        // Four wide characters across and one line high: eight characters make pages ending at
        // indexes 3 and 7. In the second string each $ breaks a line, so with two lines per page
        // the pages end at 5, the $ after cd, and at 10.
        DrawUtil.drawTypewriterText(g, 0, 0, 4 * wide, DrawUtil.lineHeight, 0, 0, "aaaaaaaa");
        assertEquals(2, DrawUtil.pageCount);
        assertArrayEquals(new int[] {3, 7}, DrawUtil.pageEnds);

        DrawUtil.reset();
        DrawUtil.drawTypewriterText(g, 0, 0, 200, 2 * DrawUtil.lineHeight, 0, 0, "ab$cd$ef$gh");
        assertArrayEquals(new int[] {5, 10}, DrawUtil.pageEnds);
    }

    @Test
    public void eachCallRevealsOneMoreCharacterAndHoldsAtThePageEnd() {
        // Each call reveals one more character; after eight calls the cursor holds at 5, the first
        // page's end.
        for (int call = 1; call <= 3; call++) {
            DrawUtil.drawTypewriterText(g, 0, 0, 200, 2 * DrawUtil.lineHeight, 0, 0, "ab$cd$ef$gh");
            assertEquals(call, DrawUtil.charCursor);
        }
        for (int call = 0; call < 5; call++) {
            DrawUtil.drawTypewriterText(g, 0, 0, 200, 2 * DrawUtil.lineHeight, 0, 0, "ab$cd$ef$gh");
        }
        assertEquals(5, DrawUtil.charCursor);
    }
}
