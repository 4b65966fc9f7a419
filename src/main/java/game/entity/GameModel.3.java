/*
 * Keeps the game's world state and runs one room at a time: the player pair, the room's enemies,
 * sprites, crates, pickups and projectiles, plus the room tables they are built from. startLevel
 * prepares a new or loaded game, selected by phase2. enterRoom is a staged routine, driven by
 * counters[7], that builds everything for the room in counters[4] from mapTiles, layerDataB,
 * frameData and extraData, loads the missing text and images, and then counts down a transition.
 * Each frame, handleInput turns the current key into a player state and velocity, updateEntities
 * advances every active object, and spawnProjectiles creates shots from the attack states that the
 * update left behind. The int array counters is state shared by all of these methods.
 */
package game.entity;

import java.util.Random;
import java.util.Vector;

import config.GameConfig;
import config.GameText;
import config.SpriteTable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;
import unnamed.GameDrawer;

public class GameModel {
    /**
     * Shared slots read by fixed index. In this class, [4] is the current room, [6] the entry
     * link, [7] the room-entry stage, [3] gates facing and shot spawning, [22] blocks the attack
     * key and [28] copies player 0's base speed.
     */
    public int[] counters = new int[70];
    public VideoControl videoControl;

    public int currentTrack = 0;

    /**
     * Set here to 21 or 7 by loadTileSets and to 17 by the interact key. phase2 picks the new-game
     * path (0) or the loaded path (1) in startLevel and loadTileSets.
     */
    public int phase = 0;            
    public int phase2 = 0;            

    /**
     * Stays true until the first room build. That build keeps the player's position and sets
     * facing 2, and every later entry places player 0 at a link point instead.
     */
    public boolean firstEntry = true;
    public int pendingCue;
    private RecordStore recordStore;
    public final int fifteenSlot;
    public final int nineteenSlot;
    public int input;
    public int facing2;
    /**
     * Per-key counters for keys 0 to 4. A held key counts up from 0 to a cap of 20 and a released
     * key counts down from -2 to a floor of -20, so the sign shows the state and the size shows
     * how long it has lasted.
     */
    public int[] keyHeld;

    public final byte bodyTypeA;
    public final byte bodyTypeB;
    public final byte bodyTypeC;
    public final byte bodyTypeD;
    public int health; 
    public static final int MAX_HP = 6; 
    public boolean dead = false;  
    public Random random;
    int pendingCount;
    int[] cameraData;
    public Character[] players;
    Character[] enemies;
    CharacterSprite[] effects2;
    Wave[] crates;
    Spawner[] pickups;
    public Projectile[] levelStates;
    Projectile2[] effects;
    public Animator cameraA;
    public Animator camera;
    public Animator aimPoint;
    public Animator bulletBuffer;
    public Animator homePoint;

    public short[] collisionRow;
    /**
     * One row per room. Column 3 is the vertical camera offset, columns 4 to 7 are the bounds,
     * column 10 picks the image set, column 11 is compared with lives, and column 13 is set to 1
     * on entry.
     */
    public short[][] mapTiles; 
    short[][][][] layerData;
    /**
     * Spawn rows for each room: [0] x, [1] z before cameraScale is subtracted, [4] type and [6]
     * facing. A row spawns only if [2] is above 0 or [5] equals 99.
     */
    short[][][] layerDataB;
    public short[][][] frameData;  
    /**
     * Filled lazily. enterRoom calls loadSecondaryData the first time a room's entry is null, then
     * builds crates from it.
     */
    short[][][] extraData; 
    /**
     * Entry points indexed [room][link]. Entries after the first place player 0 at x = [0], z =
     * [1] of the link in counters[6].
     */
    public short[][][] links;

