package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class EndingTest {
    @Test
    public void theRightCodeShowsTheEndingWhosePagesLeadToTheMainMenu() throws Exception {
        startToMenu();
        play();
        toRoom1();
        solveChain();
        toRoom2();
        toRoom50();
        toRoom51();
        walkTo(145, 120);
        face(RIGHT);
        press(KEY_3);
        waitFor("the code lock", () -> phase() == 10 && intField("patternType") == 2);
        for (char c : "2718".toCharArray()) press(c);
        press(SOFT_LEFT);
        waitFor("the code accepted", () -> intField("nextSpawn") == 1);
        press(SOFT_LEFT);
        waitFor("the ending", () -> phase() == 14);
        assertEquals("the ending's number", 1, intField("checkpointX"));
        assertEquals("its first page", 0, intField("checkpointY"));
        press(SOFT_RIGHT);
        waitFor("its second page", () -> intField("checkpointY") == 1);
        press(SOFT_RIGHT);
        waitFor("its third page", () -> intField("checkpointY") == 2);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> phase() == 4);
    }
}
