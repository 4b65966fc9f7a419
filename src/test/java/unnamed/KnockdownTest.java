package unnamed;

import static unnamed.GameDriver.*;

import org.junit.Test;

public class KnockdownTest {
    @Test
    public void theStrongEnemyThatLandedItsBlowGetsUpAfterEachKnockdownAndCanBeBeaten() throws Exception {
        startToMenu();
        play();
        toRoom50();
        int health = player("life");
        fight(0, false, "its blow landed", () -> player("life") < health); // stand by it without fighting back
        killEnemy(0); // every blow knocks it down: it has to get up to be hit again
    }
}
