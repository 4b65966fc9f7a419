/*
 * Holds the shared game state and runs a small script interpreter over it. runOp maps an opcode
 * and up to four int arguments onto handlers that read or change players, enemies, effects2
 * sprites, crates, the counters array and itemCounts. Writes to an object are copied into the
 * short table chosen by counters[4] (frameData, layerDataB or extraData), so those tables follow
 * the live objects. Every method first compares one checkSeed value with SplashCanvas.checkTable
 * and returns early, mostly with 0, on a mismatch. The class also wraps byte arrays in data
 * streams, keeps a free-slot table and splits text into pieces.
 */
package game.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import config.GameText;
import config.SpriteTable;
import unnamed.SplashCanvas;

public class GameModel {
    /**
     * Fixed-position state cells. Index 4 picks the first dimension of every per-stage table,
     * index 5 can override the link index, and indexes 11, 14, 26, 38, 40 and 65 to 67 are written
     * by the handlers below.
     */
    public int[] counters = new int[70];
    VolumeControl volume;
    private RecordStore recordStore;
    public final int layerTotal;
    public final int eighteenSlot;
    public int phase;
    int cursorPos;
    int choice;
    public int currentChapter;
    public Character players[];
    Character enemies[];
    CharacterSprite[] effects2;
    Wave[] crates;
    /**
     * Indexed as [table][entry][field]: field 2 is the on flag, field 4 is a row into
     * SpriteTable.stateFlags, and field 5 is a countdown that tickTimers skips while it holds 99.
     */
    short[][][] layerDataB;
    /**
     * Copies of effects2 fields, one row per sprite: column 2 active, 3 targetPose, 5 hasSlide, 6
     * hasTrail, 9 trailActive.
     */
    public short[][][] frameData;
    short[][][] extraData;
    /**
     * Field 2 is an entry's state, and fields 4 and 5 give the table and entry of a partner that
     * is also set to 1 when this entry gets state 1.
     */
    public short[][][] links;
    public byte currentIndex;
    public byte activeSlot;
    public byte chargeLevel;
    public final byte layerCount;
    /**
     * Counts per item index; indexes up to 20 are capped through GameText.roomFlags in addVar.
     */
    public short[] itemCounts;
    public byte menuColumn;
    /**
     * Holds Integer values, and addPending keeps them free of duplicates.
     */
    public Vector effectList;
    /**
     * Rows of [key, value]; a key of -1 marks a free row.
     */
    int[][] intTable;
    public static final byte ENTRY_SIZE = 4;
    public static final byte TYPE_B = 9;
    public static final byte ACTION_RUN = 12;
    public final byte baseState;
    public final byte actionType;
    public boolean hasJump;
    public boolean inSubMenu;
    public int animFrame;
    public boolean bossSpawned;
    public int jumpTarget;
    public boolean canSkip;
    public final byte lengthBytes;
    public int cameraTargetX;
    public int cameraGoalX;
    public int waveIndex;
    int cursor;
    boolean dirty2;
    public int bonusCount;
    public int bossPhase;
    /**
     * tryConsumeOp returns this unchanged; no shown method assigns it.
     */
    int lastResult;
    public static final byte ACTION_GUARD2 = 12;
    public static final byte STAGE_LIMIT = 15;
    public static final byte VALUE_LIMIT = 50;
    private int layerCount2;
    /**
     * Set by runOpFlagged to whether the wrapped opcode returned more than zero.
     */
    boolean flagResult;
    ByteArrayInputStream byteStream;
    DataInputStream dataInput;
    ByteArrayOutputStream byteOut;
    DataOutputStream outStream;
    int entryIndex;
    int entryCount;
    /**
     * Set by setSubTimer. While it stays true, loadScene no longer resets the sub timer.
     */
    boolean dirty;
    public int endTime;
    public int dashStopCount;
    public boolean paused;
    public int camY;
    // Each member only runs when its seed matches the entry in SplashCanvas.checkTable.
    public static int checkSeed0 = 55490;
    public static int checkSeed1 = 9533;
    public static int checkSeed2 = 61345;
    public static int checkSeed3 = 6365;
    public static int checkSeed4 = 41511;
    public static int checkSeed5 = 32190;
    public static int checkSeed6 = 43821;
    public static int checkSeed7 = 15976;

