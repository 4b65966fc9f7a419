package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class KnockdownTest {
    @Test
    public void theStrongEnemyThatLandedItsBlowGetsUpAfterEachKnockdownAndCanBeBeaten() throws Exception {
        startToMenu();
        play();
        toRoom50();
        int health = player("speedLimit");
        long end = System.currentTimeMillis() + 60000;
        while (player("speedLimit") == health) { // stand by the strong enemy without fighting back
            assertTrue("its blow landed in time", System.currentTimeMillis() < end);
            stepUp(0, () -> player("speedLimit") < health);
            Thread.sleep(300);
        }
        killEnemy(0); // every blow knocks it down: it has to get up to be hit again
    }
}
