/*
 * Holds the game's world state for players, enemies, level tables and cached images, and loads
 * that state from packed binary resources. Loading runs in stages: loadEntryTable reads a
 * resource's size header into dataInts and its body into the shared buffer, then splitEntries,
 * extractEntry or createImages cut that buffer into per-entry byte arrays or images and release
 * it. Per-level byte arrays in collisionMap slots 4 and 5 are decoded by parseLevelStats and
 * parseLayerTables into the level tables, all read through readShort and the shared readOffset.
 * String resources are read in two passes: readIndexTable builds a size table that readStringTable
 * and readStringEntry use to skip straight to one group. Nearly every method first compares a
 * static checkSeed value with an entry of SplashCanvas.keys and does nothing, or returns a neutral
 * value, when they differ.
 */
package game.entity;

import config.GameConfig;
import config.SpriteTable;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import unnamed.SplashCanvas;

public class GameModel {

    public Renderable host;

    /**
     * Scratch buffer shared by the loaders: loadEntryTable fills it with a resource body, a split
     * or image method consumes it, and releaseBuffer sets it to null, so a second load before the
     * split replaces the first body.
     */
    byte[] buffer;

    /**
     * Each checkSeedN is compared with SplashCanvas.keys[N] at the top of the methods that use it;
     * a mismatch turns those methods into no-ops.
     */
    public static int checkSeed0 = 55490;

    public static int checkSeed1 = 9533;

    /**
     * onEnemyContact sets index 37 to 180 for certain enemy types.
     */
    public int[] counters = new int[70];

    public static final int MAX_HP = 6;

    public Actor[] players;

    Actor[] enemies;

    public Animator homePoint;

    /**
     * Per level, the byte length of that level's stats entry, stored by loadLevelEntry before
     * decoding.
     */
    public short[] collisionRow;

    /**
     * Per level, 14 header shorts read by parseLevelStats; entries 3 to 7 feed the link
     * adjustments made there.
     */
    public short[][] mapTiles;

    short[][][][] layerData;

    short[][][] layerDataB;

    public short[][][] frameData;

    short[][][] extraData;

    short[][][][] chapterData;

    /**
     * Per level, rows of six shorts; parseLevelStats recomputes column 0 or column 1 of each row
     * from mapTiles according to column 3.
     */
    public short[][][] links;

    public int bottomBound;

    Image[][] imageCache;

    /**
     * Byte width of one big-endian int in resource headers; header reads multiply entry counts by
     * it.
     */
    public static final byte ENTRY_SIZE = 4;

    public static final byte LAYER_COUNT = 28;

    public static final byte MAX_DISTANCE = 64;

    public int fadeValue;

    public final byte actionType;

    public int animFrame;

    public int jumpTarget;

    int offsetX;

    public int cameraTargetX;

    public int fadeTarget;

    public int coinCount;

    public int waveIndex;

    private int actionTimer;

    int cursor;

    private byte actionTime;

    // Per player and enemy: delay value copied from the enemy on contact
    private int[][] hitTimers;

    public int statusValue;

    public static final byte SHORT_RANGE = 12;

    public static final byte LONG_RANGE = 50;

    /**
     * Per slot, the raw entry byte arrays cut from one resource; slot 4 holds level stats and slot
     * 5 level layer tables, both indexed by level.
     */
    private byte[][][] collisionMap;

    boolean flagResult;

    /**
     * Reaction codes indexed by enemy type, variant and state minus 2, read by onEnemyContact.
     */
    byte[][][] layerBytes;

    public static int checkSeed2 = 61345;

    public static int checkSeed3 = 6365;

    public static int checkSeed4 = 41511;

    /**
     * Resource names indexed by the slot passed to loadEntryTable.
     */
    String[] resourcePaths;

    /**
     * Byte size of each entry in the resource last read by loadEntryTable; the split and image
     * methods walk buffer using these as consecutive lengths.
     */
    int[] dataInts;

    InputStream resourceStream;

    ByteArrayInputStream byteStream;

    DataInputStream dataInput;

    DataOutputStream outStream;

    /**
     * Read cursor shared by parseLevelStats and parseLayerTables, each of which resets it to 0; as
     * a short it only reaches offsets up to 32767.
     */
    short readOffset;

    private String[] stringPaths;

    boolean dirty;

    public static int checkSeed5 = 32190;