    // Splits text into pieces of at most i1 characters, also breaking at each full-width '&'.
    private String[] splitText(String t, int i1) {
        if (checkSeed3
                != SplashCanvas.checkTable[3]) {
            return null;
        }
        int i2 = -1;
        String astring[] = null;
        Vector vector = new Vector();
        do {
            // The loop ends only once the rest is shorter than i1 and holds no full-width
            // ampersand, so i1 must be above zero or t never gets shorter. Example "abcdefg" with
            // i1 = 3 gives "abc", "def", "g".
            if (t.length() < i1 && t.indexOf("\uFF06") < 0)
                break;
            i2 = t.indexOf("\uFF06");
            // An ampersand at or past i1 is not used yet; the length cut happens first and the
            // ampersand is found in a later pass. Example "ab&cdef" with i1 = 4 gives "ab", then
            // "cdef", and the empty rest is dropped.
            if (i2 >= 0 && i2 < i1) {
                vector.addElement(t.substring(0, i2));
                t = t.substring(i2 + 1);
            } else {
                vector.addElement(t.substring(0, i1));
                t = t.substring(i1);
            }
        } while (true);
        // An empty remainder adds no piece, but two ampersands in a row still leave an empty piece
        // in the middle.
        if (t.length() > 0)
            vector.addElement(t);
        astring = new String[vector.size()];
        for (int i3 = 0; i3 < astring.length; i3++)
            astring[i3] = (String) vector.elementAt(i3);

        return astring;
    }

