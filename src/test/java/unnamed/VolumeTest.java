package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

/**
 * Checks that the volume stays between 0 and 5 on the volume screen, reached from the main menu
 * and from the in-game Settings. Fire at the sound prompt sets 4, and seven presses right stop at
 * 5. One press left returns to 4, and later six presses left stop at 0.
 */
public class VolumeTest {
    @Test
    public void volumeStaysWithinZeroToFiveFromBothMenus() throws Exception {
        start();
        waitFor("the sound prompt", () -> phase() == 1);
        press(FIRE);
        waitFor("the main menu", () -> phase() == 4);
        assertEquals("the fire key turns the sound on too", 4, intField("volume"));
        moveMenuTo(2);
        press(FIRE);
        waitFor("the volume screen", () -> intField("menuSubPhase") == 1);
        // From 4, seven steps up would reach 11 if there were no cap, so a reading of 5 shows the
        // upper bound.
        for (int i = 0; i < 7; i++) press(RIGHT);
        assertEquals(5, intField("volume"));
        press(LEFT);
        waitFor("one step down", () -> intField("volume") == 4);
        press(FIRE);
        waitFor("the main menu", () -> intField("menuSubPhase") == 0);

        newGame();
        press(SOFT_LEFT);
        waitFor("the in-game menu", () -> phase() == 8);
        press(DOWN);
        waitFor("Settings", () -> menuCursor() == 8);
        press(FIRE);
        waitFor("the volume screen", () -> phase() == 4 && intField("menuSubPhase") == 1);
        // From 4, six steps down would reach -2, so a reading of 0 shows the lower bound.
        for (int i = 0; i < 6; i++) press(LEFT);
        assertEquals(0, intField("volume"));
        press(FIRE);
        // Fire on the volume screen returns to whichever menu opened it, the in-game menu here and
        // the main menu earlier.
        waitFor("back in the in-game menu", () -> phase() == 8);
    }
}
