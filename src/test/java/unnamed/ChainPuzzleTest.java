/*
 * Drives a new game from room 0 into room 1 and opens the chain puzzle there with key 3. A FIRE
 * press with the cursor outside the weak-link window gives result 2, and a second press returns to
 * the puzzle with result 0. A press with the cursor inside the window gives result 1, and the next
 * press leads back to the room, where the doors entry is expected to be nonzero.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.lang.reflect.Array;

import org.junit.Test;

public class ChainPuzzleTest {
    /**
     * Element 0 of the model's puzzle array is the moving position that the waits compare with the
     * 85 to 115 window.
     */
    private static int cursor() {
        return Array.getInt(field("puzzle"), 0);
    }

    @Test
    public void aMissFailsAndRetriesAndAHitOpensTheDoor() throws Exception {
        startToMenu();
        play();
        toRoom1();
        walkTo(180, 150);
        face(RIGHT);
        press(KEY_3);
        waitFor("the chain puzzle", () -> phase() == 10 && intField("puzzleType") == 0);
        // Waiting for a value below 40 or above 160 leaves a wide margin from the 85..115 window,
        // so this press should miss even if the cursor moves a little before the game reads it.
        waitFor("the cursor away from the weak link", () -> cursor() < 40 || cursor() > 160);
        press(FIRE);
        waitFor("a miss", () -> intField("puzzleResult") == 2);
        press(FIRE);
        waitFor("the puzzle again", () -> phase() == 10 && intField("puzzleResult") == 0);
        waitFor("the cursor on the weak link", () -> cursor() >= 85 && cursor() <= 115);
        press(FIRE);
        waitFor("a hit", () -> intField("puzzleResult") == 1);
        press(FIRE);
        waitFor("the room again", () -> phase() == 7);
        // The cast requires doors to be a three-level short array; entry [1][1][2] is the one this
        // test expects to become nonzero after a hit.
        short[][][] links = (short[][][]) field("doors");
        assertTrue("the chained door is open", links[1][1][2] != 0);
    }
}
