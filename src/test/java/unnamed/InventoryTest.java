/*
 * After play, the test searches the crate and lets the room's enemy hurt player 0 before killing
 * it. It then works through the inventory's three tabs: tab 0 equips and unequips item 5, tab 1
 * uses item 15 to heal and lowers its count, and tab 2 opens item 25's text. The current tab comes
 * from inventoryTab, per-tab equips from byte arrays indexed by tab, and the item under a tab's
 * cursor from GameDriver.selected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class InventoryTest {
    private static int tab() {
        return intField("inventoryTab");
    }

    /**
     * The named field must be a byte array with one entry per tab, such as equipped.
     */
    private static byte slot(String name, int tab) {
        return ((byte[]) field(name))[tab];
    }

    /**
     * RIGHT moves to (tab + 1) % 3, so from tab 2 reaching tab 1 goes 2 to 0 to 1. Waiting after
     * each press makes sure each press moves exactly one tab.
     */
    private static void toTab(int tab) throws Exception {
        while (tab() != tab) {
            int was = tab();
            press(RIGHT);
            waitFor("tab " + ((was + 1) % 3), () -> tab() == (was + 1) % 3);
        }
    }

    /** Lets the room's enemy hit the player, then kills it and closes the popup of its drop. */
    private static void beHurtAndKillTheEnemy() throws Exception {
        // Both baselines are taken before either fight, so each stop condition compares against
        // the state at the start.
        int health = player("life"), coins = intField("coins");
        // With attack false the player only steps up, so the enemy lands a blow first and leaves
        // player 0 hurt for the medkit check.
        fight(0, false, "the enemy's hit", () -> player("life") < health);
        fight(0, true, "the enemy's death", () -> intField("coins") != coins);
        waitFor("the pickup's popup", () -> Boolean.TRUE.equals(field("popupOpen")));
        press(SOFT_RIGHT);
        waitFor("the popup closed", () -> !Boolean.TRUE.equals(field("popupOpen")));
    }

    @Test
    public void tabsSwitchAWeaponIsEquippedAndUnequippedAMedkitHealsAndADocumentIsRead() throws Exception {
        startToMenu();
        play();
        openCrate();
        beHurtAndKillTheEnemy(); // it drops a medkit
        int health = player("life");
        // The later heal check needs life below maxLife, or using the medkit could not raise it.
        assertTrue("the player is hurt", health < player("maxLife"));

        press(SOFT_RIGHT);
        waitFor("the inventory", () -> phase() == 11);
        int first = tab();
        press(RIGHT);
        // The modulo covers the wrap: if the first tab is 2, the next one is 0.
        waitFor("the next tab", () -> tab() == (first + 1) % 3);
        press(LEFT);
        waitFor("the tab back", () -> tab() == first);

        toTab(0);
        waitFor("the knife under the cursor", () -> selected(0) == 5);
        press(FIRE);
        waitFor("the knife equipped", () -> intField("currentWeapon") == 5 && slot("equipped", 0) >= 0);
        // A second FIRE on the same item unequips it, resetting currentWeapon to 0 and the tab's
        // equipped entry to -1.
        press(FIRE);
        waitFor("the knife unequipped", () -> intField("currentWeapon") == 0 && slot("equipped", 0) == -1);

        toTab(1);
        // The count is read before use, so the assert below shows that exactly one medkit was
        // used.
        short medkits = ((short[]) field("itemCounts"))[15];
        waitFor("the medkit under the cursor", () -> selected(1) == 15);
        press(FIRE);
        waitFor("the player healed", () -> player("life") > health);
        assertEquals("a medkit used up", medkits - 1, ((short[]) field("itemCounts"))[15]);

        toTab(2);
        // At most four DOWN presses are tried; the wait below fails if item 25 was not reached.
        for (int i = 0; i < 4 && selected(2) != 25; i++) press(DOWN);
        waitFor("the document under the cursor", () -> selected(2) == 25);
        press(FIRE);
        waitFor("the document's text", () -> phase() == 5);
        press(SOFT_RIGHT);
        waitFor("the inventory again", () -> phase() == 11);
        press(SOFT_RIGHT);
        waitFor("the game again", () -> phase() == 7);
    }
}
