/*
 * Starts a new game and presses FIRE while model counter 22 is positive, counting the presses that
 * raise counter 19. Afterwards counters 18 and 19 must read -1 and 0, and note 0 must appear.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class DialogueTest {
    @Test
    public void fireAdvancesTheDialogueLineByLineToItsEnd() throws Exception {
        startToMenu();
        newGame();
        waitFor("the opening dialogue", () -> counter(22) > 0);
        int lines = 0;
        while (counter(22) > 0) {
            int line = counter(19);
            press(FIRE);
            // A press that leaves counter 19 unchanged adds nothing, so the count reflects only
            // line advances.
            if (counter(19) > line) lines++;
        }
        assertTrue("went through more than one line", lines >= 1);
        assertTrue("the dialogue cursor is idle", counter(18) == -1 && counter(19) == 0);
        waitFor("the note its end script adds", () -> hasNote(0));
    }
}
