package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

/**
 * Checks walking and doors. A brief hold to the right must move the player, and room 1 keeps
 * location 0. Going right from (200, 160) leads to room 2 and location 1, whose banner appears and
 * then counts down to 0. After any greeting and map are closed, the door on the left leads back to
 * location 0 with the banner shown again.
 */
public class WalkTest {
    @Test
    public void doorsLeadToAnotherRoomAndLocationWithABannerAndBack() throws Exception {
        startToMenu();
        play();
        int x = player("posX");
        holdBriefly(RIGHT, () -> player("posX") > x + 20);
        assertTrue("walking moves the player", player("posX") > x);
        toRoom1();
        assertEquals("the same location", 0, intField("location"));
        solveChain();
        walkTo(200, 160);
        walkThroughDoor(RIGHT, 2);
        assertEquals("the garden", 1, intField("location"));
        waitFor("its banner", () -> intField("locationBanner") > 0);
        waitFor("the banner gone", () -> intField("locationBanner") == 0);
        // The loop stops only in phase 7 with counter(3) at 0 and counter(22) not positive,
        // pressing fire while counter(22) is positive and soft-right otherwise.
        while (phase() != 7 || counter(3) != 0 || counter(22) > 0) {
            if (counter(22) > 0) press(FIRE); else press(SOFT_RIGHT); // the merchant's greeting and the map it opens
        }
        walkTo(40, 160);
        walkThroughDoor(LEFT, 1);
        assertEquals("back home", 0, intField("location"));
        waitFor("the banner again", () -> intField("locationBanner") > 0);
    }
}
