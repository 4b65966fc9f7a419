package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import java.lang.reflect.Array;

import org.junit.Test;

/**
 * Starts the player at (60, 160) in room 2 and walks right into the trap. Expects a blow of 100, a
 * knockback, and no second blow while the trap's cooldown is above zero. Walking back once it
 * reaches zero brings a second blow of 100.
 */
public class TrapTest {
    private static int cooldown() {
        // The cooldown is read from the second prop, the trap this test walks into.
        return ((Number) get(Array.get(field("props"), 1), "trapCooldown")).intValue();
    }

    @Test
    public void theGardenTrapHurtsAndKnocksBackThenWaitsOutItsCooldown() throws Exception {
        startToMenu();
        play();
        toRoom1();
        solveChain();
        toRoom2();
        walkTo(60, 160);
        int health = player("life");
        // A one-element array lets the lambda record the furthest x reached, since a captured
        // local must be effectively final.
        int[] furthest = {player("posX")};
        hold(RIGHT, () -> {
            furthest[0] = Math.max(furthest[0], player("posX"));
            return player("life") < health;
        });
        // Exactly one blow, so a life of 500 becomes 400.
        assertEquals("the trap's blow", health - 100, player("life"));
        waitFor("knocked back", () -> player("posX") < furthest[0]);
        hold(RIGHT, () -> player("posX") > 200); // on over it while it cools down
        assertEquals("no second blow during the cooldown", health - 100, player("life"));
        waitFor("the cooldown over", () -> cooldown() == 0);
        hold(LEFT, () -> player("life") < health - 100);
        assertEquals("the trap's next blow", health - 200, player("life"));
    }
}
