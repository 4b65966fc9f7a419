/*
 * Races the splash screen: while SplashCanvas.keys[7] still differs from GameModel.checkSeed7,
 * rectsCollide must return false even for overlapping boxes. After the sound prompt appears it
 * must report overlap for those boxes and none for boxes that only touch. Both classes are loaded
 * through the MIDlet's class loader because the game's classes are loaded there.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class GuardTest {
    /**
     * Passes the first eight varargs in order as rectsCollide's eight int arguments; null is the
     * receiver because the method is static.
     */
    private static boolean collide(Method m, int... v) throws Exception {
        return (Boolean) m.invoke(null, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
    }

    @Test
    public void guardedCodeDoesNothingUntilTheSplashHasDecodedItsKey() throws Exception {
        start();
        ClassLoader loader = midlet().getClass().getClassLoader();
        // This holds a reference to the live array, so later reads of keys[7] see the splash's
        // updates.
        int[] keys = (int[]) get(loader.loadClass("unnamed.SplashCanvas"), "keys");
        Class<?> model = loader.loadClass("game.entity.GameModel");
        int seed = (Integer) get(model, "checkSeed7");
        Method m = model.getMethod("rectsCollide", int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, int.class);
        boolean seenLocked = false;
        while (!seenLocked && keys[7] != seed) {
            int key = keys[7];
            boolean r = collide(m, 0, 0, 10, 10, 5, 5, 10, 10);
            // A result counts only if keys[7] did not change during the call and still differs
            // from the seed; otherwise the key may have been decoded mid-call, and the loop
            // samples again.
            if (key == keys[7] && key != seed) {
                assertFalse("a guarded method ran before its key was decoded", r);
                seenLocked = true;
            }
        }
        // If the splash decodes key 7 before any clean sample, the loop ends with seenLocked false
        // and this assert fails.
        assertTrue("the splash was caught before it decoded key 7", seenLocked);
        waitFor("the sound prompt", () -> phase() == 1);
        assertTrue("overlapping boxes collide once the key is decoded", collide(m, 0, 0, 10, 10, 5, 5, 10, 10));
        assertFalse("touching edges do not collide", collide(m, 0, 0, 10, 10, 10, 0, 5, 5));
    }
}
