/*
 * Moves the main menu cursor to item 5 and presses FIRE; screen() then returns null once there is
 * no current MIDlet or it is no longer unnamed.GameMIDlet.
 */
package unnamed;

import static unnamed.GameDriver.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void leaveEndsTheMidlet() throws Exception {
        startToMenu();
        moveMenuTo(5);
        press(FIRE);
        waitFor("the MIDlet to end", () -> screen() == null);
    }
}
