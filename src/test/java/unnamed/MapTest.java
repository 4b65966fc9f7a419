package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class MapTest {
    private static boolean flag(String name) {
        return Boolean.TRUE.equals(field(name));
    }

    @Test
    public void mapOpensPansToEachEdgeAndCloses() throws Exception {
        startToMenu();
        play();
        press(KEY_1);
        waitFor("the map", () -> phase() == 6);
        hold(LEFT, () -> !flag("clampedLeft"));
        int left = intField("camX");
        hold(RIGHT, () -> !flag("clampedRight"));
        assertTrue("the map panned right", intField("camX") != left);
        hold(UP, () -> !flag("clampedBottom"));
        hold(DOWN, () -> !flag("clampedTop"));
        press(KEY_1);
        waitFor("the game again", () -> phase() == 7);
    }
}
