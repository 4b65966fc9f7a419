/*
 * Checks that the second player slot stays inactive until room 50, where it becomes active and is
 * drawn. It must then come within 40 pixels of player 0's x, and it must still be active and near
 * player 0 after both walk through into room 51. Whether it is drawn is found by checking whether
 * the model's drawList vector holds that same slot object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.lang.reflect.Array;
import java.util.Vector;

import org.junit.Test;

public class CompanionTest {
    private static boolean companionActive() {
        // Boolean.TRUE.equals turns a null or non-Boolean field into false rather than an
        // exception.
        return Boolean.TRUE.equals(get(Array.get(field("players"), 1), "active"));
    }

    private static boolean companionDrawn() {
        // contains looks for the players[1] object itself, so the test passes only if the slot
        // object is in the list, not a copy of it.
        return ((Vector<?>) field("drawList")).contains(Array.get(field("players"), 1));
    }

    @Test
    public void theCompanionJoinsInTheBasementFollowsThePlayerAndComesThroughTheDoor() throws Exception {
        startToMenu();
        play();
        assertTrue("not met yet", !companionActive());
        toRoom50();
        assertTrue("the companion in the basement", companionActive());
        waitFor("the companion drawn in the basement", CompanionTest::companionDrawn);
        walkTo(300, 215);
        waitFor("the companion following", () -> Math.abs(actor("players", 1, "posX") - player("posX")) < 40);
        toRoom51();
        assertTrue("the companion came along", companionActive());
        waitFor("the companion drawn in the storeroom", CompanionTest::companionDrawn);
        // A delta of 40 lets the companion stand near player 0's x rather than exactly on it.
        assertEquals("on the player's spot by the door", player("posX"), actor("players", 1, "posX"), 40);
    }
}
