package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

/**
 * Follows the game from launch: three logo screens counted by counter(1), then the sound prompt,
 * where soft-left leads to the main menu. That choice sets the volume to 4.
 */
public class StartTest {
    @Test
    public void splashLogoScreensSoundPromptThenMainMenu() throws Exception {
        start();
        waitFor("the first logo screen", () -> phase() == 0 && counter(1) == 0);
        // The splash only hands over once its logo has been decrypted and all its frames shown.
        int[] seeds = new int[8];
        // checkSeed0 to checkSeed7 are read by name from the model's class, in order, to compare
        // with the splash's keys.
        for (int i = 0; i < 8; i++) seeds[i] = ((Number) get(model().getClass(), "checkSeed" + i)).intValue();
        int[] keys = new int[8];
        // Only the first eight keys are copied, so a longer keys array still compares against the
        // eight seeds.
        System.arraycopy((int[]) staticField("unnamed.SplashCanvas", "keys"), 0, keys, 0, 8);
        assertArrayEquals("the splash decoded the keys", seeds, keys);
        waitFor("the second logo screen", () -> phase() == 0 && counter(1) == 1);
        waitFor("the third logo screen", () -> phase() == 0 && counter(1) == 2);
        waitFor("the sound prompt", () -> phase() == 1);
        press(SOFT_LEFT);
        waitFor("the main menu", () -> phase() == 4 && intField("menuSubPhase") == 0);
        assertEquals("sound on sets the volume step", 4, intField("volume"));
    }
}
