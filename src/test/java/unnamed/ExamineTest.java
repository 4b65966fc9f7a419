/*
 * In room 1, lines player 0 up next to the first prop and examines it with key 3, which opens the
 * text screen. Holding DOWN must change textScroll, and closing the screen must add note 3 while
 * note 0 stays.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class ExamineTest {
    @Test
    public void examiningTheDeskOpensAScrollingTextThatClosesWithANote() throws Exception {
        startToMenu();
        play();
        toRoom1();
        walkTo(110, 110);
        // Step left, facing the desk, until the player's reach is just beside its edge.
        int edge = actor("props", 0, "hitRight");
        holdBriefly(LEFT, () -> player("hitLeft") <= edge + 4);
        press(KEY_3);
        waitFor("the text screen", () -> phase() == 5);
        // The starting value is saved so that holding DOWN stops at the first change, which shows
        // the text scrolled.
        int start = intField("textScroll");
        hold(DOWN, () -> intField("textScroll") != start);
        press(SOFT_RIGHT);
        waitFor("the room again", () -> phase() == 7);
        // A wait is used because the note is read from live game state after the room comes back.
        waitFor("the desk's note", () -> hasNote(3));
        assertTrue(hasNote(0));
    }
}
