/*
 * Uses room 51's code lock, whose puzzle array holds the digit count at index 0 and the digits
 * after it. Typing 1234 and pressing the left soft key is refused with result 2, and the next left
 * soft key press clears the entry. Then 279 is typed, the right soft key deletes the 9, and typing
 * 18 makes 2718, which is accepted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import java.lang.reflect.Array;

import org.junit.Test;

public class PasswordTest {
    private static int entered() {
        // The same puzzle array as the chain puzzle, but here index 0 counts the digits entered.
        return Array.getInt(field("puzzle"), 0);
    }

    private static void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) press(c);
    }

    @Test
    public void aWrongCodeIsRefusedTheRightSoftKeyDeletesADigitAndTheRightCodeSolves() throws Exception {
        startToMenu();
        play();
        toRoom50();
        openCodeLock();
        type("1234");
        waitFor("four digits", () -> entered() == 4);
        press(SOFT_LEFT);
        waitFor("the code refused", () -> intField("puzzleResult") == 2);
        press(SOFT_LEFT);
        // After a refusal, the left soft key both resets the result to 0 and empties the entry.
        waitFor("an empty entry", () -> intField("puzzleResult") == 0 && entered() == 0);

        type("279");
        waitFor("three digits", () -> entered() == 3);
        press(SOFT_RIGHT);
        waitFor("the last digit deleted", () -> entered() == 2);
        // Digits 2 and 7 stay in slots 1 and 2, so the deleted 9's slot 3 must read -1.
        assertEquals("its place empty", -1, Array.getInt(field("puzzle"), 3));
        // Together with the kept 27, this makes 2718, the same code EndingTest enters.
        type("18");
        press(SOFT_LEFT);
        waitFor("the code accepted", () -> intField("puzzleResult") == 1);
    }
}