    /**
     * Cleared whenever the first player takes damage.
     */
    private boolean needFull;

    byte[][] patternTable;

    public int camX;

    public static int checkSeed6 = 43821;

    public static int checkSeed7 = 15976;

    /**
     * Handle contact between a player and an enemy, applying the enemy's reaction and the damage.
     */
    private void onEnemyContact(int playerIndex, int enemyIndex, int damage)
    {
        if (checkSeed3 != SplashCanvas.keys[3]) {
            return;
        }
        gainMorale(damage);
        // Only enemies with strength above zero apply a reaction; weaker ones are still marked
        // touched and still deal damage below.
        if (enemies[enemyIndex].strength > 0) {
            // The reaction code comes from layerBytes at the enemy's type, variant and state minus
            // 2, so the enemy's state must be at least 2.
            switch (layerBytes[enemies[enemyIndex].type][enemies[enemyIndex].variant][enemies[enemyIndex].state - 2]) {
            // Code 0 sets player mode 3, pushes the player in the enemy's facing direction and
            // moves it four times that velocity at once (enemy facing -1 moves posX by -4), then
            // starts the per-pair hit timer from the enemy's hitDelay.
            case 0:
                players[playerIndex].mode = 3;
                enemies[enemyIndex].hitCount++;
                players[playerIndex].velocityX = enemies[enemyIndex].facing;
                players[playerIndex].posX += players[playerIndex].velocityX * 4;
                players[playerIndex].subMode = 0;
                hitTimers[playerIndex][enemyIndex] = enemies[enemyIndex].hitDelay;
                break;
            // Code 1 sets mode 4 and the same push velocity and hit timer, but without the
            // immediate displacement.
            case 1:
                players[playerIndex].mode = 4;
                enemies[enemyIndex].hitCount++;
                players[playerIndex].velocityX = enemies[enemyIndex].facing;
                hitTimers[playerIndex][enemyIndex] = enemies[enemyIndex].hitDelay;
                break;
            // Code 2 is skipped while the player is in state 9; otherwise the player turns toward
            // the enemy and the enemy is placed 8 units back along its own facing and 1 below,
            // e.g. player at 100 with enemy facing 1 puts the enemy at 92.
            case 2:
                if (players[playerIndex].state != 9) {
                    players[playerIndex].mode = 3;
                    players[playerIndex].subMode = 3;
                    players[playerIndex].facing = -enemies[enemyIndex].facing;
                    enemies[enemyIndex].posX = players[playerIndex].posX - enemies[enemyIndex].facing * 8;
                    enemies[enemyIndex].posY = players[playerIndex].posY + 1;
                    enemies[enemyIndex].mode = 2;
                    enemies[enemyIndex].animStep = 1;
                    enemies[enemyIndex].animId = 7;
                    // actionTime times 3 is cast to a byte before widening, so products above 127
                    // wrap: 50 gives 150, stored as -106.
                    enemies[enemyIndex].timer = (short) (byte) (actionTime * 3);
                    cursor = 5;
                }
                break;
            // Code 3 only changes the player's modes, with no push and no hit timer.
            case 3:
                players[playerIndex].mode = 3;
                players[playerIndex].subMode = 3;
                break;
            default:
                break;
            }
        }
        // The touch flag and the damage apply whatever the reaction code.
        enemies[enemyIndex].touched = true;
        players[playerIndex].hitPoints -= damage;
        // Precedence groups this as type 2, or type 5 or 7 in phase 3; the phase test does not
        // apply to type 2.
        if (enemies[enemyIndex].type == 2 || (enemies[enemyIndex].type == 5 || enemies[enemyIndex].type == 7) && enemies[enemyIndex].phase == 3) {
            counters[37] = 180;
        }
        // Only damage to the first player clears needFull.
        if (playerIndex == 0) {
            needFull = false;
        }
    }

