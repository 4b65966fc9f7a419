/*
 * Key 7 opens the notebook (phase 18), which must hold note 0 from the opening dialogue; the right
 * soft key returns to phase 7.
 */
package unnamed;

import static unnamed.GameDriver.*;

import org.junit.Test;

public class NotebookTest {
    @Test
    public void notebookOpensWithTheAddedNoteAndCloses() throws Exception {
        startToMenu();
        play();
        press(KEY_7);
        waitFor("the notebook with the note of the opening dialogue", () -> phase() == 18 && hasNote(0));
        press(SOFT_RIGHT);
        waitFor("the game again", () -> phase() == 7);
    }
}
