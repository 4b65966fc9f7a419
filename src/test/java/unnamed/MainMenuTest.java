/*
 * Checks that the main menu opens with volume 0 and the cursor on 0. Six DOWN presses must step
 * through items 1 to 5 and back to 0, and UP must then wrap to 5 and go on to 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void cursorMovesThroughTheSixItemsAndWrapsAtBothEnds() throws Exception {
        startToMenu();
        assertEquals("sound off", 0, intField("volume"));
        assertEquals(0, menuCursor());
        for (int i = 1; i <= 6; i++) {
            press(DOWN);
            // i % 6 gives 1 to 5 and then 0 when i is 6, which checks the wrap at the bottom.
            int expected = i % 6;
            waitFor("menu item " + expected, () -> menuCursor() == expected);
        }
        // The cursor is on 0 here, so UP has to wrap to the last item.
        press(UP);
        waitFor("the last item, Leave", () -> menuCursor() == 5);
        press(UP);
        waitFor("the item before it", () -> menuCursor() == 4);
    }
}
