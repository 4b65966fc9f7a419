/*
 * Opens room 51's code lock, types 2718 and confirms with the left soft key, then uses the left
 * soft key again to reach the ending, which must be type 1 on page 0. Each right soft key press
 * turns a page, and the press after page 2 leads to the main menu (phase 4).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class EndingTest {
    @Test
    public void theRightCodeShowsTheEndingWhosePagesLeadToTheMainMenu() throws Exception {
        startToMenu();
        play();
        toRoom50();
        openCodeLock();
        // press takes an int key code, so each digit char is passed as its character code, the
        // same form as KEY_1 and KEY_3.
        for (char c : "2718".toCharArray()) press(c);
        press(SOFT_LEFT);
        waitFor("the code accepted", () -> intField("puzzleResult") == 1);
        press(SOFT_LEFT);
        waitFor("the ending", () -> phase() == 14);
        assertEquals("the ending's number", 1, intField("endingType"));
        assertEquals("its first page", 0, intField("endingPage"));
        press(SOFT_RIGHT);
        waitFor("its second page", () -> intField("endingPage") == 1);
        press(SOFT_RIGHT);
        waitFor("its third page", () -> intField("endingPage") == 2);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> phase() == 4);
    }
}
