/*
 * In room 0's free play, the test waits for the enemy to lower player 0's life and then attacks
 * enemy 0 until coins rise. Closing the popup for the drop must leave the itemCounts entry at
 * index 15 one higher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class FightTest {
    @Test
    public void theEnemyHurtsThePlayerAndDiesUnderAttacksLeavingCoinsAndAPickup() throws Exception {
        startToMenu();
        play();
        // The clone keeps the baseline even if the game changes its array in place.
        short[] before = ((short[]) field("itemCounts")).clone();
        int coins = intField("coins");
        int health = player("life");
        // No key is pressed before this wait, so the enemy has to approach and strike on its own.
        waitFor("the enemy's blow", () -> player("life") < health);
        killEnemy(0);
        assertTrue("the kill paid coins", intField("coins") > coins);
        waitFor("the pickup's popup", () -> Boolean.TRUE.equals(field("popupOpen")));
        press(SOFT_RIGHT);
        waitFor("the popup closed", () -> !Boolean.TRUE.equals(field("popupOpen")));
        short[] after = (short[]) field("itemCounts");
        assertEquals("the dropped medkit is in the inventory", before[15] + 1, after[15]);
    }
}
