/*
 * Opens the map with key 1 and holds each arrow until the model's matching canGo flag turns false.
 * mapX must differ between the left and right edges, and key 1 again closes the map.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

public class MapTest {
    private static boolean flag(String name) {
        // A null field reads as false, so an edge counts as reached only when the flag holds
        // Boolean.TRUE no longer.
        return Boolean.TRUE.equals(field(name));
    }

    @Test
    public void mapOpensPansToEachEdgeAndCloses() throws Exception {
        startToMenu();
        play();
        press(KEY_1);
        waitFor("the map", () -> phase() == 6);
        hold(LEFT, () -> !flag("canGoLeft"));
        int left = intField("mapX");
        hold(RIGHT, () -> !flag("canGoRight"));
        assertTrue("the map panned right", intField("mapX") != left);
        hold(UP, () -> !flag("canGoUp"));
        hold(DOWN, () -> !flag("canGoDown"));
        press(KEY_1);
        waitFor("the game again", () -> phase() == 7);
    }
}