    public int mapWidth3;
    public int mapWidth2;
    public int edgeMargin;
    public int cameraX, cameraY2, leftBound2, altitudeLimit, leftBound, bottomBound;
    public int roomLeft, roomRight, leftOffset, mapScale;
    public byte attackKind, pendingSpecial, chargeLevel; 
    public short[] itemCounts;
    Image[][] imageCache; 
    public static final byte ENTRY_SIZE = 4;
    public static final byte ACTION_USE = 11;
    public final byte actionType;
    public static final int PLAYER_COUNT = 2;
    public boolean hasJump;
    /**
     * -1 means none. handleInput only queues 4000 + jumpTarget for values above 0, so 0 is also
     * ignored.
     */
    public int jumpTarget;
    int offsetX, exitRoom;
    public byte cameraMode;
    /**
     * fadeTarget, coinCount and bonusTimer each use a negative value for none. The interact key
     * (input 13) checks coinCount first, then fadeTarget, then bonusTimer, and acts on the first
     * one that is not negative.
     */
    public int fadeTarget;
    public int coinCount;
    public int bonusTimer;
    public int waveIndex;
    /**
     * actionLatch is -1 when no attack is armed and 0 when one is armed. handleInput arms it on
     * key 4 and clears it whenever an action is consumed or blocked.
     */
    private int actionLatch, actionTimer;
    int cursor;
    /**
     * Reallocated on every room build with one column per enemy, so its width always matches
     * enemies.length.
     */
    private int[][] hitTable;
    /**
     * Stays false until handleInput has run once, so on the first call only keyHeld is updated and
     * the key switch is skipped.
     */
    private boolean dropFlag;
    /**
     * Offset added to roomIndex to get a room's slot in imageCache.
     */
    public static byte imageBase;
    public static byte musicBase; 
    public int deathCount;
    public int coins; 
    public static final byte ACTION_GUARD2 = 12;
    public static final byte ACTION_WIN = 27;
    public static final byte BUTTON_DOWN = 45; 

