/*
 * From free play, the left soft key opens the in-game menu (phase 8) with its cursor on 7, and
 * FIRE there resumes phase 7. When the menu is reopened, UP from 7 wraps to 10, and FIRE there
 * quits to the main menu.
 */
package unnamed;

import static unnamed.GameDriver.*;

import org.junit.Test;

public class InGameMenuTest {
    @Test
    public void resumeThenQuitToTheMainMenu() throws Exception {
        startToMenu();
        play();
        press(SOFT_LEFT);
        waitFor("the in-game menu on Resume", () -> phase() == 8 && menuCursor() == 7);
        press(FIRE);
        waitFor("the game again", () -> phase() == 7);
        press(SOFT_LEFT);
        waitFor("the in-game menu", () -> phase() == 8);
        press(UP);
        // The in-game items use cursor values 7 to 10 of the same menuCursor field as the main
        // menu, so wrapping from the top goes from 7 to 10.
        waitFor("Quit, wrapped from the top", () -> menuCursor() == 10);
        press(FIRE);
        waitFor("the main menu", () -> phase() == 4 && intField("menuSubPhase") == 0);
    }
}
