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
        long end = System.currentTimeMillis() + 60000;
        while (phase() != 16) { // stand by the strong enemy without fighting back
            assertTrue("the enemy killed the player in time", System.currentTimeMillis() < end);
            if (phase() == 7 && player("lastAction") != 9) {
                int ex = actor("enemies", 0, "posX"), ez = actor("enemies", 0, "posZ");
                holdBriefly(player("posX") < ex ? RIGHT : LEFT, () -> Math.abs(player("posX") - ex) <= 40 || phase() == 16);
                holdBriefly(player("posZ") < ez ? DOWN : UP, () -> Math.abs(player("posZ") - ez) <= 4 || phase() == 16);
            }
            Thread.sleep(300);
        }
        assertTrue("the player's health ran out", player("speedLimit") <= 0);
        press(SOFT_LEFT);
        waitFor("the main menu", () -> phase() == 4);
    }
}
