/*
 * Plays the whole game in MicroEmulator. Keys and taps go into the running GameCanvas, whose frame
 * loop runs on its own thread, so every action is followed by a sleep and every expected screen is
 * polled for. @Before puts the canvas on the music prompt, screen 0, with a reset GameState and no
 * purchase. The prompt's left soft key leads to the title, screen 1, where chooseOnTheTitle()
 * picks entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import main.MainMIDlet;
import main.PurchaseChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

/**
 * The game from its start: MicroEmulator runs main.MainMIDlet and its GameCanvas frame loop; keys
 * and taps go into the canvas as the device sends them, the screen id and the game state come out.
 */
@RunWith(InEmulator.class)
@InEmulator.Starts("main.MainMIDlet")
public class GameTest {

    /**
     * Key codes as this device sends them to the canvas.
     */
    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private GameCanvas canvas;

    @Before
    public void atTheMusicPrompt() throws Exception {
        // The canvas field is private in MainMIDlet, so it is read by reflection from the running
        // MIDlet.
        Field shown = MainMIDlet.class.getDeclaredField("canvas");
        shown.setAccessible(true);
        canvas = (GameCanvas) shown.get(MIDletBridge.getCurrentMIDlet());
        PurchaseChecker.setPurchased(false);
        GameState.reset();
        Screen.state = 0;
        // Gives the frame loop time to show the prompt before the first key.
        sleep(300);
    }

    private static void sleep(int millis) throws Exception {
        Thread.sleep(millis);
    }

    /**
     * 120 ms down and 120 ms up, so the frame loop sees both the press and the release.
     */
    private void key(int code) throws Exception {
        canvas.keyPressed(code);
        sleep(120);
        canvas.keyReleased(code);
        sleep(120);
    }

    private void waitForScreen(int id) throws Exception {
        // Polls up to 100 times 50 ms, five seconds, then fails with the screen reached; 200 ms
        // more let the new screen settle.
        for (int i = 0; i < 100 && Screen.state != id; i++) {
            sleep(50);
        }
        assertEquals(id, Screen.state);
        sleep(200);
    }

    private void toTheTitle() throws Exception {
        key(LEFT_SOFT);
        waitForScreen(1);
    }

