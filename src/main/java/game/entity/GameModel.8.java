/*
 * Holds the game's running state and the per-frame steps that update player health, the three
 * inventory tabs, timers, enemy respawn, intro loading, scrolling text and two kinds of puzzle
 * pattern. Each private step first compares one static seed with its slot in SplashCanvas.keys and
 * returns with no effect, or 0, on a mismatch. Most shared state sits in the counters array,
 * hudValues, itemCounts and the per-tab triple of itemQueues, byteBuffer and colorBytes, which the
 * input handlers, the pattern stepper and the selector refresh read and write in turn. Player 0 is
 * the only actor whose health, hitStage and comboTimer these steps drive; phase picks the current
 * screen and input holds the key code the handlers read.
 */
package game.entity;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import config.GameConfig;
import config.GameText;
import unnamed.SplashCanvas;

public class GameModel {
    public static final int MODE_ITEM = 2;
    public static final int MODE_MENU = 1;
    public static final int MODE_MAX = 15;
    public static final byte TILE_SIZE = 13;

    public static final byte ACTION_GUARD2 = 12;
    public static final byte KEY_B = 15;
    public static final byte START_Y = 29;
    public static final byte BUTTON_FIRE = 50;

    public static final byte MAX_DISTANCE = 64;

    // Integrity values; each update step runs only while its value matches SplashCanvas.keys.
    public static int checkSeed0 = 55490;
    public static int checkSeed1 = 9533;
    public static int checkSeed2 = 61345;
    public static int checkSeed4 = 41511;
    public static int checkSeed5 = 32190;
    public static int checkSeed6 = 43821;
    public static int checkSeed7 = 15976;

    /**
     * Indexed slots shared between the steps: 0 is a frame counter used for modulo timing, 3 gates
     * the health updates when 0, 10–17 are timers, 29 and 30 mirror player health and maxEnergy,
     * 40 enables respawning.
     */
    public int[] counters = new int[70];
    public final int fixedSetting;
    public int input;
    /**
     * Cleared by each input handler; updateSpeedBonus reads it to choose the text scroll step.
     */
    boolean actionLocked;
    public int phase;
    int menuSubPhase;
    int choice;
    public int ammo;
    public int itemIndex;
    public int currentChapter;
    public Random random;
    public Actor[] players;
    Actor[] enemies;
    public Camera cameraA;
    public Camera camera;
    public short[][] shortTable;
    short[][][][] layerShorts;
    public int leftBound2;
    public int altitudeLimit;
    public int stateValue;
    public int rangeValue;
    /**
     * Item id equipped from tab 0, or 0 when nothing is equipped; indexes GameText.itemCategories,
     * configTable and the itemCounts block at 110.
     */
    public byte currentIndex;
    /**
     * itemCounts index that feeds a charge, or -1 when the equipped item uses none.
     */
    public byte activeSlot;
    public byte chargeTimer;
    public byte chargeLevel;
    public final byte firstLimit;
    public final byte secondLimit;
    /**
     * Indexed by item id; entries 89 and 90 are also read as flags that gate the one-time events
     * in checkUnlocks.
     */
    public short[] itemCounts;
    public byte selectedTab;
    /**
     * Cursor position per tab into its itemQueues vector, or -1 when that tab has no entries.
     */
    public byte[] byteBuffer;
    /**
     * Position chosen per tab by the last activation, or -1 when nothing is chosen.
     */
    public byte[] colorBytes;
    /**
     * Three rows of inclusive [lowest, highest] item ids; the row an id falls in is the tab it is
     * filed under.
     */
    public byte[][] byteTable;
    /**
     * One Vector of Integer item ids per tab; addCollectible keeps each id at most once per tab.
     */
    public Vector[] itemQueues;
    Image[][] imageCache;
    public int originX;
    public final byte modeByte;
    public boolean inSubMenu;
    public int animFrame;
    public int flagValue;
    private int pendingValue;
    int extraValue;
    public int areaValue;
    public int coins;
    public int checkpointY;
    public Image image;
    private byte[][][] layerBytes;
    boolean dirty;
    int[][] configTable;
    public int endTime;
    int clampedLeft;
    int minSpeed;
    int spawnKind;
    public int patternType;
    public int currentLevel;
    public int nextSpawn;
    /**
     * Working layout for the active pattern; loadPattern fills it and the meaning of each slot
     * depends on patternType.
     */
    public int[] hudValues;
    byte[][] patternTable;
    public ListCursor[] itemSlots;
    public boolean toggled;
    public static int[][] barTable;
    public ListCursor barSelector;
    public int tick;
    public int position;

