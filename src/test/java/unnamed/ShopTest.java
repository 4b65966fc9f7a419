package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

/**
 * Reaches room 2 through room 1 and opens the shop, buys the selected row once, then tries a
 * second time with too little money left. The row is read as item index at row[0], quantity added
 * at row[1] and price at row[3].
 */
public class ShopTest {
    private static short count(int item) {
        return ((short[]) field("itemCounts"))[item];
    }

    @Test
    public void buyingLowersTheMoneyAndAddsTheItemAndIsRefusedWithTooLittleMoney() throws Exception {
        startToMenu();
        play();
        toRoom1();
        solveChain();
        toRoom2();
        walkTo(95, 115);
        face(RIGHT);
        press(KEY_3);
        waitFor("the shop", () -> phase() == 20);
        int[] row = ((int[][]) field("shopItems"))[intField("shopSelection")];
        int coins = intField("coins"), items = count(row[0]);
        // With a price of 50 and 70 coins, the first purchase leaves 20, so the second one has to
        // be refused.
        assertTrue("money for one", coins >= row[3] && coins < 2 * row[3]);
        press(FIRE);
        waitFor("the item bought", () -> count(row[0]) == items + row[1]);
        assertEquals("its price paid", coins - row[3], intField("coins"));

        press(FIRE);
        // A refusal shows a prompt instead of buying.
        waitFor("the refusal's prompt", () -> Boolean.TRUE.equals(field("shopPrompt")));
        assertEquals("no money taken", coins - row[3], intField("coins"));
        assertEquals("no item added", items + row[1], count(row[0]));
        // The first soft-right press closes the prompt, and the second leaves the shop for the
        // room.
        press(SOFT_RIGHT);
        waitFor("the prompt closed", () -> !Boolean.TRUE.equals(field("shopPrompt")));
        press(SOFT_RIGHT);
        waitFor("the room again", () -> phase() == 7);
    }
}
