/*
 * Hides the game by making a plain Form current, which must move the model to phase 9. It then
 * makes the game canvas current again, waits until the display reports it, and presses FIRE to
 * return to phase 7.
 */
package unnamed;

import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hidingTheScreenPausesAndAKeyResumes() throws Exception {
        startToMenu();
        play();
        // The cast works because midlet() returns the running MIDlet, and Display is looked up for
        // that MIDlet.
        Display display = Display.getDisplay((MIDlet) midlet());
        display.setCurrent(new Form("call"));
        waitFor("the pause", () -> phase() == 9);
        display.setCurrent((Displayable) screen());
        // FIRE is sent only after the canvas is current again, so the press reaches the game
        // rather than the Form.
        waitFor("the game screen shown", () -> display.getCurrent() == screen());
        press(FIRE);
        waitFor("the game again", () -> phase() == 7);
    }
}