    /**
     * Builds chargeLevel while the player is in hitStage 6, 7 or 10. A charge starts only when
     * none is held and the active slot has stock. Each call then adds 1 to chargeTimer; it
     * completes on reaching 20 for items 1 and 7, or 2 for item 2. On completion chargeLevel
     * becomes the smaller of the stock and chargeNeed, so item 1 with 5 in stock charges to 5, and
     * with 30 in stock charges to 12.
     */
    private void tickCharge() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        int chargeNeed = 7;
        if (players[0].hitStage == 6 || players[0].hitStage == 7 || players[0].hitStage == 10) {
            if (currentIndex == 1) chargeNeed = 12;
            else if (currentIndex == 2) chargeNeed = 20;

            // A held charge or a running timer blocks a restart, so one charge builds at a time.
            if (chargeLevel == 0 && chargeTimer == 0 && itemCounts[activeSlot] > 0) {
                chargeTimer = 1;
            }
            if (chargeTimer > 0) {
                chargeTimer++;
                if (((currentIndex == 1 || currentIndex == 7) && chargeTimer == 20) ||
                        (currentIndex == 2 && chargeTimer == 2)) {
                    chargeTimer = 0;
                    if (itemCounts[activeSlot] >= chargeNeed) chargeLevel = (byte) chargeNeed;
                    else chargeLevel = (byte) itemCounts[activeSlot];
                }
            }
        }
    }

    /**
     * Counts active enemies within 80 on x and 30 on z of player 0. While any are near, health
     * rises by 2 per enemy every gainInterval frames; with none near, health above maxHealth falls
     * by 2 every decayInterval frames. Below 1200 health the gain is every frame and the decay
     * every 4th, so two enemies add 4 per frame. From 1400 health up the gain comes every 4th
     * frame. Runs only while counters[3] is 0.
     */
    private void updateHealthNearEnemies() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        int nearbyCount = 0;
        int gainInterval = 2;
        int decayInterval = 2;
        if (players[0].health < 1200) {
            gainInterval = 1;
            decayInterval = 4;
        } else if (players[0].health >= 1400) {
            gainInterval = 4;
        }

        if (counters[3] == 0) {
            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index].active
                        && absDifference(players[0].posX, enemies[index].posX) <= 80
                        && absDifference(players[0].posZ, enemies[index].posZ) <= 30) {
                    nearbyCount++;
                }
            }

            if (nearbyCount > 0) {
                if (counters[0] % gainInterval == 0) {
                    players[0].health += nearbyCount * 2;
                }
            } else if (players[0].health > players[0].maxHealth && counters[0] % decayInterval == 0) {
                players[0].health -= 2;
            }
        }
    }

    /**
     * Integer division drops the remainder, so amounts under 10 change nothing and 95 removes 9.
     */
    private void loseMorale(int amount) {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        players[0].health -= amount / 10;
    }

    /**
     * Uses the same tenths scaling as loseMorale, so 95 adds 9.
     */
    private void gainMorale(int amount) {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        players[0].health += amount / 10;
    }

    /**
     * Applies the proximity change first and clamps afterwards, so a gain can't push health past
     * maxEnergy. Within 100 of maxEnergy the player enters the combo state: comboTimer becomes 1
     * and health is capped at maxEnergy. Otherwise comboTimer becomes 0 and health is lifted to at
     * least maxStamina. hitStage is then the equipped item's category times 2 plus comboTimer,
     * except a category 3 item below 700 health forces stage 10, which tickCharge also accepts.
     */
    private void refreshPlayerStatus() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        updateHealthNearEnemies();
        if (counters[3] == 0) {
            camera.variant = 3;
            if (players[0].health >= players[0].maxEnergy - 100) {
                if (players[0].health >= players[0].maxEnergy) {
                    players[0].health = players[0].maxEnergy;
                }
                players[0].comboTimer = 1;
                cameraA.variant = 1;
            } else {
                players[0].comboTimer = 0;
                cameraA.variant = 0;
                if (players[0].health <= players[0].maxStamina) {
                    players[0].health = players[0].maxStamina;
                }
            }

            players[0].hitStage = GameText.itemCategories[currentIndex] * 2 + players[0].comboTimer;
            if (players[0].health < 700 && GameText.itemCategories[currentIndex] == 3) {
                players[0].hitStage = 10;
            }
        }

        // Mirrors are refreshed even when counters[3] skips the update above.
        counters[29] = players[0].health;
        counters[30] = players[0].maxEnergy;
    }

    /**
     * Ids from 60 up are ignored. Otherwise the id is filed under the first tab whose byteTable
     * range contains it, and dropped if no range matches or it is already queued there.
     */
    private void addCollectible(int itemId) {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        int tab = -1;
        if (itemId < 60) {
            for (int index = 0; index < 3; index++) {
                if (itemId >= byteTable[index][0] && itemId <= byteTable[index][1]) {
                    tab = index;
                    break;
                }
            }

            if (tab < 0) return;
            for (int index = 0; index < itemQueues[tab].size(); index++) {
                if (((Integer) itemQueues[tab].elementAt(index)).intValue() == itemId) {
                    return;
                }
            }

            Integer entry = new Integer(itemId);
            itemQueues[tab].addElement(entry);
            // The first entry in an empty tab gets cursor 0, so an activation can select it right
            // away.
            if (itemQueues[tab].size() == 1 && byteBuffer[tab] == -1) {
                byteBuffer[tab] = 0;
            }
        }
    }

    /**
     * Looks for the id only in the currently selected tab's queue. It removes the id only once its
     * itemCounts entry has reached 0, so partial use leaves it listed.
     */
    private void removeCollectible(int itemId) {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        byte tab = selectedTab;

        for (int index = 0; index < itemQueues[tab].size(); index++) {
            int entry = (Integer) itemQueues[tab].elementAt(index);
            if (entry == itemId) {
                if (itemCounts[entry] == 0) {
                    itemQueues[tab].removeElementAt(index);
                    // A cursor that pointed at the old last slot steps back one: with 3 entries
                    // and cursor 2, removal leaves 2 entries and cursor 1; removing the only entry
                    // moves cursor 0 to -1.
                    if (byteBuffer[tab] == itemQueues[tab].size()) {
                        byteBuffer[tab]--;
                    }
                }
                return;
            }
        }
    }

    /**
     * Scales the equipped item's count at itemCounts[110 + currentIndex] by the ratio
     * configTable[i][2] / configTable[i][1], multiplying before dividing to keep precision: a
     * count of 3 with ratio 5/2 gives 15/2 = 7.
     */
    private int computeBonus() {
        if (checkSeed6 != SplashCanvas.keys[6]) return 0;
        int bonus = 0;
        if (currentIndex >= 0) {
            bonus = itemCounts[110 + currentIndex] * configTable[currentIndex][2] / configTable[currentIndex][1];
        }
        return bonus;
    }

    /**
     * Runs two mode-driven timers and two plain countdowns. With counters[11] at 1, counters[10]
     * counts down to 0; at 2 it counts up to the cap in counters[12]; either end sets the mode
     * back to 0.
     */
    private void tickTimers() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        if (counters[11] == 1) {
            counters[10]--;
            if (counters[10] <= 0) {
                counters[11] = 0;
                counters[10] = 0;
            }
        } else if (counters[11] == 2) {
            counters[10]++;
            if (counters[10] >= counters[12]) {
                counters[11] = 0;
                counters[10] = counters[12];
            }
        }

        // Mode 1 counts counters[13] down past zero. On finishing, if counters[2] is -1,
        // counters[3] is reopened to 0, which re-enables the health steps.
        if (counters[14] == 1) {
            counters[13]--;
            if (counters[13] < 0) {
                counters[14] = 0;
                if (counters[2] == -1) {
                    counters[3] = 0;
                }
            }
        } else if (counters[14] == 2) {
            // Mode 2 restarts a negative value at 0 before counting up to counters[15].
            if (counters[13] < 0) {
                counters[13] = 0;
            }
            counters[13]++;
            if (counters[13] >= counters[15]) {
                counters[14] = 0;
            }
        }

        if (counters[16] > 0) {
            counters[16]--;
        }

        if (counters[17] > 0) {
            counters[17]--;
        }
    }

    /**
     * Fires one-time events for two values of counters[4], each skipped once its itemCounts flag
     * (89 or 90) is set. At 6, event 89 and addSlot(9000, 0) need field 1 of objects 3 through 6
     * all nonzero. At 61, a fixed on/off pattern of field 1 on objects 3, 4, 5, 8 and 9 makes
     * every object 0–7 other than 3–5 with field 2 set to 1 get field 1 set to 1, then plays event
     * 90.
     */
    private void checkUnlocks() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        if (counters[4] == 6 && itemCounts[89] == 0) {
            boolean allSet = true;

            for (int index = 3; index <= 6; index++) {
                if (readObjectField(index, 1) == 0) {
                    allSet = false;
                }
            }

            if (allSet) {
                playEvent(89);
                addSlot(9000, 0);
            }
        } else if (counters[4] == 61 && itemCounts[90] == 0
                && readObjectField(3, 1) == 1
                && readObjectField(4, 1) == 1
                && readObjectField(5, 1) == 0
                && readObjectField(8, 1) == 0
                && readObjectField(9, 1) == 1) {
            for (int index = 0; index <= 7; index++) {
                if (index != 3 && index != 4 && index != 5 && readObjectField(index, 2) == 1) {
                    writeObjectField(index, 1, 1);
                }
            }

            playEvent(90);
        }
    }

    /**
     * While counters[40] is positive, any enemy that is not blinking and still has comboWindow
     * left uses one of them to be reloaded as its type and placed 20 units past altitudeLimit or
     * leftBound2, chosen at random. counters[40] is cleared only after a pass in which no enemy
     * was blinking or had comboWindow left.
     */
    private void respawnEnemies() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        if (counters[40] > 0) {
            boolean allDone = true;

            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index].blinkTimer > 0) {
                    allDone = false;
                } else if (enemies[index].comboWindow > 0) {
                    enemies[index].comboWindow--;
                    enemies[index].loadType((byte) enemies[index].typeIndex);
                    enemies[index].posX = Math.abs(random.nextInt()) % 2 == 0 ? altitudeLimit + 20 : leftBound2 - 20;
                    updateEnemyFlags(index);
                    allDone = false;
                }
            }

            if (allDone) {
                counters[40] = 0;
            }
        }
    }

    /**
     * Forces counters[10] to 20 on every call, so counters[1] advances 0→1→2 once every 20 calls.
     * The next rollover switches to phase 1 and drops imageCache[0]: starting from zeros, that
     * happens on the 60th call.
     */
    private void advanceStage2() {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        counters[0]++;
        counters[10] = 20;
        if (counters[0] >= counters[10]) {
            counters[0] = 0;
            if (counters[1] == 0) {
                counters[1] = 1;
            } else if (counters[1] == 1) {
                counters[1] = 2;
            } else {
                phase = 1;
                imageCache[0] = null;
                System.gc();
            }
        }
    }

    private void tickIdle() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
    }

    /**
     * Uses ammo as a step counter to spread startup over frames: step 2 loads resources, step 3
     * inits the game, and step 5 moves to phase 4 and resets ammo for later use.
     */
    private void updateIntro() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        ammo++;
        if (ammo == 2) {
            loadResources();
        } else if (ammo == 3) {
            initGame();
        } else if (ammo == 5) {
            phase = 4;
            menuSubPhase = 0;
            ammo = 0;
        }
    }

    private void updateEmpty() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
    }

    /**
     * Only input 6 releases the action lock; other keys leave it as it is.
     */
    private void resetDirection() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        switch (input) {
            case 6:
                actionLocked = false;
                break;
            default:
                break;
        }
    }

    private void tickNothing() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
    }

    /**
     * Each input 6 advances checkpointY 0→1→2; the third press releases resources and wraps back
     * to 0.
     */
    private void updateMenuCursor() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        actionLocked = false;
        if (input == 6) {
            if (checkpointY < 2) {
                checkpointY++;
            } else {
                releaseResources();
                checkpointY = 0;
            }
        }
    }

    /**
     * Adds up the lengths of the current chapter's description entries and stores the resulting
     * scroll offset in itemIndex. computeScrollSpeed also reads itemIndex as the current offset,
     * so each call moves on from the last one.
     */
    private void updateSpeedFromText() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        int lineCount = 0;

        for (int index = 0; index < GameText.roomDescriptions[currentChapter].length; index++) {
            lineCount += GameText.roomDescriptions[currentChapter][index].length;
        }

        itemIndex = computeScrollSpeed(lineCount, GameConfig.rowHeight);
    }

    /**
     * endTime counts calls since the text opened. Text that fits gets a fixed offset: under two
     * thirds of the rows (with 9 rows, integer 9*2/3 = 6, so 5 lines) it uses
     * GameConfig.timeLimit, otherwise clampedLeft. Longer text holds at clampedLeft for the first
     * 19 calls, then moves by spawnKind each call. The result is clamped between minSpeed, the
     * offset that brings the last line to menuY, and clampedLeft.
     */
    private int computeScrollSpeed(int lineCount, int visibleRows) {
        if (checkSeed4 != SplashCanvas.keys[4]) return 0;
        int startPosition = clampedLeft;
        int current = itemIndex;
        int result;
        if (lineCount <= visibleRows) {
            endTime++;
            if (lineCount < visibleRows * 2 / 3) {
                result = GameConfig.timeLimit;
            } else {
                result = clampedLeft;
            }
        } else {
            endTime++;
            // Sets the default step before updateSpeedBonus, which may replace it; the order
            // matters.
            spawnKind = 2;
            if (endTime < 20) {
                result = clampedLeft;
            } else {
                minSpeed = GameConfig.menuY - (lineCount + 1) * GameConfig.fontSize;
                updateSpeedBonus(lineCount, visibleRows);
                result = current - spawnKind;
                if (result >= clampedLeft) {
                    result = clampedLeft;
                }

                if (result <= minSpeed) {
                    result = minSpeed;
                }
            }
        }

        return result;
    }

    /**
     * Selects the pattern for the current counters[4]: the last patternTable row whose first value
     * minus 1 equals it wins, with type 0 level 0 when none does. For type 0, slot 0 is the moving
     * position (starting at 1), 1 the row, 2 the step, 3 the row span, 4 the row count and 5 the
     * target count. Targets are stored from slot 10 as triples of start, width and hit flag. Type
     * 2 treats slot 10 as the code length, slots 1..n as entered digits (-1 empty) and slot 0 as
     * the number entered.
     */
    private void loadPattern() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
        byte type = 0;
        byte level = 0;

        for (int index = 0; index < patternTable.length; index++) {
            if (counters[4] == patternTable[index][0] - 1) {
                type = patternTable[index][1];
                level = patternTable[index][2];
            }
        }

        patternType = type;
        currentLevel = level;
        nextSpawn = 0;
        int row;
        int valueCount;
        if (patternType == 0) {
            hudValues[0] = 1;
            hudValues[1] = 0;
            hudValues[9] = GameConfig.levelLayout[type][level][1][1];
            hudValues[2] = GameConfig.levelLayout[type][level][0][1];
            hudValues[3] = GameConfig.levelLayout[type][level][0][0];
            hudValues[4] = GameConfig.levelLayout[type][level].length - 1;
            valueCount = 0;

            for (row = 1; row < GameConfig.levelLayout[type][level].length; row++) {
                for (int column = 0; column < GameConfig.levelLayout[type][level][row].length; column++) {
                    hudValues[10 + valueCount] = GameConfig.levelLayout[type][level][row][column];
                    // every third value is a position, shifted by the row's span
                    if (column % 3 == 0) {
                        hudValues[10 + valueCount] += (row - 1) * hudValues[3];
                    }

                    valueCount++;
                }
            }

            hudValues[5] = valueCount / 3;

            for (row = 0; row < hudValues.length; row++) {
            }
        } else if (patternType == 1) {
        } else if (patternType == 2) {
            hudValues[10] = GameConfig.levelLayout[type][level][0].length;
            hudValues[0] = 0;

            for (row = 0; row < hudValues[10]; row++) {
                hudValues[1 + row] = -1;
            }
        }
    }

    /**
     * Advances type 0 patterns only while nextSpawn is 0. With one target the position bounces
     * inside 1 to span-1 by step. With several, it moves only while the pause in slot 6 is over,
     * derives the row from position / span (capped at the last row) and bounces inside 0 to
     * span*rows-1. Once every target's hit flag is set, nextSpawn becomes 1.
     */
    private void stepPattern() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        if (patternType == 0) {
            if (nextSpawn == 0) {
                if (hudValues[5] == 1) {
                    hudValues[0] += hudValues[2];
                    if (hudValues[0] <= 0) {
                        hudValues[0] = 1;
                        hudValues[2] = -hudValues[2];
                    } else if (hudValues[0] >= hudValues[3]) {
                        hudValues[0] = hudValues[3] - 1;
                        hudValues[2] = -hudValues[2];
                    }
                } else {
                    if (hudValues[6] <= 0) {
                        hudValues[0] += hudValues[2];
                    }

                    hudValues[1] = hudValues[0] / hudValues[3];
                    if (hudValues[1] >= hudValues[4]) {
                        hudValues[1] = hudValues[4] - 1;
                    }

                    if (hudValues[0] >= hudValues[3] * hudValues[4]) {
                        hudValues[0] = hudValues[3] * hudValues[4] - 1;
                        hudValues[2] = -hudValues[2];
                    } else if (hudValues[0] <= 0) {
                        hudValues[0] = 0;
                        hudValues[2] = -hudValues[2];
                    }

                    boolean allHit = true;

                    for (int index = 0; index < hudValues[5]; index++) {
                        if (hudValues[10 + index * 3 + 2] == 0) {
                            allHit = false;
                        }
                    }

                    if (allHit) {
                        nextSpawn = 1;
                    }
                }
            }

            // The pause counts down on every call, including after the pattern has ended.
            if (hudValues[6] > 0) {
                hudValues[6]--;
            }
        } else if (patternType == 1) {
        } else if (patternType == 2) {
        }
    }

    /**
     * nextSpawn is the pattern state: 0 playing, 1 solved, 2 failed, 3 restart. For type 0, input
     * 4 while playing tests the position against each target's inclusive start to start+width
     * range. With one target a hit solves and a miss fails; with several, every covered target is
     * marked, a 5-frame pause starts, and a press that covers none fails. Pressing 4 when solved
     * or failed moves on to phase 7 with a slot, or reloads the pattern. Input 6 leaves to phase 7
     * and grants the slot only if already solved.
     */
    private void handlePatternInput() {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        actionLocked = false;
        if (patternType == 0) {
            if (input == 4) {
                if (nextSpawn == 0) {
                    if (hudValues[5] == 1) {
                        if (hudValues[0] >= hudValues[10] && hudValues[0] <= hudValues[10] + hudValues[11]) {
                            hudValues[12] = 1;
                            nextSpawn = 1;
                        } else {
                            nextSpawn = 2;
                        }
                    } else {
                        hudValues[6] = 5;
                        boolean anyHit = false;

                        for (int index = 0; index < hudValues[5]; index++) {
                            if (hudValues[0] >= hudValues[10 + index * 3]
                                    && hudValues[0] <= hudValues[10 + index * 3] + hudValues[10 + index * 3 + 1]) {
                                hudValues[10 + index * 3 + 2] = 1;
                                anyHit = true;
                            }
                        }

                        if (!anyHit) {
                            nextSpawn = 2;
                        }
                    }
                } else if (nextSpawn == 1) {
                    phase = 7;
                    addSlot(9000, 0);
                } else if (nextSpawn == 2) {
                    hudValues[0] = 1;
                    nextSpawn = 0;
                    loadPattern();
                } else if (nextSpawn == 3) {
                    hudValues[0] = 1;
                    nextSpawn = 0;
                }
            } else if (input == 6) {
                phase = 7;
                if (nextSpawn == 1) {
                    addSlot(9000, 0);
                }
            }
        } else if (patternType == 1) {
        } else if (patternType == 2) {
            // Type 2 is code entry: inputs 10–19 append digits 0–9 until the code is full, 6
            // deletes the last digit and 5 checks every digit against the layout's first row.
            // After a result, 4 or 5 accepts a solve or clears a failed entry, and 6 leaves a
            // failed one.
            boolean matches;
            int index;
            if (nextSpawn == 0) {
                if (input == 4) {
                } else if (input == 6) {
                    if (hudValues[0] > 0) {
                        hudValues[0]--;
                        hudValues[1 + hudValues[0]] = -1;
                    }
                } else if (input == 5) {
                    matches = true;

                    for (index = 0; index < hudValues[10]; index++) {
                        if (GameConfig.levelLayout[patternType][currentLevel][0][index] != hudValues[1 + index]) {
                            matches = false;
                            break;
                        }
                    }

                    if (matches) {
                        nextSpawn = 1;
                    } else {
                        nextSpawn = 2;
                    }
                } else if (input >= 10 && input <= 19 && hudValues[0] < hudValues[10]) {
                    hudValues[1 + hudValues[0]] = input - 10;
                    hudValues[0]++;
                }
            } else if (nextSpawn == 1) {
                if (input == 4 || input == 5) {
                    phase = 7;
                    addSlot(9000, 0);
                }
            } else if (nextSpawn == 2) {
                if (input == 4 || input == 5) {
                    nextSpawn = 0;
                    hudValues[0] = 0;

                    for (index = 0; index < hudValues[10]; index++) {
                        hudValues[1 + index] = -1;
                    }
                } else if (input == 6) {
                    phase = 7;
                }
            }
        }
    }

    /**
     * Applies only to long text after the initial hold. When locked, input 0 gives -1 (scrolling
     * back) and input 1 gives 3; any other input keeps the default 2. When unlocked the step is 1.
     */
    private void updateSpeedBonus(int lineCount, int visibleRows) {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        if (lineCount > visibleRows && endTime >= 20) {
            if (actionLocked) {
                if (input == 0) {
                    spawnKind = -1;
                } else if (input == 1) {
                    spawnKind = 3;
                }
            } else {
                spawnKind = 1;
            }
        }
    }

    /**
     * Creates each tab's ListCursor over its queue on first use and reapplies the page size every
     * call. Empty tabs get both positions reset to -1. A non-empty tab 0 with no cursor gets
     * cursor 0.
     */
    private void refreshSelectors() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        int index;
        for (index = 0; index < itemSlots.length; index++) {
            if (itemSlots[index] == null) {
                itemSlots[index] = new ListCursor(3, 2, itemQueues[index]);
            }
            itemSlots[index].setPageSize(GameConfig.strokeWidth);
        }

        for (index = 0; index < 3; index++) {
            if (itemQueues[index].size() <= 0) {
                colorBytes[index] = -1;
                byteBuffer[index] = -1;
            } else if (index == 0 && byteBuffer[index] == -1) {
                byteBuffer[index] = 0;
                colorBytes[index] = -1;
            }
        }

        // setGrid must come before refresh; the selected index the cursor reports is then copied
        // back, so ListCursor decides the selected tab's position.
        itemSlots[selectedTab].setGrid(3, 2);
        itemSlots[selectedTab].refresh();
        byteBuffer[selectedTab] = (byte) itemSlots[selectedTab].getSelectedIndex();
    }

    /**
     * Outside the sub-menu, inputs 2 and 3 cycle the tab through 0–2 with wraparound, 0 and 1 move
     * the cursor, 4 activates the entry under the cursor and 6 returns to phase 7. Inside the
     * sub-menu, only input 6 acts, stepping animFrame through its pages and closing after the last
     * one.
     */
    private void handleMenuInput() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        actionLocked = false;
        if (!inSubMenu) {
            if (input == 2) {
                selectedTab--;
                if (selectedTab < 0) {
                    selectedTab = 2;
                }
            } else if (input == 3) {
                selectedTab++;
                if (selectedTab > 2) {
                    selectedTab = 0;
                }
            } else if (input == 0) {
                itemSlots[selectedTab].moveCursor(-1);
            } else if (input == 1) {
                itemSlots[selectedTab].moveCursor(1);
            } else if (input == 4) {
                // A cursor past the end is pulled back to the last entry; a negative cursor means
                // the tab is empty and nothing is activated.
                if (byteBuffer[selectedTab] >= itemQueues[selectedTab].size()) {
                    byteBuffer[selectedTab] = (byte) (itemQueues[selectedTab].size() - 1);
                } else if (byteBuffer[selectedTab] < 0) {
                    return;
                }

                if (selectedTab == 0) {
                    // Activating the entry already equipped unequips it; otherwise the entry's id
                    // becomes currentIndex. A category 3 item gets its charge source (slot 14 for
                    // item 1, 13 for item 7) and starts with no charge.
                    if (colorBytes[0] == byteBuffer[0]) {
                        colorBytes[0] = -1;
                        activeSlot = -1;
                        currentIndex = 0;
                        players[0].hitStage = 0;
                    } else if (byteBuffer[0] >= 0) {
                        colorBytes[0] = byteBuffer[0];
                        currentIndex = (byte) ((Integer) itemQueues[0].elementAt(colorBytes[0])).intValue();
                        if (GameText.itemCategories[currentIndex] == 3) {
                            if (currentIndex == 1) {
                                activeSlot = 14;
                            } else if (currentIndex == 7) {
                                activeSlot = 13;
                            }

                            chargeLevel = 0;
                            chargeTimer = 0;
                        } else {
                            activeSlot = -1;
                        }

                        // Same stage formula as refreshPlayerStatus, so equipping takes effect
                        // before the next status refresh.
                        players[0].hitStage = GameText.itemCategories[currentIndex] * 2 + players[0].comboTimer;
                    }
                } else if (selectedTab == 1) {
                    if (byteBuffer[1] >= 0) {
                        colorBytes[1] = byteBuffer[1];
                        switch ((Integer) itemQueues[1].elementAt(colorBytes[1])) {
                            case 15:
                                // The && short-circuits, so tryConsume is not called and no item
                                // is used up while the speed limit is already at base.
                                if (players[0].speedLimit < players[0].baseSpeed && tryConsume(15)) {
                                    addEnergy(250);
                                }
                                break;
                            case 16:
                                if (players[0].speedLimit < players[0].baseSpeed && tryConsume(16)) {
                                    addEnergy(500);
                                }
                                break;
                            case 17:
                                if (players[0].speedLimit < players[0].baseSpeed && tryConsume(17)) {
                                    addEnergy(150);
                                }
                                break;
                            case 18:
                                if (tryConsume(18)) {
                                    // Health is mirrored at once so counters[29] matches before
                                    // the next refreshPlayerStatus.
                                    players[0].health = players[0].maxStamina;
                                    counters[29] = players[0].health;
                                }
                                break;
                            case 19:
                                if (tryConsume(19)) {
                                    counters[37] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (selectedTab == 2) {
                    colorBytes[2] = byteBuffer[2];
                    int itemId = (Integer) itemQueues[2].elementAt(colorBytes[2]);
                    // Ids 25–43 map through GameText.itemIds[id - 25]; a non-negative result opens
                    // phase 5 on that chapter with endTime reset, so the scroll starts in its hold
                    // period. Any other id leaves tab 2 with no chosen entry.
                    if (itemId >= 25 && itemId <= 43 && GameText.itemIds[itemId - 25] >= 0) {
                        phase = 5;
                        dirty = false;
                        choice = 1;
                        currentChapter = GameText.itemIds[itemId - 25];
                        endTime = 0;
                    } else {
                        colorBytes[2] = -1;
                    }
                }
            } else if (input == 6) {
                actionLocked = false;
                phase = 7;
            }
        } else if (input == 6) {
            // Sub-menu kind 1 pages 132→133→134 and closes on the next press; kind 2 pages 138→139
            // and then closes.
            if (counters[38] == 1) {
                if (animFrame == 132) {
                    animFrame = 133;
                } else if (animFrame == 133) {
                    animFrame = 134;
                } else if (animFrame == 134) {
                    inSubMenu = false;
                    counters[38] = 0;
                }
            } else if (counters[38] == 2) {
                if (animFrame == 138) {
                    animFrame = 139;
                } else if (animFrame == 139) {
                    inSubMenu = false;
                    counters[38] = 0;
                }
            }
        }
    }

    /**
     * Recomputes each barTable row's status in column 4 from its item id in column 0, its cap in
     * column 2 and its cost in column 3, compared against coins. Status is 0 when the item count
     * is already at the cap, -1 when the cost exceeds coins, otherwise 1. The cap check comes
     * first, so a capped row reads 0 even when it can't be afforded.
     */
    private void refreshBars() {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        barSelector.setPageSize(GameConfig.strokeWidth);
        barSelector.setGrid(3, 2);
        barSelector.refresh();

        for (int index = 0; index < barTable.length; index++) {
            if (itemCounts[barTable[index][0]] >= barTable[index][2]) {
                barTable[index][4] = 0;
            } else if (barTable[index][3] > coins) {
                barTable[index][4] = -1;
            } else {
                barTable[index][4] = 1;
            }
        }
    }
}