    /**
     * Knock the first player back against its facing and apply the damage.
     */
    private void knockBackPlayer(int damage)
    {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return;
        }
        players[0].mode = 3;
        players[0].subMode = 0;
        // Velocity opposes facing: a player facing 1 gets velocityX -1.
        players[0].velocityX = -players[0].facing;
        players[0].hitPoints -= damage;
        needFull = false;
    }

    /**
     * Read the entry table referenced by an index.
     */
    public int loadEntryTable(int entryIndex)
    {
        // A failed guard returns 0, which callers see as an empty table.
        if (checkSeed2 != SplashCanvas.keys[2]) {
            return 0;
        }
        int entryCount = 0;
        int totalEntrySize = 0;
        int offset = 0;
        String path = resourcePaths[entryIndex];
        try {
            resourceStream = null;
            dataInput = null;
            byteStream = null;
            // The resource is laid out as a big-endian int count, count int sizes, then the
            // entries back to back; count 2 with sizes 10 and 30 gives a 12-byte header followed
            // by a 40-byte body.
            resourceStream = getClass().getResourceAsStream(path);
            buffer = new byte[ENTRY_SIZE];
            resourceStream.read(buffer);
            openInput(buffer);
            entryCount = dataInput.readInt();
            closeInput();
            // A negative count is reported as -1 without reading sizes or body.
            if (entryCount < 0) {
                return -1;
            }
            dataInts = new int[entryCount];
            buffer = null;
            buffer = new byte[ENTRY_SIZE * entryCount];
            resourceStream.read(buffer);
            openInput(buffer);
            for (int i = 0; i < entryCount; i ++) {
                dataInts[i] = dataInput.readInt();
                totalEntrySize += dataInts[i];
            }
            closeInput();
            // The body stays in buffer for a split or image method to consume; it must be used
            // before the next load replaces it.
            buffer = new byte[totalEntrySize];
            resourceStream.read(buffer);
            resourceStream.close();
            resourceStream = null;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return entryCount;
    }

    /**
     * Decrement every buffer byte by one when the key is 1.
     */
    public void shiftBytes(int key)
    {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return;
        }
        // Only key 1 changes anything; byte arithmetic wraps, so 0 becomes -1.
        if (key == 1) {
            for(int i = 0; i < buffer.length; i++) {
                buffer[i] = (byte)(buffer[i] - 1);
            }
        }
    }

    /**
     * Parse the entry table into byte arrays.
     */
    private void splitEntries(int slot)
    {
        if (checkSeed2 != SplashCanvas.keys[2]) {
            return;
        }
        int entryCount = 0;
        int offset = 0;
        // Replaces the slot's earlier entries; entry i gets dataInts[i] bytes from the running
        // offset, so sizes 10 and 30 take bytes 0 to 9 and 10 to 39.
        collisionMap[slot] = new byte[dataInts.length][];
        int key = slot;
        try {
            for(int i = 0; i < dataInts.length; i++) {
                collisionMap[slot][i] = new byte[dataInts[i]];
                System.arraycopy(buffer, offset, collisionMap[slot][i], 0, dataInts[i]);
                offset += dataInts[i];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Frees buffer even after a failed copy, so any further split needs a new loadEntryTable.
        releaseBuffer();
    }

    /**
     * Extract a selected entry.
     */
    private void extractEntry(int slot, int entryIndex)
    {
        if (checkSeed5 != SplashCanvas.keys[5]) {
            return;
        }
        int entryCount = 0;
        int offset = 0;
        // Only entryIndex gets an array and the rest stay null, but the offset still advances over
        // every earlier entry so the chosen bytes are found.
        collisionMap[slot] = new byte[dataInts.length][];
        int key = slot;
        try {
            for(int i = 0; i < dataInts.length; i++) {
                if(i == entryIndex) {
                    collisionMap[slot][i] = new byte[dataInts[i]];
                    System.arraycopy(buffer, offset, collisionMap[slot][i], 0, dataInts[i]);
                }
                offset += dataInts[i];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        releaseBuffer();
    }

    /**
     * Parse layer sprite data.
     */
    private void parseLayerData(int slot, byte[] data)
    {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return;
        }
        // Runs once per slot: a slot whose rectTable is already set is left untouched.
        if(SpriteTable.rectTable[slot] == null) {
            byte[] buf = new byte[4];
            int offset = 0;
            byte key = (byte)slot;
            DataInputStream dis = null;
            try {
                // The first four bytes are an int header that is read and discarded; table parsing
                // starts at offset 4.
                dis = new DataInputStream(new ByteArrayInputStream(data));
                if(data.length > 0) {
                    dis.readInt();
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
                dis = null;
                return;
            }
            offset = 4;
            if(data.length > 0) {
                SpriteTable.rectTable[key] = (short[][])null;
                try {
                    // Every count in this format is stored negated, so a stored -3 makes an array
                    // of length 3; element values follow as plain big-endian shorts.
                    SpriteTable.rectTable[key] = new short[-readShort(data, offset)][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.rectTable[key].length; i++) {
                        SpriteTable.rectTable[key][i] = new short[-readShort(data, offset)];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.rectTable[key][i].length; j++) {
                            SpriteTable.rectTable[key][i][j] = readShort(data, offset);
                            offset += 2;
                        }
                    }
                    // pointTable, listTable and flagTable use the same count-then-rows layout,
                    // each starting where the previous table ended.
                    SpriteTable.pointTable[slot] = new short[-readShort(data, offset)][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.pointTable[slot].length; i++) {
                        SpriteTable.pointTable[slot][i] = new short[-readShort(data, offset)];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.pointTable[slot][i].length; j++) {
                            SpriteTable.pointTable[slot][i][j] = readShort(data, offset);
                            offset += 2;
                        }
                    }
                    SpriteTable.listTable[slot] = new short[-readShort(data, offset)][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.listTable[slot].length; i++) {
                        SpriteTable.listTable[slot][i] = new short[-readShort(data, offset)];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.listTable[slot][i].length; j++) {
                            SpriteTable.listTable[slot][i][j] = readShort(data, offset);
                            offset += 2;
                        }
                    }
                    SpriteTable.flagTable[slot] = new short[-readShort(data, offset)][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.flagTable[slot].length; i++) {
                        SpriteTable.flagTable[slot][i] = new short[-readShort(data, offset)];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.flagTable[slot][i].length; j++) {
                            SpriteTable.flagTable[slot][i][j] = readShort(data, offset);
                            offset += 2;
                        }
                    }
                    // Three levels of negated counts here: groups, rows within a group, then
                    // values within a row.
                    SpriteTable.nestedTable[slot] = new short[-readShort(data, offset)][][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.nestedTable[slot].length; i++) {
                        SpriteTable.nestedTable[slot][i] = new short[-readShort(data, offset)][];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.nestedTable[slot][i].length; j++) {
                            SpriteTable.nestedTable[slot][i][j] = new short[-readShort(data, offset)];
                            offset += 2;
                            for(int k = 0; k < SpriteTable.nestedTable[slot][i][j].length; k++) {
                                SpriteTable.nestedTable[slot][i][j][k] = readShort(data, offset);
                                offset += 2;
                            }
                        }
                    }
                    SpriteTable.stepTable[slot] = new short[-readShort(data, offset)][][];
                    offset += 2;
                    // Seven columns per step entry: column 0 totals element 1 of every step row,
                    // columns 1 to 6 receive flag bits below.
                    SpriteTable.decodedFlags[slot] = new short[SpriteTable.stepTable[slot].length][7];
                    for(int i = 0; i < SpriteTable.stepTable[slot].length; i++) {
                        SpriteTable.stepTable[slot][i] = new short[-readShort(data, offset)][];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.stepTable[slot][i].length; j++) {
                            SpriteTable.stepTable[slot][i][j] = new short[-readShort(data, offset)];
                            offset += 2;
                            for(int k = 0; k < SpriteTable.stepTable[slot][i][j].length; k++) {
                                SpriteTable.stepTable[slot][i][j][k] = readShort(data, offset);
                                offset += 2;
                            }
                            // Step rows whose element 1 is 3 and 5 give a column-0 total of 8.
                            SpriteTable.decodedFlags[slot][i][0] += SpriteTable.stepTable[slot][i][j][1];
                        }
                    }
                    // Unpack the low six bits of each flag word into separate entries
                    for(int i = 0; i < SpriteTable.stepTable[slot].length; i++) {
                        // Indexed by the step-table length, so flagTable needs at least as many
                        // rows as stepTable, each with at least four values.
                        short flags = SpriteTable.flagTable[slot][i][3];
                        for(int j = 0; j < 6; j++) {
                            // Takes bits least significant first: flags 13 puts 1, 0, 1, 1, 0, 0
                            // into columns 1 to 6.
                            int bit = flags % 2;
                            flags = (short)((short)(flags - bit) / 2);
                            SpriteTable.decodedFlags[slot][i][j + 1] = (short)bit;
                        }
                    }
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Lazy image loader and clip builder.
     */
    private void loadImages(int slot)
    {
        if (checkSeed0 != SplashCanvas.keys[0]) {
            return;
        }
        // Loads each slot once; the cache entry stays non-null afterwards.
        if (null == imageCache[slot]) {
            Image[] images1 = null;
            // Fills buffer and dataInts for createImages below.
            int entryCount = loadEntryTable(slot);
            // Level 0 cuts the first decoded image into regions using elements 1 to 4 of each
            // rectTable row, so parseLayerData must have filled rectTable for this slot; level 1
            // caches the decoded images as they are.
            if(GameConfig.currentLevel == 0) {
                images1 = new Image[entryCount];
                images1 = createImages(slot);
                // Slot 1 reserves one cache entry past the regions for a copy of its second
                // decoded image.
                if(slot == 1) {
                    imageCache[slot] = new Image[SpriteTable.rectTable[slot].length + 1];
                } else {
                    imageCache[slot] = new Image[SpriteTable.rectTable[slot].length];
                }
                for(int i = 0; i < SpriteTable.rectTable[slot].length; i++) {
                     imageCache[slot][i] = host.extractRegion(images1[0], SpriteTable.rectTable[slot][i][1], SpriteTable.rectTable[slot][i][2], SpriteTable.rectTable[slot][i][3], SpriteTable.rectTable[slot][i][4]);
                }
                if(slot == 1)
                {
                    imageCache[slot][SpriteTable.rectTable[slot].length] = Image.createImage(images1[1]);
                }
                // Drops the full images so only the cut regions stay referenced.
                images1 = null;
                System.gc();
            }
            else if(GameConfig.currentLevel == 1) {
                imageCache[slot] = new Image[entryCount];
                imageCache[slot] = createImages(slot);
            }
        }
    }

    /**
     * Create images from buffer.
     */
    public Image[] createImages(int slot)
    {
        if (checkSeed5 != SplashCanvas.keys[5]) {
            return null;
        }
        int entryCount = 0;
        int offset = 0;
        // One image per entry, decoded from consecutive regions of buffer; a failure stops the
        // loop and leaves that entry and later ones null.
        Image buf[] = new Image[dataInts.length];
        int offset2 = slot;
        try {
            for(int i = 0; i < dataInts.length; i++) {
                buf[i] = Image.createImage(buffer, offset, dataInts[i]);
                offset += dataInts[i];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Frees buffer, so decoding again needs a new loadEntryTable.
        releaseBuffer();
        return buf;
    }

    /**
     * Release current buffer.
     */
    public void releaseBuffer()
    {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return;
        }
        buffer = null;
        System.gc();
    }

    /**
     * Timestamp helper.
     */
    protected long timestampFor(int seed)
    {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return 0L;
        }
        // The seed argument has no effect on the result.
        return System.currentTimeMillis();
    }

    /**
     * Current time in milliseconds.
     */
    protected long nowMillis()
    {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return 0L;
        }
        return System.currentTimeMillis();
    }

    /**
     * Absolute difference helper.
     */
    public int absDifference(int a, int b)
    {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return 0;
        }
        // Order of arguments does not matter: (3, 7) and (7, 3) both give 4.
        return a >= b ? a - b : b - a;
    }

    /**
     * Load a level entry map stats.
     */
    public void loadLevelEntry(int level)
    {
        if (checkSeed3 != SplashCanvas.keys[3]) {
            return;
        }
        try {
            // Needs splitEntries to have filled slot 4 with one entry per level; the entry's byte
            // length is recorded before decoding.
            collisionRow[level] = (short)collisionMap[4][level].length;
            parseLevelStats(level, collisionMap[4][level]);
            System.gc();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Load a level entry layer data.
     */
    public void loadSecondaryData(int level)
    {
        if (checkSeed5 != SplashCanvas.keys[5]) {
            return;
        }
        try {
            // Needs slot 5 to hold one layer-table entry per level.
            parseLayerTables(level, collisionMap[5][level]);
            System.gc();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    public void prepare()
    {
        if (checkSeed2 != SplashCanvas.keys[2]) {
            return;
        }
    }

    /**
     * Read a 16-bit value from byte buffer.
     */
    private short readShort(byte[] data, int offset)
    {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return 0;
        }
        // Joins two bytes big-endian: the high byte keeps its sign and the low byte is masked to 0
        // to 255, so 0x01, 0xFF gives 511 and 0xFF, 0xFE gives -2. A failed guard returns 0, which
        // makes every count read through it zero.
        return (short) (data[offset] << 8 | data[offset + 1] & 0xFF);
    }

    /**
     * Parse level statistics.
     */
    public void parseLevelStats(int level, byte[] data)
    {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        readOffset = (short)0;
        try {
            int key = 0;
            // Layout: 14 header shorts, a count with six-short link rows, a count with ten-short
            // frame rows, then a count with eight-short rows for layerDataB.
            mapTiles[level] = new short[14];
            for(int i = 0; i < 14; i++) {
                mapTiles[level][i] = readShort(data, readOffset);
                readOffset += 2;
            }
            // Unlike parseLayerData, counts here are plain positive values.
            short count = (short)readShort(data, readOffset);
            readOffset += 2;
            links[level] = new short[count][6];
            for(int i = 0; i < count; i++) {
                for(int j = 0; j < 6; j++) {
                    links[level][i][j] = (short)readShort(data, readOffset);
                    readOffset += 2;
                }
                // Column 3 picks the adjustment: 0 sets column 1 to header 6 minus header 3, 1
                // uses header 7 instead, 2 and 3 set column 0 to header 4 or 5; header 6 of 200
                // and header 3 of 40 give 160.
                switch(links[level][i][3]) {
                case 0:
                    links[level][i][1] = (short)(mapTiles[level][6] - mapTiles[level][3]);
                    break;
                case 1:
                    links[level][i][1] = (short)(mapTiles[level][7] - mapTiles[level][3]);
                    break;
                case 2:
                    links[level][i][0] = mapTiles[level][4];
                    break;
                case 3:
                    links[level][i][0] = mapTiles[level][5];
                    break;
                default:
                    break;
                }
            }
            count = (short)readShort(data, readOffset);
            readOffset += 2;
            frameData[level] = new short[count][10];
            for(int i = 0; i < count; i++) {
                for(int j = 0; j < 10; j++) {
                    frameData[level][i][j] = (short)readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            count = (short)readShort(data, readOffset);
            readOffset += 2;
            layerDataB[level] = new short[count][8];
            for(int i = 0; i < count; i++) {
                for(int j = 0; j < 8; j++) {
                    layerDataB[level][i][j] = (short)readShort(data, readOffset);
                    readOffset += 2;
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Parse large layer tables.
     */
    public void parseLayerTables(int level, byte[] data)
    {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        readOffset = (short)0;
        try {
            int key = 0;
            short i = 0;
            // Layout: a count with six-short rows, three chapter sub-tables, then the grouped
            // layer data.
            i = (short)readShort(data, readOffset);
            readOffset += 2;
            extraData[level] = new short[i][6];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 6; j++) {
                    extraData[level][x][j] = (short)readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            i = (short)readShort(data, readOffset);
            readOffset += 2;
            // Each chapter sub-table is a count plus four-short rows; chapterData[level] must
            // already hold an array with at least three slots.
            chapterData[level][0] = new short[i][5];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 4; j++) {
                    chapterData[level][0][x][j] = (short)readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            i = (short)readShort(data, readOffset);
            readOffset += 2;
            chapterData[level][1] = new short[i][5];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 4; j++) {
                    chapterData[level][1][x][j] = (short)readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            i = (short)readShort(data, readOffset);
            readOffset += 2;
            chapterData[level][2] = new short[i][5];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 4; j++) {
                    chapterData[level][2][x][j] = (short)readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            // Grouped data: a group count, then per group a row count followed by six-short rows.
            short groupCount = 0;
            groupCount = (short)readShort(data, readOffset);
            readOffset += 2;
            layerData[level] = new short[groupCount][][];
            for(int i1 = 0; i1 < groupCount; i1++) {
                if(groupCount > 0) {
                    short count = (short)readShort(data, readOffset);
                    readOffset += 2;
                    layerData[level][i1] = new short[count][6];
                    for(int j1 = 0; j1 < count; j1++) {
                        for(int k1 = 0; k1 < 6; k1++) {
                            layerData[level][i1][j1][k1] = (short)readShort(data, readOffset);
                            readOffset += 2;
                        }
                    }
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Write level stats to output stream.
     */
    private void writeLevelStats(int level)
    {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        try {
            // Writes the layout parseLevelStats reads, taking counts from the current array
            // lengths, so link columns recomputed on load are written in their changed form;
            // outStream must already be open.
            for(int i = 0; i < 14; i++) {
                outStream.writeShort(mapTiles[level][i]);
            }
            outStream.writeShort(links[level].length);
            for(int i = 0; i < links[level].length; i++) {
                for(int j = 0; j < 6; j++) {
                    outStream.writeShort(links[level][i][j]);
                }
            }
            outStream.writeShort(frameData[level].length);
            for(int i = 0; i < frameData[level].length; i++) {
                for(int j = 0; j < 10; j++) {
                    outStream.writeShort(frameData[level][i][j]);
                }
            }
            outStream.writeShort(layerDataB[level].length);
            for(int i = 0; i < layerDataB[level].length; i++) {
                for(int j = 0; j < 8; j++) {
                    outStream.writeShort(layerDataB[level][i][j]);
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Read index table for string resources.
     */
    public int[][] readIndexTable(int index)
    {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return null;
        }
        int[][] buff = (int[][])null;
        try {
            int buffSize = 0;
            // A string resource starts with a group count, then one int per group giving its
            // string count, then each string's byte size.
            resourceStream = getClass().getResourceAsStream(stringPaths[index]);
            byte[] buf = new byte[ENTRY_SIZE];
            resourceStream.read(buf);
            openInput(buf);
            int entryCount = dataInput.readInt();
            closeInput();
            buffSize += buf.length;
            buff = new int[entryCount][];
            int s = 0;
            int key = 0;
            buf = new byte[ENTRY_SIZE * entryCount];
            resourceStream.read(buf);
            openInput(buf);
            for(int i = 0; i < entryCount; i++) {
                int count = dataInput.readInt();
                // Index 0 of each row accumulates the group's total bytes; strings of 5 and 7
                // bytes give the row {12, 5, 7}.
                buff[i] = new int[count + 1];
                s += count;
                buffSize += 4;
            }
            closeInput();
            // s is the number of strings across all groups, one size int each.
            buf = new byte[ENTRY_SIZE * s];
            resourceStream.read(buf);
            openInput(buf);
            for(int i = 0; i < entryCount; i++) {
                for(int j = 1; j < buff[i].length; j++) {
                    buff[i][j] = dataInput.readInt();
                    buff[i][0] += buff[i][j];
                    buffSize += 4;
                }
            }
            closeInput();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return buff;
    }

    /**
     * Read string table.
     */
    public String[][] readStringTable(int[][] table, int index, int key, int param)
    {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return null;
        }
        int total = 0;
        String[][] buff = (String[][])null;
        try {
            resourceStream = getClass().getResourceAsStream(stringPaths[index]);
            // Skips the whole header: 4 bytes for the count, 4 per group and 4 per string, so
            // groups of 2 and 3 strings skip 4 + 8 + 20 = 32 bytes.
            total += 4 + ENTRY_SIZE * table.length;
            for(int i = 0; i < table.length; i++) {
                total += (table[i].length - 1) * 4;
            }
            resourceStream.skip(total);
            int offset = 0;
            // Then skips each earlier group's total from column 0, so key must be below
            // table.length.
            for(int i = 0; i < key; i++) {
                offset += table[i][0];
            }
            resourceStream.skip(offset);
            buffer = new byte[table[key][0]];
            resourceStream.read(buffer);
            openInput(buffer);
            // Each string of the group is read as a length-prefixed UTF value and passed to
            // splitText with param.
            buff = new String[table[key].length - 1][];
            for(int i = 1; i < table[key].length; i++)
                buff[i - 1] = splitText(dataInput.readUTF(), param);
            closeInput();
            buffer = null;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return buff;
    }

    /**
     * Read a single string entry.
     */
    public String[] readStringEntry(int[][] table, int index, int key, int param)
    {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return null;
        }
        int total = 0;
        String[] buff = null;
        try {
            resourceStream = getClass().getResourceAsStream(stringPaths[index]);
            total += 4 + ENTRY_SIZE * table.length;
            for(int i = 0; i < table.length; i++) {
                total += (table[i].length - 1) * 4;
            }
            int offset = 0;
            resourceStream.skip(total);
            for(int i = 0; i < key; i++) {
                offset += table[i][0];
            }
            resourceStream.skip(offset);
            buffer = new byte[table[key][0]];
            resourceStream.read(buffer);
            openInput(buffer);
            // Loads the whole group's bytes but decodes only its first string.
            buff = splitText(dataInput.readUTF(), param);
            closeInput();
            buffer = null;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return buff;
    }

}
