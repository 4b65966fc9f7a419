package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    GameScreen view; // Main UI view
    static GameMIDlet instance; // Static instance for lifecycle control
    public static int startCount = 0; // Becomes 1 once the splash screen has been started

    //=========================== MIDlet Lifecycle Methods
    public void startApp() {
        if (startCount == 0) {
            new SplashCanvas(this).startThread(); // If it's the first launch, show splash screen
            startCount++;
        } else if (view != null) {
            loadAppProperties(); // Otherwise, once the game view is up, just refresh app properties
        }
    }
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {}
    //========================

    // Terminates the MIDlet
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    // Called after splash screen to display the main game screen
    public void showMainScreen() {
        instance = this;
        view = new GameScreen(instance);
        Display.getDisplay(this).setCurrent(view);
    }

    // Loads application metadata (name, version, vendor)
    public void loadAppProperties() {
        view.appName = this.getAppProperty("MIDlet-Name");
        view.appVersion = this.getAppProperty("MIDlet-Version");
        view.appVendor = this.getAppProperty("MIDlet-Vendor");
    }

    // Starts the game view (called from the splash screen)
    public void startGame() {
        showMainScreen();
    }

    // Refreshes app info
    public void refreshAppProperties() {
        loadAppProperties();
    }
}
