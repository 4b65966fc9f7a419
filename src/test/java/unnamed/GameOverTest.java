/*
 * In room 50, player 0 stands next to enemy 0 without attacking until phase 16 is reached. Life
 * must then be zero or less, and the left soft key must lead to the main menu.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void thePlayerKilledByAnEnemyGetsGameOverAndThenTheMainMenu() throws Exception {
        startToMenu();
        play();
        toRoom50();
        fight(0, false, "the enemy killed the player", () -> phase() == 16); // stand by the strong enemy
        assertTrue("the player's health ran out", player("life") <= 0);
        press(SOFT_LEFT);
        waitFor("the main menu", () -> phase() == 4);
    }
}
