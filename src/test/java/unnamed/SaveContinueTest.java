/*
 * Drives a save and a continue end to end. The player stands at a fixed spot in room 1 facing
 * right, and key 3 brings up the save prompt, which fire confirms. The test then reads the saved
 * records straight from the record store and checks them against the live values. Finally it quits
 * through the in-game menu, continues from the main menu, and expects health, coins and the medkit
 * count back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveContinueTest {
    @Test
    public void savingAtASavePointThenContinueRestoresRoomHealthAndItems() throws Exception {
        startToMenu();
        play();
        toRoom1();
        walkTo(96, 105);
        face(RIGHT);
        press(KEY_3);
        waitFor("the save prompt", () -> phase() == 17);
        press(FIRE);
        waitFor("saved", () -> phase() == 7);
        int health = player("life");
        int coins = intField("coins");
        short medkits = ((short[]) field("itemCounts"))[15];

        // The record layout: 14 shorts of position and state, then 120 item counts with the coins at 109.
        String[] stores = RecordStore.listRecordStores();
        // The game's store is taken to be the first one listed, and with false the open throws
        // rather than creating an empty store.
        RecordStore store = RecordStore.openRecordStore(stores[0], false);
        DataInputStream head = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // 28 bytes are the 14 shorts of the first record.
        assertEquals(28, store.getRecordSize(1));
        assertEquals("room", 1, head.readShort());
        DataInputStream items = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        // 240 bytes are the 120 item counts of two bytes each.
        assertEquals(240, store.getRecordSize(2));
        // Skipping 30 bytes lands on item 15.
        items.skip(15 * 2);
        assertEquals(medkits, items.readShort());
        // After item 15 has been read the stream sits at item 16, so skipping (109 - 16) * 2 = 186
        // bytes reaches the coins.
        items.skip((109 - 16) * 2);
        assertEquals(coins, items.readShort());
        store.closeRecordStore();

        press(SOFT_LEFT);
        waitFor("the in-game menu", () -> phase() == 8);
        press(UP);
        waitFor("Quit", () -> menuCursor() == 10);
        press(FIRE);
        // Quitting leaves the main menu's cursor on Continue, so one more fire press restores the
        // save.
        waitFor("the main menu on Continue", () -> phase() == 4 && menuCursor() == 1);
        press(FIRE);
        waitFor("the saved room", () -> phase() == 7 && counter(4) == 1 && counter(7) > 0);
        assertEquals(health, player("life"));
        assertEquals(coins, intField("coins"));
        assertEquals(medkits, ((short[]) field("itemCounts"))[15]);
    }
}
