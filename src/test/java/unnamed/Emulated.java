package unnamed;

import java.lang.reflect.InvocationTargetException;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs each test in a freshly started MicroEmulator with the MIDlet AlnoZa.TESquare and its record
 * stores in memory. The test class is loaded again through the emulator's MIDlet class loader, so
 * the test shares the running game's classes, statics and resources; MIDletBridge stays the
 * emulator's own, so that a test can see which MIDlet is current.
 */
public final class Emulated extends BlockJUnit4ClassRunner {

    public Emulated(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
        return new Statement() {
            public void evaluate() throws Throwable {
                Headless.main(new String[] {"--quiet", "AlnoZa.TESquare"});
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
                MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
                loader.disableClassPreporcessing(MIDletBridge.class);
                try {
                    Class<?> inside = loader.loadClass(getTestClass().getName());
                    inside.getMethod(method.getName()).invoke(inside.newInstance());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } finally {
                    // The game loop runs until this flag drops, even after the MIDlet has quit.
                    loader.loadClass("unnamed.GameCanvas").getField("running").setBoolean(null, false);
                    access.destroyApp(true);
                }
            }
        };
    }
}