    /** On a fresh title: opens the menu, lets it slide in, then confirms an entry counted from 0. */
    private void chooseOnTheTitle(int entry) throws Exception {
        key(FIRE);
        key(FIRE);
        for (int i = 0; i < entry; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    @Test
    public void theMusicPromptSetsTheVolumeAndGoesToTheTitle() throws Exception {
        // The right soft key mutes, volume 0; the left soft key turns music on at 20.
        key(RIGHT_SOFT);
        waitForScreen(1);
        assertEquals(0, MusicPlayer.volume);
        Screen.state = 0;
        sleep(300);
        key(LEFT_SOFT);
        waitForScreen(1);
        assertEquals(20, MusicPlayer.volume);
    }

    @Test
    public void aNewGameStaysBehindThePurchaseCheck() throws Exception {
        // Without a purchase, the first entry must leave both the title screen and the gold of 500
        // unchanged.
        GameState.gold = 500;
        toTheTitle();
        chooseOnTheTitle(0);
        sleep(300);
        assertEquals(1, Screen.state);
        assertEquals(500, GameState.gold);
    }

    @Test
    public void aPaidNewGameResetsTheStateAndOpensTheMap() throws Exception {
        PurchaseChecker.setPurchased(true);
        GameState.gold = 500;
        toTheTitle();
        chooseOnTheTitle(6); // round the six entries back to the first
        // A paid new game resets gold to 0 on its way to the map.
        waitForScreen(23);
        assertEquals(0, GameState.gold);
    }

    @Test
    public void continueBringsBackTheGameSavedInTheMenu() throws Exception {
        PurchaseChecker.setPurchased(true);
        toTheTitle();
        chooseOnTheTitle(1);
        sleep(300);
        // With no save, continue stays on the title; up then fire starts a new game instead.
        assertEquals(1, Screen.state); // no save yet
        key(UP);
        key(FIRE);
        waitForScreen(23);
        sleep(2000); // the map loads one resource per frame
        // The gold, level and quest set here are what the menu's save must write and what continue
        // must bring back after reset().
        GameState.gold = 321;
        GameState.level = 4;
        GameState.tiers[0][1] = 1;
        key(LEFT_SOFT);
        sleep(1000);
        key(UP);
        key(UP); // 保存
        key(FIRE);
        key(FIRE);
        key(DOWN); // 退出
        key(FIRE);
        key(LEFT_SOFT);
        waitForScreen(1);
        GameState.reset();
        chooseOnTheTitle(1);
        waitForScreen(23);
        assertEquals(321, GameState.gold);
        assertEquals(4, GameState.level);
        assertEquals(1, GameState.tiers[0][1]);
    }

    @Test
    public void settingsChangeTheVolumeAndGoBack() throws Exception {
        MusicPlayer.volume = 20;
        toTheTitle();
        chooseOnTheTitle(2);
        waitForScreen(5);
        // Holding right for 400 ms raises the volume; a touch pad press held 400 ms raises it
        // further and, once released off every button, it must stop rising. Six seconds of left
        // bring it down to 0.
        canvas.keyPressed(RIGHT);
        sleep(400);
        canvas.keyReleased(RIGHT);
        sleep(100);
        assertTrue(MusicPlayer.volume > 20);
        int keyed = MusicPlayer.volume;
        canvas.pointerPressed(130, 170); // the touch pad's right arrow
        sleep(400);
        canvas.pointerReleased(320, 300); // over the game, off every button
        sleep(100);
        int touched = MusicPlayer.volume;
        sleep(400);
        assertTrue(touched > keyed);
        assertEquals(touched, MusicPlayer.volume);
        canvas.keyPressed(LEFT);
        sleep(6000);
        canvas.keyReleased(LEFT);
        assertEquals(0, MusicPlayer.volume);
        key(RIGHT_SOFT);
        waitForScreen(1);
    }

    @Test
    public void theCanvasShownAgainKeepsOneFrameLoop() throws Exception {
        // Hiding the canvas behind a Form and showing it again must not start a second loop:
        // exactly one thread has GameCanvas.run on its stack.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form(""));
        sleep(300);
        display.setCurrent(canvas);
        sleep(300);
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        assertEquals(1, loops);
    }

    @Test
    public void helpAndAboutShowAndGoBack() throws Exception {
        toTheTitle();
        // Entries 3 and 4 open screens 6 and 7, and the right soft key goes back from each.
        chooseOnTheTitle(3);
        waitForScreen(6);
        key(DOWN);
        key(RIGHT_SOFT);
        waitForScreen(1);
        chooseOnTheTitle(4);
        waitForScreen(7);
        key(RIGHT_SOFT);
        waitForScreen(1);
    }

    @Test
    public void aBattleLostShowsGameOverAndAnyKeyGoesToTheTitle() throws Exception {
        PurchaseChecker.setPurchased(true);
        // Goes straight to battle stage 1 with 1.5 s to load; then health drops to 1 and three
        // seconds of right walk the player into the enemies, with up to 30 s allowed for the
        // knockout.
        GameCanvas.stage = 1;
        Screen.state = 27;
        sleep(1500);
        for (int i = 0; i < 5; i++) {
            key(FIRE); // pages the intro tip
        }
        GameState.addHealth(1 - GameState.maxHealth());
        canvas.keyPressed(RIGHT);
        sleep(3000);
        canvas.keyReleased(RIGHT);
        for (int i = 0; i < 600 && Screen.state == 27; i++) {
            sleep(50); // the enemies close in; the first hit knocks the player out
        }
        waitForScreen(9);
        key(FIRE);
        waitForScreen(1);
    }

    @Test
    public void theEndingShowsAfterStageThreeAndAKeyGoesToTheTitle() throws Exception {
        Screen.state = 22;
        sleep(300);
        // The ending is paged with fire, at most 200 presses, until it leaves screen 22.
        for (int i = 0; i < 200 && Screen.state == 22; i++) {
            key(FIRE);
        }
        waitForScreen(1);
    }

    @Test
    public void eachTouchPadButtonSendsItsKeyOnPressAndRelease() throws Exception {
        // Each row is a tap point and the key code it must send; 53, 55, 57 and 35 are MIDP's
        // codes for keys 5, 7, 9 and #. Both the press and the release must set Screen.lastKey to
        // that code.
        int[][] taps = {{80, 120, -1}, {80, 200, -2}, {30, 160, -3}, {120, 160, -4}, {475, 50, -5}, {550, 110, -7},
            {75, 275, -6}, {480, 195, 53}, {570, 195, 55}, {480, 265, 57}, {570, 265, 35}};
        for (int i = 0; i < taps.length; i++) {
            Screen.lastKey = 0;
            canvas.pointerPressed(taps[i][0], taps[i][1]);
            assertEquals(taps[i][2], Screen.lastKey);
            Screen.lastKey = 0;
            canvas.pointerReleased(taps[i][0], taps[i][1]);
            assertEquals(taps[i][2], Screen.lastKey);
        }
    }
}
