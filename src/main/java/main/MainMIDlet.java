package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the suite's manifest names: it shows the one GameCanvas, and exit() (the title's
 * last entry) ends it.
 */
public final class MainMIDlet extends MIDlet {
    private static MainMIDlet instance;
    private GameCanvas canvas;

    public MainMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after every resume, so the canvas is built only once and keeps its
        // state across pauses.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Needs the constructor to have run, since instance is only set there.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
