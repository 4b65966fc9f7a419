/*
 * Searches the room-0 crate at (140, 120) with key 3 and closes the popup with the right soft key.
 * It then expects the itemCounts entry at index 20 to have gone up by exactly one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class CrateTest {
    @Test
    public void searchingACrateAddsItsItemAndShowsAPopup() throws Exception {
        startToMenu();
        play();
        // The clone keeps the starting counts, so the comparison still works if the game updates
        // its array in place.
        short[] before = ((short[]) field("itemCounts")).clone();
        walkTo(140, 120);
        press(KEY_3);
        waitFor("the item popup", () -> Boolean.TRUE.equals(field("popupOpen")));
        press(SOFT_RIGHT);
        waitFor("the popup closed", () -> !Boolean.TRUE.equals(field("popupOpen")));
        short[] after = (short[]) field("itemCounts");
        assertEquals("the crate's item", before[20] + 1, after[20]);
    }
}
