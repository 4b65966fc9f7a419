package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, with its default MIDlet class loader,
 * so that the splash runs and decodes the guard keys as it does for a player. The game's classes
 * are loaded by the emulator's loader, so the tests read them by reflection.
 */
public final class GameDriver {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, LEFT = -3, RIGHT = -4, DOWN = -2, UP = -1;
    public static final int KEY_1 = '1', KEY_3 = '3', KEY_7 = '7';
    private static final long LIMIT = 60000;

    private GameDriver() {
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static void startToMenu() throws Exception {
        start();
        waitFor("the sound prompt", () -> phase() == 1);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> phase() == 4);
    }

    /** Starts the MIDlet as the emulator does for a player: the splash comes first. */
    public static void start() throws Exception {
        new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                "--propertiesjad", "game.jad", "unnamed.GameMIDlet"})).start();
        waitFor("the MIDlet", () -> midlet() != null);
    }

    public static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Object screen() {
        Object m = midlet();
        return m == null || !m.getClass().getName().equals("unnamed.GameMIDlet") ? null : get(m, "view");
    }

    public static Object model() {
        Object s = screen();
        return s == null ? null : get(s, "model");
    }

    public static int menuCursor() {
        return intField("menuCursor");
    }

    /** From the main menu: Start, the loading screen, the prologue skipped with the right soft key, room 0. */
    public static void newGame() throws Exception {
        moveMenuTo(0);
        press(FIRE);
        waitFor("the loading screen", () -> phase() == 2);
        waitFor("the prologue", () -> phase() == 21);
        press(SOFT_RIGHT);
        waitFor("the first room", () -> phase() == 7 && counter(4) == 0 && counter(7) > 0);
    }

    /** A new game in room 0, with its opening dialogue read to the end. */
    public static void play() throws Exception {
        newGame();
        waitFor("the opening dialogue", () -> counter(22) > 0);
        while (counter(22) > 0) press(FIRE);
        waitFor("the notebook help pages", () -> phase() == 11);
        while (phase() == 11) press(SOFT_RIGHT);
        waitFor("free play", () -> phase() == 7 && counter(3) == 0);
    }

    /** A field of players[0], or of enemies[i] with who = "enemies" and i. */
    public static int actor(String who, int i, String name) {
        return ((Number) get(Array.get(field(who), i), name)).intValue();
    }

    public static int player(String name) {
        return actor("players", 0, name);
    }

    /** Holds a key until the state holds or a few seconds pass; true when the state holds. */
    public static boolean holdBriefly(int key, Callable<Boolean> until) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                if (Boolean.TRUE.equals(until.call())) return true;
                Thread.sleep(20);
            }
            return false;
        } finally {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
            Thread.sleep(100);
        }
    }

    /** Walks player 0 to within a few pixels of (x, z) in the current room. */
    public static void walkTo(int x, int z) throws Exception {
        long end = System.currentTimeMillis() + LIMIT;
        while (Math.abs(player("posX") - x) > 6 || Math.abs(player("posZ") - z) > 4) {
            if (System.currentTimeMillis() > end) throw new AssertionError("could not walk to " + x + "," + z);
            if (Math.abs(player("posX") - x) > 6) {
                holdBriefly(player("posX") < x ? RIGHT : LEFT, () -> Math.abs(player("posX") - x) <= 4);
            }
            if (Math.abs(player("posZ") - z) > 4) {
                holdBriefly(player("posZ") < z ? DOWN : UP, () -> Math.abs(player("posZ") - z) <= 2);
            }
        }
    }

    /** Walks right (or left) along a door's line until the next room is entered. */
    public static void walkThroughDoor(int key, int room) throws Exception {
        hold(key, () -> counter(4) == room);
        waitFor("room " + room, () -> phase() == 7 && counter(7) > 0 && counter(3) == 0);
    }

    /** Steps up to enemies[i] and attacks it until the kill pays coins. */
    public static void killEnemy(int i) throws Exception {
        int coins = intField("coins");
        fight(i, true, "the enemy's death", () -> intField("coins") != coins);
    }

    /** Steps up to enemies[i], with or without attacking it, until the state holds. */
    public static void fight(int i, boolean attack, String what, Callable<Boolean> until) throws Exception {
        long end = System.currentTimeMillis() + LIMIT;
        while (!until.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what + " in time");
            stepUp(i, until);
            if (attack) press(FIRE);
            else Thread.sleep(300);
        }
    }

    /** Steps up to enemies[i] unless the player is held by it, or until the state holds. */
    public static void stepUp(int i, Callable<Boolean> until) throws Exception {
        if (player("lastAction") == 9) return;
        int ex = actor("enemies", i, "posX"), ez = actor("enemies", i, "posZ");
        holdBriefly(player("posX") < ex ? RIGHT : LEFT, () -> Math.abs(player("posX") - ex) <= 40 || until.call());
        holdBriefly(player("posZ") < ez ? DOWN : UP, () -> Math.abs(player("posZ") - ez) <= 4 || until.call());
    }

    /** The item id under the cursor of an inventory tab. */
    public static int selected(int tab) {
        return (Integer) ((Vector<?>[]) field("inventory"))[tab].elementAt(((byte[]) field("inventorySelection"))[tab]);
    }

    /** From free play: equips a weapon from the inventory's first tab and returns to the room. */
    public static void equip(int item) throws Exception {
        press(SOFT_RIGHT);
        waitFor("the inventory", () -> phase() == 11);
        while (intField("inventoryTab") != 0) press(RIGHT);
        while (selected(0) != item) press(DOWN);
        press(FIRE);
        waitFor("the weapon equipped", () -> intField("currentWeapon") == item);
        press(SOFT_RIGHT);
        waitFor("the room", () -> phase() == 7);
    }

    /** Turns player 0 toward a key's side with a short tap. */
    public static void face(int key) throws Exception {
        holdBriefly(key, () -> (player("facing") > 0) == (key == RIGHT));
    }

    /** Closes an item popup if one is open. */
    public static void closePopup() throws Exception {
        while (Boolean.TRUE.equals(field("popupOpen"))) press(SOFT_RIGHT);
    }

    /** From free play in room 0: searches its crate, then closes the popup and the help pages it opens. */
    public static void openCrate() throws Exception {
        walkTo(140, 120); // the crate: a key, a knife, a pistol with rounds and a document
        press(KEY_3);
        waitFor("the crate's popup", () -> Boolean.TRUE.equals(field("popupOpen")));
        while (phase() != 7 || Boolean.TRUE.equals(field("popupOpen"))) press(SOFT_RIGHT);
    }

    /** From free play in room 0: beats its enemy and walks through the right door into room 1. */
    public static void toRoom1() throws Exception {
        killEnemy(0);
        waitFor("the drop's popup", () -> Boolean.TRUE.equals(field("popupOpen")));
        closePopup();
        walkTo(420, 160);
        walkThroughDoor(RIGHT, 1);
    }

    /** In room 1: cuts the chain, which opens the right door. */
    public static void solveChain() throws Exception {
        walkTo(180, 150);
        face(RIGHT);
        press(KEY_3);
        waitFor("the chain puzzle", () -> phase() == 10);
        waitFor("the cursor on the weak link", () -> {
            int x = Array.getInt(field("puzzle"), 0);
            return x >= 85 && x <= 115;
        });
        press(FIRE);
        waitFor("the cut", () -> intField("puzzleResult") == 1);
        press(FIRE);
        waitFor("the popup of the cut chain", () -> phase() == 7 && Boolean.TRUE.equals(field("popupOpen")));
        closePopup();
    }

    /** From room 1 with the chain cut: room 2, its dialogue and its map popup read. */
    public static void toRoom2() throws Exception {
        walkTo(200, 160);
        walkThroughDoor(RIGHT, 2);
        waitFor("the merchant's dialogue", () -> counter(22) > 0);
        while (counter(22) > 0) press(FIRE);
        waitFor("the map with its popup", () -> phase() == 6);
        while (phase() != 7) press(SOFT_RIGHT);
    }

    /** From free play in room 0: rooms 1 (its chain cut) and 2, then room 50. */
    public static void toRoom50() throws Exception {
        toRoom1();
        solveChain();
        toRoom2();
        walkTo(200, 160);
        walkThroughDoor(RIGHT, 50);
    }

    /** From room 50: past its enemies along the bottom into room 51. */
    public static void toRoom51() throws Exception {
        walkTo(440, 215);
        walkTo(440, 160);
        walkThroughDoor(RIGHT, 51);
    }

    /** From room 50: into room 51, and up to its code lock. */
    public static void openCodeLock() throws Exception {
        toRoom51();
        walkTo(145, 120);
        face(RIGHT);
        press(KEY_3);
        waitFor("the code lock", () -> phase() == 10 && intField("puzzleType") == 2);
    }

    public static boolean hasNote(int note) {
        return ((Vector<?>) field("notes")).contains(Integer.valueOf(note));
    }

    public static void moveMenuTo(int item) throws Exception {
        while (menuCursor() != item) press(DOWN);
    }

    public static int phase() {
        return ((Number) get(model(), "phase")).intValue();
    }

    public static int counter(int i) {
        return Array.getInt(get(model(), "counters"), i);
    }

    public static Object field(String name) {
        return get(model(), name);
    }

    public static int intField(String name) {
        return ((Number) field(name)).intValue();
    }

    public static Object get(Object o, String name) {
        try {
            Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
            for (; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o instanceof Class ? null : o);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new IllegalArgumentException("no field " + name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A static field of a game class, as the emulator's loader sees it. */
    public static Object staticField(String className, String name) throws Exception {
        return get(model().getClass().getClassLoader().loadClass(className), name);
    }

    /** Presses and releases a key through the emulator, one frame apart. */
    public static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    public static void hold(int key, Callable<Boolean> until) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        try {
            waitFor("a state while holding " + key, until);
        } finally {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        }
    }

    public static void waitFor(String what, Callable<Boolean> state) throws Exception {
        long end = System.currentTimeMillis() + LIMIT;
        while (true) {
            try {
                if (Boolean.TRUE.equals(state.call())) return;
            } catch (RuntimeException e) {
                // the object read is not there yet
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }
}
