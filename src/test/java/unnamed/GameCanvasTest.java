/*
 * Tests how GameCanvas turns key codes into the codes the current screen gets. It puts a Keys
 * object into StateManager's private currentScreen by reflection and reads back the last pressed
 * and released codes. Directions and fire are expected to pass through unchanged, and some codes
 * are mapped to the soft keys -6 and -7.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Emulated.class)
public class GameCanvasTest {

    /** Stands in for a screen and keeps the last key it was given. */
    static final class Keys extends Actor {
        int pressed, released;

        public void keyPressed(int key) {
            pressed = key;
        }

        public void keyReleased(int key) {
            released = key;
        }
    }

    private final Keys keys = new Keys();

    private int press(int keyCode) {
        Play.canvas().keyPressed(keyCode);
        return keys.pressed;
    }

    @Test
    public void directionsFireAndSoftKeysReachTheScreenAsTheGameCodes() throws Exception {
        Play.title();
        Field screen = StateManager.class.getDeclaredField("currentScreen");
        screen.setAccessible(true);
        screen.set(null, keys);
        assertEquals(-1, press(-1));
        assertEquals(-5, press(-5));
        // 49 and -21 both reach the screen as -6; 51 becomes -7, while 53 passes through as it is.
        assertEquals(-6, press(49));
        assertEquals(-6, press(-21));
        assertEquals(-7, press(51));
        assertEquals(53, press(53));
        Play.canvas().keyReleased(-2);
        assertEquals(-2, keys.released);
        Play.canvas().keyReleased(-20);
        assertEquals(-6, keys.released);
    }
}
