/*
 * Opens main menu item 3 and expects menuSubPhase 2, then opens item 4 and expects 3. After each,
 * the right soft key must bring menuSubPhase back to 0.
 */
package unnamed;

import static unnamed.GameDriver.*;

import org.junit.Test;

public class HelpAndCreditsTest {
    @Test
    public void helpAndCreditsOpenAndGoBack() throws Exception {
        startToMenu();
        moveMenuTo(3);
        press(FIRE);
        waitFor("the help page", () -> intField("menuSubPhase") == 2);
        press(SOFT_RIGHT);
        waitFor("back in the menu", () -> intField("menuSubPhase") == 0);
        moveMenuTo(4);
        press(FIRE);
        waitFor("the credits", () -> intField("menuSubPhase") == 3);
        press(SOFT_RIGHT);
        waitFor("back in the menu", () -> phase() == 4 && intField("menuSubPhase") == 0);
    }
}
