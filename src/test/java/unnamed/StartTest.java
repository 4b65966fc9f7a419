package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLogoScreensSoundPromptThenMainMenu() throws Exception {
        start();
        waitFor("the splash", () -> Display.getDisplay((MIDlet) midlet()).getCurrent() != null);
        Object splash = Display.getDisplay((MIDlet) midlet()).getCurrent();
        assertEquals("unnamed.SplashCanvas", splash.getClass().getName());
        assertNotNull("the decrypted logo", get(splash, "logo"));
        waitFor("the first logo screen", () -> phase() == 0 && counter(1) == 0);
        waitFor("the second logo screen", () -> phase() == 0 && counter(1) == 1);
        waitFor("the third logo screen", () -> phase() == 0 && counter(1) == 2);
        waitFor("the sound prompt", () -> phase() == 1);
        press(SOFT_LEFT);
        waitFor("the main menu", () -> phase() == 4 && intField("menuSubPhase") == 0);
        assertEquals("sound on sets the volume step", 4, intField("introTick"));
    }
}