    /**
     * Index [4] sizes collisionRow in startLevel, and [2][roomIndex] is handed to parseLayerData
     * when a room's images are first loaded.
     */
    private byte[][][] collisionMap;  
    public int cameraScale;
    public int roomIndex;
    /**
     * Index of the room image set now held in imageCache. Keeping it lets enterRoom drop the old
     * set before loading a new one, so only one room set is resident at a time.
     */
    public int loadedRoom;
    public int lives;
    int entryIndex, entryCount; 
    public int currentLevel;
    // Each step below runs only while its seed matches the shared key table.
    public static int checkSeed3 = 6365;
    public static int checkSeed5 = 0x7DBE;
    public static int checkSeed6 = 0xAB2D;
    public static int checkSeed7 = 0x3E68;
    /**
     * Loads the room text for every id in GameText.itemIds into roomDescriptions, then picks the
     * next phase. A new game (phase2 0) goes to phase 21 with health 0 and prepares the dialogue;
     * any other phase2 goes to phase 7.
     */
    private void loadTileSets() {
        if (checkSeed7 != GameDrawer.keys[7]) return;
        for (int i = 0; i < GameText.itemIds.length; i++) {
            GameText.roomDescriptions[GameText.itemIds[i]] = readStringTable(GameText.roomLinks, 1, GameText.itemIds[i], GameConfig.gapX);
        }
        if (phase2 == 0) {
            phase = 21;
            health = 0;
            // The hasLongText flag keeps this loop to one run. The loop replaces each row with the
            // split form of its first element, so a second pass would split only the first piece
            // of rows that were already split.
            if (!GameText.hasLongText) {
                for (int index2 = 0; index2 < GameText.dialogueLines.length; index2++) {
                    String text = GameText.dialogueLines[index2][0];
                    GameText.dialogueLines[index2] = splitText(text, GameConfig.textOffset);
                }
                GameText.hasLongText = true;
            }
        } else  {
            phase = 7;
        }
}
    /**
     * Clears and resets the counters first, so both branches start from zeroed slots. A new game
     * loads entry table musicBase + 4, splits it, sizes collisionRow, starts in room 0 (checkVar)
     * with 100 coins; phase2 1 clears state and loads a saved game.
     */
    private void startLevel() {
        if (checkSeed3 != GameDrawer.keys[3]) return;
        clearCounters();
        resetCounters();
        if (phase2 == 0) {
            int checkVar = 0;
            loadEntryTable(musicBase + 4);
            splitEntries(4);
            int temp = 0;
            collisionRow = new short[collisionMap[4].length];
            resetState();
            counters[4] = checkVar;
            coins = 100;
        } else if (phase2 == 1) {
            clearState();
            loadGame();
        }
        // Runs after either branch, so counters[28] always reflects player 0's base speed whether
        // the player was just reset or loaded.
        counters[28] = players[0].baseSpeed;
}
    /**
     * Called once per frame. With counters[7] at 0 it applies a pending entry and steps to -1. At
     * -1 it builds the whole room. Below -1 it counts down the transition. At 1 or above it does
     * nothing, which marks the room as ready.
     */
    private void enterRoom() {
        if (checkSeed5 != GameDrawer.keys[5]) return;
        System.out.println(new StringBuffer().append("RunRoomStart   ").append(counters[4]).append(",").append(counters[7]).toString());
        if (counters[7] == 0) {
            // entryIndex and entryCount hold a pending destination room and link. They are copied
            // into counters[4] and counters[6] and then reset to -1, so each destination is used
            // only once.
            if (entryIndex != -1) {
                counters[4] = entryIndex;
                counters[6] = entryCount;
                entryIndex = -1;
                entryCount = -1;
            }
            clearSlots();
            counters[7] = -1;
        } else if (counters[7] == -1) {
            counters[0] = 0;
            counters[2] = -1;
            counters[1] = 0;
            counters[28] = players[0].baseSpeed;
            counters[3] = 0;
            counters[36] = 0;
            counters[35] = 0;
            counters[63] = 0;
            counters[68] = -1;
            counters[40] = 0;
            jumpTarget = -1;
            cameraScale = mapTiles[counters[4]][3];
            roomLeft = mapTiles[counters[4]][4];
            roomRight = mapTiles[counters[4]][5];
            // leftOffset and mapScale are stored relative to cameraScale (column 3), the same
            // offset subtracted from enemy and sprite z values below.
            leftOffset = mapTiles[counters[4]][6] - cameraScale;
            mapScale = mapTiles[counters[4]][7] - cameraScale;
            mapTiles[counters[4]][13] = 1;
            cameraX = 0; 
            cameraData[2] = cameraX;
            cameraData[3] = cameraY2;
            cameraData[6] = cameraScale;
            roomIndex = mapTiles[counters[4]][10];
            // A change in column 11 between rooms sets waveIndex to 20. Rooms that share the value
            // keep waveIndex as it was.
            if (lives != mapTiles[counters[4]][11]) {
                waveIndex = 20;
                lives = mapTiles[counters[4]][11];
            }
            cameraData[1] = roomIndex;
            leftBound2 = roomLeft;
            altitudeLimit = roomRight;
            leftBound = leftOffset;
            bottomBound = mapScale;
            // Rooms narrower than the 240px screen are centred.
            if (altitudeLimit - leftBound2 < 240) {
                // Example: a room with leftBound2 100 and altitudeLimit 260 is 160 wide, so
                // edgeMargin is 80 and mapWidth3 is 120 - 80 = 40, centring it on the 240 screen.
                mapWidth2 = altitudeLimit - leftBound2;
                edgeMargin = mapWidth2 >> 1;
                mapWidth3 = 120 - edgeMargin;
            } else {
                mapWidth2 = 240;
                edgeMargin = mapWidth2 >> 1;
                mapWidth3 = 0;
            }
            cameraMode = 0;
            counters[13] = 0;
            counters[10] = 0;
            int count = 0;
            // The first pass counts the qualifying rows so that enemies is allocated at its exact
            // size. The second pass fills it using the same test, and the filled < length check
            // keeps writes within the array.
            for (int k = 0; k < layerDataB[counters[4]].length; k++) {
                if (layerDataB[counters[4]][k][2] > 0 || layerDataB[counters[4]][k][5] == 99) {
                    count++;
                }
            }
            enemies = new Character[count];
            int filled = 0;
            for (int index2 = 0; index2 < layerDataB[counters[4]].length; index2++) {
                if (layerDataB[counters[4]][index2][2] > 0 || layerDataB[counters[4]][index2][5] == 99) {
                    if (filled < enemies.length) {
                        enemies[filled] = new Character();
                        enemies[filled].loadType((byte) layerDataB[counters[4]][index2][4]);
                        enemies[filled].posX = layerDataB[counters[4]][index2][0];
                        enemies[filled].posZ = layerDataB[counters[4]][index2][1] - cameraScale;
                        enemies[filled].active = true;
                        // Stores the source row index in the enemy so it can be traced back to its
                        // spawn row.
                        enemies[filled].queuedAction = (byte) index2;
                        enemies[filled].resetState();
                        enemies[filled].facing = layerDataB[counters[4]][index2][6];
                        // Enemy images are loaded only the first time their imageId slot is empty.
                        // Later enemies of the same type reuse the cached set.
                        if (imageCache[enemies[filled].imageId] == null) {
                            loadImages(enemies[filled].imageId);
                        }
                        filled++;
                    }
                }
            }

// Room 11 overrides the first enemy's base speed and speed limit to 1500 after loadType, so the
// change is not overwritten by the type defaults.
if (counters[4] == 11) { 
    if (enemies.length > 0) {
        enemies[0].baseSpeed = 1500;
        enemies[0].speedLimit = 1500; 
    }
}

            hitTable = new int[2][enemies.length];
            if (firstEntry) {
                firstEntry = false;
                players[0].facing = 2;
            } else {
                players[0].posX = links[counters[4]][counters[6]][0];
                players[0].posZ = links[counters[4]][counters[6]][1];
            }
            // Player 1 joins the room if its lastCheckedState names this room. Outside state 4
            // that mark is cleared to -1 once used. If it names a different room (0 or above),
            // player 1 is turned off. A value of -1 leaves its active flag as it was.
            if (players[1].lastCheckedState == counters[4]) {
                players[1].active = true;
                players[1].inRoom = true;
                if (players[1].state != 4) {
                    players[1].lastCheckedState = -1;
                }
            } else if (players[1].lastCheckedState >= 0) {
                players[1].active = false;
            }
            // An active player 1 is moved onto player 0's spot unless it is in state 4. In state 4
            // it keeps its own position and also skips the reset below.
            if (players[1].active) {
                if (players[1].state != 4) {
                    players[1].posX = players[0].posX;
                    players[1].posZ = players[0].posZ;
                }
            } else {
                players[1].inRoom = false;
            }
            players[0].resetState();
            if (players[1].state != 4) {
                players[1].resetState();
            }
            // Releases the previous room's images before the new ones are loaded, and asks for
            // garbage collection. Reversing this order would hold both sets in memory at once.
            if (loadedRoom != roomIndex) {
                imageCache[loadedRoom + imageBase] = null;
                System.gc();
            }
            if (imageCache[roomIndex + imageBase] == null) {
                parseLayerData(roomIndex + imageBase, collisionMap[2][roomIndex]);
                loadImages(roomIndex + imageBase);
            }
            loadedRoom = roomIndex;
            effects2 = new CharacterSprite[frameData[counters[4]].length];
            for (int index2 = 0; index2 < effects2.length; index2++) {
                effects2[index2] = new CharacterSprite();
                effects2[index2].configure(roomIndex, frameData[counters[4]][index2][4], frameData[counters[4]][index2][0], frameData[counters[4]][index2][1] - cameraScale, frameData[counters[4]][index2][2], frameData[counters[4]][index2][3], frameData[counters[4]][index2][5], frameData[counters[4]][index2][6], frameData[counters[4]][index2][7], frameData[counters[4]][index2][8], frameData[counters[4]][index2][9]);
            }
            if (extraData[counters[4]] == null) {
                loadSecondaryData(counters[4]);
            }
            // Crate z is computed as cameraScale minus the stored value, the opposite sign from
            // the enemy and sprite rows above.
            crates = new Wave[extraData[counters[4]].length];
            for (int index2 = 0; index2 < crates.length; index2++) {
                crates[index2] = new Wave();
                crates[index2].configure(roomIndex, extraData[counters[4]][index2][4], extraData[counters[4]][index2][0], cameraScale - extraData[counters[4]][index2][1], extraData[counters[4]][index2][2], extraData[counters[4]][index2][5], -1);
            }
            addSlot(7000, 0);
            // Collect the text entries this room needs that are not loaded yet.
            Vector altIds = new Vector();
            Vector roomIds = new Vector();
            Vector optionIds = new Vector();
            // Kinds 20, 21 and 22 name an option text, an alt description (id in column 3) or a
            // room description. Kind 23 points to a SpriteTable entry whose rows carry the same
            // kinds in column 1, with ids in columns 2 or 4. An id may be queued twice, which only
            // loads the same text again.
            for (int index2 = 0; index2 < layerData[counters[4]].length; index2++) {
                for (int sub = 0; sub < layerData[counters[4]][index2].length; sub++) {
                    if (layerData[counters[4]][index2][sub][0] == 20) {
                        if (GameText.optionTexts[layerData[counters[4]][index2][sub][1]] == null) {
                            optionIds.addElement(new Integer(layerData[counters[4]][index2][sub][1]));
                        }
                    } else if (layerData[counters[4]][index2][sub][0] == 21) {
                        if (GameText.altDescriptions[layerData[counters[4]][index2][sub][3]] == null) {
                            altIds.addElement(new Integer(layerData[counters[4]][index2][sub][3]));
                        }
                    } else if (layerData[counters[4]][index2][sub][0] == 22) {
                        if (GameText.roomDescriptions[layerData[counters[4]][index2][sub][1]] == null) {
                            roomIds.addElement(new Integer(layerData[counters[4]][index2][sub][1]));
                        }
                    } else if (layerData[counters[4]][index2][sub][0] == 23) {
                        short subId = layerData[counters[4]][index2][sub][1];
                        for (int row = 0; row < SpriteTable.spriteEntries[subId].length; row++) {
                            if (SpriteTable.spriteEntries[subId][row][1] == 20) {
                                if (GameText.optionTexts[SpriteTable.spriteEntries[subId][row][2]] == null) {
                                    optionIds.addElement(new Integer(SpriteTable.spriteEntries[subId][row][2]));
                                }
                            } else if (SpriteTable.spriteEntries[subId][row][1] == 21) {
                                if (GameText.altDescriptions[SpriteTable.spriteEntries[subId][row][4]] == null) {
                                    altIds.addElement(new Integer(SpriteTable.spriteEntries[subId][row][4]));
                                }
                            } else if (SpriteTable.spriteEntries[subId][row][1] == 22) {
                                if (GameText.roomDescriptions[SpriteTable.spriteEntries[subId][row][2]] == null) {
                                    roomIds.addElement(new Integer(SpriteTable.spriteEntries[subId][row][2]));
                                }
                            }
                        }
                    }
                }
            }
            for (int idx = 0; idx < altIds.size(); idx++) {
                int intValue = ((Integer) altIds.elementAt(idx)).intValue();
                GameText.altDescriptions[intValue] = readStringTable(GameText.itemSlots, 0, intValue, GameConfig.borderSize);
            }
            for (int idx = 0; idx < roomIds.size(); idx++) {
                int intValue = ((Integer) roomIds.elementAt(idx)).intValue();
                GameText.roomDescriptions[intValue] = readStringTable(GameText.roomLinks, 1, intValue, GameConfig.gapX);
            }
            for (int idx = 0; idx < optionIds.size(); idx++) {
                int intValue = ((Integer) optionIds.elementAt(idx)).intValue();
                GameText.optionTexts[intValue] = readStringEntry(GameText.exitTable, 2, intValue, GameConfig.itemHeight);
            }
            itemCounts[89] = 0; 
            // Picks a music track from the first enemy with jumpSpeed 0: 1 if it is type 8,
            // otherwise 2. If no enemy matches the track is 3, and if the room has no enemies it
            // is 4. Example: enemies of types 3 and 8 where only the type 8 enemy has jumpSpeed 0
            // give track 1.
            int roomType = 0; 
            boolean found = false;
            for (int k = 0; k < enemies.length; k++) {
                if (enemies[k].jumpSpeed == 0) {
                    if (enemies[k].typeIndex == 8) {
                        roomType = 1;  
                    } else {
                        roomType = 2;  
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                roomType = 3; 
            }
            if (enemies.length == 0) {
                roomType = 4; 
            }
            // The track restarts only when its number changes, so moving between rooms of the same
            // kind keeps the music playing.
            if (currentTrack != roomType) {
                currentTrack = roomType;
                playTrack(currentTrack);
                clearMusicFlag();
            }
            for (int k = 0; k < levelStates.length; k++) {
                levelStates[k].typeIndex = 0;
            }
            pendingCount = 0;
            // With no exitRoom, or one whose column 11 differs from lives, the homePoint
            // transition starts and counters[7] becomes -2. Otherwise the room is ready at once
            // with counters[7] set to 1.
            if (exitRoom < 0 || (exitRoom >= 0 && mapTiles[exitRoom][11] != lives)) {
                homePoint.resetCursor();
                homePoint.advanceFrame();
                counters[7]--;
            } else {
                counters[7] = 1;
            }
        } else if (counters[7] < -1) {
            // Starting from -2, each call moves one step down. The call that reaches -26 is the
            // 24th, and it sets counters[7] to 1 and stops homePoint.
            counters[7]--;
            homePoint.advanceFrame();
            if (counters[7] <= -26) {
                counters[0] = 0;
                counters[1] = 0;
                counters[7] = 1;
                homePoint.started = 0;
            }
        }
        System.out.println(new StringBuffer().append("Room:").append(counters[4]).append(",Count:").append(counters[7]).toString());
}
    /**
     * While hasJump is set, players, enemies and levelStates stay frozen, but sprites, crates,
     * effects, pickups and both cameras keep animating.
     */
    private void updateEntities() {
        if (checkSeed3 != GameDrawer.keys[3]) return;
        if (!hasJump) {
            if (players[0].active) {
                players[0].update();
            }
            if (players[1].active) {
                // When counters[3] is 0, player 1 turns toward player 0 unless it is in state 2, 3
                // or 4. It gets facing -2 when its posX is at or past player 0's posX, and 2
                // otherwise.
                if (counters[3] == 0 && players[1].state != 2 && players[1].state != 4 && players[1].state != 3) {
                    if (players[1].posX >= players[0].posX) {
                        players[1].facing = -2;
                    } else {
                        players[1].facing = 2;
                    }
                }
                players[1].update();
            }
            for (int index2 = 0; index2 < enemies.length; index2++) {
                if (enemies[index2].active) {
                    // Enemies turn toward player 0 when counters[3] is 0. When counters[3] is 1,
                    // only enemies with jumpSpeed 0 turn. Turning is skipped in states 2, 3 and 4
                    // and during a combo, but update still runs either way.
                    if (counters[3] == 0 || (counters[3] == 1 && enemies[index2].jumpSpeed == 0)) {
                        if (enemies[index2].state != 2 && enemies[index2].state != 4 && enemies[index2].state != 3 && enemies[index2].comboCount == 0) {
                            if (enemies[index2].posX >= players[0].posX) {
                                enemies[index2].facing = -2;
                            } else {
                                enemies[index2].facing = 2;
                            }
                        }
                    }
                    enemies[index2].update();
                    updateEnemyFlags(index2);
                }
            }
            for (int idx = 0; idx < levelStates.length; idx++) {
                if (levelStates[idx].typeIndex > 0) {
                    levelStates[idx].advance();
                }
            }
        }
        for (int index2 = 0; index2 < effects2.length; index2++) {
            if (effects2[index2].active) {
                effects2[index2].updateFrame();
            }
        }
        for (int index2 = 0; index2 < crates.length; index2++) {
            if (crates[index2].active) {
                crates[index2].animate();
            }
        }
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].typeIndex > 0) {
                effects[i].animate();
            }
        }
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i].typeIndex > 0) {
                pickups[i].tick();
            }
        }
        cameraA.advanceFrame();
        camera.advanceFrame();
}
    private void handleInput() {
        if (checkSeed5 != GameDrawer.keys[5]) return;
        // Held keys count up to 20, released keys count down to -20.
        for (int key = 0; key < 5; key++) { 
            if (input == key) {
                if (keyHeld[key] < 0) keyHeld[key] = 0;
                if (keyHeld[key] < 20) keyHeld[key]++;
            } else {
                if (keyHeld[key] >= 0) keyHeld[key] = -1;
                if (keyHeld[key] > -20) keyHeld[key]--;
            }
        }
        if (players[0].active && dropFlag) {
            switch (input) {
            case -1: 
                players[0].nextState = 0;
                break;
            case 0: 
                // Movement applies only when the player accepts velocity and no jump is active.
                // Keys 0 and 1 move on z, by 2 when straight or by 1 plus 1 on x when facing2 is 2
                // or 3. Keys 2 and 3 do the same on x with facing2 0 or 1.
                if (!hasJump && players[0].applyVelocity) {
                    players[0].nextState = 1;
                    int checkVar;
                    int tempValue;
                    if (facing2 == 2) {
                        checkVar = -1;
                        tempValue = -1;
                    } else if (facing2 == 3) {
                        checkVar = 1;
                        tempValue = -1;
                    } else {
                        checkVar = 0;
                        tempValue = -2;
                    }
                    players[0].setVelocity(checkVar, 0, tempValue);
                }
                break;
            case 1: 
                if (!hasJump && players[0].applyVelocity) { 
                    players[0].nextState = 1;
                    int checkVar;
                    int tempValue;
                    if (facing2 == 2) {
                        checkVar = -1;
                        tempValue = 1;
                    } else if (facing2 == 3) {
                        checkVar = 1;
                        tempValue = 1;
                    } else {
                        checkVar = 0;
                        tempValue = 2;
                    }
                    players[0].setVelocity(checkVar, 0, tempValue);
                }
                break;
            case 2: 
                if (!hasJump && players[0].applyVelocity) { 
                    players[0].nextState = 1;
                    int checkVar;
                    int tempValue;
                    if (facing2 == 0) {
                        checkVar = -1;
                        tempValue = -1;
                    } else if (facing2 == 1) {
                        checkVar = -1;
                        tempValue = 1;
                    } else {
                        checkVar = -2;
                        tempValue = 0;
                    }
                    players[0].setVelocity(checkVar, 0, tempValue);
                }
                break;
            case 3: 
                if (!hasJump && players[0].applyVelocity) { 
                    players[0].nextState = 1;
                    int checkVar;
                    int tempValue;
                    if (facing2 == 0) {
                        checkVar = 1;
                        tempValue = -1;
                    } else if (facing2 == 1) {
                        checkVar = 1;
                        tempValue = 1;
                    } else {
                        checkVar = 2;
                        tempValue = 0;
                    }
                    players[0].setVelocity(checkVar, 0, tempValue);
                }
                break;
            case 4: 
                // The attack key is dropped during a jump or while counters[22] is above 0.
                // Setting keyHeld[4] to -10 pushes it out of the window checked below, so the
                // press is not read on a later frame.
                if (hasJump) {
                    input = -1;
                    actionLatch = -1;
                    keyHeld[4] = -10;
                } else if (counters[22] > 0) {
                    input = -1;
                    actionLatch = -1;
                } else {
                    players[0].comboLevel = 0;
                    if (actionLatch == -1) {
                        actionLatch = 0;
                        players[0].comboLevel = 0; 
                    }
                }
                break;
            case 11: 
                if (!hasJump) {
                }
                break;
            case 13: 
                if (!hasJump) {
                    if (coinCount >= 0) {
                        players[0].nextState = 0;
                        input = -1;
                        actionLatch = -1;
                        addSlot(0 + coinCount, 0);  
                    } else if (fadeTarget >= 0) {
                        if (effects2[fadeTarget].typeIndex == 1) {
                            phase = 17;
                            pendingCue = 0;
                        } else if (effects2[fadeTarget].hasSlide) {
                            players[0].nextState = 5;
                            addSlot(0 + fadeTarget, 3);  
                        }
                        input = -1;
                        actionLatch = -1;
                    } else if (bonusTimer >= 0) {
                        players[0].nextState = 0;
                        addSlot(3000 + bonusTimer, 0);
                        input = -1;
                        actionLatch = -1;
                    }
                } else if (hasJump && counters[3] == 0) {
                    hasJump = false;
                    if (jumpTarget > 0) {
                        addSlot(4000 + jumpTarget, 0);
                        jumpTarget = -1;
                    }
                    input = -1;
                    actionLatch = -1;
                    keyHeld[4] = -10;
                }
                break;
            default:
                break;
            }
            // The attack is still considered while keyHeld[4] is above -4, which covers holding
            // the key and the first two frames after release (-2 and -3).
            if (keyHeld[4] > -4) {
                if (actionLatch >= 0) {
                    // In hit stages 6, 7 and 10 with no charge left, the armed attack is
                    // cancelled. After lastAction 9, each stored cursor step is spent to re-arm
                    // the attack instead of starting a new one. Once the cursor reaches 0, the
                    // player attacks at combo level 3.
                    if ((players[0].hitStage == 6 || players[0].hitStage == 7 || players[0].hitStage == 10) && chargeLevel == 0) {
                        actionLatch = -1;
                        players[0].nextState = 0;
                    } else if (players[0].lastAction == 9) {
                        if (cursor > 0) {  
                            cursor--;
                            input = -1;
                            actionLatch = 0;
                        } else {
                            players[0].nextState = 2;
                            players[0].comboLevel = 3;
                            players[0].actionPriority[5] = 55;
                        }
                    } else {
                        players[0].nextState = 2;
                        players[0].comboLevel = 0;
                    }
                }
            } else {
                actionLatch = -1;
                actionTimer = 0;
            }
        }
        if (!dropFlag) {
            dropFlag = true;
        }
    }
    /**
     * Runs the three steps in this fixed order on each call, so chooseAttackMode sees the
     * behaviours just assigned and checkTriggers sees the chosen attack mode.
     */
    private void updateHud() {
        if (checkSeed6 != GameDrawer.keys[6]) return;
        assignBehaviors();
        chooseAttackMode();
        checkTriggers();
}
    private void spawnProjectiles() {
        if (checkSeed3 != GameDrawer.keys[3]) return;
        for (int index2 = 0; index2 < enemies.length; index2++) {
            // Shots come only from active enemies on frames where frameSkip is set, and only while
            // counters[3] is 0.
            if (enemies[index2].active && counters[3] == 0 && enemies[index2].frameSkip) {
                switch (enemies[index2].typeIndex) {
                case 8:
                    if (enemies[index2].lastAction == 2) {
                        spawnProjectile(9, 8, enemies[index2].posX, 0, enemies[index2].posZ, enemies[index2].facing, 0, 0, 0, false, 0);
                    } else if (enemies[index2].lastAction == 4) {
                        int checkVar;
                        int tempValue;
                        int offset_y;
                        // Type 8 with lastAction 4 drops kind 5 shots from height 200 over player
                        // 0. In hit stage 0 it drops a single shot.
                        if (enemies[index2].hitStage == 0) { 
                            spawnProjectile(5, 8, players[0].posX, 200, players[0].posZ, 0, -2, 0, 1, true, 0);
                        } else { 
                            // Scatter three drops around the player.
                            for (int i = 0; i < 3; i++) {
                                // Random.nextInt() can be negative, so the offsets span -19..19 on
                                // x, -15..15 on z and -39..39 on height. That puts each drop
                                // between 161 and 239 high.
                                checkVar = random.nextInt() % 20;
                                tempValue = random.nextInt() % 16;
                                offset_y = random.nextInt() % 40;
                                spawnProjectile(5, 8, players[0].posX + checkVar, 200 + offset_y, players[0].posZ + tempValue, 0, -2, 0, 1, true, 0);
                            }
                        }
                    }
                    break;
                case 5:
                    if (enemies[index2].subAction == 4) {
                        spawnProjectile(11, 7, players[0].posX, 0, players[0].posZ, 0, 0, 0, 1, true, 1);
                    }
                    break;
                case 7:
                    if (enemies[index2].subAction == 4) {
                        spawnProjectile(11, 7, players[0].posX, 0, players[0].posZ, 0, 0, 0, 1, true, 1);
                    }
                    break;
                case 4:
                    spawnProjectile(1, 3, enemies[index2].posX, 0, enemies[index2].posZ, enemies[index2].facing, 0, 0, 0, true, 0);
                    break;
                case 3:
                    spawnProjectile(1, 3, enemies[index2].posX, 0, enemies[index2].posZ, enemies[index2].facing, 0, 0, 0, true, 0);
                    break;
                default:
                    break;
              }
            }
           }
        if (players[0].active && counters[3] == 0 && players[0].frameSkip) {
            if (players[0].hitStage == 8 || players[0].hitStage == 9) {
                int checkVar = 0;
                // Maps attackKind 0 to 5 onto a shot kind: 0, 1 and 2 give 0, while 3, 4 and 5 map
                // to themselves. attackKind must stay within 0..5 here, and the shot spawns only
                // if tryConsume accepts that kind.
                int[] attackBuffer = new int[] {0, 0, 0, 3, 4, 5};
                byte kind = (byte) attackBuffer[attackKind];
                if (tryConsume(attackKind)) {
                    if (players[0].facing == -2) {
                        // The shot starts 32 pixels ahead of player 0 in the direction given by
                        // facing.
                        checkVar = -32;
                    } else {
                        checkVar = 32;
                    }
                    spawnProjectile(kind, 0, players[0].posX + checkVar, 0, players[0].posZ, players[0].facing, 0, 0, 0, true, 0);
                }
            } else if (players[0].hitStage == 6 || players[0].hitStage == 7 || players[0].hitStage == 10) {
                // A special is spent only when pendingSpecial is set and tryConsume accepts it.
                // attackKind 1 or 2 fires kind 10 and attackKind 7 fires kind 12. chargeLevel
                // drops on every accepted consume, even when no shot is spawned.
                if (pendingSpecial >= 0 && tryConsume(pendingSpecial)) {
                    if (attackKind == 2 || attackKind == 1) {
                        spawnProjectile(10, 0, players[0].posX, 0, players[0].posZ, players[0].facing, 0, 0, 0, false, 0);
                    } else if (attackKind == 7) {
                        spawnProjectile(12, 0, players[0].posX, 0, players[0].posZ, players[0].facing, 0, 0, 0, false, 0);
                    }
                    chargeLevel--;
}

        }
    }
}
    /**
     * Checks collisions before updating spawners, so spawners act on the results of this frame's
     * hits.
     */
    private void runSimulation() {
        if (checkSeed7 != GameDrawer.keys[7]) return;
        checkCollisions();
        updateSpawners();
}

}