    /**
     * Wraps buf so that the dataInput read calls consume it from the start. Streams from an
     * earlier call are replaced, not closed.
     */
    public void openInput(byte[] buf) {
        if (checkSeed0
                != SplashCanvas.checkTable[0]) {
            return;
        }
        try {
            byteStream = new ByteArrayInputStream(buf);
            dataInput = new DataInputStream(byteStream);
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    public void openOutput() {
        if (checkSeed0
                != SplashCanvas.checkTable[0]) {
            return;
        }
        try {
            byteOut = new ByteArrayOutputStream();
            outStream = new DataOutputStream(byteOut);
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    /**
     * Nulls both fields after closing, so a second call with no openInput in between throws inside
     * the try; the exception is only printed.
     */
    public void closeInput() {
        if (checkSeed1
                != SplashCanvas.checkTable[1]) {
            return;
        }
        try {
            byteStream.close();
            dataInput.close();
            byteStream = null;
            dataInput = null;
            System.gc();
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    /**
     * The fields stay set, so byteOut still holds the written bytes after the close.
     */
    private void closeOutput() {
        if (checkSeed2
                != SplashCanvas.checkTable[2]) {
            return;
        }
        try {
            byteOut.close();
            outStream.close();
        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
    }

    /**
     * Stores the pair in the first free row only. When no row is free, nothing is stored and
     * nothing is reported, so clearSlots must have marked the rows -1 first.
     */
    private void addSlot(int i1, int i2) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return;
        }
        for (int i3 = 0; i3 < intTable.length; i3++) {
            if (intTable[i3][0] != -1)
                continue;
            intTable[i3][0] = i1;
            intTable[i3][1] = i2;
            break;
        }

    }

    /**
     * Frees a row by its position, not by its key.
     */
    private void removeSlot(int i1) {
        if (checkSeed2
                != SplashCanvas.checkTable[2]) {
            return;
        } else {
            intTable[i1][0] = -1;
            return;
        }
    }

    private void clearSlots() {
        if (checkSeed0
                != SplashCanvas.checkTable[0]) {
            return;
        }
        for (int i1 = 0; i1 < intTable.length; i1++)
            intTable[i1][0] = -1;

    }

    // Dispatches one script opcode to its handler and returns the handler's result.
    private int runOp(int op, int p1, int p2, int p3, int p4) {
        if (checkSeed1
                != SplashCanvas.checkTable[1])
            return 0;
        // Every listed case assigns i5. Opcodes that are not listed return 0.
        int i5 = -1;
        switch (op) {
            case 1:
                // Opcode 1 wraps another opcode: p1 is the inner opcode and p2 to p4 are its first
                // three arguments, with the fourth set to 0.
                i5 = runOpFlagged(p1, p2, p3, p4);
                break;
            case 2:
                i5 = compareVar(p1, p2, p3);
                break;
            case 10:
                i5 = readObjectField(p1, p2);
                break;
            case 11:
                i5 = writeObjectField(p1, p2, p3);
                break;
            case 12:
                i5 = readMonsterField(p1, p2);
                break;
            case 13:
                i5 = writeMonsterField(p1, p2, p3, p4);
                break;
            case 14:
                i5 = writeMonsterPos(p1, p2, p3, p4);
                break;
            case 16:
                i5 = allocLink(p1, p2);
                break;
            case 17:
                i5 = readUnitFlag(p1, p2);
                break;
            case 18:
                i5 = writeUnitField(p1, p2, p3, p4);
                break;
            case 19:
                i5 = writeUnitPos(p1, p2, p3, p4);
                break;
            case 20:
                i5 = jumpTo(p1);
                break;
            case 21:
                i5 = startScene(p1, p2, p3);
                break;
            case 22:
                i5 = loadScene(p1);
                break;
            case 23:
                i5 = beginSub(p1);
                break;
            case 24:
                i5 = playEvent(p1);
                break;
            case 25:
                i5 = tryConsumeOp(p1, p2);
                break;
            case 26:
                i5 = setJumpFlags(p1);
                break;
            case 27:
                i5 = endScene();
                break;
            case 28:
                i5 = beginEntry(p1, p2);
                break;
            case 29:
                i5 = showMessage(p1);
                break;
            case 31:
                i5 = tickAllTimers();
                break;
            case 32:
                i5 = selectMode(p1);
                break;
            case 40:
                i5 = setWaitC();
                break;
            case 41:
                i5 = setWaitD();
                break;
            case 42:
                i5 = setWaitA();
                break;
            case 43:
                i5 = setWaitB();
                break;
            case 44:
                i5 = setPhase(p1, p2);
                break;
            case 45:
                i5 = resetPhase();
                break;
            case 46:
                i5 = passThrough(p1);
                break;
            case 47:
                i5 = writeSwitch(p1, p2);
                break;
            case 48:
                i5 = addPending(p1);
                break;
            case 49:
                i5 = removePending(p1);
                break;
            case 50:
                i5 = setSubTimer(p1, p2);
                break;
            case 51:
                i5 = setLayer(p1);
                break;
            case 52:
                i5 = setEndState();
                break;
            case 53:
                i5 = setLinkState(p1, p2);
                break;
            case 54:
                // The return value of setMonsterPriority is dropped and control runs on into
                // default, so opcode 54 always yields 0.
                setMonsterPriority(p1);
            default:
                i5 = 0;
                break;
        }
        return i5;
    }

    private int runOpFlagged(int op, int p1, int p2, int p3) {
        if (checkSeed5
                != SplashCanvas.checkTable[5]) {
            return 0;
        }
        // Wrapped calls can nest, since the inner opcode may itself be 1.
        int i4 = runOp(op, p1, p2, p3, 0);
        if (i4 > 0) {
            flagResult = true;
        } else {
            flagResult = false;
        }
        return i4;
    }

    private int compareVar(int i1, int i2, int i3) {
        if (checkSeed2
                != SplashCanvas.checkTable[2]) {
            return 0;
        }
        int i4 = 0;
        // i2 picks the test: 0 equal, 1 at least, 2 at most, 3 greater, 4 less. Example:
        // itemCounts[3] = 5 with i2 = 1 and i3 = 4 gives 1; an unknown i2 gives 0.
        switch (i2) {
            case 0:
                if (itemCounts[i1] == i3)
                    i4 = 1;
                break;

            case 1:
                if (itemCounts[i1] >= i3)
                    i4 = 1;
                break;

            case 2:
                if (itemCounts[i1] <= i3)
                    i4 = 1;
                break;

            case 3:
                if (itemCounts[i1] > i3)
                    i4 = 1;
                break;

            case 4:
                if (itemCounts[i1] < i3)
                    i4 = 1;
                break;
        }
        return i4;
    }

    private int readObjectField(int i1, int i2) {
        if (checkSeed7
                != SplashCanvas.checkTable[7]) {
            return 0;
        }
        // Stays -1 when i1 is out of range or the field number is unknown. Boolean fields come
        // back as 1 or 0.
        byte byte0 = -1;
        if (i1 < effects2.length)
            switch (i2) {
                case 0:
                    byte0 = (byte) (effects2[i1].active ? 1 : 0);
                    break;
                case 1:
                    byte0 = effects2[i1].targetPose;
                    break;
                case 2:
                    byte0 = (byte) (effects2[i1].hasTrail ? 1 : 0);
                    break;
                case 3:
                    byte0 = (byte) (effects2[i1].hasSlide ? 1 : 0);
                    break;
                case 4:
                    byte0 = (byte) (effects2[i1].trailActive ? 1 : 0);
                    break;
            }
        return byte0;
    }

    private int writeObjectField(int i1, int i2, int i3) {
        if (checkSeed1
                != SplashCanvas.checkTable[1]) {
            return 0;
        }
        // Booleans take any positive i3 as true, while the table keeps the raw value. i3 is
        // returned even when nothing is written.
        if (i1 < effects2.length)
            switch (i2) {
                case 0:
                    effects2[i1].active = i3 > 0;
                    frameData[counters[4]][i1][2] = (short) i3;
                    break;
                case 1:
                    effects2[i1].targetPose = (byte) i3;
                    frameData[counters[4]][i1][3] = (short) i3;
                    break;
                case 2:
                    effects2[i1].hasTrail = i3 > 0;
                    frameData[counters[4]][i1][6] = (short) i3;
                    break;
                case 3:
                    effects2[i1].hasSlide = i3 > 0;
                    frameData[counters[4]][i1][5] = (short) i3;
                    break;
                case 4:
                    effects2[i1].trailActive = i3 > 0;
                    frameData[counters[4]][i1][9] = (short) i3;
                    break;
            }
        return i3;
    }

    private int readMonsterField(int i1, int i2) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        }
        // Only field 0 can be read; any other field or an out-of-range index returns i1 itself.
        if (enemies.length > i1) {
            switch (i2) {
                case 0:
                    return enemies[i1].active ? 1 : 0;
            }
            return i1;
        } else {
            return i1;
        }
    }

    private int writeMonsterField(int i1, int i2, int i3, int i4) {
        if (checkSeed4
                != SplashCanvas.checkTable[4]) {
            return 0;
        }
        if (enemies.length > i1) {
            switch (i2) {
                case 0:
                    // Switching an enemy on also sets it moving. When its speedLimit is not
                    // positive, the limit is raised to 1 and blinkTimer restarts from blinkPeriod.
                    // Switching off leaves speedLimit unchanged.
                    enemies[i1].active = i3 > 0;
                    enemies[i1].moving = i3 > 0;
                    if (i3 > 0 && enemies[i1].speedLimit <= 0) {
                        enemies[i1].speedLimit = 1;
                        enemies[i1].blinkTimer = enemies[i1].blinkPeriod;
                    }
                    // The table copy is only updated while jumpSpeed is 0.
                    if (enemies[i1].jumpSpeed == 0)
                        layerDataB[counters[4]][i1][2] = (short) i3;
                    break;
                case 1:
                    enemies[i1].nextState = (byte) i3;
                    break;
                case 2:
                    enemies[i1].posX = i3;
                    enemies[i1].posZ = i4;
                    break;
                case 3:
                    enemies[i1].moving = i3 > 0;
                    break;
                case 4:
                    enemies[i1].facing = i3;
                    break;
                case 5:
                    enemies[i1].hitStage = i3;
                    break;
            }
        }
        return i1;
    }

    private int readUnitFlag(int i1, int i2) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        }
        // Same rules as readMonsterField, applied to players.
        if (players.length > i1) {
            switch (i2) {
                case 0:
                    return players[i1].active ? 1 : 0;
            }
            return i1;
        } else {
            return i1;
        }
    }

    private int writeUnitField(int i1, int i2, int i3, int i4) {
        if (checkSeed1
                != SplashCanvas.checkTable[1]) {
            return 0;
        }
        if (players.length > i1) {
            switch (i2) {
                case 0:
                    players[i1].active = i3 > 0;
                    players[i1].moving = i3 > 0;
                    break;
                case 1:
                    players[i1].facing = i3;
                    break;
                case 2:
                    players[i1].posX = i3;
                    players[i1].posZ = i4;
                    break;
                case 3:
                    players[i1].animCounter = i3;
                    break;
                case 4:
                    // The unit is always switched off here; it stops moving only when i3 differs
                    // from counters[4].
                    players[i1].lastCheckedState = i3;
                    players[i1].active = false;
                    if (i3 != counters[4])
                        players[i1].moving = false;
                    break;
            }
        }
        return i1;
    }

    private int allocLink(int i1, int i2) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        }
        int i4 = -1;
        // A counters[5] of -1 means no override, so i1 is used; any other value replaces i1.
        if (counters[5] == -1)
            i4 = i1;
        else
            i4 = counters[5];
        links
                [counters[4]]
                [i4]
                [2] = (short) i2;
        // Passing state 1 along goes one step only. Example: entry 3 with fields 4 = 0 and 5 = 7
        // also sets links[0][7][2] to 1, but that entry's own partner is left alone.
        if (i2 == 1)
            links
                    [links
                            [counters[4]]
                            [i4]
                            [4]]
                    [links
                            [counters[4]]
                            [i4]
                            [5]]
                    [2] = 1;
        return i4;
    }

    private int setLinkState(int i1, int i2) {
        if (checkSeed5
                != SplashCanvas.checkTable[5]) {
            return 0;
        }
        // Same as allocLink, but the entry is always i1.
        links
                [counters[4]]
                [i1]
                [2] = (short) i2;
        if (i2 == 1)
            links
                    [links
                            [counters[4]]
                            [i1]
                            [4]]
                    [links
                            [counters[4]]
                            [i1]
                            [5]]
                    [2] = 1;
        return i1;
    }

    private int passThrough(int p1) {
        if (checkSeed4
                != SplashCanvas.checkTable[4]) {
            return 0;
        } else {
            return p1;
        }
    }

    private int writeSwitch(int i1, int i2) {
        if (checkSeed1
                != SplashCanvas.checkTable[1]) {
            return 0;
        }
        // moving follows active. i2 is returned even when i1 is out of range and nothing is
        // written.
        if (i1 < crates.length) {
            crates[i1].active = i2 > 0;
            crates[i1].moving = crates[i1].active;
            extraData
                    [counters[4]]
                    [i1]
                    [2] = (short) i2;
        }
        return i2;
    }

    private int jumpTo(int i1) {
        if (checkSeed1
                != SplashCanvas.checkTable[1]) {
            return 0;
        }
        // Only records the jump; this class does not read hasJump or jumpTarget.
        hasJump = true;
        jumpTarget = i1;
        return i1;
    }

    private int startScene(int i1, int i2, int i3) {
        if (checkSeed3
                != SplashCanvas.checkTable[3]) {
            return 0;
        }
        // Stores the arguments in counters 43, 44, 21 and 18, and clears 19 and 20.
        counters[22] = 1;
        counters[18] = i3;
        counters[19] = 0;
        counters[20] = 0;
        counters[43] = i1;
        counters[44] = i2;
        counters[21] = i1;
        // Runs only when counters[3] is 0 or counters[2] is negative, and counters[13] is below
        // counters[15]. It then marks the scene as running and sends both players and every active
        // enemy back to state 0, so players needs at least two entries.
        if ((counters[3] == 0 || counters[2] < 0)
                && counters[13] < counters[15]) {
            counters[3] = 1;
            counters[2] = -1;
            counters[14] = 2;
            players[0].nextState = 0;
            players[1].nextState = 0;
            for (int i4 = 0; i4 < enemies.length; i4++)
                if (enemies[i4].active)
                    enemies[i4].nextState = 0;

        }
        return i3;
    }

    private int loadScene(int i1) {
        if (checkSeed5
                != SplashCanvas.checkTable[5]) {
            return 0;
        }
        phase = 5;
        currentChapter = i1;
        endTime = 0;
        choice = 0;
        // setSubTimer sets dirty itself, so this reset happens only on the first load until
        // something clears dirty.
        if (!dirty)
            setSubTimer(0, 0);
        return i1;
    }

    private int tickAllTimers() {
        if (checkSeed0
                != SplashCanvas.checkTable[0]) {
            return 0;
        }
        // Null tables are skipped inside tickTimers. The opcode always returns 0.
        for (int i1 = 0; i1 < layerDataB.length; i1++)
            tickTimers(i1);

        return 0;
    }

    private int beginSub(int i1) {
        if (checkSeed4
                != SplashCanvas.checkTable[4]) {
            return 0;
        }
        // Sets counters[3] to 1 and stores i1 in counters[2]; a non-negative value there keeps the
        // reset block in startScene from running.
        counters[3] = 1;
        counters[2] = i1;
        counters[1] = 0;
        layerCount2 = 0;
        return i1;
    }

    private int playEvent(int i1) {
        if (checkSeed5
                != SplashCanvas.checkTable[5]) {
            return 0;
        }
        // The event index also serves as the item index. Events 1 and 7 also raise items 14 and
        // 13.
        addVar(i1);
        addCollectible(i1);
        if (i1 <= 10) {
            switch (i1) {
                case 1:
                    addVar(14);
                    break;
                case 7:
                    addVar(13);
                    break;
            }
        }
        return i1;
    }

    private int beginEntry(int i1, int i2) {
        if (checkSeed2
                != SplashCanvas.checkTable[2]) {
            return 0;
        }
        // Stored zero-based, so i1 = 1 gives entryIndex 0.
        entryIndex = i1 - 1;
        entryCount = i2;
        counters[7] = 0;
        canSkip = false;
        System.out.println((new StringBuffer()).append("start   ").append(counters[4]).toString());
        return i1 - 1;
    }

    private int selectMode(int i1) {
        if (checkSeed4
                != SplashCanvas.checkTable[4]) {
            return 0;
        }
        counters[38] = i1;
        // Modes 1 and 2 open phase 11 as a submenu, with column 0 or 1 and start frame 132 or 138.
        // Mode 3 goes to phase 18, and mode 4 goes to phase 6 with bossSpawned set. Any other
        // value is only recorded in counters[38].
        switch (i1) {
            case 1:
                phase = 11;
                inSubMenu = true;
                menuColumn = 0;
                animFrame = 132;
                refreshSelectors();
                break;
            case 2:
                phase = 11;
                inSubMenu = true;
                menuColumn = 1;
                animFrame = 138;
                refreshSelectors();
                break;
            case 3:
                phase = 18;
                break;
            case 4:
                phase = 6;
                bossSpawned = true;
                break;
        }
        return i1;
    }

    private int showMessage(int i1) {
        if (checkSeed1
                != SplashCanvas.checkTable[1]) {
            return 0;
        } else {
            phase = 14;
            setMode(i1);
            return 0;
        }
    }

    private int writeUnitPos(int i1, int i2, int i3, int i4) {
        if (checkSeed5
                != SplashCanvas.checkTable[5]) {
            return 0;
        }
        // i1 is not range-checked here, unlike writeMonsterPos, so it must be a valid players
        // index.
        players[i1].nextState = (byte) i2;
        players[i1].velX = i3;
        players[i1].velZ = i4;
        return i1;
    }

    private int setWaitA() {
        if (checkSeed4
                != SplashCanvas.checkTable[4]) {
            return 0;
        } else {
            // setWaitA and setWaitB write 1 or 2 into counters[14], and setWaitC and setWaitD do
            // the same for counters[11].
            counters[14] = 1;
            return counters[14];
        }
    }

    private int setJumpFlags(int p1) {
        if (checkSeed3
                != SplashCanvas.checkTable[3]) {
            return 0;
        }
        // A p1 of 1 sets the fixed hitStage, index, slot and charge values and makes sure item 13
        // has at least one. Any other p1 clears only hitStage and currentIndex, leaves activeSlot
        // and chargeLevel alone, and returns -1.
        if (p1 == 1) {
            players[0].hitStage = 6;
            currentIndex = 7;
            activeSlot = 13;
            chargeLevel = 7;
            if (itemCounts[13] <= 0)
                itemCounts[13] = 1;
            return 0;
        } else {
            players[0].hitStage = 0;
            currentIndex = 0;
            return -1;
        }
    }

    private int writeMonsterPos(int i1, int i2, int i3, int i4) {
        if (checkSeed4
                != SplashCanvas.checkTable[4]) {
            return 0;
        }
        if (i1 < enemies.length) {
            enemies[i1].nextState = (byte) i2;
            enemies[i1].velX = i3;
            enemies[i1].velZ = i4;
            // Moving to state 2 also resets comboLevel.
            if (i2 == 2)
                enemies[i1].comboLevel = 0;
        }
        return i1;
    }

    private int setWaitB() {
        if (checkSeed5
                != SplashCanvas.checkTable[5]) {
            return 0;
        } else {
            counters[14] = 2;
            return counters[14];
        }
    }

    private int setWaitC() {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        } else {
            counters[11] = 1;
            return counters[11];
        }
    }

    private int setWaitD() {
        if (checkSeed0
                != SplashCanvas.checkTable[0]) {
            return 0;
        } else {
            counters[11] = 2;
            return counters[11];
        }
    }

    private int endScene() {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        } else {
            phase = 10;
            loadPattern();
            return 0;
        }
    }

    private int tryConsumeOp(int i1, int i2) {
        if (checkSeed1
                != SplashCanvas.checkTable[1]) {
            return 0;
        } else {
            // Overwrites the count with i2 rather than decrementing it.
            itemCounts[i1] = (short) i2;
            return lastResult;
        }
    }

    private int addPending(int i1) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        }
        Object obj = new Integer(i1);
        // A value already in the list is returned without being added again.
        for (int i2 = 0; i2 < effectList.size(); i2++)
            if (((Integer) effectList.elementAt(i2)).intValue() == i1)
                return ((Integer) effectList.elementAt(i2)).intValue();

        effectList.addElement(obj);
        return i1;
    }

    private int removePending(int i1) {
        if (checkSeed2
                != SplashCanvas.checkTable[2]) {
            return 0;
        }
        // Returns the position that was removed, or i1 when the value is absent.
        for (int i2 = 0; i2 < effectList.size(); i2++) {
            if (((Integer) effectList.elementAt(i2)).intValue() != i1)
                continue;
            effectList.removeElementAt(i2);
            return i2;
        }

        return i1;
    }

    private int setSubTimer(int i1, int i2) {
        if (checkSeed7
                != SplashCanvas.checkTable[7]) {
            return 0;
        }
        counters[66] = i1;
        counters[67] = i2;
        dirty = true;
        return 0;
    }

    private int setLayer(int i1) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        } else {
            counters[65] = i1;
            return i1;
        }
    }

    private int setEndState() {
        if (checkSeed0
                != SplashCanvas.checkTable[0]) {
            return 0;
        } else {
            phase = 20;
            return 0;
        }
    }

    // Counts down the timers of a layer's entries; an entry whose timer runs out is switched on.
    private void tickTimers(int i1) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return;
        }
        if (layerDataB[i1] != null) {
            for (int i2 = 0; i2 < layerDataB[i1].length; i2++)
                if (layerDataB[i1][i2][5] != 99
                        && SpriteTable.stateFlags[layerDataB[i1][i2][4]] == 0) {
                    layerDataB[i1][i2][5]--;
                    // A timer that started at 100 reaches 99, is switched on and then stops
                    // ticking. Other timers go on below zero, and field 2 is set to 1 again on
                    // every later tick.
                    if (layerDataB[i1][i2][5] <= 0 || layerDataB[i1][i2][5] == 99)
                        layerDataB[i1][i2][2] = 1;
                }

        }
    }

    private int setMonsterPriority(int p1) {
        if (checkSeed6
                != SplashCanvas.checkTable[6]) {
            return 0;
        }
        counters[40] = p1;
        // Modes 1 and 2 give every enemy a bonusPriority of 5 or 6. Other values are only stored
        // in counters[40].
        switch (p1) {
            case 1:
                for (int i = 0; i < enemies.length; i++)
                    enemies[i].bonusPriority = 5;
                break;
            case 2:
                for (int i = 0; i < enemies.length; i++)
                    enemies[i].bonusPriority = 6;
                break;
        }
        return p1;
    }


    // Indices up to 20 grow by their step from GameText.roomFlags, capped at its maximum.
    private void addVar(int p1) {
        if (checkSeed4
                != SplashCanvas.checkTable[4]) {
            return;
        }
        // Indexes above 20 rise by one with no cap. Example: with a step of 10 and a max of 50, a
        // count of 35 becomes 45, and 45 becomes 50.
        if (p1 > 20)
            itemCounts[p1]++;
        else if (itemCounts[p1] < GameText.roomFlags[p1][1] - GameText.roomFlags[p1][0])
            itemCounts[p1] += GameText.roomFlags[p1][0];
        else
            itemCounts[p1] = (short) GameText.roomFlags[p1][1];
    }

    private boolean tryConsume(int p1) {
        if (checkSeed5
                != SplashCanvas.checkTable[5]) {
            return false;
        }
        // A count of zero or below is left unchanged and gives false.
        if (itemCounts[p1] > 0) {
            itemCounts[p1]--;
            removeCollectible(p1);
            return true;
        } else {
            return false;
        }
    }

    private void addEnergy(int energy) {
        if (checkSeed2
                != SplashCanvas.checkTable[2]) {
            return;
        }
        // Capped at baseSpeed; negative energy has no lower bound. Example: limit 8, base 10,
        // energy 5 gives 13, which is cut to 10. The result is copied into counters[26].
        players[0].speedLimit += energy;
        if (players[0].speedLimit >= players[0].baseSpeed)
            players[0].speedLimit = players[0].baseSpeed;
        counters[26] = players[0].speedLimit;
    }

}
