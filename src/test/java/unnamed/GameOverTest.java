package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class GameOverTest {
    /** From room 1 with the chain cut: room 2 (its dialogue and map popup read), then room 50. */
    private static void toRoom50() throws Exception {
        walkTo(200, 160);
        walkThroughDoor(RIGHT, 2);
        waitFor("the merchant's dialogue", () -> counter(22) > 0);
        while (counter(22) > 0) press(FIRE);
        waitFor("the map with its popup", () -> phase() == 6);
        while (phase() != 7) press(SOFT_RIGHT);
        walkTo(200, 160);
        walkThroughDoor(RIGHT, 50);
    }

    @Test
    public void thePlayerKilledByAnEnemyGetsGameOverAndThenTheMainMenu() throws Exception {
        startToMenu();
        play();
        toRoom1();
        solveChain();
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
