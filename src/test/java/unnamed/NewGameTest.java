/*
 * Presses FIRE on the default menu item and checks that tipIndex on the loading screen points at a
 * non-empty row of GameText.loadingTips. It then skips the prologue with the right soft key and
 * waits for room 0.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void loadingWithATipThenPrologueSkippedThenFirstRoom() throws Exception {
        startToMenu();
        press(FIRE);
        waitFor("the loading screen", () -> phase() == 2);
        // staticField loads GameText through the emulator's class loader, which holds the game's
        // classes.
        String[][] tips = (String[][]) staticField("config.GameText", "loadingTips");
        int tip = intField("tipIndex");
        assertTrue("a tip is shown", tip >= 0 && tip < tips.length && tips[tip].length > 0);
        waitFor("the prologue", () -> phase() == 21);
        press(SOFT_RIGHT);
        waitFor("the first room", () -> phase() == 7 && counter(4) == 0 && counter(7) > 0);
    }
}
