package unnamed;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator, headless: the emulator starts a MIDlet, and the test
 * class and the game classes it uses are loaded by that MIDlet's class loader, as in a real run
 * (images, fonts, MMAPI and RMS are the emulator's).
 */
public final class InEmulator extends BlockJUnit4ClassRunner {

    /**
     * Loading the test class through the MIDlet's loader means the tests' Screen and GameState are
     * the same classes the running game uses. Without Starts, the idle Host is run.
     */
    public InEmulator(Class<?> testClass) throws Exception {
        super(midletClassLoader(testClass.isAnnotationPresent(Starts.class) ? testClass.getAnnotation(Starts.class).value()
                : Host.class.getName()).loadClass(testClass.getName()));
    }

    /** The MIDlet the emulator starts for a test class, instead of Host. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Starts {
        String value();
    }

    /** A MIDlet that does nothing: it only gives the tests a MIDlet context. */
    public static final class Host extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /**
     * Every class that the tests share with JUnit or with the emulator must be listed. VisibleText
     * extends J2SEDisplayGraphics, so that class and the image classes it draws on are listed too.
     */
    private static final String[] PARENT_CLASSES = {"org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.Assert",
            "org.microemu.MIDletBridge", "org.microemu.device.MutableImage", "org.microemu.device.j2se.J2SEMutableImage",
            "org.microemu.device.j2se.J2SEDisplayGraphics",
            "org.junit.runner.RunWith"};

    /**
     * Only the first call starts the emulator. Later test classes reuse the MIDlet already
     * running, so their Starts value goes unused, and static game state carries from class to
     * class.
     */
    private static synchronized ClassLoader midletClassLoader(String midlet) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            // One folder holds the game classes (Screen's) and the other holds the tests.
            Headless.main(new String[] {"--appclasspath", folderOf(Screen.class), "--appclasspath", folderOf(InEmulator.class),
                    midlet});
        }
        // The cast relies on the emulator having loaded the MIDlet with a MIDletClassLoader.
        MIDletClassLoader loader = (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // JUnit stays the test runner's own, so that the runner sees the tests' annotations, and the
        // emulator's MIDletBridge and Graphics their own, so that the tests see the running MIDlet and its device
        for (int i = 0; i < PARENT_CLASSES.length; i++) {
            loader.disableClassPreporcessing(PARENT_CLASSES[i]);
        }
        return loader;
    }

    private static String folderOf(Class<?> type) throws Exception {
        // The folder or jar that the class was loaded from.
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
