/*
 * Holds the game's shared state and turns each render call into one host call, chosen by the value
 * of phase. Each entry point first compares one static checkSeed value with the matching
 * SplashCanvas.keys slot and returns without doing anything if they differ. Every draw method hands
 * the same imageCache array to the host Renderable, so the host and this class share one set of
 * image slots. Phases 0 and 14 fill imageCache[0] the first time they run, and the other phases
 * reuse it. update() runs updateState() only while keyIsDown is set, and then always runs
 * tick(), which runs the per-frame work for the phase.
 * The world runs one room at a time: enterRoom builds the room in counters[4] from the per-room
 * tables, and room scripts run through runOp. Loading runs one step per frame (loadStage):
 * loadEntryTable reads a resource's size header into entrySizes and its body into the shared
 * buffer, then splitEntries or createImages cut that buffer into per-entry byte arrays or images.
 * Progress lives in a record store of five records that initSaveStore creates, saveGame
 * overwrites and loadGame reads back in the same layout.
 */
package game.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import config.GameConfig;
import config.GameText;
import config.SpriteTable;
import unnamed.SplashCanvas;

/**
 * The constructor only stores the host, so imageCache slots, inventory, inventoryCursors and the per-map
 * arrays all start as null and are filled later.
 */
public class GameModel
    {
    /**
     * Each checkSeedN is compared with SplashCanvas.keys[N] at the top of the methods that use it;
     * a mismatch turns those methods into no-ops.
     */
    public static int checkSeed0 = 55490, checkSeed1 = 9533, checkSeed2 = 61345, checkSeed3 = 6365, checkSeed4 = 41511, checkSeed5 = 32190, checkSeed6 = 43821, checkSeed7 = 15976;
	public String statusText = "";
	public boolean exitRequested = false;
	public Renderable host;
    /**
     * A table of 70 values shared between gameplay code and `host.setState`; `clearCounters`
     * zeroes all of them. 0 is a wrapping frame counter used for modulo timing, 1 a script trigger
     * value, 2 the running script (negative for none), 3 is 1 while a script runs and gates facing,
     * shot spawning and the heart rate steps, 4 the current room, 5 and 6 the touched and entered
     * door (5 can override the door index), 7 the room-entry stage, 10 to 12 the curtain and 13
     * to 15 the dialogue frame, 18 to 22, 43 and 44 the dialogue (22 blocks the attack key), 23
     * and 24 the player's last position, 26 player 0's life clamped at 0 and 28 its maxLife, 29
     * and 30 its heartRate and maxHeartRate, 31, 33, 35, 36, 61 and 63 enemy status values, 37 a
     * 180-tick poison timer, 38 the open choice popup, 40 the respawn switch, 64 a countdown,
     * 65 to 67 the screen clearing and text styles, and 68 the focused enemy.
     * Index 4 picks the first dimension of every per-room table, so it must stay within 0..89;
     * it is also the row of rooms that centerMap centres on and the first value saveGame writes to
     * record 1.
     */
    public int[] counters = new int[70];
    Player musicPlayer;
    /**
     * Used by the volume submenu to set the level; it has to be non-null before that submenu takes
     * input.
     */
    VolumeControl volumeControl;
    public VideoControl videoControl;
    /**
	 * The music volume step from 0 to 5: the volume menu and playTrack set level volume*20, so 5
	 * gives 100. resumeMusic, playMusicLoop and updateMusic do nothing while it is 0 or less.
	 */
    public int volume = 0;
    public int currentTrack = 0;
    /**
     * Set to 0 for a new game and to 1 for continue, but only when `continueAvailable` is true.
     */
    public int startMode = 0;
    /**
     * Stays true until the first room build. That build keeps the player's position and sets
     * facing 2, and every later entry places player 0 at a link point instead.
     */
    public boolean firstEntry = true;
    /**
	 * initSaveStore sets this only when record 1 holds more than a placeholder; saveGame sets it
	 * after all five records are written.
	 */
    public boolean continueAvailable = false;
    private RecordStore recordStore;
    
    private final int idStep = 1;
    public final int idNone = -1, id0 = 0, id1 = 1, id2 = 2, id3 = 3, id4 = 4, id5 = 5, id6 = 6, id7 = 7, id8 = 8, id9 = 9, id10 = 10, id11 = 11, id12 = 12, id13 = 13, id14 = 14, id15 = 15, id16 = 16, id17 = 17, id18 = 18, id19 = 19;
    /**
     * input: key code of the pending request, or -1 once it is used; menus treat 0 and 2 as up, 1
     * and 3 as down, 4 and 5 as confirm and 6 and 7 as back. handleSaveInput and handleMapInput's
     * exit path reset it to -1 after acting.
     * heldDirection: the first direction key (0 to 3) pressed during gameplay until `releaseKey`
     * releases that same key, or -1 when none is held.
     */
    public int input = 0, heldDirection = -1;
    /**
     * Per-key counters for keys 0 to 4. A held key counts up from 0 to a cap of 20 and a released
     * key counts down from -2 to a floor of -20, so the sign shows the state and the size shows
     * how long it has lasted.
     */
    public int[] keyHeld = new int[10];
    /**
     * Both are set by `pressKey`. keyIsDown stays set until `releaseKey`, and update() runs
     * updateState only while it is. keyPending is cleared by each input handler, and `updateState`
     * does nothing while it is false, so a key is acted on once per request; updateScrollStep
     * reads it to choose the text scroll step.
     */
    boolean keyIsDown = false, keyPending = true;
    public final byte codeZero = 0, bodyTypeA = 1, codeTwo = 2, codeThree = 3, codeFour = 4, codeFive = 5, codeSix = 6, codeSeven = 7, codeEight = 8, codeNine = 9, bodyTypeB = 10, codeEleven = 11, codeTwelve = 12, codeThirteen = 13, codeFourteen = 14, codeFifteen = 15, codeSixteen = 16, codeSeventeen = 17, bodyTypeC = 18, bodyTypeD = 19, codeTwenty = 20, codeTwentyOne = 21, codeNone = -1;
	/**
     * Set here to 21 or 7 by finishLoading and to 17 by the interact key. startMode picks the new-game
     * path (0) or the loaded path (1) in startLevel and finishLoading.
     */
	public int phase = PHASE_SPLASH;
	/**
	 * The named phases cover 0..11 and each matches a case in render. render also handles 13, 14,
	 * 16, 17, 18, 20 and 21, which have no constant here. Phases 12, 15, 19, 22 and any other
	 * value draw nothing.
	 */
	public static final int PHASE_SPLASH = 0, PHASE_SOUND_PROMPT = 1, PHASE_LOADING = 2, PHASE_CLOCK = 3, PHASE_MAIN_MENU = 4, PHASE_TEXT = 5, PHASE_MAP = 6, PHASE_WORLD = 7, PHASE_SYSTEM_MENU = 8, PHASE_PAUSE = 9, PHASE_PUZZLE = 10, PHASE_HERO_MENU = 11;
	/**
     * Main-menu submenu: 0 is the option list, 1 volume, 2 paged text, 3 a screen that only
     * accepts back, and 4 a confirm screen.
     */
	int menuSubPhase = 0;
	public static final int MENU_0 = 0, MENU_1 = 1, MENU_2 = 2, MENU_3 = 3, MENU_4 = 4, MENU_5 = 5, MENU_7 = 7, MENU_8 = 8, MENU_9 = 9, MENU_10 = 10, MENU_11 = 11, MENU_12 = 12, MENU_13 = 13, MENU_14 = 14, MENU_15 = 15, MENU_16 = 16, MENU_17 = 17;
	/**
	 * menuCursor is passed to the host by drawMainMenu, drawSavePrompt and drawSystemMenu, so changing it
	 * affects all three phases. Main menu uses 0 to 5 and the in-game menu uses 7 to 10, and both
	 * wrap around at the ends. helpMenuOrigin plays the same from-which-menu role for submenu 2 as
	 * `volumeMenuOrigin` does for the volume submenu.
	 */
	int menuCursor = 0, helpMenuOrigin = 0, scrollPos = 0, scrollMax = 0;
	/**
	 * Two-step save cue: handleSaveInput moves it 0 to 1 on confirm, the next advanceSave call moves
	 * it to 2, and the call after that saves and sets phase 7.
	 */
	public int score = 0, saveState = 0, level = 0, animFrame2 = 0, bonus = 0, combo = 0, timer = 0;
	public boolean timerRunning = false;
	public int textScroll = 0, textIndex = 0, frameCounter = 1, frameTimer = 0;
	public Random random = new Random();
	public long startTime;
	public int elapsed;
	public Animator origin = new Animator(0, 0);
    Vector drawList = new Vector();
    int drawCount;
    /**
     * Slots 2 to 8 are refreshed at the end of every updateCamera call with the camera offset,
     * view origin, scale and view size.
     */
    int[] cameraData;
    public Character[] players;
    Character[] enemies;
    CharacterSprite[] props;
    Wave[] crates;
    Spawner[] pickups;
    public Projectile2[] effects;
    Projectile2[] markers;
    public Animator bottomPanelSprite = new Animator(0, 0);
    public Animator topPanelSprite = new Animator(0, 0);
    public Animator[] menuSprites = new Animator[3];
    public Animator leftSprite = new Animator(0, 0);

    public Animator loadingSprite = new Animator(0, 0);
    public Animator locationSprite = new Animator(0, 0);
    public Animator spawnPoint = new Animator(0, 0);
	/**
     * Per level, the byte length of that level's stats entry, stored by loadLevelEntry before
     * decoding: one length per row of entryTables[4]; saved as record 3 and used by loadGame to
     * split record 5.
     */
	public short[] roomDataSizes = new short[90];
    /**
     * One row per room, 14 header shorts read by parseLevelStats. Column 3 is the vertical camera
     * offset, columns 4 to 7 are the bounds, column 10 picks the image set, column 11 is compared
     * with location, and column 13 is set to 1 on entry; columns 3 to 7 feed the door adjustments
     * made there.
     */
    public short[][] rooms = new short[90][];
    short[][][][] roomScripts = new short[90][][][];
    /**
     * Spawn rows for each room: [0] x, [1] z before verticalShift is subtracted, [2] the on flag,
     * [4] type (also a row into SpriteTable.noRespawn), [5] a countdown that tickSpawnTimers skips
     * while it holds 99, and [6] facing. A row spawns only if [2] is above 0 or [5] equals 99.
     */
    short[][][] enemyData = new short[90][][];
    /**
     * Copies of the props' fields, one row per prop: column 2 active, 3 targetPose, 5 interactive, 6
     * hasTrail, 9 trailActive.
     */
    public short[][][] propData = new short[90][][];
	/**
     * Filled lazily. enterRoom calls loadSecondaryData the first time a room's entry is null, then
     * builds crates from it.
     */
	short[][][] crateData = new short[90][][];
    /**
     * Indexed by room, then by layer 0 to 2, then by entry; each entry holds x, y, a sprite
     * set, a frame, and at index 4 an on-screen flag that updateCamera writes. Unlike the arrays
     * around it, each of the 90 entries is created with three null sub-arrays; drawWorld passes
     * one such three-entry array to the host.
     */
    short[][][][] scenery = new short[90][3][][];
    /**
     * Doors indexed [room][door], rows of six shorts: x, z, the state in slot 2, a side 0 to 3 in
     * slot 3 that selects its trigger area in updateWorld, and in 4 and 5 the room and door of a
     * partner that is also set to 1 when this door gets state 1. parseLevelStats recomputes
     * column 0 or column 1 of each row from rooms according to column 3. Entries after the first
     * place player 0 at x = [0], z = [1] of the door in counters[6].
     */
    public short[][][] doors = new short[90][][];

	/**
	 * halfHeight is computed once, when the field is initialised: 320 >> 1 = 160. edgeMargin
	 * starts at 240 >> 1 = 120, and enterRoom recomputes it from viewWidth.
	 */
	public int viewX = 0, viewY = 0, viewWidth = 240, screenHeight = 320, edgeMargin = viewWidth >> 1, halfHeight = screenHeight >> 1, cameraX, cameraY = 48, leftEdge;
	public int rightEdge;
	public int topEdge, bottomEdge;
	public int roomLeft, roomRight;
	public int roomTop, roomBottom;
    /**
     * currentWeapon: item id equipped from tab 0, or 0 when nothing is equipped; indexes
     * GameText.itemCategories, skillTable and the itemCounts block at 110.
     * ammoItem: itemCounts index that feeds the clip, or -1 when the equipped item uses none; set
     * to -1 by updateCurrentState when the held item is cleared.
     */
    public byte currentWeapon = 0, ammoItem, reloadTimer = 0, clipAmmo = 0;
    public final byte codeEmpty = 13, codeWall = 14, codeFloor = 1, MAX_CHARGE = 7, layerCount = 2, codeSpawn = 3;
	/**
     * Counts per item id; indexes up to 20 are capped through GameText.itemLimits in addItemCount.
     * Entries 89 and 90 are also read as flags that gate the one-time events in checkUnlocks.
	 * Indices from 110 upward, offset by currentWeapon, hold a per-weapon skill that hit handlers
	 * raise by skillTable[currentWeapon][0] while it is below 1000. The last add can carry it past
	 * 1000.
	 */
	public short[] itemCounts;
    /**
	 * saveProgress copies flagged itemCounts entries here; both reset methods reallocate it at 120
	 * slots.
	 */
    short[] rowBufferB;
    public byte inventoryTab;
    /**
     * inventorySelection: cursor position per tab into its inventory vector, or -1 when that tab
     * has no entries. equipped: position chosen per tab by the last activation, or -1 when nothing
     * is chosen; every entry starts at -1.
     */
    public byte[] inventorySelection = new byte[3], equipped = {-1, -1, -1};
	/**
     * Three rows of inclusive [lowest, highest] item ids; the row an id falls in is the tab it is
     * filed under.
     */
	public byte[][] tabRanges = {{0, 11}, {15, 19}, {20, 59}};
    /**
     * One Vector of Integer item ids per tab; addCollectible keeps each id at most once per tab.
	 * Emptied by both resetState and clearState; the array itself is kept.
	 */
    public Vector[] inventory = new Vector[3];
    /**
	 * Notebook entries as Integer values, kept free of duplicates by addNote; saveGame stores them
	 * as bytes in record 4, and loadGame passes each non-negative byte to addNote.
	 */
    public Vector notes = new Vector();
    /**
     * Rows of [event, delay]; an event of -1 marks a free row.
     */
    int[][] eventQueue;
    /**
     * Forty slots of image arrays, one per sprite set; drawSplash and drawEnding fill slot 0, and
     * loadImages the others. The host always receives the whole array.
     */
    Image[][] imageCache = new Image[40][];


	public static final byte CELL_0 = 0, CELL_1 = 1, CELL_2 = 2, CELL_3 = 3, CELL_4 = 4, CELL_5 = 5, CELL_6 = 6, CELL_7 = 7, CELL_8 = 8, TYPE_B = 9, CELL_10 = 10, CELL_11 = 11, CELL_12 = 12, CELL_13 = 13, CELL_14 = 14, CELL_15 = 15, CELL_16 = 16, CELL_17 = 17, CELL_18 = 18, CELL_19 = 19, CELL_20 = 20, CELL_21 = 21, CELL_22 = 22, CELL_23 = 23, CELL_24 = 24, CELL_25 = 25, CELL_26 = 26, LAYER_COUNT = 28, CELL_29 = 29, CELL_30 = 30, CELL_31 = 31, CELL_32 = 32, CELL_33 = 33, CELL_34 = 34, CELL_35 = 35, CELL_36 = 36, CELL_37 = 37, CELL_38 = 38, CELL_39 = 39, CELL_40 = 40, CELL_43 = 43, CELL_44 = 44, CELL_58 = 58, CELL_59 = 59, CELL_60 = 60, CELL_61 = 61, CELL_62 = 62, CELL_63 = 63, MAX_DISTANCE = 64, CELL_65 = 65, CELL_66 = 66, CELL_67 = 67, CELL_68 = 68;
    public byte cameraMode;
    public int x, y;
    public boolean visible;
    public final byte baseState = 0, actionType = 1;
    public static final int ACTION_PRIMARY = 1, ACTION_SECONDARY = 2;
	public boolean fadeActive, exchanging = false, animatedCoins = false;
	public int examineTarget = 0;
	public boolean coinsDirty = false;
	public int mapMenuIndex = 141, playerHeld = -1;
	public boolean jumping = false;
	int countTime, fadeTarget2;
	/**
     * -1 means none. handleInput only queues 4000 + popupIndex for values above 0, so 0 is also
     * ignored.
     */
	public int popupIndex = -1;
	public byte fadeState = 0;
	public final byte fadeIdle = 0, fadeIn = 1, fadeOut = 2;
	public int baseX, baseY, targetX, targetY, nextDoor, offsetY, offset = 0;
    /**
     * actionLatch is -1 when no attack is armed and 0 when one is armed. handleInput arms it on
     * key 4 and clears it whenever an action is consumed or blocked.
     */
    private int actionLatch = -1, actionTimer;
    int stepSize = 2, stepX, stepY;
    public int stepCount = 0;
    /**
	 * Full length of a timed AI state; stepActorState refills behaviorTimer with it whenever a state
	 * ends.
	 */
    public byte actionTime = 20;
    private byte wanderTime = 12;
    /**
     * Per player and enemy, compared with the enemy's actionCount so that enemy contact is handled
     * only when the two differ. Reallocated on every room build with one column per enemy, so its
     * width always matches enemies.length.
     */
    private int[][] hitTable;
    /**
     * Cleared whenever the first player takes damage; handleInput then skips the key switch for
     * that tick and sets it again.
     */
    private boolean controlEnabled = true;
	/**
	 * These limits are static and not final, so changing one changes it for every GameModel
	 * instance.
	 */
	public static byte LIMIT_4 = 4, LIMIT_10 = 10, LIMIT_20 = 20, LIMIT_40 = 40;
	int musicTick = 0, musicDelay = 0, musicIndex = 0, musicLength, lastTrack = -1, musicLoop = 0;
    /**
     * Counts frames in `tick` and wraps back to 0 at 100000.
     */
    public int musicFrame = 0;
    boolean musicPlaying = false;
    public int bonusTime = 0, bonusValue = 0, coins = 100;
    boolean coinsChanged = false;
    public int shakeX = 0, shakeY = 0;
    public Image overlayImage = null;
    public Image mapImage = null;
    int mapPhase = 0;
    
    public static final byte FLAG_1 = 1, FLAG_2 = 2, FLAG_10 = 10, FLAG_11 = 11, FLAG_12 = 12, FLAG_13 = 13, FLAG_14 = 14, FLAG_15 = 15, FLAG_16 = 16, FLAG_17 = 17, FLAG_18 = 18, FLAG_19 = 19, FLAG_20 = 20, FLAG_21 = 21, FLAG_22 = 22, FLAG_23 = 23, FLAG_24 = 24, FLAG_25 = 25, FLAG_26 = 26, FLAG_27 = 27, FLAG_28 = 28, FLAG_29 = 29, FLAG_30 = 30, FLAG_31 = 31, FLAG_32 = 32, FLAG_40 = 40, FLAG_41 = 41, FLAG_42 = 42, FLAG_43 = 43, FLAG_44 = 44, FLAG_45 = 45, FLAG_46 = 46, FLAG_47 = 47, FLAG_48 = 48, FLAG_49 = 49, FLAG_50 = 50, FLAG_51 = 51, FLAG_52 = 52, FLAG_53 = 53, FLAG_54 = 54;
	/**
     * Per slot, the raw entry byte arrays cut from one resource; slot 4 holds level stats and slot
     * 5 level layer tables, both indexed by level. Index [4] sizes roomDataSizes in startLevel,
     * and [2][roomImageSet] is handed to parseSpriteTables when a room's images are first loaded;
     * loadGame rebuilds entry 4 as one byte row per roomDataSizes entry.
     */
	private byte[][][] entryTables = new byte[6][][];
    private int scriptStep = 0;
	/**
     * Set by runOpFlagged to whether the wrapped opcode returned more than zero.
     */
	boolean flagResult;
	/**
     * Reaction codes indexed by enemy type, hitStage and lastAction minus 2, read by
     * onEnemyContact. Rows 0 and 9 are empty, so code that walks a row must handle a length of
     * zero.
     */
	byte[][][] contactReactions = new byte[][][] {
	        {},
	        {{2, 3, 0, 0}},
	        {{0, 0, 0, 0}},
	        {{2, 3, 1, 0}},
	        {{2, 3, 1, 0}},
	        {{0, 0, 0, 0}},
	        {{0, 0, 0, 0}, {0, 0, 0, 0}},
	        {{0, 0, 0, 0}, {0, 0, 0, 0}},
	        {{0, 0, 0, 1}, {0, 0, 0, 1}},
	        {}
	};
	/**
     * Scratch buffer shared by the loaders: loadEntryTable fills it with a resource body, a split
     * or image method consumes it, and releaseBuffer sets it to null, so a second load before the
     * split replaces the first body.
     */
	byte[] buffer;
	/**
     * Byte size of each entry in the resource last read by loadEntryTable; the split and image
     * methods walk buffer using these as consecutive lengths.
     */
	int[] entrySizes;
	/**
     * Resource names indexed by the slot passed to loadEntryTable.
	 * Image paths fill indices 0..31, from logo1 to c_11. Indices 32..38 hold empty strings, and
	 * the six data files follow at 39..44. Inserting a path shifts every index after it.
	 */
	String[] resourcePaths = {"/logo1.png", "/cover.png", "/menu0.png", "/menu1.png", "/effect0.png", "/effect1.png", "/effect2.png", "/item0.png", "/item1.png", "/item2.png", "/back0.png", "/back1.png", "/back2.png", "/back3.png", "/back4.png", "/back5.png", "/back6.png", "/back7.png", "/back8.png", "/back9.png", "/c_00_me.png", "/c_01.png", "/c_02.png", "/c_03.png", "/c_04.png", "/c_05.png", "/c_06.png", "/c_07.png", "/c_08.png", "/c_09.png", "/c_10.png", "/c_11.png","","","","","","","",
	                        "/data0.king","/data1.king","/data2.king","/data3.king","/data4.king","/data5.king"};
	DataInputStream resourceStream = null;
	ByteArrayInputStream byteStream = null;
	DataInputStream dataInput = null;
	ByteArrayOutputStream byteOut = null;
	DataOutputStream outStream = null;
    /**
     * Index of the room image set now held in imageCache. Keeping it lets enterRoom drop the old
     * set before loading a new one, so only one room set is resident at a time.
     */
    public int saveSlot = 0, saveLevel = 0, verticalShift = 0, saveGold = 0, roomImageSet = 0, loadedImageSet = 0, location = 0;
    short recordSize;
    private String[] stringPaths = new String[]{"/aaa.txt", "/bbb.txt", "/ccc.txt", "/ddd.txt"};
	int pendingRoom = -1;
	int pendingDoor = -1;
    /**
     * Set by setTextStyle. While it stays true, openText no longer resets the text style.
     */
    boolean textStyleSet = false;
	/**
	 * Rows have three columns, except rows 5, 9 and 10, which have two. Column 2 exists only on
	 * the three-column rows.
	 */
	int[][] skillTable = {{5, 10, 0}, {2, 50, 10}, {1, 10, 0}, {1, 10, 1}, {1, 10, 1}, {20, 1}, {10, 200, 10}, {4, 40, 10}, {5, 100, 10}, {1, 1}, {1, 1}};
    public byte difficultyLevel = 0, difficulty = 5;
	public int textStep = 0;
	int scrollStart = 40;
	int scrollEnd = 0;
	int scrollStep = 2;
	public int puzzleType;
	public int currentLevel;
	public int puzzleResult;
	/**
     * Working layout for the active pattern; loadPuzzle fills it and the meaning of each slot
     * depends on puzzleType.
     */
	public int[] puzzle = new int[30];
	/**
	 * Eleven rows of three bytes each. In every row the second and third values are in 0..2, and
	 * the first values increase from row to row.
	 */
	byte[][] puzzleTable = {{2, 0, 0}, {5, 0, 1}, {33, 1, 0}, {49, 0, 2}, {51, 0, 2}, {52, 2, 1}, {61, 2, 2}, {67, 2, 2}, {68, 2, 0}, {73, 0, 1}, {86, 0, 1}};
	public ListCursor[] inventoryCursors = new ListCursor[3];
	public byte shopMode;
	public byte shopSelection;
	public boolean shopPrompt = false;
    public String[] descriptions = {
		"\u041d\u0435\u043f\u043b\u043e\u0445\u043e \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u0435\u0442 \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u0435",
		"\u0425\u043e\u0440\u043e\u0448\u043e \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u0435\u0442 \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u0435",
		"\u0412\u043e\u0441\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u0435\u0442 \u043d\u0435\u043c\u043d\u043e\u0433\u043e \u0437\u0434\u043e\u0440\u043e\u0432\u044c\u044f",
		"\u0422\u0430\u0431\u043b\u0435\u0442\u043a\u0438 \"\u043e\u0442 \u0441\u0435\u0440\u0434\u0446\u0430\"",
		"\u041d\u0435\u0439\u0442\u0440\u0430\u043b\u0438\u0437\u0443\u0435\u0442 \u044f\u0434\u044b",
		"\u041e\u0441\u043a\u043e\u043b\u043e\u0447\u043d\u0430\u044f \u0433\u0440\u0430\u043d\u0430\u0442\u0430 Mk2",
		"\u041a\u043e\u043a\u0442\u0435\u0439\u043b\u044c \u041c\u043e\u043b\u043e\u0442\u043e\u0432\u0430",
		"9 \u043c\u043c \u043f\u0430\u0442\u0440\u043e\u043d\u044b",
		""};
	/**
	 * Row per shop entry: column 0 item index, 1 amount added, 2 cap, 3 price, 4 must be 1 for the
	 * purchase to go ahead, 5 the icon and 6 the descriptions index.
	 * The 18 rows form nine pairs. The rows of a pair share columns 0, 2, 4 and 5, and the last
	 * column counts the pairs from 0 to 8. The second row of each pair has five times column 1 and
	 * four times column 3. For example, {15, 1, 10, 60} pairs with {15, 5, 10, 240}, and {13, 7,
	 * 35, 100} pairs with {13, 35, 35, 400}.
	 */
	public static int[][] shopItems =
	        {{15, 1, 10, 60, 1, 81, 0},
			{15, 5, 10, 240, 1, 81, 0},
	        {16, 1, 5, 150, 1, 83, 1},
	        {16, 5, 5, 600, 1, 83, 1},
	        {17, 1, 10, 30, 1, 79, 2},
	        {17, 5, 10, 120, 1, 79, 2},
	        {18, 1, 5, 450, 1, 80, 3},
	        {18, 5, 5, 1800, 1, 80, 3},
	        {19, 1, 20, 50, 1, 84, 4},
	        {19, 5, 20, 200, 1, 84, 4},
	        {3, 1, 5, 250, 1, 78, 5},
	        {3, 5, 5, 1000, 1, 78, 5},
	        {4, 1, 5, 350, 1, 119, 6},
	        {4, 5, 5, 1400, 1, 119, 6},
	        {14, 10, 60, 10, 1, 103, 7},
	        {14, 50, 60, 40, 1, 103, 7},
	        {13, 7, 35, 100, 1, 109, 8},
	        {13, 35, 35, 400, 1, 109, 8}
	};
	/**
	 * shopItems.length is read when the object is built, giving 18. Because shopItems is static and
	 * not final, assigning a new table later does not resize this selector.
	 */
	public ListCursor shopCursor = new ListCursor(3, 2, shopItems.length);
	int selectedBar = -1;
	/**
	 * Origin of the map image on screen; the clamps keep it between the panel's far edge minus the
	 * image size and the panel's near edge.
	 */
	public int mapX, mapY;
	/**
	 * In clampMap each flag is false when that edge was pinned and true when the image still
	 * extends past it.
	 */
	public boolean canGoLeft = false, canGoRight = false, canGoUp = false, canGoDown = false;
	/**
	 * Per track: column 0 is the musicFrame value that wraps it to 0, column 1 the value that
	 * restarts playback.
	 */
	int[][] musicLoops = {{480, 1}, {540, 8}, {780, 10}, {500, 15}, {840, 20}, {600, 5}, {600, 5}, {600, 5}};
	int timingIndex;
    public final int maxLives = 10, elevenSlot = 11, maxScore = 12, maxLevel = 13,
            fourteenSlot = 14, fifteenSlot = 15, seventeenSlot = 17, nineteenSlot = 19;
    public final byte entryCount2 = 3;
    public final byte tileCount = 4;
    public final byte spriteCount = 5;
    public static final int START_Y = 2;
    public static final int MAX_HP = 6;
    public static final int ITEM_LIMIT = 10;
    public static final int menuIdle = 0;
    public static final int MODE_ITEM = 2;
    public static final int menuCount = 7;
    public static final int menuLimit = 10;
    public static final int layerBorder = 15;
    /**
     * 0 when the volume submenu was opened from the main menu and 1 when opened from the in-game
     * menu; it picks where "back" returns to.
     */
    int volumeMenuOrigin;
    int textOrigin;
    /**
     * Page index in submenu 2, kept between 0 and `helpRows.length / textRows`.
     */
    public int helpPage;
    /**
     * Loading step counter while `phase` is 2; reset to 0 whenever a game is started from the
     * menu.
     */
    public int loadingStep;
    public int menuLoadStep;
    public int maxEnergy;
    public int cameraGoalX;
    public int tipIndex;
    /**
	 * Projectile pool. A slot with typeIndex <= 0 is free, and spawnProjectile reuses it. An entry
	 * hurts only while typeIndex and damage are positive. Hit handlers read lingers and typeIndex,
	 * and zero typeIndex to consume a projectile.
	 */
    public Projectile[] projectiles;
    public Animator rightSprite = new Animator(0, 0);
    public final byte layerLimit = 13;
    public final byte entryLimit = 14;
    /**
     * Byte width of one big-endian int in resource headers; header reads multiply entry counts by
     * it.
     */
    public static final byte ENTRY_SIZE = 4;
    public static final byte ACTION_ATTACK = 5;
    public static final byte ACTION_GUARD = 6;
    public static final byte TILE_SIZE = 13;
    public static final byte stateEnd = 21;
    public static final int MODE_MENU = 1;
    public boolean popupOpen;
    int patternCursor;
    public int scrollSpeed;
    /**
     * Offset added to roomImageSet to get a room's slot in imageCache.
     */
    public static byte imageBase = 10;
    public static byte characterSetBase = 20;
    public static byte dataFileBase = 39;
    int patternX;
    int patternY;
    public int endingType;
    public static final byte layerEnd = 10;
    public static final byte ACTION_GUARD2 = 12;
    public static final byte STATE_DIE = 22;
    public static final byte STATE_LOAD2 = 23;
    public static final byte STATE_LOAD = 29;
    public static final byte KEY_C = 31;
    public static final byte tileCoin = 44;
    public static final byte BUTTON_DOWN = 45;
    public static final byte tileSpike = 47;
    public static final byte tileBridge = 48;
    public static final byte BUTTON_FIRE = 50;
    boolean streamOpen;
    public boolean dead = false;
    public int cursorX;
    public int cursorY;
    /**
	 * It is only incremented by advancePrologue and compared against that method's
	 * limit.
	 */
    public int storyTimer;
    public static final byte ACTION_USE = 11;
    public static final int PLAYER_COUNT = 2;
    int exitRoom;
    /**
     * useTarget, examineTarget and crateTarget each use a negative value for none. The interact key
     * (input 13) checks examineTarget first, then useTarget, then crateTarget, and acts on the first
     * one that is not negative.
     */
    public int useTarget;
    public int crateTarget;
    public int locationBanner;
    int escapeCount; 
    public int deathCount;
    public static final byte ACTION_WIN = 27;
    public long frameCount;
    public int status;
    public boolean exitPending;
    public int cameraTargetX;
    int checkpointX2;
    int checkpointY2;
    public int bonusCount;
    public int scoreValue;
    boolean checkpointed;
    public static final byte ACTION_DIE = 22;
    private byte[][][] stageFlags;
    int[][] waveTable;
    int lastStat;
	public final byte deviceMode = 0;
	public static final int PHASE_LIMIT = 5;
	int stateIndex;
	public final byte viewMode = 0;
	public final byte audioMode = 1;
	public static final int SIDE_COUNT = 2;
	public int w;
	int blockCount;
	public static final byte TABLE_SIZE = 12;
	public static final byte MAX_LEVEL = 15;
	public static final byte BIT_MASK = 31;
	public boolean flagActive;
	public int fadeValue;
	int nextRoom;

    public int choiceIndex;

    public int statusValue;

    public static final byte SHORT_RANGE = 12;

    public static final byte LONG_RANGE = 50;

    /**
     * Read cursor shared by parseLevelStats and parseLayerTables, each of which resets it to 0; as
     * a short it only reaches offsets up to 32767.
     */
    short readOffset;
    public final int layerTotal = 17;
    public final int eighteenSlot = 18;
    public static final byte ACTION_RUN = 12;
    public boolean choiceOpen;
    public boolean mapMenuOpen;
    public final byte lengthBytes = 0;
    boolean dirty2;
    public int bossPhase;
    /**
     * setItemCount returns this unchanged; nothing assigns it, so it stays 0.
     */
    int lastResult;
    public static final byte STAGE_LIMIT = 15;
    public static final byte VALUE_LIMIT = 50;
    public int dashStopCount;
    public static final int MODE_MAX = 15;
    public static final byte KEY_B = 15;
    public final int fixedSetting = 1;
    public int stateValue;
    public int rangeValue;
    public final byte firstLimit = 13;
    public final byte secondLimit = 14;
    public int originX;
    public final byte modeByte = 0;
    public int flagValue;
    private int pendingValue;
    int extraValue;
    public int areaValue;
    public int endingPage;
    public Image image;
    public boolean toggled;
    public int tick;
    public int position;
	public boolean ready = true; 
	public final int mapWidth = 16;
	public static final int SCREEN_MENU = 2; 
	public static final int SAVE_SLOTS = 10;
	public static final byte ACTION_DIE2 = 37;
	public GameModel(Renderable host1)
	    {
	    host = host1;
	    }
	
	/**
	 * Both updateState and tick run only after guard slot 6 matches. updateState runs first, so
	 * tick sees any state it has just rebuilt.
	 */
	public void update() {
        if(checkSeed6 != SplashCanvas.keys[6]) return;
        if (keyIsDown) updateState();
        tick();
    }

    /**
     * Guard slot 3 is checked once, before the switch, and each branch then checks its own slot.
     * The case for phase 6 calls drawMap, which draws the map.
     */
    public void render() {
        if(checkSeed3 != SplashCanvas.keys[3]) return;
        switch (phase) {
            case PHASE_SPLASH:
                drawSplash();
                break;
            case PHASE_SOUND_PROMPT:
                drawSoundPrompt();
                break;
            case PHASE_LOADING:
                drawLoading();
                break;
            case PHASE_CLOCK:
                drawClock();
                break;
            case PHASE_MAIN_MENU:
                drawMainMenu();
                break;
            case PHASE_TEXT:
                drawTextBlock();
                break;
            case PHASE_MAP:
                drawMap();
                break;
            case PHASE_WORLD:
                drawWorld();
                break;
            case PHASE_SYSTEM_MENU:
                drawSystemMenu();
                break;
            case PHASE_PAUSE:
                drawPause();
                break;
            case PHASE_PUZZLE:
                drawPuzzle();
                break;
            case PHASE_HERO_MENU:
                drawHeroMenu();
                break;
            case 14:
                drawEnding();
                break;
            case 13:
                drawEmptyScreen();
                break;
            // These phases fall through to default, so render returns without calling the host.
            case 15:
            case 19:
            case 22:
            default:
                break;
            case 16:
                drawGameOver();
                break;
            case 17:
                drawSavePrompt();
                break;
            case 18:
                drawNotes();
                break;
            case 20:
                drawShop();
                break;
            case 21:
                drawPrologue();
                break;
        }
    }

    /**
     * Checks guard slot 0. If imageCache[0] is empty, it calls loadEntryTable(0) and then stores
     * the result of createImages(0) in that slot. It then passes the cache to the host with frame
     * set 0. If createImages returns null, the slot stays empty and the next call loads again.
     */
    private void drawSplash() {
        if(checkSeed0 != SplashCanvas.keys[0]) return;
        if (null == imageCache[0]) {
            int l = loadEntryTable(0);
            imageCache[0] = new Image[l];
            imageCache[0] = createImages(0);
        }
        host.drawSplash(imageCache, 0);
    }

    /**
     * Checks guard slot 7 and passes the whole cache to the host, with no index, so the host
     * chooses which slots to read.
     */
    private void drawSoundPrompt() {
        if(checkSeed7 != SplashCanvas.keys[7]) return;
        host.drawSoundPrompt(imageCache);
    }

    /**
     * Checks guard slot 5. menuSubPhase and menuCursor both start at 0 and are passed as they are,
     * so the host sees the values set by the last menu change.
     */
    private void drawMainMenu() {
        if(checkSeed5 != SplashCanvas.keys[5]) return;
        host.drawMainMenu(imageCache, menuSubPhase, menuCursor);
    }

    /**
     * Checks guard slot 2 before handing the cache to the host's drawLoading.
     */
    private void drawLoading() {
        if(checkSeed2 != SplashCanvas.keys[2]) return;
        host.drawLoading(imageCache);
    }

    /**
     * Checks guard slot 4; this method runs while phase is 3.
     */
    private void drawClock() {
        if(checkSeed4 != SplashCanvas.keys[4]) return;
        host.drawClock(imageCache);
    }

    /**
     * Checks guard slot 0. If counters[4] is outside 0..89, the lookup in scenery throws
     * ArrayIndexOutOfBoundsException before the host is called. drawList, drawCount and
     * cameraData are passed as they are, so cameraData may still be null.
     */
    private void drawWorld() {
        if(checkSeed0 != SplashCanvas.keys[0]) return;
        host.drawWorld(imageCache, drawList, drawCount, cameraData, scenery[counters[4]]);
    }

    /**
     * Checks guard slot 3; this is the branch for phase 13.
     */
    private void drawEmptyScreen() {
        if(checkSeed3 != SplashCanvas.keys[3]) return;
        host.drawEmptyScreen(imageCache);
    }

    /**
     * Checks guard slot 5; this is the branch for phase 16.
     */
    private void drawGameOver() {
        if(checkSeed5 != SplashCanvas.keys[5]) return;
        host.drawGameOver(imageCache);
    }

    /**
     * Checks guard slot 5 and passes menuCursor as the index chosen for phase 17.
     */
    private void drawSavePrompt() {
        if(checkSeed5 != SplashCanvas.keys[5]) return;
        host.drawSavePrompt(imageCache, menuCursor);
    }

    /**
     * Fills slot 0 in the same way as drawSplash, so whichever of phase 0 or phase 14 runs first
     * loads the images and the other reuses them. It then calls the host's drawEnding.
     */
    private void drawEnding() {
        if(checkSeed5 != SplashCanvas.keys[5]) return;
        if (null == imageCache[0]) {
            int frame = loadEntryTable(0);
            imageCache[0] = new Image[frame];
            imageCache[0] = createImages(0);
        }
        host.drawEnding(imageCache);
    }

    /**
     * Checks guard slot 5. It loads /map.png into mapImage only while mapImage is null, so
     * later calls reuse the same image until something sets it back to null.
     */
    private void drawMap() {
        if(checkSeed5 != SplashCanvas.keys[5]) return;
        if (mapImage == null) mapImage = loadImage("/map.png");
        host.drawMap(imageCache);
    }

    /**
     * Checks guard slot 4; this is the branch for phase 8.
     */
    private void drawSystemMenu() {
        if(checkSeed4 != SplashCanvas.keys[4]) return;
        host.drawSystemMenu(imageCache, menuCursor);
    }

    /**
     * Checks guard slot 3; this is the branch for phase 9.
     */
    private void drawPause() {
        if(checkSeed3 != SplashCanvas.keys[3]) return;
        host.drawPause(imageCache);
    }

    /**
     * Checks guard slot 2. textIndex must be a valid index into GameText.chapterTexts, or
     * the lookup throws before the host is called.
     */
    private void drawTextBlock() {
        if(checkSeed2 != SplashCanvas.keys[2]) return;
        host.drawTextBlock(imageCache, GameText.chapterTexts[textIndex], textScroll);
    }

    /**
     * Checks guard slot 1; this is the branch for phase 10.
     */
    private void drawPuzzle() {
        if(checkSeed1 != SplashCanvas.keys[1]) return;
        host.drawPuzzle(imageCache);
    }

    /**
     * Checks guard slot 2; this is the branch for phase 18.
     */
    private void drawNotes() {
        if(checkSeed2 != SplashCanvas.keys[2]) return;
        host.drawNotes(imageCache);
    }

    /**
     * Checks guard slot 1; this is the branch for phase 11.
     */
    private void drawHeroMenu() {
        if(checkSeed1 != SplashCanvas.keys[1]) return;
        host.drawHeroMenu(imageCache);
    }

    /**
     * Checks guard slot 6; this is the branch for phase 20.
     */
    private void drawShop() {
        if(checkSeed6 != SplashCanvas.keys[6]) return;
        host.drawShop(imageCache);
    }

    /**
     * Checks guard slot 7; this is the branch for phase 21.
     */
    private void drawPrologue() {
        if(checkSeed7 != SplashCanvas.keys[7]) return;
        host.drawPrologue(imageCache);
    }

    private void paintTitle() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        host.drawSplash(imageCache, 0);
    }

    private void paintMenu() {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        host.drawMainMenu(imageCache, menuSubPhase, menuCursor);
    }

    private void paintGame() {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        host.drawWorld(imageCache, drawList, drawCount, cameraData, scenery[counters[4]]);
    }

    private void paintLoading() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        host.drawLoading(imageCache);
    }

    /**
     * Handles one pending key per request, branching on `phase`. Phases 5 and 13 clear
     * `keyPending` only for key 6, and phase 6 only for keys 6 and 11. For other keys those
     * branches therefore run again on each call until the request is cleared.
     */
    public void updateState() {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        if (keyPending == false)
            return;

        if (phase == PHASE_SOUND_PROMPT) {
            keyPending = false;
            // Confirm keys set volume step 4 and the back key sets it to 0. The game then leaves
            // this phase through `releaseResources`, which moves on to phase 3, and the title
            // music starts.
            if (this.input == 5 ||
                    this.input == 4 ||
                    this.input == 6) {
                if (this.input == 5 ||
                        this.input == 4) {
                    this.volume = 4;
                } else {
                    if (this.input == 6) {
                        this.volume = 0;
                    }
                }
                this.releaseResources();
                this.initSaveStore();
                if (this.continueAvailable == true) {
                    this.menuCursor = 1;
                } else {
                    this.menuCursor = 0;
                }
                if (this.input == 5 || this.input == 4) {
                    this.volume = 4;
                } else {
                    this.volume = 0;
                }
                this.playTrack(0);
                this.resetMusicFrame();
            }
        } else if (phase == PHASE_LOADING) {
            this.keyPending = false;
        } else if (phase == PHASE_CLOCK) {
            this.keyPending = false;
        } else if (phase == PHASE_MAIN_MENU) { // main menu screen
            this.keyPending = false;
            switch (this.menuSubPhase) {
                case 0:
                    if (this.input == 2 || this.input == 0) {
                        if (this.menuCursor == 0) { // top of menu
                            this.menuCursor = 5; // go to bottom
                        } else {
                            this.menuCursor--; // move up
                        }
                    } else if (this.input == 3 || this.input == 1) {
                        if (this.menuCursor == 5) { // bottom of menu
                            this.menuCursor = 0; // go to top
                        } else {
                            this.menuCursor++; // move down
                        }
                    } else if (this.input == 5 || this.input == 4) {
                        if (this.menuCursor == 0) {
                            this.phase = PHASE_LOADING;
                            this.loadingSprite.resetCursor();
                            this.loadingStep = 0; // restart loading steps
                            // Picks a random index into `loadingTips`; `Math.abs` keeps the
                            // remainder non-negative, so with 5 texts the result is 0 to 4.
                            this.tipIndex = Math.abs(this.random.nextInt()) % GameText.loadingTips.length;
                            this.startMode = 0;
                        } else if (this.menuCursor == 1) {
                            this.phase = PHASE_LOADING;
                            this.loadingSprite.resetCursor();
                            this.tipIndex = Math.abs(this.random.nextInt()) % GameText.loadingTips.length;
                            this.loadingStep = 0; // restart loading steps
                            // Continue loads saved progress only when it exists; otherwise it
                            // behaves like a new game with `startMode` 0.
                            if (this.continueAvailable) {
                                this.startMode = 1;
                            } else {
                                this.startMode = 0;
                            }
                        } else if (this.menuCursor == 2) { // volume menu
                            this.menuSubPhase = 1;
                            this.volumeMenuOrigin = 0; // opened from main menu
                        } else if (this.menuCursor == 3) {
                            // Submenu 2 starts on the page currently held in `helpPage`.
                            this.menuSubPhase = 2;
                            this.helpMenuOrigin = 0; // opened from main menu
                        } else if (this.menuCursor == 4) {
                            this.menuSubPhase = 3;
                        } else if (this.menuCursor == 5) {
                            this.exitRequested = true;
                        }
                    }
                    break;
                case 1: // volume menu
                    if (this.input == 2) {
                        // The music is stopped before the level changes and resumed after. The
                        // step stays between 0 and 5, so the level stays between 0 and 100.
                        if (this.volume > 0) { // lower volume
                            this.volume -= 1;
                            this.stopMusic();
                            volumeControl.setLevel(this.volume * 20);
                            this.resumeMusic();
                        }
                    } else if (this.input == 3) {
                        if (this.volume < 5) { // raise volume
                            this.volume += 1;
                            this.stopMusic();
                            volumeControl.setLevel(this.volume * 20);
                            this.resumeMusic();
                        }
                    } else if (input == 5 ||
                            this.input == 4) {
                        // The early `break` skips `openMenu(1)`, which would otherwise send a
                        // main-menu visit into the in-game menu.
                        if (this.volumeMenuOrigin == 0) { // back to main menu
                            this.menuSubPhase = 0;
                            if (this.continueAvailable) {
                                this.menuCursor = 1;
                            } else {
                                this.menuCursor = 0;
                            }
                            this.playTrack(0);
                            this.resumeMusic();
                            break;
                        }
                        // `openMenu(1)` keeps `menuCursor`, so the in-game menu reopens on the
                        // option (8) that led here.
                        this.openMenu(1); // back to in-game menu
                    }
                    break;
                case 2:
                    if (this.input == 0) {
                        if (helpPage < 1) {
                            this.helpPage = 0;
                        } else {
                            helpPage -= 1;
                        }
                    } else if (this.input == 1) {
                        // Integer division sets the last page: 13 strings with `textRows` 10 allow
                        // pages 0 and 1.
                        if (helpPage >= GameText.helpRows.length / GameConfig.textRows) { // clamp to last page
                            this.helpPage = GameText.helpRows.length / GameConfig.textRows;
                        } else {
                            helpPage += 1;
                        }
                    } else if (this.input == 6 ||
                            this.input == 7) {
                        if (this.helpMenuOrigin == 0) { // back to main menu
                            this.menuSubPhase = 0;
                            if (this.continueAvailable) {
                                this.menuCursor = 1;
                            } else {
                                this.menuCursor = 0;
                            }
                        } else {
                            this.openMenu(1); // back to in-game menu
                        }
                    }
                    break;
                case 3:
                    if (this.input == 6 ||
                            this.input == 7) {
                        this.menuSubPhase = 0;
                        if (this.continueAvailable) {
                            this.menuCursor = 1;
                        } else {
                            this.menuCursor = 0;
                        }
                    }
                    break;
                case 4:
                    if (this.input == 4 ||
                            this.input == 5) {
                        this.phase = PHASE_LOADING;
                        // Confirming here restarts loading from phase 2 with `counters[0]` zeroed;
                        // `loadingStep` is not reset, so loading resumes at whatever step it holds.
                        this.counters[0] = 0;
                    } else if (input == 6 ||
                            this.input == 7) {
                        this.menuSubPhase = 0;
                        if (this.continueAvailable) {
                            this.menuCursor = 1;
                        } else {
                            this.menuCursor = 0;
                        }
                    }
                    break;
            }
        } else if (phase == PHASE_TEXT) {
            if (this.input == 6) {
                this.keyPending = false;
                this.textStyleSet = false;
                // `textOrigin` 0 enters gameplay and records event 6000 plus the chapter; `textOrigin` 1
                // goes to phase 11.
                if (this.textOrigin == 0) {
                    this.phase = PHASE_WORLD; // main game loop
                    this.queueEvent(6000 + this.textIndex, 0);
                    // Both are cleared so the confirming key does not also act in the gameplay
                    // phase.
                    this.actionLatch = -1;
                    this.input = -1;
                } else if (this.textOrigin == 1) {
                    this.phase = PHASE_HERO_MENU;
                }
            }
        } else if (phase == PHASE_MAP) {
            handleMapInput();
        } else if (phase == PHASE_WORLD) { // main game loop
            this.keyPending = false;
            if (this.input == 5) {
                // The in-game menu opens only when `counters[16]` is not positive, `counters[17]`
                // is 0, no jump is pending and no dialog is showing (`counters[22]` is 0).
                if (this.counters[16] <= 0 && this.counters[17] == 0 && !popupOpen && this.counters[22] == 0) {
                    this.openMenu(0); // open in-game menu
                }
            } else if (this.input == 4) { // advance dialog
                // Dialog advances only while `counters[13]` equals `counters[15]`. `counters[18]`
                // picks the text, `counters[19]` the line and `counters[20]` the position in that
                // line. Each press moves one position, and finishing a line moves to the next
                // line.
                if (this.counters[22] > 0 && this.counters[13] == this.counters[15]) {
                    this.actionLatch = -1;
                    if (this.counters[18] >= 0 &&
                            this.counters[19] < GameText.dialogueTexts[this.counters[18]].length) {
                        this.counters[20] += 1;
                        if (this.counters[20] == GameText.dialogueTexts[this.counters[18]][this.counters[19]].length) {
                            this.counters[19] += 1; // next line
                            this.counters[20] = 0;
                            // The value alternates between `counters[43]` and `counters[44]` on
                            // every new line, so consecutive lines get different values.
                            this.counters[21] = this.counters[21] == this.counters[43] ? this.counters[44] : this.counters[43];
                            if (this.counters[19] == GameText.dialogueTexts[this.counters[18]].length) { // dialog finished
                                // When the last line is done, event 5000 plus the dialog index is
                                // recorded and all dialog counters go back to idle, with
                                // `counters[18]` set to -1. If `counters[2]` is -1, `counters[14]`
                                // becomes 1 and `counters[13]` is set one below `counters[15]`.
                                this.queueEvent(5000 + this.counters[18], 0);
                                if (this.counters[2] == -1) {
                                    this.counters[14] = 1;
                                    this.counters[13] = this.counters[15] - 1;
                                }
                                this.counters[22] = 0;
                                this.counters[18] = -1;
                                this.counters[19] = 0;
                                this.counters[20] = 0;
                            }
                        }
                    }
                }
            } else if (this.input == 6) {
                // A pending jump is handled first. Event 4000 plus the target is recorded only for
                // a positive target, and `keyHeld[4]` is set to -10. Phase 11 is entered only when
                // no jump is pending; both paths need `counters[3]` to be 0.
                if (popupOpen && this.counters[3] == 0) {
                    this.popupOpen = false;
                    if (this.popupIndex > 0) {
                        this.queueEvent(4000 + this.popupIndex, 0);
                        this.popupIndex = -1;
                    }
                    this.input = -1;
                    this.actionLatch = -1;
                    keyHeld[4] = -10;
                } else if (this.counters[3] == 0) {
                    this.phase = PHASE_HERO_MENU;
                }
            } else if (this.input == 11) {
                // Entering phase 6 first centres the camera; later calls in phase 6 run
                // `handleMapInput` from `updateState` and `clampMap` from `tick`.
                if (this.counters[3] == 0) {
                    this.phase = PHASE_MAP;
                    this.centerMap();
                }
            } else if (this.input == 17) {
                this.keyPending = false;
                if (this.counters[3] == 0) {
                    this.phase = 18;
                }
            }
        } else if (phase == PHASE_SYSTEM_MENU) { // in-game menu
            this.keyPending = false;
            if (this.input == 2 || this.input == 0) {
                // The in-game menu cursor wraps within 7 to 10, so up from 7 goes to 10 and down
                // from 10 goes to 7.
                if (this.menuCursor == 7) {
                    this.menuCursor = 10; // wrap to last option
                } else {
                    this.menuCursor--;
                }
            } else if (this.input == 3 || this.input == 1) {
                if (this.menuCursor == 10) {
                    this.menuCursor = 7; // wrap to first option
                } else {
                    this.menuCursor++;
                }
            } else if (this.input == 5 ||
                    this.input == 4) {
                if (this.menuCursor == 7) {
                    this.phase = PHASE_WORLD; // back to gameplay
                    this.stopMusic();
                    this.resetMusicFrame();
                } else if (this.menuCursor == 8) {
                    // Volume and page screens are reused from the main menu (phase 4), and the
                    // origin flag set here makes their back key return through `openMenu(1)`.
                    this.phase = PHASE_MAIN_MENU;
                    this.menuSubPhase = 1;
                    this.volumeMenuOrigin = 1; // opened from in-game menu
                } else if (this.menuCursor == 9) {
                    this.phase = PHASE_MAIN_MENU;
                    this.menuSubPhase = 2;
                    this.helpMenuOrigin = 1; // opened from in-game menu
                } else if (this.menuCursor == 10) {
                    // Quitting from the in-game menu drops the game data through
                    // `releaseResources`, which also sets phase 3.
                    this.releaseResources();
                }
            } else if (this.input == 6 ||
                    this.input == 7) {
                this.phase = PHASE_WORLD; // back to gameplay
                this.stopMusic();
                this.resetMusicFrame();
            }
        } else if (phase == PHASE_PAUSE) {
            this.keyPending = false;
            this.phase = PHASE_WORLD;
            // Music restarts only when the volume step is above 0.
            if (this.volume > 0) {
                this.playMusicLoop();
            }
        } else if (phase == PHASE_PUZZLE) {
            this.keyPending = false;
            this.handlePuzzleInput();
        } else if (phase == PHASE_HERO_MENU) {
            this.handleInventoryInput();
        } else if (phase == 13) {
            this.handleEmptyScreenInput();
        } else if (phase == 14) {
            this.keyPending = false;
            this.handleEndingInput();
        } else if (phase == 16) {
            this.keyPending = false;
            if (this.input == 5) {
                this.releaseResources();
            }
        } else if (phase == 17) {
            this.keyPending = false;
            this.handleSaveInput();
        } else if (phase == 18) {
            this.keyPending = false;
            this.handleNotesInput();
        } else if (phase == 19) {
            this.keyPending = false;
            this.pollTouch();
        } else if (phase == 20) {
            this.keyPending = false;
            this.handleShopInput();
        } else if (phase == 21) {
            this.keyPending = false;
            this.handlePrologueInput();
        }
    }

    /**
     * `i` equal to 0 starts the cursor on the first in-game option (7). Any other value keeps the
     * current cursor, which is how returning from a submenu lands back on its entry. Both origin
     * flags are reset so later submenus count as opened from here.
     */
    public void openMenu(int keepCursor) {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        this.phase = PHASE_SYSTEM_MENU;
        if (keepCursor == 0) {
            this.menuCursor = 7;
        }
        this.volumeMenuOrigin = 0;
        this.helpMenuOrigin = 0;
    }

    /**
     * Called when leaving a game. It moves to phase 3 and clears `menuLoadStep`. It then drops the players,
     * eventQueue, itemCounts, projectiles, pickups and cameraData, so loading step 2 must run before
     * gameplay uses them again.
     */
    private void releaseResources() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
        System.gc();
        this.phase = PHASE_CLOCK;
        this.menuLoadStep = 0;
        this.players = null;
        this.eventQueue = null;
        this.itemCounts = null;
        this.projectiles = null;
        this.pickups = null;
        this.cameraData = null;
    }

    /**
     * Builds the menu state. It needs `imageCache`, `entryTables`, `menuSprites`, the byte
     * buffers and the animators to exist already. Image set 1 is parsed and loaded only if it is
     * not cached.
     */
    public void initMenu() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
        if (this.continueAvailable) {
            this.menuCursor = 1; // highlight continue option
        } else {
            this.menuCursor = 0; // highlight new game option
        }
        if (this.imageCache[1] == null) {
            this.parseSpriteTables(1, this.entryTables[0][1]);
            this.loadImages(1);
        }
        for (int index = 0; index < this.menuSprites.length; index++) {
            this.menuSprites[index] = new Animator(0, 0);
            this.menuSprites[index].selectSequence(1, 0);
            this.menuSprites[index].advanceFrame();
            // A random start frame from 0 to 3 keeps the effect layers from animating in step.
            this.menuSprites[index].frameCursor = (byte) (Math.abs(this.random.nextInt()) % 4);
        }
        // -1 marks each of the three entries as unset.
        this.equipped[0] = -1;
        this.equipped[1] = -1;
        this.equipped[2] = -1;
        this.inventorySelection[0] = -1;
        this.inventorySelection[1] = -1;
        this.inventorySelection[2] = -1;
        this.inventory = null;
        this.inventory = new Vector[3];
        for (int index = 0; index < this.inventory.length; index++) {
            this.inventory[index] = new Vector();
        }
        // The array is recreated with its three slots left null; other code fills them.
        this.inventoryCursors = null;
        this.inventoryCursors = new ListCursor[3];
        // Cached images from `imageBase` up to, but not including, `characterSetBase` are released so the
        // collector can reclaim them.
        for (int index = imageBase; index < characterSetBase; index++) {
            this.imageCache[index] = null; // unload cached images
        }
        System.gc();
        this.leftSprite.selectSequence(1, 1);
        this.rightSprite.selectSequence(1, 2);
        this.loadingSprite.selectSequence(2, 0);
        this.locationSprite.selectSequence(2, 1);
        this.leftSprite.advanceFrame();
        this.rightSprite.advanceFrame();
        this.playTrack(0);
        this.resetMusicFrame();
    }

    /**
     * Mode 3 plays track 5 and every other mode plays track 6; the mode is also kept in
     * `endingType`.
     */
    public void setEnding(int ending) {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        if (ending == 3) {
            this.currentTrack = 5;
        } else {
            this.currentTrack = 6;
        }
        this.endingType = ending;
        this.playTrack(this.currentTrack);
        this.resetMusicFrame();
    }

    public void playGameOverMusic() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        this.currentTrack = 7;
        this.playTrack(this.currentTrack);
        this.resetMusicFrame();
    }

    /**
     * A new request overwrites any earlier unhandled `input`. `heldDirection` is only set in gameplay
     * (phase 7), for keys 0 to 3, and only when no direction is already held.
     */
    public void pressKey(int key) {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        this.input = key;
        if (this.heldDirection == -1 && phase == PHASE_WORLD &&
                this.input >= 0 && this.input <= 3) {
            this.heldDirection = this.input;
        }
        this.keyIsDown = true;
        this.keyPending = true;
    }

    /**
     * Clears the lock. `input` and `heldDirection` are reset only if they still hold the released key,
     * so a newer key pressed in between survives.
     */
    public void releaseKey(int key) {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        this.keyIsDown = false;
        this.keyPending = false;
        if (this.input == key) {
            this.input = -1;
        }
        if (this.heldDirection == key) {
            this.heldDirection = -1;
        }
    }

    public void tick() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        statusText = "null";
        if (phase == PHASE_SPLASH) {
            this.advanceSplash();
        } else if (phase == PHASE_LOADING) { // loading screen
            this.loadStage(this.loadingStep); // run the current loading step
            this.loadingSprite.advanceFrame();
            this.loadingStep++;
            if (this.loadingStep > 20) {
                this.loadingStep = 0;
            }
        } else if (phase == PHASE_CLOCK) {
            this.updateMenuLoad();
        } else if (phase == PHASE_MAIN_MENU) {
            // The effect layers animate only on the main option list, while the back layer and aim
            // point also animate in the volume submenu.
            if (this.menuSubPhase == 0) {
                for (int index = 0; index < this.menuSprites.length; index++) {
                    this.menuSprites[index].advanceFrame();
                }
            }
            if (this.menuSubPhase == 0 ||
                    this.menuSubPhase == 1) {
                this.leftSprite.advanceFrame();
                this.rightSprite.advanceFrame();
            }
        } else if (phase == PHASE_TEXT) {
            this.scrollText();
        } else if (phase == PHASE_MAP) {
            clampMap();
        } else if (phase == PHASE_WORLD) {
            // While `counters[7]` is not positive the frame only runs `enterRoom`. Otherwise the
            // player input and HUD run when `counters[3]` is 0 and `playSequence` runs when it is
            // not. The fixed chain of world updates follows in either case.
            if (this.counters[7] <= 0) {
                this.enterRoom();
            } else {
                if (this.counters[3] == 0) {
                    this.handleInput();
                    this.updateAi();
                } else {
                    this.playSequence();
                }
                this.updateEntities();
                this.updateCamera();
                this.updateWorld();
                this.spawnProjectiles();
                this.runSimulation();
                this.updateActors();
                this.refreshDrawList();
                this.updateTick();
                this.processEvents();
            }
        } else if (phase == PHASE_PUZZLE) {
            this.stepPuzzle();
        } else if (phase == PHASE_HERO_MENU) {
            this.refreshSelectors();
        } else if (phase == 13) {
            this.updateEmpty();
        } else if (phase == 14) {
            this.tickNothing();
        } else if (phase == 17) {
            this.advanceSave();
        } else if (phase == 18) {
            this.updateIdle();
        } else if (phase == 19) {
            this.pollInput();
        } else if (phase == 20) {
            this.refreshShop();
        } else if (phase == 21) {
            this.advancePrologue();
        }
        this.musicFrame++;
        if (this.musicFrame >= 100000) { // wrap the frame counter
            this.musicFrame = 0;
        }
        updateMusic();
        host.setState(counters);
    }

    public void onStart() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
    }

    public void onStop() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
    }

    public void clearCounters() {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        for (int index = 0; index < counters.length; index++) {
            counters[index] = 0;
        }
    }

    /**
     * Returns null when the seed check fails or the image cannot be created, so callers have to
     * handle null.
     */
    public Image loadImage(String uri) {
        if (checkSeed3 != SplashCanvas.keys[3]) return null;
        try {
            return Image.createImage(uri);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Steps have to run in this order. Step 4 replaces entries of `inventory`, so `initMenu` must
     * already have created it. Step 8 sets up the text tables that dialogs read, and steps 11 to
     * 18 load level entries in batches of ten. Values outside 1 to 20, including 0, do nothing.
     */
    private void loadStage(int step) {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        switch (step) {
            case 1:
                this.loadCharacterTables();
                break;
            case 2:
                this.initObjects();
                break;
            case 3:
                this.resetProgress();
                break;
            case 4:
                this.loadEffectImages();
                break;
            case 5:
                this.loadBackgroundTables();
                break;
            case 6:
                this.loadPlayerImages();
                break;
            case 7:
                this.loadCompanionImages();
                break;
            case 8:
                this.loadTextTables();
                break;
            case 9:
                this.loadRoomLayersAndNotes();
                break;
            case 10:
                this.startLevel();
                break;
            case 11:
                this.loadRooms0To9();
                break;
            case 12:
                this.loadRooms10To19();
                break;
            case 13:
                this.loadRooms20To29();
                break;
            case 14:
                this.loadRooms30To39();
                break;
            case 15:
                this.loadRooms40To49();
                break;
            case 16:
                this.loadRooms50To59();
                break;
            case 17:
                this.loadRooms60To69();
                break;
            case 18:
                this.loadRooms70Up();
                break;
            case 19:
                this.loadPopupTexts();
                break;
            case 20:
                this.finishLoading();
                break;
        }
    }

    private void loadCharacterTables() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        // The entry table for group 3 is read and split. Its first 12 entries are then parsed into
        // image slots `characterSetBase` to `characterSetBase + 11`.
        this.loadEntryTable(dataFileBase + 3);
        this.splitEntries(3);
        for (int index = 0; index < 12; index++) {
            this.parseSpriteTables(characterSetBase + index, this.entryTables[3][index]);
        }
        // After this row is cleared, the parse loop above needs `entryTables[3]` to be filled
        // again before it can run.
        this.entryTables[3] = null; // release the raw data
        System.gc();
    }

    /**
     * Builds the per-game objects that `releaseResources` drops. The player uses type 0 and its
     * base speed is copied to `counters[28]`. A second character of type 11 starts inactive and
     * hidden.
     */
    private void initObjects() {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        this.players = new Character[2];
        this.players[0] = new Character();
        this.players[0].loadType((byte) 0);
        counters[28] = this.players[0].maxLife;
        this.players[0].guardHp = 60;
        this.players[1] = new Character();
        this.players[1].loadType((byte) 11);
        this.players[1].active = false;
        this.players[1].visible = false;
        this.eventQueue = new int[10][2];
        this.itemCounts = new short[120];
        this.rowBufferB = new short[120];
        this.projectiles = new Projectile[20];
        this.effects = new Projectile2[10];
        this.pickups = new Spawner[5];
        for (int index = 0; index < this.projectiles.length; index++) {
            this.projectiles[index] = new Projectile();
        }
        for (int index = 0; index < this.effects.length; index++) {
            this.effects[index] = new Projectile2();
        }
        for (int index = 0; index < this.pickups.length; index++) {
            this.pickups[index] = new Spawner();
        }
        this.cameraData = new int[9];
        // Entries 4 and 5 take the map width and height; the other seven start at 0.
        this.cameraData[4] = this.viewX;
        this.cameraData[5] = this.viewY;
        System.gc();
    }

    private void resetProgress() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        this.counters[4] = 0;
        this.counters[1] = 0;
        System.gc();
    }

    private void loadEffectImages() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        this.releaseBuffer();
        for (int index = 0; index < this.inventory.length; index++) {
            this.inventory[index] = new Vector();
        }
        this.loadEntryTable(dataFileBase + 1);
        this.splitEntries(1);
        this.parseSpriteTables(4, this.entryTables[1][0]);
        this.loadImages(4);
        System.gc();
    }

    private void loadBackgroundTables() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        this.loadEntryTable(dataFileBase + 2);
        this.splitEntries(2);
        System.gc();
    }

    private void loadPlayerImages() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        this.loadImages(characterSetBase);
        System.gc();
    }

    private void loadCompanionImages() {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        this.loadImages(characterSetBase + 11);
        System.gc();
    }

    /**
     * The outer text arrays get one slot per index entry, but every row starts null. The dialog
     * branch of `updateState` reads row lengths, so a row must be filled before its dialog starts.
     */
    private void loadTextTables() {
        if (checkSeed3 != SplashCanvas.keys[3]) return;
        GameText.dialogueIndex = this.readIndexTable(0);
        GameText.dialogueTexts = new String[GameText.dialogueIndex.length][][];
        GameText.chapterIndex = this.readIndexTable(1);
        GameText.chapterTexts = new String[GameText.chapterIndex.length][][];
        System.gc();
    }

    private void loadRoomLayersAndNotes() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        this.loadEntryTable(dataFileBase + 5);
        this.splitEntries(5);
        System.gc();
        // `GameText.noteTextsSplit` guards the wrap so a repeated load does not split lines that were
        // already split. Each entry's first string is replaced by its wrapped lines at width
        // `GameConfig.noteWrap`.
        if (GameText.noteTextsSplit == false) {
            for (int index = 0; index < GameText.noteTexts.length; index++) {
                String line = GameText.noteTexts[index][0];
                GameText.noteTexts[index] = this.splitText(line, GameConfig.noteWrap); // wrap into lines
            }
            GameText.noteTextsSplit = true; // only split once
        }
    }

    /**
     * Steps 11 to 17 load entries 0 to 69 in batches of ten so no single frame does all the work.
     */
    private void loadRooms0To9() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        for (int index = 0; index < 10; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadRooms10To19() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        for (int index = 10; index < 20; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadRooms20To29() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        for (int index = 20; index < 30; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadRooms30To39() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        for (int index = 30; index < 40; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadRooms40To49() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
        for (int index = 40; index < 50; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadRooms50To59() {
        if (checkSeed3 != SplashCanvas.keys[3]) return;
        for (int index = 50; index < 60; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadRooms60To69() {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        for (int index = 60; index < 70; index++) {
            this.loadLevelEntry(index);
        }
    }

    /**
     * The last batch runs from entry 70 to the end of `entryTables[4]`, so its size depends on
     * that row's length.
     */
    private void loadRooms70Up() {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        for (int index = 70; index < this.entryTables[4].length; index++) {
            this.loadLevelEntry(index);
        }
    }

    /**
     * Entries 132 to 142 are read from the index table at width `GameConfig.optionWrap`; every
     * other row of `optionTexts` stays null.
     */
    private void loadPopupTexts() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        GameText.optionIndex = this.readIndexTable(2);
        GameText.optionTexts = new String[GameText.optionIndex.length][];
        for (int index = 132; index < 143; index++) {
            GameText.optionTexts[index] = this.readStringEntry(GameText.optionIndex
                    , 2, index, GameConfig.optionWrap);
        }
    }

    /**
     * Loads the room text for every id in GameText.documentChapters into chapterTexts, then picks the
     * next phase. A new game (startMode 0) goes to phase 21 with storyTimer 0 and prepares the dialogue;
     * any other startMode goes to phase 7.
     */
    private void finishLoading() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
        for (int i = 0; i < GameText.documentChapters.length; i++) {
            GameText.chapterTexts[GameText.documentChapters[i]] = readStringTable(GameText.chapterIndex, 1, GameText.documentChapters[i], GameConfig.chapterWrap);
        }
        if (startMode == 0) {
            phase = 21;
            storyTimer = 0;
            // The storyTextsSplit flag keeps this loop to one run. The loop replaces each row with the
            // split form of its first element, so a second pass would split only the first piece
            // of rows that were already split.
            if (!GameText.storyTextsSplit) {
                for (int index2 = 0; index2 < GameText.storyTexts.length; index2++) {
                    String text = GameText.storyTexts[index2][0];
                    GameText.storyTexts[index2] = splitText(text, GameConfig.storyWrap);
                }
                GameText.storyTextsSplit = true;
            }
        } else  {
            phase = PHASE_WORLD;
        }
}
    /**
     * Clears and resets the counters first, so both branches start from zeroed slots. A new game
     * loads entry table dataFileBase + 4, splits it, sizes roomDataSizes, starts in room 0
     * with 100 coins; startMode 1 clears state and loads a saved game.
     */
    private void startLevel() {
        if (checkSeed3 != SplashCanvas.keys[3]) return;
        clearCounters();
        resetScreenEffects();
        if (startMode == 0) {
            loadEntryTable(dataFileBase + 4);
            splitEntries(4);
            roomDataSizes = new short[entryTables[4].length];
            resetState();
            counters[4] = 0;
            coins = 100;
        } else if (startMode == 1) {
            clearState();
            loadGame();
        }
        // Runs after either branch, so counters[28] always reflects player 0's base speed whether
        // the player was just reset or loaded.
        counters[28] = players[0].maxLife;
}
    /**
     * Called once per frame. With counters[7] at 0 it applies a pending entry and steps to -1. At
     * -1 it builds the whole room. Below -1 it counts down the transition. At 1 or above it does
     * nothing, which marks the room as ready.
     */
    private void enterRoom() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        System.out.println(new StringBuffer().append("RunRoomStart   ").append(counters[4]).append(",").append(counters[7]).toString());
        if (counters[7] == 0) {
            // pendingRoom and pendingDoor hold a pending destination room and link. They are copied
            // into counters[4] and counters[6] and then reset to -1, so each destination is used
            // only once.
            if (pendingRoom != -1) {
                counters[4] = pendingRoom;
                counters[6] = pendingDoor;
                pendingRoom = -1;
                pendingDoor = -1;
            }
            clearEvents();
            counters[7] = -1;
        } else if (counters[7] == -1) {
            counters[0] = 0;
            counters[2] = -1;
            counters[1] = 0;
            counters[28] = players[0].maxLife;
            counters[3] = 0;
            counters[36] = 0;
            counters[35] = 0;
            counters[63] = 0;
            counters[68] = -1;
            counters[40] = 0;
            popupIndex = -1;
            verticalShift = rooms[counters[4]][3];
            roomLeft = rooms[counters[4]][4];
            roomRight = rooms[counters[4]][5];
            // roomTop and roomBottom are stored relative to verticalShift (column 3), the same
            // offset subtracted from enemy and sprite z values below.
            roomTop = rooms[counters[4]][6] - verticalShift;
            roomBottom = rooms[counters[4]][7] - verticalShift;
            rooms[counters[4]][13] = 1;
            cameraX = 0; 
            cameraData[2] = cameraX;
            cameraData[3] = cameraY;
            cameraData[6] = verticalShift;
            roomImageSet = rooms[counters[4]][10];
            // A change in column 11 between rooms sets locationBanner to 20. Rooms that share the value
            // keep locationBanner as it was.
            if (location != rooms[counters[4]][11]) {
                locationBanner = 20;
                location = rooms[counters[4]][11];
            }
            cameraData[1] = roomImageSet;
            leftEdge = roomLeft;
            rightEdge = roomRight;
            topEdge = roomTop;
            bottomEdge = roomBottom;
            // Rooms narrower than the 240px screen are centred.
            if (rightEdge - leftEdge < 240) {
                // Example: a room with leftEdge 100 and rightEdge 260 is 160 wide, so
                // edgeMargin is 80 and viewX is 120 - 80 = 40, centring it on the 240 screen.
                viewWidth = rightEdge - leftEdge;
                edgeMargin = viewWidth >> 1;
                viewX = 120 - edgeMargin;
            } else {
                viewWidth = 240;
                edgeMargin = viewWidth >> 1;
                viewX = 0;
            }
            cameraMode = 0;
            counters[13] = 0;
            counters[10] = 0;
            int count = 0;
            // The first pass counts the qualifying rows so that enemies is allocated at its exact
            // size. The second pass fills it using the same test, and the filled < length check
            // keeps writes within the array.
            for (int k = 0; k < enemyData[counters[4]].length; k++) {
                if (enemyData[counters[4]][k][2] > 0 || enemyData[counters[4]][k][5] == 99) {
                    count++;
                }
            }
            enemies = new Character[count];
            int filled = 0;
            for (int index2 = 0; index2 < enemyData[counters[4]].length; index2++) {
                if (enemyData[counters[4]][index2][2] > 0 || enemyData[counters[4]][index2][5] == 99) {
                    if (filled < enemies.length) {
                        enemies[filled] = new Character();
                        enemies[filled].loadType((byte) enemyData[counters[4]][index2][4]);
                        enemies[filled].posX = enemyData[counters[4]][index2][0];
                        enemies[filled].posZ = enemyData[counters[4]][index2][1] - verticalShift;
                        enemies[filled].active = true;
                        // Stores the source row index in the enemy so it can be traced back to its
                        // spawn row.
                        enemies[filled].spawnRow = (byte) index2;
                        enemies[filled].resetState();
                        enemies[filled].facing = enemyData[counters[4]][index2][6];
                        enemies[filled].dropItem = enemyData[counters[4]][index2][3];
                        // Enemy images are loaded only the first time their imageSet slot is empty.
                        // Later enemies of the same type reuse the cached set.
                        if (imageCache[enemies[filled].imageSet] == null) {
                            loadImages(enemies[filled].imageSet);
                        }
                        filled++;
                    }
                }
            }

// Room 11 overrides the first enemy's base speed and speed limit to 1500 after loadType, so the
// change is not overwritten by the type defaults.
if (counters[4] == 11) { 
    if (enemies.length > 0) {
        enemies[0].maxLife = 1500;
        enemies[0].life = 1500; 
    }
}

            hitTable = new int[2][enemies.length];
            if (firstEntry) {
                firstEntry = false;
                players[0].facing = 2;
            } else {
                players[0].posX = doors[counters[4]][counters[6]][0];
                players[0].posZ = doors[counters[4]][counters[6]][1];
            }
            // Player 1 joins the room if its waitRoom names this room. Outside state 4
            // that mark is cleared to -1 once used. If it names a different room (0 or above),
            // player 1 is turned off. A value of -1 leaves its active flag as it was.
            if (players[1].waitRoom == counters[4]) {
                players[1].active = true;
                players[1].inRoom = true;
                if (players[1].state != 4) {
                    players[1].waitRoom = -1;
                }
            } else if (players[1].waitRoom >= 0) {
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
            if (loadedImageSet != roomImageSet) {
                imageCache[loadedImageSet + imageBase] = null;
                System.gc();
            }
            if (imageCache[roomImageSet + imageBase] == null) {
                parseSpriteTables(roomImageSet + imageBase, entryTables[2][roomImageSet]);
                loadImages(roomImageSet + imageBase);
            }
            loadedImageSet = roomImageSet;
            props = new CharacterSprite[propData[counters[4]].length];
            for (int index2 = 0; index2 < props.length; index2++) {
                props[index2] = new CharacterSprite();
                props[index2].configure(roomImageSet, propData[counters[4]][index2][4], propData[counters[4]][index2][0], propData[counters[4]][index2][1] - verticalShift, propData[counters[4]][index2][2], propData[counters[4]][index2][3], propData[counters[4]][index2][5], propData[counters[4]][index2][6], propData[counters[4]][index2][7], propData[counters[4]][index2][8], propData[counters[4]][index2][9]);
            }
            if (crateData[counters[4]] == null) {
                loadSecondaryData(counters[4]);
            }
            // Crate z is the stored value minus verticalShift, as for the enemy and sprite rows above.
            crates = new Wave[crateData[counters[4]].length];
            for (int index2 = 0; index2 < crates.length; index2++) {
                crates[index2] = new Wave();
                crates[index2].configure(roomImageSet, crateData[counters[4]][index2][4], crateData[counters[4]][index2][0], crateData[counters[4]][index2][1] - verticalShift, crateData[counters[4]][index2][2], crateData[counters[4]][index2][5], -1);
            }
            queueEvent(7000, 0);
            // Collect the text entries this room needs that are not loaded yet.
            Vector altIds = new Vector();
            Vector roomIds = new Vector();
            Vector optionIds = new Vector();
            // Kinds 20, 21 and 22 name an option text, an alt description (id in column 3) or a
            // room description. Kind 23 points to a SpriteTable entry whose rows carry the same
            // kinds in column 1, with ids in columns 2 or 4. An id may be queued twice, which only
            // loads the same text again.
            for (int index2 = 0; index2 < roomScripts[counters[4]].length; index2++) {
                for (int sub = 0; sub < roomScripts[counters[4]][index2].length; sub++) {
                    if (roomScripts[counters[4]][index2][sub][0] == 20) {
                        if (GameText.optionTexts[roomScripts[counters[4]][index2][sub][1]] == null) {
                            optionIds.addElement(new Integer(roomScripts[counters[4]][index2][sub][1]));
                        }
                    } else if (roomScripts[counters[4]][index2][sub][0] == 21) {
                        if (GameText.dialogueTexts[roomScripts[counters[4]][index2][sub][3]] == null) {
                            altIds.addElement(new Integer(roomScripts[counters[4]][index2][sub][3]));
                        }
                    } else if (roomScripts[counters[4]][index2][sub][0] == 22) {
                        if (GameText.chapterTexts[roomScripts[counters[4]][index2][sub][1]] == null) {
                            roomIds.addElement(new Integer(roomScripts[counters[4]][index2][sub][1]));
                        }
                    } else if (roomScripts[counters[4]][index2][sub][0] == 23) {
                        short subId = roomScripts[counters[4]][index2][sub][1];
                        for (int row = 0; row < SpriteTable.sceneScripts[subId].length; row++) {
                            if (SpriteTable.sceneScripts[subId][row][1] == 20) {
                                if (GameText.optionTexts[SpriteTable.sceneScripts[subId][row][2]] == null) {
                                    optionIds.addElement(new Integer(SpriteTable.sceneScripts[subId][row][2]));
                                }
                            } else if (SpriteTable.sceneScripts[subId][row][1] == 21) {
                                if (GameText.dialogueTexts[SpriteTable.sceneScripts[subId][row][4]] == null) {
                                    altIds.addElement(new Integer(SpriteTable.sceneScripts[subId][row][4]));
                                }
                            } else if (SpriteTable.sceneScripts[subId][row][1] == 22) {
                                if (GameText.chapterTexts[SpriteTable.sceneScripts[subId][row][2]] == null) {
                                    roomIds.addElement(new Integer(SpriteTable.sceneScripts[subId][row][2]));
                                }
                            }
                        }
                    }
                }
            }
            for (int idx = 0; idx < altIds.size(); idx++) {
                int intValue = ((Integer) altIds.elementAt(idx)).intValue();
                GameText.dialogueTexts[intValue] = readStringTable(GameText.dialogueIndex, 0, intValue, GameConfig.dialogueWrap);
            }
            for (int idx = 0; idx < roomIds.size(); idx++) {
                int intValue = ((Integer) roomIds.elementAt(idx)).intValue();
                GameText.chapterTexts[intValue] = readStringTable(GameText.chapterIndex, 1, intValue, GameConfig.chapterWrap);
            }
            for (int idx = 0; idx < optionIds.size(); idx++) {
                int intValue = ((Integer) optionIds.elementAt(idx)).intValue();
                GameText.optionTexts[intValue] = readStringEntry(GameText.optionIndex, 2, intValue, GameConfig.optionWrap);
            }
            itemCounts[89] = 0; 
            // Picks a music track from the first enemy with bossFlag 0: 1 if it is type 8,
            // otherwise 2. If no enemy matches the track is 3, and if the room has no enemies it
            // is 4. Example: enemies of types 3 and 8 where only the type 8 enemy has bossFlag 0
            // give track 1.
            int roomType = 0; 
            boolean found = false;
            for (int k = 0; k < enemies.length; k++) {
                if (enemies[k].bossFlag == 0) {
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
                resetMusicFrame();
            }
            for (int k = 0; k < projectiles.length; k++) {
                projectiles[k].typeIndex = 0;
            }
            drawCount = 0;
            // With no exitRoom, or one whose column 11 differs from location, the locationSprite
            // transition starts and counters[7] becomes -2. Otherwise the room is ready at once
            // with counters[7] set to 1.
            if (exitRoom < 0 || (exitRoom >= 0 && rooms[exitRoom][11] != location)) {
                locationSprite.resetCursor();
                locationSprite.advanceFrame();
                counters[7]--;
            } else {
                counters[7] = 1;
            }
        } else if (counters[7] < -1) {
            // Starting from -2, each call moves one step down. The call that reaches -26 is the
            // 24th, and it sets counters[7] to 1 and stops locationSprite.
            counters[7]--;
            locationSprite.advanceFrame();
            if (counters[7] <= -26) {
                counters[0] = 0;
                counters[1] = 0;
                counters[7] = 1;
                locationSprite.started = 0;
            }
        }
        System.out.println(new StringBuffer().append("Room:").append(counters[4]).append(",Count:").append(counters[7]).toString());
}
    /**
     * While popupOpen is set, players, enemies and projectiles stay frozen, but sprites, crates,
     * effects, pickups and both HUD panel sprites keep animating.
     */
    private void updateEntities() {
        if (checkSeed3 != SplashCanvas.keys[3]) return;
        if (!popupOpen) {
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
                    // only enemies with bossFlag 0 turn. Turning is skipped in states 2, 3 and 4
                    // and during a combo, but update still runs either way.
                    if (counters[3] == 0 || (counters[3] == 1 && enemies[index2].bossFlag == 0)) {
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
            for (int idx = 0; idx < projectiles.length; idx++) {
                if (projectiles[idx].typeIndex > 0) {
                    projectiles[idx].advance();
                }
            }
        }
        for (int index2 = 0; index2 < props.length; index2++) {
            if (props[index2].active) {
                props[index2].updateFrame();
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
        bottomPanelSprite.advanceFrame();
        topPanelSprite.advanceFrame();
}
    private void handleInput() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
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
        if (players[0].active && controlEnabled) {
            switch (input) {
            case -1: 
                players[0].nextState = 0;
                break;
            case 0: 
                // Movement applies only when the player accepts velocity and no jump is active.
                // Keys 0 and 1 move on z, by 2 when straight or by 1 plus 1 on x when heldDirection is 2
                // or 3. Keys 2 and 3 do the same on x with heldDirection 0 or 1.
                if (!popupOpen && players[0].applyVelocity) {
                    players[0].nextState = 1;
                    int velX;
                    int velZ;
                    if (heldDirection == 2) {
                        velX = -1;
                        velZ = -1;
                    } else if (heldDirection == 3) {
                        velX = 1;
                        velZ = -1;
                    } else {
                        velX = 0;
                        velZ = -2;
                    }
                    players[0].setVelocity(velX, 0, velZ);
                }
                break;
            case 1: 
                if (!popupOpen && players[0].applyVelocity) { 
                    players[0].nextState = 1;
                    int velX;
                    int velZ;
                    if (heldDirection == 2) {
                        velX = -1;
                        velZ = 1;
                    } else if (heldDirection == 3) {
                        velX = 1;
                        velZ = 1;
                    } else {
                        velX = 0;
                        velZ = 2;
                    }
                    players[0].setVelocity(velX, 0, velZ);
                }
                break;
            case 2: 
                if (!popupOpen && players[0].applyVelocity) { 
                    players[0].nextState = 1;
                    int velX;
                    int velZ;
                    if (heldDirection == 0) {
                        velX = -1;
                        velZ = -1;
                    } else if (heldDirection == 1) {
                        velX = -1;
                        velZ = 1;
                    } else {
                        velX = -2;
                        velZ = 0;
                    }
                    players[0].setVelocity(velX, 0, velZ);
                }
                break;
            case 3: 
                if (!popupOpen && players[0].applyVelocity) { 
                    players[0].nextState = 1;
                    int velX;
                    int velZ;
                    if (heldDirection == 0) {
                        velX = 1;
                        velZ = -1;
                    } else if (heldDirection == 1) {
                        velX = 1;
                        velZ = 1;
                    } else {
                        velX = 2;
                        velZ = 0;
                    }
                    players[0].setVelocity(velX, 0, velZ);
                }
                break;
            case 4: 
                // The attack key is dropped during a jump or while counters[22] is above 0.
                // Setting keyHeld[4] to -10 pushes it out of the window checked below, so the
                // press is not read on a later frame.
                if (popupOpen) {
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
                if (!popupOpen) {
                }
                break;
            case 13: 
                if (!popupOpen) {
                    if (examineTarget >= 0) {
                        players[0].nextState = 0;
                        input = -1;
                        actionLatch = -1;
                        queueEvent(examineTarget, 0);  
                    } else if (useTarget >= 0) {
                        if (props[useTarget].typeIndex == 1) {
                            phase = 17;
                            saveState = 0;
                        } else if (props[useTarget].interactive) {
                            players[0].nextState = 5;
                            queueEvent(useTarget, 3);  
                        }
                        input = -1;
                        actionLatch = -1;
                    } else if (crateTarget >= 0) {
                        players[0].nextState = 0;
                        queueEvent(3000 + crateTarget, 0);
                        input = -1;
                        actionLatch = -1;
                    }
                } else if (popupOpen && counters[3] == 0) {
                    popupOpen = false;
                    if (popupIndex > 0) {
                        queueEvent(4000 + popupIndex, 0);
                        popupIndex = -1;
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
                    // cancelled. After lastAction 9, each escapeCount step is spent to re-arm
                    // the attack instead of starting a new one. Once escapeCount reaches 0, the
                    // player attacks at combo level 3.
                    if ((players[0].hitStage == 6 || players[0].hitStage == 7 || players[0].hitStage == 10) && clipAmmo == 0) {
                        actionLatch = -1;
                        players[0].nextState = 0;
                    } else if (players[0].lastAction == 9) {
                        if (escapeCount > 0) {  
                            escapeCount--;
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
        if (!controlEnabled) {
            controlEnabled = true;
        }
    }
    /**
     * Runs the three steps in this fixed order on each call, so updateCompanion sees the
     * behaviours just assigned.
     */
    private void updateAi() {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        assignBehaviors();
        updateCompanion();
        checkTriggers();
}
    private void spawnProjectiles() {
        if (checkSeed3 != SplashCanvas.keys[3]) return;
        for (int index2 = 0; index2 < enemies.length; index2++) {
            // Shots come only from active enemies on frames where frameSkip is set, and only while
            // counters[3] is 0.
            if (enemies[index2].active && counters[3] == 0 && enemies[index2].frameSkip) {
                switch (enemies[index2].typeIndex) {
                case 8:
                    if (enemies[index2].lastAction == 2) {
                        spawnProjectile(9, 8, enemies[index2].posX, 0, enemies[index2].posZ, enemies[index2].facing, 0, 0, 0, false, 0);
                    } else if (enemies[index2].lastAction == 4) {
                        int dx;
                        int dz;
                        int dy;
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
                                dx = random.nextInt() % 20;
                                dz = random.nextInt() % 16;
                                dy = random.nextInt() % 40;
                                spawnProjectile(5, 8, players[0].posX + dx, 200 + dy, players[0].posZ + dz, 0, -2, 0, 1, true, 0);
                            }
                        }
                    }
                    break;
                case 5:
                    if (enemies[index2].animation == 4) {
                        spawnProjectile(11, 7, players[0].posX, 0, players[0].posZ, 0, 0, 0, 1, true, 1);
                    }
                    break;
                case 7:
                    if (enemies[index2].animation == 4) {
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
                int dx = 0;
                // Maps currentWeapon 0 to 5 onto a shot kind: 0, 1 and 2 give 0, while 3, 4 and 5
                // map to themselves. currentWeapon must stay within 0..5 here, and the shot spawns
                // only if tryConsume accepts that weapon.
                int[] attackBuffer = new int[] {0, 0, 0, 3, 4, 5};
                byte kind = (byte) attackBuffer[currentWeapon];
                if (tryConsume(currentWeapon)) {
                    if (players[0].facing == -2) {
                        // The shot starts 32 pixels ahead of player 0 in the direction given by
                        // facing.
                        dx = -32;
                    } else {
                        dx = 32;
                    }
                    spawnProjectile(kind, 0, players[0].posX + dx, 0, players[0].posZ, players[0].facing, 0, 0, 0, true, 0);
                }
            } else if (players[0].hitStage == 6 || players[0].hitStage == 7 || players[0].hitStage == 10) {
                // A special is spent only when ammoItem is set and tryConsume accepts it.
                // currentWeapon 1 or 2 fires kind 10 and currentWeapon 7 fires kind 12. clipAmmo
                // drops on every accepted consume, even when no shot is spawned.
                if (ammoItem >= 0 && tryConsume(ammoItem)) {
                    if (currentWeapon == 2 || currentWeapon == 1) {
                        spawnProjectile(10, 0, players[0].posX, 0, players[0].posZ, players[0].facing, 0, 0, 0, false, 0);
                    } else if (currentWeapon == 7) {
                        spawnProjectile(12, 0, players[0].posX, 0, players[0].posZ, players[0].facing, 0, 0, 0, false, 0);
                    }
                    clipAmmo--;
}

        }
    }
}
    /**
     * Checks collisions before updating spawners, so spawners act on the results of this frame's
     * hits.
     */
    private void runSimulation() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
        checkCollisions();
        checkProjectileHits();
}

    /**
     * Only player 0 is tested, because the inner loop stops at 1. Each side's attack box (hit*) is
     * tested against the other side's body box (body*), so a player strike and an enemy strike can
     * both land in the same frame.
     */
    private void checkCollisions() {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return;
        }
        for (int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            for(int playerIndex = 0; playerIndex < 1; ++playerIndex ) {
                if (this.enemies[enemyIndex].active && this.players[playerIndex].active) {
                    // The lastHitAction check stops one player action, identified by actionCount,
                    // from hitting the same enemy twice. Enemies whose lastAction is 10 are
                    // skipped. The damage passed on is the player's damage plus computeBonus().
                    if (this.players[playerIndex].damage > 0 && this.enemies[enemyIndex].hittable && rectsOverlap(this.enemies[enemyIndex].bodyLeft, this.enemies[enemyIndex].bodyTop, this.enemies[enemyIndex].bodyRight, this.enemies[enemyIndex].bodyBottom, this.players[playerIndex].hitLeft, this.players[playerIndex].hitTop, this.players[playerIndex].hitRight, this.players[playerIndex].hitBottom) && this.enemies[enemyIndex].lastHitAction != this.players[playerIndex].actionCount && this.enemies[enemyIndex].lastAction != 10) {
                        this.applyHitEffect(enemyIndex, playerIndex, this.players[playerIndex].damage + this.computeBonus());
                    }

                    // The hitTable entry prevents the same enemy action from being handled twice
                    // against this player.
                    if (this.enemies[enemyIndex].damage > 0 && this.players[playerIndex].hittable && rectsOverlap(this.players[playerIndex].bodyLeft, this.players[playerIndex].bodyTop, this.players[playerIndex].bodyRight, this.players[playerIndex].bodyBottom, this.enemies[enemyIndex].hitLeft, this.enemies[enemyIndex].hitTop, this.enemies[enemyIndex].hitRight, this.enemies[enemyIndex].hitBottom) && this.hitTable[playerIndex][enemyIndex] != this.enemies[enemyIndex].actionCount) {
                        this.onEnemyContact(playerIndex, enemyIndex, this.enemies[enemyIndex].damage);
                    }
                }
            }
        }

        for(int obstacleIndex = 0; obstacleIndex < this.props.length; ++obstacleIndex) {
            // A trap hurts only while armed (trapState 1, set by checkTriggers) and off cooldown,
            // and it deals a fixed 100.
            if (this.props[obstacleIndex].isTrap && this.props[obstacleIndex].trapState == 1 && this.props[obstacleIndex].trapCooldown == 0 && this.players[0].hittable && rectsOverlap(this.players[0].bodyLeft, this.players[0].bodyTop, this.players[0].bodyRight, this.players[0].bodyBottom, this.props[obstacleIndex].hitLeft, this.props[obstacleIndex].hitTop, this.props[obstacleIndex].hitRight, this.props[obstacleIndex].hitBottom)) {
                this.knockBackPlayer(100);
            }
        }

    }

    /**
     * The sign of targetSide chooses the targets. A value of 0 hits enemies only, a positive value
     * hits the player only, and a negative value hits both, because the enemy block runs for
     * values up to 0 and the player block for any nonzero value.
     */
    private void checkProjectileHits() {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return;
        }
        for (int spawnerIndex = 0; spawnerIndex < this.projectiles.length; ++spawnerIndex) {
            if (this.projectiles[spawnerIndex].typeIndex > 0 && this.projectiles[spawnerIndex].damage > 0) {
                if (this.projectiles[spawnerIndex].targetSide <= 0) {
                    for (int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
                        // Enemies in actions 10 to 14, or with behavior 7 (set when updateActors
                        // finishes them off), are not hit again. Damage is the shot's damage plus
                        // computeBonus().
                        if (this.enemies[enemyIndex].active && this.enemies[enemyIndex].hittable && this.enemies[enemyIndex].lastAction != 10 && this.enemies[enemyIndex].lastAction != 11 && this.enemies[enemyIndex].lastAction != 12 && this.enemies[enemyIndex].lastAction != 13 && this.enemies[enemyIndex].lastAction != 14 && this.enemies[enemyIndex].behavior != 7 && rectsOverlap(this.enemies[enemyIndex].bodyLeft, this.enemies[enemyIndex].bodyTop, this.enemies[enemyIndex].bodyRight, this.enemies[enemyIndex].bodyBottom, this.projectiles[spawnerIndex].hitLeft, this.projectiles[spawnerIndex].hitTop, this.projectiles[spawnerIndex].hitRight, this.projectiles[spawnerIndex].hitBottom)) {
                            this.applyHitDamage(enemyIndex, spawnerIndex, this.projectiles[spawnerIndex].damage + this.computeBonus());
                        }
                    }
                }

                // Passes for any nonzero targetSide.
                if ((this.projectiles[spawnerIndex].targetSide > 0 || this.projectiles[spawnerIndex].targetSide < 0)) {
                    for (int playerIndex = 0; playerIndex < 1; ++playerIndex) {
                        if (this.players[playerIndex].active && this.players[playerIndex].hittable && this.players[playerIndex].lastAction != 10 && this.players[playerIndex].lastAction != 11 && this.players[playerIndex].lastAction != 12 && this.players[playerIndex].lastAction != 13 && this.players[playerIndex].lastAction != 14 && rectsOverlap(this.players[playerIndex].bodyLeft, this.players[playerIndex].bodyTop, this.players[playerIndex].bodyRight, this.players[playerIndex].bodyBottom, this.projectiles[spawnerIndex].hitLeft, this.projectiles[spawnerIndex].hitTop, this.projectiles[spawnerIndex].hitRight, this.projectiles[spawnerIndex].hitBottom)) {
                            // The projectile's typeIndex, damage and lingers are handed to
                            // onProjectileContact rather than applied here.
                            this.onProjectileContact(this.projectiles[spawnerIndex].typeIndex, playerIndex, spawnerIndex, this.projectiles[spawnerIndex].damage, this.projectiles[spawnerIndex].lingers);
                        }
                    }
                }
            }
        }

    }
    /**
     * Mode 0 follows the player, mode 1 pans toward cameraGoalX, and mode 2 pans back to
     * cameraTargetX and then returns to mode 0. Scenery visibility and cameraData are refreshed
     * afterwards in every mode.
     */
    private void updateCamera() {
        if (checkSeed0 != SplashCanvas.keys[0]) {
            return;
        }
        int scroll;
        if (this.cameraMode == 0) {
            // When the player is within edgeMargin of either level edge, the camera is pinned to
            // that edge. The player's screen x (screenX) then follows posX instead of staying fixed.
            if (this.players[0].posX - this.leftEdge < this.edgeMargin) {
                scroll = -this.leftEdge;
                this.cameraX = scroll;
                this.players[0].screenX = this.players[0].posX + scroll;
            } else if (this.rightEdge - this.players[0].posX < this.edgeMargin) {
                scroll = this.viewWidth - this.rightEdge;
                this.cameraX = scroll;
                this.players[0].screenX = this.players[0].posX + scroll;
            } else {
                // Away from the edges the player sits at a fixed screen x of viewX +
                // edgeMargin. For example, with viewX 0, edgeMargin 60 and posX 200, screenX is
                // 60 and cameraX is -140. The result is then clamped to the range from viewWidth -
                // rightEdge up to 0.
                this.players[0].screenX = this.viewX + this.edgeMargin;
                this.cameraX = this.players[0].screenX - this.players[0].posX;
                if (this.cameraX > 0) {
                    this.cameraX = 0;
                }

                if (this.cameraX < this.viewWidth - this.rightEdge) {
                    this.cameraX = this.viewWidth - this.rightEdge;
                }
            }

            // Remembers the follow position, so that mode 2 knows where to pan back to.
            this.cameraTargetX = this.cameraX;
        } else {
            byte speed;
            if (this.cameraMode == 1) {
                scroll = 4;
                speed = (byte)scroll;
                // The direction comes from comparing the goal with cameraTargetX, not with
                // cameraX. With a goal of 100 and a target of 0, cameraX steps 4 at a time to 100
                // and stays there; mode 1 never ends on its own.
                if (this.cameraGoalX > this.cameraTargetX) {
                    this.cameraX += speed;
                    if (this.cameraX >= this.cameraGoalX) {
                        this.cameraX = this.cameraGoalX;
                    }
                } else if (this.cameraGoalX < this.cameraTargetX) {
                    this.cameraX -= speed;
                    if (this.cameraX <= this.cameraGoalX) {
                        this.cameraX = this.cameraGoalX;
                    }
                }
            } else if (this.cameraMode == 2) {
                scroll = 4;
                speed = (byte)scroll;
                // The last step is clamped onto the target so the pan cannot overshoot. For
                // example, from -10 toward 0 it goes -6, -2, then 0, and mode 0 resumes.
                if (this.cameraX < this.cameraTargetX) {
                    this.cameraX += speed;
                    if (this.cameraX >= this.cameraTargetX) {
                        this.cameraX = this.cameraTargetX;
                        this.cameraMode = 0;
                    }
                } else if (this.cameraX > this.cameraTargetX) {
                    this.cameraX -= speed;
                    if (this.cameraX <= this.cameraTargetX) {
                        this.cameraX = this.cameraTargetX;
                        this.cameraMode = 0;
                    }
                }
            }
        }

        // Every scenery entry of the current room gets flag slot 4 set to 1 or 0 here. Its
        // screen position is the camera offset plus the view origin plus its own x and y, and its
        // width and height come from slots 3 and 4 of its SpriteTable.rectTable region.
        for(int layer = 0; layer < 3; ++layer) {
            for(int entry = 0; entry < this.scenery[this.counters[4]][layer].length; ++entry) {
                if (rectsCollide(this.viewX, this.viewY, this.viewWidth, this.screenHeight, this.cameraX + this.viewX + this.scenery[this.counters[4]][layer][entry][0], this.cameraY + this.viewY + this.scenery[this.counters[4]][layer][entry][1], SpriteTable.rectTable[this.scenery[this.counters[4]][layer][entry][2]][this.scenery[this.counters[4]][layer][entry][3]][3], SpriteTable.rectTable[this.scenery[this.counters[4]][layer][entry][2]][this.scenery[this.counters[4]][layer][entry][3]][4])) {
                    this.scenery[this.counters[4]][layer][entry][4] = 1;
                } else {
                    this.scenery[this.counters[4]][layer][entry][4] = 0;
                }
            }
        }

        // These copies are refreshed on every call.
        this.cameraData[2] = this.cameraX;
        this.cameraData[3] = this.cameraY;
        this.cameraData[4] = this.viewX;
        this.cameraData[5] = this.viewY;
        this.cameraData[6] = this.verticalShift;
        this.cameraData[7] = this.viewWidth;
        this.cameraData[8] = this.screenHeight;
    }

    /**
     * Keeps actors inside the level and out of solid obstacles, and finds which exit link the
     * player touches or enters. It also turns enemies past the left or right bound back inside
     * (behavior 11 walks right, behavior 12 walks left).
     */
    private void updateWorld() {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return;
        }
        int index;
        this.examineTarget = this.findFacedObject();
        this.useTarget = this.findUsableObject();
        this.crateTarget = this.findNearbyCrate();
        if (this.findNearbyPickup() >= 0) {
            this.queueEvent(2000 + this.findNearbyPickup(), 0);
        }
        // The result is 1 only while the player's lastAction is 9.
        this.playerHeld = this.players[0].lastAction == 9 ? 1 : -1;
        for(index = 0; index < this.players.length; ++index) {
            if (this.players[index].active) {
                // A posZ beyond 10000 counts as having left the level: the player is switched off
                // and no longer drawn or moved.
                if (this.players[index].posZ > 10000) {
                    this.players[index].active = false;
                    this.players[index].shown = false;
                } else {
                    // Bounds are enforced by knockback calls with a step of 2 pointing back
                    // inside: rightEdge and leftEdge limit x, and bottomEdge and topEdge
                    // limit the draw box vertically.
                    if (this.players[index].bodyRight > this.rightEdge) {
                        this.players[index].placeAgainstX(this.rightEdge, -2, this.players[index].facing);
                    }

                    if (this.players[index].bodyLeft < this.leftEdge) {
                        this.players[index].placeAgainstX(this.leftEdge, 2, this.players[index].facing);
                    }

                    if (this.players[index].bodyBottom > this.bottomEdge) {
                        this.players[index].placeAgainstZ(this.bottomEdge, -2);
                    }

                    if (this.players[index].bodyTop < this.topEdge) {
                        this.players[index].placeAgainstZ(this.topEdge, 2);
                    }
                }

                for(int obstacleIndex = 0; obstacleIndex < this.props.length; ++obstacleIndex) {
                    if (this.props[obstacleIndex].solid && this.props[obstacleIndex].active && rectsOverlap(this.players[index].bodyLeft, this.players[index].bodyTop, this.players[index].bodyRight, this.players[index].bodyBottom, this.props[obstacleIndex].bodyLeft, this.props[obstacleIndex].bodyTop, this.props[obstacleIndex].bodyRight, this.props[obstacleIndex].bodyBottom)) {
                        this.resolveCollision(this.players[index], this.props[obstacleIndex]);
                    }
                }
            }
        }

        // While counters[7] is positive, the entered link is cleared every frame, so an entry
        // counts only in the frame it is detected.
        if (this.counters[7] > 0) {
            this.counters[6] = -1;
        }

        // Per link side: left, top, right, bottom offsets of the trigger area and the required direction
        int[][] sideAreas = new int[][]{{-16, 0, 16, 5, -2}, {-16, -5, 16, 0, 2}, {0, -10, 5, 10, -2}, {-5, -10, 0, 10, 2}};

        // Stops at the first link the player overlaps and leaves its index in counters[5];
        // counters[5] stays -1 when none overlap. For example, a side-0 link at (100, 50) covers x
        // 84 to 116 and y 50 to 55.
        for(index = 0; index < this.doors[this.counters[4]].length; ++index) {
            short side = this.doors[this.counters[4]][index][3];
            int left = this.doors[this.counters[4]][index][0] + sideAreas[side][0];
            int right = this.doors[this.counters[4]][index][0] + sideAreas[side][2];
            int top = this.doors[this.counters[4]][index][1] + sideAreas[side][1];
            int bottom = this.doors[this.counters[4]][index][1] + sideAreas[side][3];
            if (!rectsOverlap(this.players[0].bodyLeft, this.players[0].bodyTop, this.players[0].bodyRight, this.players[0].bodyBottom, left, top, right, bottom)) {
                this.counters[5] = -1;
            } else {
                this.counters[5] = index;
                // Entering needs lastAction 1 and movement toward the link: velZ for sides 0 and
                // 1, velX for sides 2 and 3, each matching the area's fifth value. A side-0 link
                // needs velZ of -2.
                if ((side < 2 && this.players[0].velZ == sideAreas[side][4] || side >= 2 && this.players[0].velX == sideAreas[side][4]) && this.players[0].lastAction == 1) {
                    this.counters[6] = index;
                }
                break;
            }
        }

        if (this.counters[6] >= 0 && this.counters[7] > 0) {
            // Kind 1 only sets exitPending, and only when counters[33] and counters[40] are both 0.
            // Any other kind queues slot 1000 + link index and halts the player.
            if (this.doors[this.counters[4]][this.counters[6]][2] == 1) {
                if (this.counters[33] == 0 && this.counters[40] == 0) {
                    this.exitPending = true;
                }
            } else {
                this.queueEvent(1000 + this.counters[6], 0);
                this.players[0].nextState = 0;
                this.players[0].setVelocity(0, 0, 0);
            }
        }

        for(index = 0; index < this.enemies.length; ++index) {
            if (this.enemies[index].active) {
                int direction;
                // A behavior of 7 marks an enemy already finished off in updateActors; it
                // blocks both turns.
                if (this.enemies[index].pastLeft) {
                    if (this.enemies[index].behavior != 7) {
                        if (this.enemies[index].comboCount == 0) {
                            // An even random value gives +1. When comboCount is 0, the enemy is
                            // nudged 20 units up or down in depth.
                            direction = Math.abs(this.random.nextInt()) % 2 == 0 ? 1 : -1;
                            this.enemies[index].posZ += direction * 20;
                        }

                        this.enemies[index].behavior = 11;
                        // The reaction lasts half of actionTime.
                        this.enemies[index].behaviorTimer = (byte) (this.actionTime / 2);
                        this.enemies[index].pastLeft = false;
                    }
                } else if (this.enemies[index].pastRight && this.enemies[index].behavior != 7) {
                    if (this.enemies[index].comboCount == 0) {
                        direction = Math.abs(this.random.nextInt()) % 2 == 0 ? 1 : -1;
                        this.enemies[index].posZ += direction * 20;
                    }

                    this.enemies[index].behavior = 12;
                    this.enemies[index].behaviorTimer = (byte) (this.actionTime / 2);
                    this.enemies[index].pastRight = false;
                }

                // Enemies are held only between the vertical bounds; no horizontal limit is
                // applied to them here.
                if (this.enemies[index].bodyBottom > this.bottomEdge) {
                    this.enemies[index].placeAgainstZ(this.bottomEdge, -2);
                }

                if (this.enemies[index].bodyTop < this.topEdge) {
                    this.enemies[index].placeAgainstZ(this.topEdge, 2);
                }

                for(int obstacleIndex = 0; obstacleIndex < this.props.length; ++obstacleIndex) {
                    if (this.props[obstacleIndex].solid && this.props[obstacleIndex].active && rectsOverlap(this.enemies[index].bodyLeft, this.enemies[index].bodyTop, this.enemies[index].bodyRight, this.enemies[index].bodyBottom, this.props[obstacleIndex].bodyLeft, this.props[obstacleIndex].bodyTop, this.props[obstacleIndex].bodyRight, this.props[obstacleIndex].bodyBottom)) {
                        this.resolveCollision(this.enemies[index], this.props[obstacleIndex]);
                    }
                }
            }
        }

    }

    /**
     * While stunActive is false, the actor is stunned, given random movement, and given a
     * stunTimer of 1 to 4 (an absolute random value mod 4 of 2 gives 3). Each call forces
     * nextState 1 and counts the timer down, and invincibility ends once it reaches 0.
     */
    private void updateStun(Character actor) {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        if (!actor.stunActive) {
            actor.stunned = true;
            this.randomizeMovement(actor);
            actor.stunTimer = (short) (1 + Math.abs(this.random.nextInt()) % 4);
        }

        actor.nextState = 1;
        --actor.stunTimer;
        if (actor.stunTimer <= 0) {
            actor.stunned = false;
        }

    }

    /**
     * Rebuilds drawList as the sorted draw list. It gathers shown crates, enemies and players,
     * live projectiles, active obstacles, and effects and pickups with a positive typeIndex.
     * drawCount is reset with the list, so it keeps matching its size.
     */
    private void buildDrawList() {
        if (checkSeed3 != SplashCanvas.keys[3]) {
            return;
        }
        this.drawCount = 0;
        this.drawList.removeAllElements();
        for(int crateIndex = 0; crateIndex < this.crates.length; ++crateIndex) {
            if (this.crates[crateIndex].shown) {
                this.insertSorted(this.crates[crateIndex]);
            }
        }
        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            if (this.enemies[enemyIndex].shown) {
                this.insertSorted(this.enemies[enemyIndex]);
            }
        }
        for(int playerIndex = 0; playerIndex < this.players.length; ++playerIndex) {
            if (this.players[playerIndex].shown) {
                this.insertSorted(this.players[playerIndex]);
            }
        }
        for(int spawnerIndex = 0; spawnerIndex < this.projectiles.length; ++spawnerIndex) {
            if (this.projectiles[spawnerIndex].typeIndex > 0 && this.projectiles[spawnerIndex].shown) {
                this.insertSorted(this.projectiles[spawnerIndex]);
            }
        }
        for(int obstacleIndex = 0; obstacleIndex < this.props.length; ++obstacleIndex) {
            if (this.props[obstacleIndex].active) {
                this.insertSorted(this.props[obstacleIndex]);
            }
        }
        for(int effectIndex = 0; effectIndex < this.effects.length; ++effectIndex) {
            if (this.effects[effectIndex].typeIndex > 0) {
                this.insertSorted(this.effects[effectIndex]);
            }
        }

        for(int pickupIndex = 0; pickupIndex < this.pickups.length; ++pickupIndex) {
            if (this.pickups[pickupIndex].typeIndex > 0) {
                this.insertSorted(this.pickups[pickupIndex]);
            }
        }

    }

    /**
     * Inserts the entity before the first entry whose drawLayer or posZ is greater than its own,
     * so with depths 10 and 40 a new depth of 30 goes between them. Equal keys fall through, so
     * earlier-added entities stay ahead. drawCount must equal the list size, because the loop
     * bound relies on it.
     */
    private void insertSorted(Entity entity) {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        for(int position = 0; position < this.drawCount; ++position) {
            Entity current = (Entity)this.drawList.elementAt(position);
            if (entity.drawLayer < current.drawLayer) {
                this.drawList.insertElementAt(entity, position);
                ++this.drawCount;
                return;
            }

            if (entity.posZ < current.posZ) {
                this.drawList.insertElementAt(entity, position);
                ++this.drawCount;
                return;
            }

        }

        this.drawList.addElement(entity);
        ++this.drawCount;
    }

    private void refreshDrawList() {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return;
        }
        // buildDrawList has its own seed check, so two keys must match for the list to be rebuilt.
        this.buildDrawList();
    }

    /**
     * Handles actors whose life has run out, and keeps the HUD slots for enemy 0 and the
     * focused enemy current. It also counts down blink timers and removes enemies whose timer
     * reaches 0. When player 0's blinkTimer is no longer positive, it moves to phase 16 and shows
     * the results.
     */
    private void updateActors() {
        if (checkSeed0 != SplashCanvas.keys[0]) {
            return;
        }
        for(int playerIndex = 0; playerIndex < this.players.length; ++playerIndex) {
            if (this.players[playerIndex].life <= 0) {
                if (playerIndex == 0) {
                    this.players[0].nextState = 4;
                    if (this.players[0].lastAction >= 11 && this.players[0].lastAction <= 14 && this.players[0].subFrame == 1 && this.players[0].active) {
                        this.counters[64] = 10;
                    }

                    this.controlEnabled = false;
                    // Only a player in action 10 starts blinking; its position is saved in
                    // checkpointX2 and checkpointY2.
                    if (this.players[0].lastAction == 10 && this.players[0].active) {
                        this.players[0].startBlink();
                        this.checkpointX2 = this.players[0].posX;
                        this.checkpointY2 = this.players[0].posZ;
                    }
                } else if (playerIndex == 1) {
                    if (this.players[1].active) {
                        this.players[1].startBlink();
                    }

                    this.players[1].nextState = 4;
                }
            }

            // Every player's blink advances each frame, whether alive or not.
            this.players[playerIndex].updateBlink(4);
        }

        if (this.players[0].blinkTimer <= 0) {
            this.phase = 16;
            this.playGameOverMusic();
        }

        this.counters[31] = 0;
        this.counters[33] = 0;
        if (this.enemies.length > 0) {
            // Enemy 0 is shown in the HUD through counters 33, 31 and 61 only while it is active,
            // has spawnRow 0 and bossFlag 1, and the room has enemyData entries.
            // checkpointed mirrors that test.
            if (this.enemies[0].spawnRow == 0 && this.enemies[0].bossFlag == 1 && this.enemyData[this.counters[4]].length > 0 && this.enemies[0].active) {
                this.counters[33] = this.enemies[0].maxLife;
                this.counters[31] = this.enemies[0].life;
                this.counters[61] = this.enemies[0].typeIndex;
                this.checkpointed = true;
            } else {
                this.checkpointed = false;
                this.counters[33] = 0;
            }
        }

        if (this.counters[33] > 0 && this.enemies[0].life < 0 && this.counters[64] == -1) {
            this.counters[64] = 10;
        }

        this.counters[35] = 0;

        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            if (this.enemies[enemyIndex].life <= 0) {
                // blinkTimer equal to blinkPeriod picks out the first frame after a finished-off
                // enemy's life runs out. behavior 7 then excludes it from projectile hits and
                // further reactions.
                if (this.enemies[enemyIndex].active && this.enemies[enemyIndex].blinkTimer == this.enemies[enemyIndex].blinkPeriod) {
                    this.enemies[enemyIndex].nextState = 4;
                    this.enemies[enemyIndex].behavior = 7;
                    this.enemies[enemyIndex].velX = this.enemies[enemyIndex].hitDirection;
                    // For action 10, the enemy's spawn entry in enemyData (indexed by
                    // spawnRow) has slots 2 and 3 cleared and slot 2000 + spawnRow is
                    // queued. A pickup drops when dropItem is non-negative, and coinReward is
                    // added to coins.
                    if (this.enemies[enemyIndex].lastAction == 10) {
                        this.enemyData[this.counters[4]][this.enemies[enemyIndex].spawnRow][3] = 0;
                        this.enemies[enemyIndex].startBlink();
                        this.queueEvent(2000 + this.enemies[enemyIndex].spawnRow, 0);
                        this.enemyData[this.counters[4]][this.enemies[enemyIndex].spawnRow][2] = 0;
                        if (this.enemies[enemyIndex].dropItem >= 0) {
                            this.spawnPickup(this.enemies[enemyIndex].dropItem, this.enemies[enemyIndex].posX, this.enemies[enemyIndex].posZ, 100);
                        }

                        this.coins += this.enemies[enemyIndex].coinReward;
                    }
                }

                this.updateFocusedBlink(enemyIndex);
            }

            this.enemies[enemyIndex].updateBlink(4);
            // An enemy is switched off once its blink has fully run down.
            if (this.enemies[enemyIndex].blinkTimer == 0) {
                this.enemies[enemyIndex].active = false;
            }
        }

    }

    /**
     * Sets the enemy whose status updateFocusedStatus and updateFocusedBlink report; -1 means none.
     */
    public void setFocusedEnemy(int enemy) {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        this.counters[68] = enemy;
    }

    /**
     * For the focused enemy only: while it still blinks, slot 63 shows its typeIndex when shown
     * and 0 when not. Once blinkTimer reaches 0, slot 36 is cleared and the focus is dropped to
     * -1.
     */
    public void updateFocusedBlink(int enemy) {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return;
        }
        if (enemy == this.counters[68]) {
            if (this.enemies[enemy].blinkTimer > 0) {
                if (this.enemies[enemy].shown) {
                    this.counters[63] = this.enemies[enemy].typeIndex;
                } else {
                    this.counters[63] = 0;
                }
            } else {
                this.counters[36] = 0;
                this.counters[68] = -1;
            }
        }

    }

    /**
     * Copies the focused enemy's maxLife, life and typeIndex into slots 36, 35 and 63;
     * other indexes are ignored.
     */
    public void updateFocusedStatus(int enemy) {
        if (checkSeed0 != SplashCanvas.keys[0]) {
            return;
        }
        if (enemy == this.counters[68]) {
            this.counters[36] = this.enemies[enemy].maxLife;
            this.counters[35] = this.enemies[enemy].life;
            this.counters[63] = this.enemies[enemy].typeIndex;
        }

    }

    /**
     * Advances the frame counters and drains timers, then runs the per-frame helpers in a fixed
     * order. The player's position is written to slots 23 and 24 only after all of them.
     */
    private void updateTick() {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return;
        }
        ++this.frameCount;
        this.counters[0]++;
        // Wraps to 1000 instead of 0, so values below 1000 appear only before the first wrap.
        if (this.counters[0] > 100000) {
            this.counters[0] = 1000;
        }

        // counters[1] counts frames while slot 3 is 1 and slot 22 is 0. It resets when slot 3 is 0
        // and holds its value otherwise.
        if (this.counters[3] == 1 && this.counters[22] == 0) {
            this.counters[1]++;
        } else if (this.counters[3] == 0) {
            this.counters[1] = 0;
        }

        // A draining slot 37 costs the player 5 life on every fourth step: starting at 8, it
        // takes the steps that land on 4 and 0, losing 10.
        if (this.counters[37] > 0 && this.counters[3] == 0) {
            this.counters[37]--;
            if (this.counters[37] % 4 == 0) {
                this.players[0].life -= 5;
            }
        }

        if (this.locationBanner > 0) {
            --this.locationBanner;
        }

        // effects[0] must exist; while live, it tracks the player horizontally.
        if (this.effects[0].typeIndex > 0) {
            this.effects[0].posX = this.players[0].posX;
        }

        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            this.updateFocusedStatus(enemyIndex);
        }

        this.refreshPlayerStatus();
        this.tickTimers();
        this.updateCurrentState();
        this.tickReload();
        this.respawnEnemies();
        this.checkUnlocks();
        this.counters[23] = this.players[0].posX;
        this.counters[24] = this.players[0].posZ;
    }

    /**
     * Arms each trap that is idle (trapState 0) and off cooldown as soon as the player's body box
     * meets its hit box. checkCollisions then deals the damage.
     */
    private void checkTriggers() {
        if (checkSeed5 != SplashCanvas.keys[5]) {
            return;
        }
        for(int trapIdx = 0; trapIdx < this.props.length; ++trapIdx) {
            if (this.props[trapIdx].isTrap && this.props[trapIdx].trapCooldown == 0 && this.props[trapIdx].trapState == 0 && rectsOverlap(this.props[trapIdx].hitLeft, this.props[trapIdx].hitTop, this.props[trapIdx].hitRight, this.props[trapIdx].hitBottom, this.players[0].bodyLeft, this.players[0].bodyTop, this.players[0].bodyRight, this.players[0].bodyBottom)) {
                this.props[trapIdx].trapState = 1;
            }
        }

    }

    /**
     * Every active enemy is aimed at player 0, since targetPlayer is reset to 0 before
     * stepActorState uses it as the player index.
     */
    private void assignBehaviors() {
        if (checkSeed5 != SplashCanvas.keys[5]) {
            return;
        }

        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            if (this.enemies[enemyIndex].active) {
                this.enemies[enemyIndex].targetPlayer = 0;
                // Types 7 and 8 switch to hitStage 1 once life falls to a third of
                // maxLife: with maxLife 90, this happens at 30. Only type 7 also queues state
                // 4 with a pending attack.
                if ((this.enemies[enemyIndex].typeIndex == 7 || this.enemies[enemyIndex].typeIndex == 8) && this.enemies[enemyIndex].hitStage == 0 && this.enemies[enemyIndex].life <= this.enemies[enemyIndex].maxLife / 3) {
                    if (this.enemies[enemyIndex].typeIndex == 7) {
                        this.enemies[enemyIndex].nextState = 4;
                        this.enemies[enemyIndex].knockbackVariant = 1;
                    }

                    this.enemies[enemyIndex].hitStage = 1;
                }

                if (this.enemies[enemyIndex].behavior == 0) {
                    // The absolute value of the remainder gives a column from 0 to 9 in the enemy
                    // type's SpriteTable.behaviorTable row.
                    int idx = Math.abs(this.random.nextInt() % 10);
                    this.enemies[enemyIndex].behavior = (short) SpriteTable.behaviorTable[this.enemies[enemyIndex].typeIndex][idx];
                    this.enemies[enemyIndex].behaviorTimer = this.actionTime;
                    this.enemies[enemyIndex].pauseTimer = 0;
                    if (this.enemies[enemyIndex].behavior == 4 || this.enemies[enemyIndex].behavior == 5) {
                        // Actions 4 and 5 get a duration of wanderTime plus or minus up to 7,
                        // because the remainder keeps the sign of nextInt.
                        this.enemies[enemyIndex].behaviorTimer = (short) (this.wanderTime + this.random.nextInt() % 8);
                    }

                    this.enemies[enemyIndex].behaviorStarted = true;
                }

                if (this.enemies[enemyIndex].comboCount == 0) {
                    this.stepActorState(this.enemies[enemyIndex], this.players[this.enemies[enemyIndex].targetPlayer]);
                }
            }
        }
    }

    /**
     * Sets steerX to 2, -2 or 0 for moving right, moving left or holding, and steerZ to 2,
     * -2 or 0 for depth. The choice uses the range box rangeIndex of the current hitStage, which
     * is mirrored when facing is -2. For example, facing right with box {40, 8, 10}, a deltaX of
     * 50 gives 2, 5 gives -2, and 20 gives 0. A box with only two values leaves the other limit at
     * 0.
     */
    private void steerTowards(Character actor, int rangeIndex) {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return;
        }
        try {
            int deltaX = this.players[actor.targetPlayer].posX - actor.posX;
            int deltaZ = this.players[actor.targetPlayer].posZ - actor.posZ;
            int minX = 0;
            int maxX = 0;
            if (actor.facing == -2) {
                minX = -actor.rangeBoxes[actor.hitStage][rangeIndex][0];
                if (actor.rangeBoxes[actor.hitStage][rangeIndex].length > 2) {
                    maxX = -actor.rangeBoxes[actor.hitStage][rangeIndex][2];
                }
            } else {
                maxX = actor.rangeBoxes[actor.hitStage][rangeIndex][0];
                if (actor.rangeBoxes[actor.hitStage][rangeIndex].length > 2) {
                    minX = actor.rangeBoxes[actor.hitStage][rangeIndex][2];
                }
            }

            if (deltaX > maxX) {
                actor.steerX = 2;
            } else if (deltaX < minX) {
                actor.steerX = -2;
            } else {
                actor.steerX = 0;
            }

            // Depth counts as aligned when the target's draw box lies within posZ plus or minus
            // the box's second value.
            if (this.players[actor.targetPlayer].bodyTop <= actor.posZ + actor.rangeBoxes[actor.hitStage][rangeIndex][1] && this.players[actor.targetPlayer].bodyBottom >= actor.posZ - actor.rangeBoxes[actor.hitStage][rangeIndex][1]) {
                actor.steerZ = 0;
            } else if (deltaZ > 0) {
                actor.steerZ = 2;
            } else {
                actor.steerZ = -2;
            }
        } catch (Exception ignored) {
        }

    }

	/**
	 * Runs only while players[1] is active and animCounter is 0. Depth is checked before
	 * horizontal distance. Example: posZ 0 against 15 gives a gap of 15, which is at least 10, so
	 * state 9 closes the Z gap first. Only once Z is within 10 does an X gap of 20 or more select
	 * state 8. When both are close and no chase is running, state 5 idles. A chase already in 8 or
	 * 9 is left to finish on its own wider 40/60 thresholds.
	 */
	private void updateCompanion() {
		if( checkSeed5 != SplashCanvas.keys[5] ) return;
		if (players[1].active && players[1].animCounter == 0) {
			if (absDifference( players[0].posZ, players[1].posZ) >= 10) {
				players[1].behavior = 9;
				stepActorState( players[1], players[0]);
			} else if (absDifference(players[0].posX, players[1].posX) >= 20) {
				players[1].behavior = 8;
				stepActorState( players[1], players[0]);
			} else if (players[1].behavior != 8 && players[1].behavior != 9) {
				players[1].behavior = 5;
				stepActorState( players[1], players[0]);
			} else {
				stepActorState( players[1], players[0]);
			}
		}
	}

	/**
	 * Advances one tick of the actor's behavior state, using target only for chasing and
	 * fleeing. Most timed states decrement behaviorTimer and, at zero or below, reset it to actionTime
	 * and drop to state 0. States 6 and 7 are entered from the hit handlers below.
	 */
	private void stepActorState(Character actor, Character target ) {

		if( checkSeed4 != SplashCanvas.keys[4] ) return;
		int v1 = 0;
		switch (actor.behavior) {
			case 1:
				// A new combo level is drawn from behaviorTable for this type and hitStage only when
				// behaviorStarted was set before this step. Otherwise the previous comboLevel is
				// steered again.
				if (actor.behaviorStarted) {
					v1 = Math.abs(random.nextInt()) % 10;
					actor.comboLevel = SpriteTable.comboLevelTable[actor.typeIndex][actor.hitStage][v1];
				}
				steerTowards(actor, actor.comboLevel );
				if (actor.applyVelocity && !actor.stunned) {
					// State 1 prefers steerZ (Z movement) over steerX (X movement); state
					// 2 below checks them in the opposite order. With neither set, the actor
					// switches to state 3 with a full behaviorTimer.
					if (actor.steerZ != 0) {
						actor.nextState = 1;
						actor.setVelocity(0, 0, actor.steerZ);
					} else if (actor.steerX != 0) {
						actor.nextState = 1;
						actor.setVelocity(actor.steerX, 0, 0);
					} else {
						actor.nextState = 0;
						actor.behavior = 3;
						actor.behaviorTimer = actionTime;
					}
					actor.behaviorTimer--;
				} else {
					updateStun(actor);
				}
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 2:
				if (actor.behaviorStarted) {
					v1 = Math.abs(random.nextInt()) % 10;
					actor.comboLevel = SpriteTable.comboLevelTable[actor.typeIndex][actor.hitStage][v1];
				}
				steerTowards(actor, actor.comboLevel );
				if (actor.applyVelocity && !actor.stunned) {
					if (actor.steerX != 0) {
						actor.nextState = 1;
						actor.setVelocity(actor.steerX, 0, 0);
					} else if (actor.steerZ != 0) {
						actor.nextState = 1;
						actor.setVelocity(0, 0, actor.steerZ);
					} else {
						actor.nextState = 0;
						actor.behavior = 3;
						actor.behaviorTimer = actionTime;
					}
					actor.behaviorTimer--;
				} else {
					updateStun(actor);
				}
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 3:
				actor.nextState = 2;
				actor.behaviorTimer--;
				// Holds nextState 2 for stateDuration ticks. Example: actionTime 30 and
				// stateDuration 10 leave when behaviorTimer reaches 20. The actor then wanders in state
				// 4 for 4 to 13 ticks.
				if (actor.behaviorTimer <= actionTime - actor.stateDuration) {
					actor.behavior = 4;
					// Math.abs of a remainder by 10 is 0 to 9, so the timer is 4 to 13.
					actor.behaviorTimer = (byte) (Math.abs(random.nextInt() % 10) + 4);
					randomizeMovement(actor);
					actor.pauseTimer++;
				}
				break;
			case 4:
				if (actor.behaviorStarted) randomizeMovement(actor);
				updateStun(actor);
				actor.nextState = 1;
				actor.behaviorTimer--;
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 5:
				actor.nextState = 0;
				actor.behaviorTimer--;
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 6:
				// Stagger: applyHitEffect and applyHitDamage enter here with behaviorTimer 1. The next
				// step brings it to exactly 0, which applies a single push of five times
				// hitDirection before wandering.
				actor.behaviorTimer--;
				actor.velX = actor.hitDirection;
				actor.velZ = 0;
				if (actor.behaviorTimer == 0) {
					actor.posX += actor.velX * 5;
					actor.behavior = 4;
					actor.behaviorTimer = (byte) (Math.abs(random.nextInt() % 10) + 4);
					randomizeMovement(actor);
				}
				break;
			case 7:
				// Knockback: the hit handlers set behaviorTimer 40, so the actor slides along
				// hitDirection for 40 steps, then wanders and increments pauseTimer.
				actor.velX = actor.hitDirection;
				actor.velZ = 0;
				actor.behaviorTimer--;
				if (actor.behaviorTimer <= 0) {
					actor.behavior = 4;
					actor.behaviorTimer = (byte) (Math.abs(random.nextInt() % 10) + 4);
					randomizeMovement(actor);
					actor.pauseTimer++;
				}
				break;
			case 8:
				actor.nextState = 1;
				// Chases along X at speed 2 until within 40 of the target, then returns to state
				// 0.
				if (actor.posX < target.posX) {
					actor.setVelocity(2, 0, 0);
				} else {
					actor.setVelocity(-2, 0, 0);
				}
				if (absDifference( actor.posX, target.posX) <= 40) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 9:
				actor.nextState = 1;
				if (actor.posZ < target.posZ) {
					actor.setVelocity(0, 0, 2);
				} else {
					actor.setVelocity(0, 0, -2);
				}
				if( absDifference( actor.posZ, target.posZ) <= 60) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 10:
				// The flee direction is chosen only on the first tick, while behaviorTimer still equals
				// actionTime. A coin flip picks the axis, and the actor then keeps moving away
				// until the timer runs out.
				if (actor.behaviorTimer == actionTime) {
					v1 = Math.abs(random.nextInt()) % 2;
					if (v1 == 0) {
						if (actor.posX <= target.posX) {
							actor.setVelocity(-2, 0, 0);
						} else {
							actor.setVelocity(2, 0, 0);
						}
					} else if (v1 == 1) {
						if (actor.posZ <= target.posZ) {
							actor.setVelocity(0, 0, -2);
						} else {
							actor.setVelocity(0, 0, 2);
						}
					}
				}
				actor.nextState = 1;
				actor.behaviorTimer--;
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 11:
				actor.nextState = 1;
				actor.setVelocity(2, 0, 0);
				actor.behaviorTimer--;
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 12:
				actor.nextState = 1;
				actor.setVelocity(-2, 0, 0);
				actor.behaviorTimer--;
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 14:
				actor.nextState = 1;
				// Moves opposite to the target's facing. This case does not decrement behaviorTimer
				// itself.
				actor.setVelocity(-target.facing, 0, 0);
				if (actor.behaviorTimer <= 0) {
					actor.behaviorTimer = actionTime;
					actor.behavior = 0;
				}
				break;
			case 20:
				// Restarts the state 3 pause with a full timer.
				actor.behavior = 3;
				actor.behaviorTimer = actionTime;
				break;
			default:
				break;
		}
		// Cleared after every step, so the random combo pick in states 1 and 2 happens only once
		// per external setting of behaviorStarted.
		actor.behaviorStarted = false;
	}

	private void randomizeMovement(Character actor) {
		if( checkSeed7 != SplashCanvas.keys[7] ) return;
		// The remainder keeps v1 in 0..99. That gives a 20% chance of moving left, 20% right, 30%
		// toward -Z and 30% toward +Z.
		int v1 = Math.abs(random.nextInt() % 100);
		if (v1 < 20) {
			actor.setVelocity(-2, 0, 0);
		} else if (v1 < 40 && v1 >= 20) {
			actor.setVelocity(2, 0, 0);
		} else if (v1 < 70 && v1 >= 40) {
			actor.setVelocity(0, 0, -2);
		} else if (v1 < 100 && v1 >= 70) {
			actor.setVelocity(0, 0, 2);
		}
	}


	/**
	 * Runs rows of script counters[2], starting at cursor scriptStep. Column 0 of each row must
	 * equal counters[1] for the row to run; on the first mismatch it returns and keeps the cursor.
	 * Example: trigger column 0,0,5 with counters[1]=0 runs two rows and stops. A later call with
	 * counters[1]=5 runs the third row, then finishes the script.
	 */
	private void playSequence() {
		if( checkSeed4 != SplashCanvas.keys[4] ) return;
		if (counters[2] >= 0) {
			try {
				do {
					if (scriptStep >= SpriteTable.sceneScripts[counters[2]].length) {
						return;
					}
					if (SpriteTable.sceneScripts[counters[2]][scriptStep][0] != counters[1]) {
						return;
					}
					runOp( SpriteTable.sceneScripts[counters[2]][scriptStep][1], SpriteTable.sceneScripts[counters[2]][scriptStep][2], SpriteTable.sceneScripts[counters[2]][scriptStep][3], SpriteTable.sceneScripts[counters[2]][scriptStep][4], SpriteTable.sceneScripts[counters[2]][scriptStep][5]);
					scriptStep++;
				} while (scriptStep < SpriteTable.sceneScripts[counters[2]].length);
				// On completion, slot 8000 plus the script index is recorded, and the cursor and
				// counters[3] are reset for the next script.
				queueEvent(8000 + counters[2], 0);
				scriptStep = 0;
				counters[3] = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Mode 0 selects camera mode 0; any other mode selects mode 1 and records goalX as the target.
	 * Returns the resulting mode.
	 */
	private int setCameraMode(int mode, int goalX) {
		if( checkSeed6 != SplashCanvas.keys[6] ) return 0;
		if (mode == 0) {
			cameraMode = 0;
		} else {
			cameraMode = 1;
			cameraGoalX = goalX;
		}
		return cameraMode;
	}

	private int panCameraBack() {
		if( checkSeed3 != SplashCanvas.keys[3] ) return 0;
		// Camera mode 2 is applied at once through updateCamera rather than waiting for the next
		// frame.
		cameraMode = 2;
		updateCamera();
		return cameraMode;
	}


	/**
	 * Each eventQueue row is [id, delay], with a negative id marking an empty row. A positive
	 * delay counts down by one per call. At zero, the roomScripts entry of room counters[4] whose
	 * header [0][0] matches the id runs its steps.
	 */
	private void processEvents() {
		if( checkSeed6 != SplashCanvas.keys[6] ) return;
		int v2 = 0;
		flagResult = false;
		try {
			for (int ss = 0; ss < eventQueue.length; ss++) {
				if (eventQueue[ss][0] >= 0) {
					if (eventQueue[ss][1] == 0) {
						for (int entry = 0; entry < roomScripts[counters[4]].length; entry++) {
							if (eventQueue[ss][0] == roomScripts[counters[4]][entry][0][0]) {
								int step = 1;
								while (step < roomScripts[counters[4]][entry].length) {
									// Each step's op sets flagResult. True moves to the next step;
									// false jumps to the step index in column 5. The loop ends
									// once the step index reaches the entry length.
									flagResult = false;
									runOp( roomScripts[counters[4]][entry][step][0], roomScripts[counters[4]][entry][step][1], roomScripts[counters[4]][entry][step][2], roomScripts[counters[4]][entry][step][3], roomScripts[counters[4]][entry][step][4]);
									if (flagResult) {
										step++;
									} else {
										step = roomScripts[counters[4]][entry][step][5];
									}
								}
								removeEvent(ss);
							}
						}
						v2 = eventQueue[ss][0];
						removeEvent(ss);
						// Ids from 2000 up refer to pickups[id - 2000]. Collecting one plays its
						// event, jumps to its target and empties the slot by zeroing its typeIndex.
						if (v2 >= 2000) {
							giveItem(pickups[v2 - 2000].typeIndex);
							showPopup(GameText.pickupPopups[pickups[v2 - 2000].typeIndex]);
							pickups[v2 - 2000].typeIndex = 0;
							removeEvent(ss);
						}
					} else if (eventQueue[ss][1] > 0) {
						eventQueue[ss][1]--;
					}
				}
			}
		} catch (Exception ex) {
		}
		// Room change: the current room is kept in exitRoom. Columns 4 and 5 of the active link
		// give the next room and its entry link, and counters[7] restarts for the new room.
		if ( exitPending ) {
			exitRoom = counters[4];
			nextRoom = doors[counters[4]][counters[6]][4];
			nextDoor = doors[counters[4]][counters[6]][5];
			counters[4] = nextRoom;
			counters[6] = nextDoor;
			counters[7] = 0;
			exitPending = false;
		}
	}

	public void spawnProjectile(
			int type, int owner, int posX, int posY, int posZ, int dirX, int dirY, int dirZ,
			int lingers, boolean shown, int poison
	) {
		if( checkSeed6 != SplashCanvas.keys[6] ) return;
		// Only the first free slot is configured and receives its own index; setting ss to the
		// length ends the loop. With no free slot, nothing spawns.
		for (int ss = 0; ss < projectiles.length; ss++) {
			if (projectiles[ss].typeIndex <= 0) {
				projectiles[ss].configure( type, owner, posX, posY, posZ, dirX, dirY, dirZ, lingers, shown, ss, poison);
				ss = projectiles.length;
			}
		}
	}

	public void spawnMissile(int kind, int x, int z, int t, int m) {
		if( checkSeed0 != SplashCanvas.keys[0] ) return;
		// Starts at 2, so effect slots 0 and 1 are never handed out here.
		for (int ss = 2; ss < effects.length; ss++) {
			if (effects[ss].typeIndex <= 0) {
				effects[ss].spawn( kind, x, z, t, m, ss);
				ss = effects.length;
			}
		}
	}

	private void spawnPickup(int itemType, int x, int z, int count) {
		if( checkSeed6 != SplashCanvas.keys[6] ) return;
		for (int ss = 0; ss < pickups.length; ss++) {
			if (pickups[ss].typeIndex <= 0) {
				// The pickup is spawned with cameraData[3] alongside its position.
				pickups[ss].spawn( (byte) itemType, count, cameraData[3], x, z);
				ss = pickups.length;
			}
		}
	}

	/**
	 * Only sets the airborne and dead flags from the leftEdge and rightEdge thresholds;
	 * nothing here clears them.
	 */
	private void updateEnemyFlags(int enemy) {
		if( checkSeed2 != SplashCanvas.keys[2] ) return;
		if (enemies[enemy].bodyLeft < leftEdge) {
			enemies[enemy].pastLeft = true;
		}
		if (enemies[enemy].bodyRight > rightEdge) {
			enemies[enemy].pastRight = true;
		}
	}

	private void resetScreenEffects() {
		if( checkSeed6 != SplashCanvas.keys[6] ) return;
		counters[15] = 10;
		counters[12] = 20;
		counters[10] = 0;
		counters[13] = 0;
		counters[14] = 0;
		counters[11] = 0;
	}

	private void loadResources() {
		if( checkSeed4 != SplashCanvas.keys[4] ) return;
		// Resources are created lazily, so repeat calls skip anything already loaded. The entry
		// table for dataFileBase is loaded before bundles 2 and 3, which are parsed from
		// entryTables[0].
		if (SpriteTable.frameTable == null) {
			SpriteTable.frameTable = new short[12][][];
		}
		if (entryTables[1] == null) {
			loadEntryTable(dataFileBase);
			splitEntries(0);
		}
		if (imageCache[2] == null) {
			parseSpriteTables(2, entryTables[0][2]);
			loadImages(2);
		}
		if (imageCache[3] == null) {
			parseSpriteTables(3, entryTables[0][3]);
			loadImages(3);
		}
	}

	private void resetTimer() {
		if( checkSeed1 != SplashCanvas.keys[1] ) return;
		menuSubPhase = 10;
	}

		/**
		 * Per-frame upkeep: counters[64] counts down to 0 and is refilled to 10 when enemies[0] is
		 * one tick before its blink period wraps with bossFlag 1. counters[26] mirrors player 0's
		 * life, clamped at 0.
		 */
		private void updateCurrentState() {
		if( checkSeed4 != SplashCanvas.keys[4] ) return;
		if (counters[64] > 0) {
			counters[64]--;
		}
		counters[26] = players[0].life;
		if (counters[26] < 0) {
			counters[26] = 0;
		}
		if (enemies.length > 0) {
			if( enemies[0].blinkTimer == (enemies[0].blinkPeriod - 1)
					&& enemies[0].bossFlag == 1) {
				counters[64] = 10;
			}
		}
		// When the held item runs out (category 3 by its slot count, category 4 by its own count),
		// the selection falls back to index 0 with slot -1, equipped[0] -1 and hitStage 0.
		if (GameText.itemCategories[currentWeapon] == 3 && ammoItem > 0 && itemCounts[ammoItem] <= 0) {
			players[0].hitStage = 0;
			equipped[0] = -1;
			currentWeapon = 0;
			ammoItem = -1;
		}
		if (GameText.itemCategories[currentWeapon] == 4 && itemCounts[currentWeapon] <= 0) {
			players[0].hitStage = 0;
			equipped[0] = -1;
			currentWeapon = 0;
			ammoItem = -1;
		}
	}

	/**
	 * Returns the first active enemy in lastAction 10 whose hit box overlaps player 0, or -1 if
	 * there is none.
	 */
	private int findNearbyEnemy() {
		if( checkSeed7 != SplashCanvas.keys[7] ) return 0;
		for (int sn = 0; sn < enemies.length; sn++) {
			if (enemies[sn].lastAction == 10 && enemies[sn].active &&
					rectsOverlap(
							players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom,
							enemies[sn].hitLeft, enemies[sn].hitTop, enemies[sn].hitRight, enemies[sn].hitBottom
					)) {
				return sn;
			}
		}
		return -1;
	}


	private int findFacedObject() {
		if( checkSeed6 != SplashCanvas.keys[6] ) return 0;
		for (int sn = 0; sn < props.length; sn++) {
			if (props[sn].interactive && props[sn].active && props[sn].examineByFacing) {
				// First test: player 0's centre X lies within the trap's X span, and the vertical
				// boxes overlap with 5 units of slack.
				if (players[0].posX <= props[sn].hitRight && players[0].posX >= props[sn].hitLeft &&
						players[0].hitTop <= props[sn].hitBottom + 5 && players[0].hitBottom >= props[sn].hitTop - 5) {
					return sn;
				}
				if (players[0].posZ <= props[sn].hitBottom && players[0].posZ >= props[sn].hitTop) {
					// Second test: posZ is inside the trap's span, and a player edge sits just
					// beside the near trap edge while facing it. Example: trap hitRight 100 with
					// player hitLeft 103 and facing -2 matches, since 103 lies in 98..105.
					if (players[0].hitLeft <= props[sn].hitRight + 5 && players[0].hitLeft >= props[sn].hitRight - 2 && players[0].facing == -2 ||
							players[0].hitRight >= props[sn].hitLeft - 5 && players[0].hitRight <= props[sn].hitLeft + 2 && players[0].facing == 2) {
						return sn;
					}
				}
			}
		}
		return -1;

	}


	/**
	 * Returns the first active trap with interactive but not examineByFacing whose box overlaps player 0,
	 * else -1.
	 */
	private int findUsableObject() {

		if( checkSeed6 != SplashCanvas.keys[6] ) return 0;
		for (int sn = 0; sn < props.length; sn++) {
			if (props[sn].active) {
				if (!props[sn].examineByFacing && props[sn].interactive) {
					if (rectsOverlap(players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom, props[sn].hitLeft, props[sn].hitTop, props[sn].hitRight, props[sn].hitBottom)) {
						return sn;
					}
				}
			}
		}

		return -1;
	}


	/**
	 * Only crates that are both active and searchable are considered. Returns the first overlap,
	 * else -1.
	 */
	private int findNearbyCrate() {
		if( checkSeed5 != SplashCanvas.keys[5] ) return 0;
		for (int sn = 0; sn < crates.length; sn++) {
			if (crates[sn].active && crates[sn].searchable) {
				if (rectsOverlap(
							players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom,
							crates[sn].hitLeft, crates[sn].hitTop, crates[sn].hitRight, crates[sn].hitBottom
								)
					) {
					return sn;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the first non-empty pickup slot overlapping player 0, else -1.
	 */
	private int findNearbyPickup() {
		if( checkSeed0 != SplashCanvas.keys[0] ) return 0;
		for (int sn = 0; sn < pickups.length; sn++) {
			if (pickups[sn].typeIndex > 0 &&
					rectsOverlap(
							players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom,
							pickups[sn].hitLeft, pickups[sn].hitTop, pickups[sn].hitRight, pickups[sn].hitBottom
								)
					) {
				return sn;
			}
		}
		return -1;
	}

	/**
	 * Projectile hit on an enemy: lowers its life by damage, calls lowerHeartRate and charges
	 * the held item's counter. For a lingering shot, projectileIdx also indexes players, whose facing sets
	 * the knockback direction.
	 */
	private void applyHitDamage(int enemyIdx, int projectileIdx, int damage) {
		if( checkSeed4 != SplashCanvas.keys[4] ) return;
		enemies[enemyIdx].life -= damage;
		lowerHeartRate(damage);
		if( currentWeapon >= 0) {
			if( itemCounts[110 + currentWeapon] < 1000) {
				itemCounts[110 + currentWeapon] += skillTable[currentWeapon][0];
			}
		}
		int v1 = Math.abs(random.nextInt()) % 100;
		if (projectiles[projectileIdx].lingers == 1) {
			if (projectiles[projectileIdx].typeIndex == 7) {
				enemies[enemyIdx].behavior = 6;
				enemies[enemyIdx].nextState = 3;
				enemies[enemyIdx].behaviorTimer = 1;
				enemies[enemyIdx].hurtVariant = 0;
			} else {
				enemies[enemyIdx].nextState = 4;
				enemies[enemyIdx].knockbackVariant = 0;
				enemies[enemyIdx].velX = players[projectileIdx].facing;
				enemies[enemyIdx].hitDirection = players[projectileIdx].facing;
				enemies[enemyIdx].facing = (byte) (0 - players[projectileIdx].facing);
				enemies[enemyIdx].behavior = 7;
				enemies[enemyIdx].behaviorTimer = 40;
			}
		} else {
			// Other shots use shotHits as a hit counter. Starting from 0, hits one to four each
			// stagger the enemy, nudge it 3 times velX and raise shotHits to 4. The fifth hit
			// causes a 40-tick knockback and resets shotHits.
			if (enemies[enemyIdx].shotHits == 4) {
				enemies[enemyIdx].nextState = 4;
				enemies[enemyIdx].knockbackVariant = 0;
				enemies[enemyIdx].velX = projectiles[projectileIdx].velX;
				enemies[enemyIdx].hitDirection = projectiles[projectileIdx].velX;
				enemies[enemyIdx].behavior = 7;
				enemies[enemyIdx].behaviorTimer = 40;
				enemies[enemyIdx].shotHits = 0;
			} else {
				enemies[enemyIdx].behavior = 6;
				enemies[enemyIdx].nextState = 3;
				enemies[enemyIdx].behaviorTimer = 1;
				enemies[enemyIdx].hurtVariant = 3;
				if (projectiles[projectileIdx].velX != 0) {
					enemies[enemyIdx].velX = projectiles[projectileIdx].velX;
					enemies[enemyIdx].hitDirection = projectiles[projectileIdx].velX;
				}
				enemies[enemyIdx].posX += enemies[enemyIdx].velX * 3;
				enemies[enemyIdx].shotHits++;
			}
		}
		setFocusedEnemy(enemyIdx);
		// Types 9, 10 and 12 are used up on impact; other projectiles stay in play.
		if (projectiles[projectileIdx].typeIndex == 9
				|| projectiles[projectileIdx].typeIndex == 10
				|| projectiles[projectileIdx].typeIndex == 12
		) {
			projectiles[projectileIdx].typeIndex = 0;
		}
	}

	/**
	 * Projectile hit on players[playerIdx]: raiseHeartRate, hit state 3 with the projectile's
	 * velocity, and a life loss of damage. Only player 0 clears controlEnabled.
	 */
	private void onProjectileContact(int projectileType, int playerIdx, int projectileIdx, int damage, int lingers) {
		if( checkSeed0 != SplashCanvas.keys[0] ) return;
		raiseHeartRate(damage);
		players[playerIdx].nextState = 3;
		players[playerIdx].velX = projectiles[projectileIdx].velX;
		players[playerIdx].velZ = projectiles[projectileIdx].velZ;
		players[playerIdx].hurtVariant = 0;
		if (playerIdx == 0) {
			controlEnabled = false;
		}
		if (projectiles[projectileIdx].poison == 1) {
			counters[37] = 180;
		}
		// Projectiles that do not linger are removed; others stay but with damage zeroed.
		if (projectiles[projectileIdx].lingers == 0) {
			projectiles[projectileIdx].typeIndex = 0;
		} else {
			projectiles[projectileIdx].damage = 0;
		}
		players[playerIdx].life -= damage;
	}

	/**
	 * Melee hit from players[attackerIdx] on an enemy. actionTimer counts these hits. The enemy is
	 * staggered away from the attacker's facing for one push step.
	 */
	private void applyHitEffect(int enemyIdx, int attackerIdx, int damage) {
		if( checkSeed5 != SplashCanvas.keys[5] ) return;
		actionTimer++;
		enemies[enemyIdx].life -= damage;
		lowerHeartRate(damage);
		if( currentWeapon >= 0) {
			if( itemCounts[110 + currentWeapon] < 1000) {
				itemCounts[110 + currentWeapon] += skillTable[currentWeapon][0];
			}
		}
		enemies[enemyIdx].nextState = 3;
		enemies[enemyIdx].hurtVariant = 0;
		// hurtVariant follows the attacker's hitStage: stages 2 to 5 give 2, and stages 0 or 1
		// during lastAction 4 give 1. Otherwise it stays 0, and lastAction 5 forces 0 with an
		// 8-unit shove.
		if (players[attackerIdx].hitStage == 2
				|| players[attackerIdx].hitStage == 3
				|| players[attackerIdx].hitStage == 4
				|| players[attackerIdx].hitStage == 5) {
			enemies[enemyIdx].hurtVariant = 2;
		} else if ((players[attackerIdx].hitStage == 0 || players[attackerIdx].hitStage == 1)
				&& players[attackerIdx].lastAction == 4) {
			enemies[enemyIdx].hurtVariant = 1;
		}
		enemies[enemyIdx].velX = players[attackerIdx].facing;
		enemies[enemyIdx].hitDirection = players[attackerIdx].facing;
		enemies[enemyIdx].facing = (byte) (0 - players[attackerIdx].facing);
		enemies[enemyIdx].behavior = 6;
		enemies[enemyIdx].behaviorTimer = 1;
		if (players[attackerIdx].lastAction == 5) {
			enemies[enemyIdx].hurtVariant = 0;
			enemies[enemyIdx].posX += enemies[enemyIdx].velX * 8;
		}
		// Type 6 enemies, and type 7 at hitStage 1, are always knocked back for 40 ticks instead
		// of staggered.
		if (enemies[enemyIdx].typeIndex == 6
				|| (enemies[enemyIdx].typeIndex == 7 && enemies[enemyIdx].hitStage == 1)) {
			enemies[enemyIdx].nextState = 4;
			enemies[enemyIdx].knockbackVariant = 0;
			enemies[enemyIdx].velX = players[attackerIdx].facing;
			enemies[enemyIdx].hitDirection = players[attackerIdx].facing;
			enemies[enemyIdx].facing = (byte) (0 - players[attackerIdx].facing);
			enemies[enemyIdx].behavior = 7;
			enemies[enemyIdx].behaviorTimer = 40;
		}
		setFocusedEnemy(enemyIdx);
		// The attacker gets a 2-tick hitDelay and a combo flag. The enemy records the attacker's
		// index in stepTimer and, except for player 0 in lastAction 4, its actionCount in
		// lastHitAction.
		players[attackerIdx].comboHitFlag = true;
		players[attackerIdx].hitDelay = 2;
		if (attackerIdx != 0 || players[0].lastAction != 4) {
			enemies[enemyIdx].lastHitAction = players[attackerIdx].actionCount;
		}
		enemies[enemyIdx].stepTimer = attackerIdx;
	}

    /**
     * Handle contact between a player and an enemy, applying the enemy's reaction and the damage.
     */
    private void onEnemyContact(int playerIndex, int enemyIndex, int damage)
    {
        if (checkSeed3 != SplashCanvas.keys[3]) {
            return;
        }
        raiseHeartRate(damage);
        // Only enemies with strength above zero apply a reaction; weaker ones are still marked
        // touched and still deal damage below.
        if (enemies[enemyIndex].damage > 0) {
            // The reaction code comes from contactReactions at the enemy's type, hitStage and
            // lastAction minus 2, so the enemy's lastAction must be at least 2.
            switch (contactReactions[enemies[enemyIndex].typeIndex][enemies[enemyIndex].hitStage][enemies[enemyIndex].lastAction - 2]) {
            // Code 0 sets player mode 3, pushes the player in the enemy's facing direction and
            // moves it four times that velocity at once (enemy facing -2 moves posX by -8), then
            // records the enemy's actionCount in hitTable.
            case 0:
                players[playerIndex].nextState = 3;
                enemies[enemyIndex].pendingHits++;
                players[playerIndex].velX = enemies[enemyIndex].facing;
                players[playerIndex].posX += players[playerIndex].velX * 4;
                players[playerIndex].hurtVariant = 0;
                hitTable[playerIndex][enemyIndex] = enemies[enemyIndex].actionCount;
                break;
            // Code 1 sets mode 4 and the same push velocity and hitTable record, but without the
            // immediate displacement.
            case 1:
                players[playerIndex].nextState = 4;
                enemies[enemyIndex].pendingHits++;
                players[playerIndex].velX = enemies[enemyIndex].facing;
                hitTable[playerIndex][enemyIndex] = enemies[enemyIndex].actionCount;
                break;
            // Code 2 is skipped while the player is in state 9; otherwise the player turns toward
            // the enemy and the enemy is placed 8 times its facing back and 1 higher,
            // e.g. player at 100 with enemy facing 2 puts the enemy at 84.
            case 2:
                if (players[playerIndex].lastAction != 9) {
                    players[playerIndex].nextState = 3;
                    players[playerIndex].hurtVariant = 3;
                    players[playerIndex].facing = -enemies[enemyIndex].facing;
                    enemies[enemyIndex].posX = players[playerIndex].posX - enemies[enemyIndex].facing * 8;
                    enemies[enemyIndex].posY = players[playerIndex].posY + 1;
                    enemies[enemyIndex].nextState = 2;
                    enemies[enemyIndex].comboLevel = 1;
                    enemies[enemyIndex].behavior = 7;
                    // actionTime times 3 is cast to a byte before widening, so products above 127
                    // wrap: 50 gives 150, stored as -106.
                    enemies[enemyIndex].behaviorTimer = (byte) (actionTime * 3);
                    escapeCount = 5;
                }
                break;
            // Code 3 only changes the player's modes, with no push and no hit timer.
            case 3:
                players[playerIndex].nextState = 3;
                players[playerIndex].hurtVariant = 3;
                break;
            default:
                break;
            }
        }
        // The touch flag and the damage apply whatever the reaction code.
        enemies[enemyIndex].comboHitFlag = true;
        players[playerIndex].life -= damage;
        // Precedence groups this as type 2, or type 5 or 7 in phase 3; the phase test does not
        // apply to type 2.
        if (enemies[enemyIndex].typeIndex == 2 || (enemies[enemyIndex].typeIndex == 5 || enemies[enemyIndex].typeIndex == 7) && enemies[enemyIndex].animation == 3) {
            counters[37] = 180;
        }
        // Only damage to the first player clears controlEnabled.
        if (playerIndex == 0) {
            controlEnabled = false;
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
        players[0].nextState = 3;
        players[0].hurtVariant = 0;
        // Velocity opposes facing: a player facing 2 gets velX -2.
        players[0].velX = -players[0].facing;
        players[0].life -= damage;
        controlEnabled = false;
    }

    /**
     * Read the entry table referenced by an index.
     */
    public int loadEntryTable(int resource)
    {
        // A failed guard returns 0, which callers see as an empty table.
        if (checkSeed2 != SplashCanvas.keys[2]) {
            return 0;
        }
        int entryCount = 0;
        int totalEntrySize = 0;
        String path = resourcePaths[resource];
        try {
            resourceStream = null;
            dataInput = null;
            byteStream = null;
            // The resource is laid out as a big-endian int count, count int sizes, then the
            // entries back to back; count 2 with sizes 10 and 30 gives a 12-byte header followed
            // by a 40-byte body.
            resourceStream = new DataInputStream(getClass().getResourceAsStream(path));
            buffer = new byte[ENTRY_SIZE];
            resourceStream.readFully(buffer);
            openInput(buffer);
            entryCount = dataInput.readInt();
            closeInput();
            // A negative count is reported as -1 without reading sizes or body.
            if (entryCount < 0) {
                resourceStream.close();
                return -1;
            }
            entrySizes = new int[entryCount];
            buffer = null;
            buffer = new byte[ENTRY_SIZE * entryCount];
            resourceStream.readFully(buffer);
            openInput(buffer);
            for (int i = 0; i < entryCount; i ++) {
                entrySizes[i] = dataInput.readInt();
                totalEntrySize += entrySizes[i];
            }
            closeInput();
            // The body stays in buffer for a split or image method to consume; it must be used
            // before the next load replaces it.
            buffer = new byte[totalEntrySize];
            resourceStream.readFully(buffer);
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
        int offset = 0;
        // Replaces the slot's earlier entries; entry i gets entrySizes[i] bytes from the running
        // offset, so sizes 10 and 30 take bytes 0 to 9 and 10 to 39.
        entryTables[slot] = new byte[entrySizes.length][];
        try {
            for(int i = 0; i < entrySizes.length; i++) {
                entryTables[slot][i] = new byte[entrySizes[i]];
                System.arraycopy(buffer, offset, entryTables[slot][i], 0, entrySizes[i]);
                offset += entrySizes[i];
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
        int offset = 0;
        // Only entryIndex gets an array and the rest stay null, but the offset still advances over
        // every earlier entry so the chosen bytes are found.
        entryTables[slot] = new byte[entrySizes.length][];
        try {
            for(int i = 0; i < entrySizes.length; i++) {
                if(i == entryIndex) {
                    entryTables[slot][i] = new byte[entrySizes[i]];
                    System.arraycopy(buffer, offset, entryTables[slot][i], 0, entrySizes[i]);
                }
                offset += entrySizes[i];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        releaseBuffer();
    }

    /**
     * Parse layer sprite data.
     */
    private void parseSpriteTables(int slot, byte[] data)
    {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return;
        }
        // Runs once per slot: a slot whose rectTable is already set is left untouched.
        if(SpriteTable.rectTable[slot] == null) {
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
            offset = ENTRY_SIZE;
            if(data.length > 0) {
                SpriteTable.rectTable[key] = null;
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
                    // bodyBoxes, hitBoxes and motionTable use the same count-then-rows layout,
                    // each starting where the previous table ended.
                    SpriteTable.bodyBoxes[slot] = new short[-readShort(data, offset)][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.bodyBoxes[slot].length; i++) {
                        SpriteTable.bodyBoxes[slot][i] = new short[-readShort(data, offset)];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.bodyBoxes[slot][i].length; j++) {
                            SpriteTable.bodyBoxes[slot][i][j] = readShort(data, offset);
                            offset += 2;
                        }
                    }
                    SpriteTable.hitBoxes[slot] = new short[-readShort(data, offset)][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.hitBoxes[slot].length; i++) {
                        SpriteTable.hitBoxes[slot][i] = new short[-readShort(data, offset)];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.hitBoxes[slot][i].length; j++) {
                            SpriteTable.hitBoxes[slot][i][j] = readShort(data, offset);
                            offset += 2;
                        }
                    }
                    SpriteTable.motionTable[slot] = new short[-readShort(data, offset)][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.motionTable[slot].length; i++) {
                        SpriteTable.motionTable[slot][i] = new short[-readShort(data, offset)];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.motionTable[slot][i].length; j++) {
                            SpriteTable.motionTable[slot][i][j] = readShort(data, offset);
                            offset += 2;
                        }
                    }
                    // Three levels of negated counts here: groups, rows within a group, then
                    // values within a row.
                    SpriteTable.frameParts[slot] = new short[-readShort(data, offset)][][];
                    offset += 2;
                    for(int i = 0; i < SpriteTable.frameParts[slot].length; i++) {
                        SpriteTable.frameParts[slot][i] = new short[-readShort(data, offset)][];
                        offset += 2;
                        for(int j = 0; j < SpriteTable.frameParts[slot][i].length; j++) {
                            SpriteTable.frameParts[slot][i][j] = new short[-readShort(data, offset)];
                            offset += 2;
                            for(int k = 0; k < SpriteTable.frameParts[slot][i][j].length; k++) {
                                SpriteTable.frameParts[slot][i][j][k] = readShort(data, offset);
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
                        // Indexed by the step-table length, so motionTable needs at least as many
                        // rows as stepTable, each with at least four values.
                        short flags = SpriteTable.motionTable[slot][i][3];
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
            // Fills buffer and entrySizes for createImages below.
            int entryCount = loadEntryTable(slot);
            // imageMode 0 cuts the first decoded image into regions using elements 1 to 4 of each
            // rectTable row, so parseSpriteTables must have filled rectTable for this slot; mode 1
            // caches the decoded images as they are.
            if(GameConfig.imageMode == 0) {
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
                     imageCache[slot][i] = host.cropImage(images1[0], SpriteTable.rectTable[slot][i][1], SpriteTable.rectTable[slot][i][2], SpriteTable.rectTable[slot][i][3], SpriteTable.rectTable[slot][i][4]);
                }
                if(slot == 1)
                {
                    imageCache[slot][SpriteTable.rectTable[slot].length] = Image.createImage(images1[1]);
                }
                // Drops the full images so only the cut regions stay referenced.
                images1 = null;
                System.gc();
            }
            else if(GameConfig.imageMode == 1) {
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
        int offset = 0;
        // One image per entry, decoded from consecutive regions of buffer; a failure stops the
        // loop and leaves that entry and later ones null.
        Image buf[] = new Image[entrySizes.length];
        try {
            for(int i = 0; i < entrySizes.length; i++) {
                buf[i] = Image.createImage(buffer, offset, entrySizes[i]);
                offset += entrySizes[i];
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
            roomDataSizes[level] = (short)entryTables[4][level].length;
            parseLevelStats(level, entryTables[4][level]);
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
            parseLayerTables(level, entryTables[5][level]);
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
        readOffset = 0;
        try {
            // Layout: 14 header shorts, a count with six-short link rows, a count with ten-short
            // frame rows, then a count with eight-short rows for enemyData.
            rooms[level] = new short[14];
            for(int i = 0; i < 14; i++) {
                rooms[level][i] = readShort(data, readOffset);
                readOffset += 2;
            }
            // Unlike parseSpriteTables, counts here are plain positive values.
            short count = readShort(data, readOffset);
            readOffset += 2;
            doors[level] = new short[count][6];
            for(int i = 0; i < count; i++) {
                for(int j = 0; j < 6; j++) {
                    doors[level][i][j] = readShort(data, readOffset);
                    readOffset += 2;
                }
                // Column 3 picks the adjustment: 0 sets column 1 to header 6 minus header 3, 1
                // uses header 7 instead, 2 and 3 set column 0 to header 4 or 5; header 6 of 200
                // and header 3 of 40 give 160.
                switch(doors[level][i][3]) {
                case 0:
                    doors[level][i][1] = (short)(rooms[level][6] - rooms[level][3]);
                    break;
                case 1:
                    doors[level][i][1] = (short)(rooms[level][7] - rooms[level][3]);
                    break;
                case 2:
                    doors[level][i][0] = rooms[level][4];
                    break;
                case 3:
                    doors[level][i][0] = rooms[level][5];
                    break;
                default:
                    break;
                }
            }
            count = readShort(data, readOffset);
            readOffset += 2;
            propData[level] = new short[count][10];
            for(int i = 0; i < count; i++) {
                for(int j = 0; j < 10; j++) {
                    propData[level][i][j] = readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            count = readShort(data, readOffset);
            readOffset += 2;
            enemyData[level] = new short[count][8];
            for(int i = 0; i < count; i++) {
                for(int j = 0; j < 8; j++) {
                    enemyData[level][i][j] = readShort(data, readOffset);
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
        readOffset = 0;
        try {
            short i = 0;
            // Layout: a count with six-short rows, three scenery sub-tables, then the grouped
            // layer data.
            i = readShort(data, readOffset);
            readOffset += 2;
            crateData[level] = new short[i][6];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 6; j++) {
                    crateData[level][x][j] = readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            i = readShort(data, readOffset);
            readOffset += 2;
            // Each scenery sub-table is a count plus four-short rows; scenery[level] must
            // already hold an array with at least three slots.
            scenery[level][0] = new short[i][5];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 4; j++) {
                    scenery[level][0][x][j] = readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            i = readShort(data, readOffset);
            readOffset += 2;
            scenery[level][1] = new short[i][5];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 4; j++) {
                    scenery[level][1][x][j] = readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            i = readShort(data, readOffset);
            readOffset += 2;
            scenery[level][2] = new short[i][5];
            for(int x = 0; x < i; x++) {
                for(int j = 0; j < 4; j++) {
                    scenery[level][2][x][j] = readShort(data, readOffset);
                    readOffset += 2;
                }
            }
            // Grouped data: a group count, then per group a row count followed by six-short rows.
            short groupCount = readShort(data, readOffset);
            readOffset += 2;
            roomScripts[level] = new short[groupCount][][];
            for(int i1 = 0; i1 < groupCount; i1++) {
                if(groupCount > 0) {
                    short count = readShort(data, readOffset);
                    readOffset += 2;
                    roomScripts[level][i1] = new short[count][6];
                    for(int j1 = 0; j1 < count; j1++) {
                        for(int k1 = 0; k1 < 6; k1++) {
                            roomScripts[level][i1][j1][k1] = readShort(data, readOffset);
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
                outStream.writeShort(rooms[level][i]);
            }
            outStream.writeShort(doors[level].length);
            for(int i = 0; i < doors[level].length; i++) {
                for(int j = 0; j < 6; j++) {
                    outStream.writeShort(doors[level][i][j]);
                }
            }
            outStream.writeShort(propData[level].length);
            for(int i = 0; i < propData[level].length; i++) {
                for(int j = 0; j < 10; j++) {
                    outStream.writeShort(propData[level][i][j]);
                }
            }
            outStream.writeShort(enemyData[level].length);
            for(int i = 0; i < enemyData[level].length; i++) {
                for(int j = 0; j < 8; j++) {
                    outStream.writeShort(enemyData[level][i][j]);
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Read index table for string resources.
     */
    public int[][] readIndexTable(int file)
    {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return null;
        }
        int[][] buff = null;
        try {
            int buffSize = 0;
            // A string resource starts with a group count, then one int per group giving its
            // string count, then each string's byte size.
            resourceStream = new DataInputStream(getClass().getResourceAsStream(stringPaths[file]));
            byte[] buf = new byte[ENTRY_SIZE];
            resourceStream.readFully(buf);
            openInput(buf);
            int entryCount = dataInput.readInt();
            closeInput();
            buffSize += buf.length;
            buff = new int[entryCount][];
            int s = 0;
            buf = new byte[ENTRY_SIZE * entryCount];
            resourceStream.readFully(buf);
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
            resourceStream.readFully(buf);
            openInput(buf);
            for(int i = 0; i < entryCount; i++) {
                for(int j = 1; j < buff[i].length; j++) {
                    buff[i][j] = dataInput.readInt();
                    buff[i][0] += buff[i][j];
                    buffSize += 4;
                }
            }
            closeInput();
            resourceStream.close();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return buff;
    }

    /**
     * Read string table.
     */
    public String[][] readStringTable(int[][] table, int file, int group, int width)
    {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return null;
        }
        int total = 0;
        String[][] buff = null;
        try {
            resourceStream = new DataInputStream(getClass().getResourceAsStream(stringPaths[file]));
            // Skips the whole header: 4 bytes for the count, 4 per group and 4 per string, so
            // groups of 2 and 3 strings skip 4 + 8 + 20 = 32 bytes.
            total += ENTRY_SIZE + ENTRY_SIZE * table.length;
            for(int i = 0; i < table.length; i++) {
                total += (table[i].length - 1) * ENTRY_SIZE;
            }
            resourceStream.skip(total);
            int offset = 0;
            // Then skips each earlier group's total from column 0, so key must be below
            // table.length.
            for(int i = 0; i < group; i++) {
                offset += table[i][0];
            }
            resourceStream.skip(offset);
            buffer = new byte[table[group][0]];
            resourceStream.readFully(buffer);
            openInput(buffer);
            // Each string of the group is read as a length-prefixed UTF value and passed to
            // splitText with param.
            buff = new String[table[group].length - 1][];
            for(int i = 1; i < table[group].length; i++)
                buff[i - 1] = splitText(dataInput.readUTF(), width);
            closeInput();
            resourceStream.close();
            buffer = null;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return buff;
    }

    /**
     * Read a single string entry.
     */
    public String[] readStringEntry(int[][] table, int file, int group, int width)
    {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return null;
        }
        int total = 0;
        String[] buff = null;
        try {
            resourceStream = new DataInputStream(getClass().getResourceAsStream(stringPaths[file]));
            total += ENTRY_SIZE + ENTRY_SIZE * table.length;
            for(int i = 0; i < table.length; i++) {
                total += (table[i].length - 1) * ENTRY_SIZE;
            }
            int offset = 0;
            resourceStream.skip(total);
            for(int i = 0; i < group; i++) {
                offset += table[i][0];
            }
            resourceStream.skip(offset);
            buffer = new byte[table[group][0]];
            resourceStream.readFully(buffer);
            openInput(buffer);
            // Loads the whole group's bytes but decodes only its first string.
            buff = splitText(dataInput.readUTF(), width);
            closeInput();
            resourceStream.close();
            buffer = null;
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return buff;
    }

    // Splits text into pieces of at most width characters, also breaking at each full-width '&'.
    private String[] splitText(String text, int width) {
        if (checkSeed3
                != SplashCanvas.keys[3]) {
            return null;
        }
        int cut = -1;
        String pieces[] = null;
        Vector vector = new Vector();
        do {
            // The loop ends only once the rest is shorter than width and holds no full-width
            // ampersand, so width must be above zero or text never gets shorter. Example "abcdefg" with
            // width = 3 gives "abc", "def", "g".
            if (text.length() < width && text.indexOf("\uFF06") < 0)
                break;
            cut = text.indexOf("\uFF06");
            // An ampersand at or past width is not used yet; the length cut happens first and the
            // ampersand is found in a later pass. Example "ab&cdef" with width = 4 gives "ab", then
            // "cdef", and the empty rest is dropped.
            if (cut >= 0 && cut < width) {
                vector.addElement(text.substring(0, cut));
                text = text.substring(cut + 1);
            } else {
                vector.addElement(text.substring(0, width));
                text = text.substring(width);
            }
        } while (true);
        // An empty remainder adds no piece, but two ampersands in a row still leave an empty piece
        // in the middle.
        if (text.length() > 0)
            vector.addElement(text);
        pieces = new String[vector.size()];
        for (int i3 = 0; i3 < pieces.length; i3++)
            pieces[i3] = (String) vector.elementAt(i3);

        return pieces;
    }

    /**
     * Wraps buf so that the dataInput read calls consume it from the start. Streams from an
     * earlier call are replaced, not closed.
     */
    public void openInput(byte[] buf) {
        if (checkSeed0
                != SplashCanvas.keys[0]) {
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
                != SplashCanvas.keys[0]) {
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
                != SplashCanvas.keys[1]) {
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
                != SplashCanvas.keys[2]) {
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
     * nothing is reported, so clearEvents must have marked the rows -1 first.
     */
    private void queueEvent(int event, int delay) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return;
        }
        for (int i3 = 0; i3 < eventQueue.length; i3++) {
            if (eventQueue[i3][0] != -1)
                continue;
            eventQueue[i3][0] = event;
            eventQueue[i3][1] = delay;
            break;
        }

    }

    /**
     * Frees a row by its position, not by its key.
     */
    private void removeEvent(int row) {
        if (checkSeed2
                != SplashCanvas.keys[2]) {
            return;
        } else {
            eventQueue[row][0] = -1;
            return;
        }
    }

    private void clearEvents() {
        if (checkSeed0
                != SplashCanvas.keys[0]) {
            return;
        }
        for (int i1 = 0; i1 < eventQueue.length; i1++)
            eventQueue[i1][0] = -1;

    }

    // Dispatches one script opcode to its handler and returns the handler's result.
    private int runOp(int op, int p1, int p2, int p3, int p4) {
        if (checkSeed1
                != SplashCanvas.keys[1])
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
                i5 = compareItemCount(p1, p2, p3);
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
                i5 = setMonsterMotion(p1, p2, p3, p4);
                break;
            case 16:
                i5 = setTouchedDoorState(p1, p2);
                break;
            case 17:
                i5 = readUnitField(p1, p2);
                break;
            case 18:
                i5 = writeUnitField(p1, p2, p3, p4);
                break;
            case 19:
                i5 = setUnitMotion(p1, p2, p3, p4);
                break;
            case 20:
                i5 = showPopup(p1);
                break;
            case 21:
                i5 = startDialogue(p1, p2, p3);
                break;
            case 22:
                i5 = openText(p1);
                break;
            case 23:
                i5 = startScript(p1);
                break;
            case 24:
                i5 = giveItem(p1);
                break;
            case 25:
                i5 = setItemCount(p1, p2);
                break;
            case 26:
                i5 = equipShotgun(p1);
                break;
            case 27:
                i5 = openPuzzle();
                break;
            case 28:
                i5 = goToRoom(p1, p2);
                break;
            case 29:
                i5 = showEnding(p1);
                break;
            case 31:
                i5 = tickAllSpawnTimers();
                break;
            case 32:
                i5 = openScreen(p1);
                break;
            case 40:
                i5 = openCurtain();
                break;
            case 41:
                i5 = closeCurtain();
                break;
            case 42:
                i5 = closeDialogFrame();
                break;
            case 43:
                i5 = openDialogFrame();
                break;
            case 44:
                i5 = setCameraMode(p1, p2);
                break;
            case 45:
                i5 = panCameraBack();
                break;
            case 46:
                i5 = passThrough(p1);
                break;
            case 47:
                i5 = setCrateActive(p1, p2);
                break;
            case 48:
                i5 = addNote(p1);
                break;
            case 49:
                i5 = removeNote(p1);
                break;
            case 50:
                i5 = setTextStyle(p1, p2);
                break;
            case 51:
                i5 = setClearLayer(p1);
                break;
            case 52:
                i5 = openShop();
                break;
            case 53:
                i5 = setDoorState(p1, p2);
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
                != SplashCanvas.keys[5]) {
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

    private int compareItemCount(int item, int test, int value) {
        if (checkSeed2
                != SplashCanvas.keys[2]) {
            return 0;
        }
        int i4 = 0;
        // test picks the comparison: 0 equal, 1 at least, 2 at most, 3 greater, 4 less. Example:
        // itemCounts[3] = 5 with test = 1 and value = 4 gives 1; an unknown test gives 0.
        switch (test) {
            case 0:
                if (itemCounts[item] == value)
                    i4 = 1;
                break;

            case 1:
                if (itemCounts[item] >= value)
                    i4 = 1;
                break;

            case 2:
                if (itemCounts[item] <= value)
                    i4 = 1;
                break;

            case 3:
                if (itemCounts[item] > value)
                    i4 = 1;
                break;

            case 4:
                if (itemCounts[item] < value)
                    i4 = 1;
                break;
        }
        return i4;
    }

    private int readObjectField(int prop, int field) {
        if (checkSeed7
                != SplashCanvas.keys[7]) {
            return 0;
        }
        // Stays -1 when prop is out of range or the field number is unknown. Boolean fields come
        // back as 1 or 0.
        byte byte0 = -1;
        if (prop < props.length)
            switch (field) {
                case 0:
                    byte0 = (byte) (props[prop].active ? 1 : 0);
                    break;
                case 1:
                    byte0 = props[prop].targetPose;
                    break;
                case 2:
                    byte0 = (byte) (props[prop].hasTrail ? 1 : 0);
                    break;
                case 3:
                    byte0 = (byte) (props[prop].interactive ? 1 : 0);
                    break;
                case 4:
                    byte0 = (byte) (props[prop].trailActive ? 1 : 0);
                    break;
            }
        return byte0;
    }

    private int writeObjectField(int prop, int field, int value) {
        if (checkSeed1
                != SplashCanvas.keys[1]) {
            return 0;
        }
        // Booleans take any positive value as true, while the table keeps the raw value. value is
        // returned even when nothing is written.
        if (prop < props.length)
            switch (field) {
                case 0:
                    props[prop].active = value > 0;
                    propData[counters[4]][prop][2] = (short) value;
                    break;
                case 1:
                    props[prop].targetPose = (byte) value;
                    propData[counters[4]][prop][3] = (short) value;
                    break;
                case 2:
                    props[prop].hasTrail = value > 0;
                    propData[counters[4]][prop][6] = (short) value;
                    break;
                case 3:
                    props[prop].interactive = value > 0;
                    propData[counters[4]][prop][5] = (short) value;
                    break;
                case 4:
                    props[prop].trailActive = value > 0;
                    propData[counters[4]][prop][9] = (short) value;
                    break;
            }
        return value;
    }

    private int readMonsterField(int enemy, int field) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        }
        // Only field 0 can be read; any other field or an out-of-range index returns enemy itself.
        if (enemies.length > enemy) {
            switch (field) {
                case 0:
                    return enemies[enemy].active ? 1 : 0;
            }
            return enemy;
        } else {
            return enemy;
        }
    }

    private int writeMonsterField(int enemy, int field, int value, int z) {
        if (checkSeed4
                != SplashCanvas.keys[4]) {
            return 0;
        }
        if (enemies.length > enemy) {
            switch (field) {
                case 0:
                    // Switching an enemy on also shows it. When its life is not
                    // positive, the limit is raised to 1 and blinkTimer restarts from blinkPeriod.
                    // Switching off leaves life unchanged.
                    enemies[enemy].active = value > 0;
                    enemies[enemy].shown = value > 0;
                    if (value > 0 && enemies[enemy].life <= 0) {
                        enemies[enemy].life = 1;
                        enemies[enemy].blinkTimer = enemies[enemy].blinkPeriod;
                    }
                    // The table copy is only updated while bossFlag is 0.
                    if (enemies[enemy].bossFlag == 0)
                        enemyData[counters[4]][enemy][2] = (short) value;
                    break;
                case 1:
                    enemies[enemy].nextState = (byte) value;
                    break;
                case 2:
                    enemies[enemy].posX = value;
                    enemies[enemy].posZ = z;
                    break;
                case 3:
                    enemies[enemy].shown = value > 0;
                    break;
                case 4:
                    enemies[enemy].facing = value;
                    break;
                case 5:
                    enemies[enemy].hitStage = value;
                    break;
            }
        }
        return enemy;
    }

    private int readUnitField(int unit, int field) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        }
        // Same rules as readMonsterField, applied to players.
        if (players.length > unit) {
            switch (field) {
                case 0:
                    return players[unit].active ? 1 : 0;
            }
            return unit;
        } else {
            return unit;
        }
    }

    private int writeUnitField(int unit, int field, int value, int z) {
        if (checkSeed1
                != SplashCanvas.keys[1]) {
            return 0;
        }
        if (players.length > unit) {
            switch (field) {
                case 0:
                    players[unit].active = value > 0;
                    players[unit].shown = value > 0;
                    break;
                case 1:
                    players[unit].facing = value;
                    break;
                case 2:
                    players[unit].posX = value;
                    players[unit].posZ = z;
                    break;
                case 3:
                    players[unit].animCounter = value;
                    break;
                case 4:
                    // The unit is always switched off here; it is hidden only when value differs
                    // from counters[4].
                    players[unit].waitRoom = value;
                    players[unit].active = false;
                    if (value != counters[4])
                        players[unit].shown = false;
                    break;
            }
        }
        return unit;
    }

    private int setTouchedDoorState(int door, int state) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        }
        int target = -1;
        // A counters[5] of -1 means no override, so door is used; any other value replaces door.
        if (counters[5] == -1)
            target = door;
        else
            target = counters[5];
        doors
                [counters[4]]
                [target]
                [2] = (short) state;
        // Passing state 1 along goes one step only. Example: entry 3 with fields 4 = 0 and 5 = 7
        // also sets doors[0][7][2] to 1, but that entry's own partner is left alone.
        if (state == 1)
            doors
                    [doors
                            [counters[4]]
                            [target]
                            [4]]
                    [doors
                            [counters[4]]
                            [target]
                            [5]]
                    [2] = 1;
        return target;
    }

    private int setDoorState(int door, int state) {
        if (checkSeed5
                != SplashCanvas.keys[5]) {
            return 0;
        }
        // Same as setTouchedDoorState, but the entry is always door.
        doors
                [counters[4]]
                [door]
                [2] = (short) state;
        if (state == 1)
            doors
                    [doors
                            [counters[4]]
                            [door]
                            [4]]
                    [doors
                            [counters[4]]
                            [door]
                            [5]]
                    [2] = 1;
        return door;
    }

    private int passThrough(int value) {
        if (checkSeed4
                != SplashCanvas.keys[4]) {
            return 0;
        } else {
            return value;
        }
    }

    private int setCrateActive(int crate, int active) {
        if (checkSeed1
                != SplashCanvas.keys[1]) {
            return 0;
        }
        // shown follows active. active is returned even when crate is out of range and nothing is
        // written.
        if (crate < crates.length) {
            crates[crate].active = active > 0;
            crates[crate].shown = crates[crate].active;
            crateData
                    [counters[4]]
                    [crate]
                    [2] = (short) active;
        }
        return active;
    }

    private int showPopup(int popup) {
        if (checkSeed1
                != SplashCanvas.keys[1]) {
            return 0;
        }
        // Only records the popup; updateState and handleInput act on popupOpen and popupIndex.
        popupOpen = true;
        popupIndex = popup;
        return popup;
    }

    private int startDialogue(int firstSpeaker, int secondSpeaker, int dialogue) {
        if (checkSeed3
                != SplashCanvas.keys[3]) {
            return 0;
        }
        // Stores the arguments in counters 43, 44, 21 and 18, and clears 19 and 20.
        counters[22] = 1;
        counters[18] = dialogue;
        counters[19] = 0;
        counters[20] = 0;
        counters[43] = firstSpeaker;
        counters[44] = secondSpeaker;
        counters[21] = firstSpeaker;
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
        return dialogue;
    }

    private int openText(int text) {
        if (checkSeed5
                != SplashCanvas.keys[5]) {
            return 0;
        }
        phase = PHASE_TEXT;
        textIndex = text;
        textStep = 0;
        textOrigin = 0;
        // setTextStyle sets textStyleSet itself, so this reset happens only on the first load until
        // something clears textStyleSet.
        if (!textStyleSet)
            setTextStyle(0, 0);
        return text;
    }

    private int tickAllSpawnTimers() {
        if (checkSeed0
                != SplashCanvas.keys[0]) {
            return 0;
        }
        // Null tables are skipped inside tickSpawnTimers. The opcode always returns 0.
        for (int i1 = 0; i1 < enemyData.length; i1++)
            tickSpawnTimers(i1);

        return 0;
    }

    private int startScript(int script) {
        if (checkSeed4
                != SplashCanvas.keys[4]) {
            return 0;
        }
        // Sets counters[3] to 1 and stores script in counters[2]; a non-negative value there keeps the
        // reset block in startDialogue from running.
        counters[3] = 1;
        counters[2] = script;
        counters[1] = 0;
        scriptStep = 0;
        return script;
    }

    private int giveItem(int item) {
        if (checkSeed5
                != SplashCanvas.keys[5]) {
            return 0;
        }
        // The event index also serves as the item index. Events 1 and 7 also raise items 14 and
        // 13.
        addItemCount(item);
        addCollectible(item);
        if (item <= 10) {
            switch (item) {
                case 1:
                    addItemCount(14);
                    break;
                case 7:
                    addItemCount(13);
                    break;
            }
        }
        return item;
    }

    private int goToRoom(int roomNumber, int door) {
        if (checkSeed2
                != SplashCanvas.keys[2]) {
            return 0;
        }
        // Stored zero-based, so roomNumber = 1 gives pendingRoom 0.
        pendingRoom = roomNumber - 1;
        pendingDoor = door;
        counters[7] = 0;
        exitPending = false;
        System.out.println((new StringBuffer()).append("start   ").append(counters[4]).toString());
        return roomNumber - 1;
    }

    private int openScreen(int screen) {
        if (checkSeed4
                != SplashCanvas.keys[4]) {
            return 0;
        }
        counters[38] = screen;
        // Modes 1 and 2 open phase 11 as a submenu, with column 0 or 1 and start frame 132 or 138.
        // Mode 3 goes to phase 18, and mode 4 goes to phase 6 with mapMenuOpen set. Any other
        // value is only recorded in counters[38].
        switch (screen) {
            case 1:
                phase = PHASE_HERO_MENU;
                choiceOpen = true;
                inventoryTab = 0;
                choiceIndex = 132;
                refreshSelectors();
                break;
            case 2:
                phase = PHASE_HERO_MENU;
                choiceOpen = true;
                inventoryTab = 1;
                choiceIndex = 138;
                refreshSelectors();
                break;
            case 3:
                phase = 18;
                break;
            case 4:
                phase = PHASE_MAP;
                mapMenuOpen = true;
                break;
        }
        return screen;
    }

    private int showEnding(int ending) {
        if (checkSeed1
                != SplashCanvas.keys[1]) {
            return 0;
        } else {
            phase = 14;
            setEnding(ending);
            return 0;
        }
    }

    private int setUnitMotion(int unit, int state, int velX, int velZ) {
        if (checkSeed5
                != SplashCanvas.keys[5]) {
            return 0;
        }
        // unit is not range-checked here, unlike setMonsterMotion, so it must be a valid players
        // index.
        players[unit].nextState = (byte) state;
        players[unit].velX = velX;
        players[unit].velZ = velZ;
        return unit;
    }

    private int closeDialogFrame() {
        if (checkSeed4
                != SplashCanvas.keys[4]) {
            return 0;
        } else {
            // closeDialogFrame and openDialogFrame write 1 or 2 into counters[14], and openCurtain and closeCurtain do
            // the same for counters[11].
            counters[14] = 1;
            return counters[14];
        }
    }

    private int equipShotgun(int equip) {
        if (checkSeed3
                != SplashCanvas.keys[3]) {
            return 0;
        }
        // An equip of 1 sets the fixed hitStage, index, slot and charge values and makes sure item 13
        // has at least one. Any other equip clears only hitStage and currentWeapon, leaves ammoItem
        // and clipAmmo alone, and returns -1.
        if (equip == 1) {
            players[0].hitStage = 6;
            currentWeapon = 7;
            ammoItem = 13;
            clipAmmo = 7;
            if (itemCounts[13] <= 0)
                itemCounts[13] = 1;
            return 0;
        } else {
            players[0].hitStage = 0;
            currentWeapon = 0;
            return -1;
        }
    }

    private int setMonsterMotion(int enemy, int state, int velX, int velZ) {
        if (checkSeed4
                != SplashCanvas.keys[4]) {
            return 0;
        }
        if (enemy < enemies.length) {
            enemies[enemy].nextState = (byte) state;
            enemies[enemy].velX = velX;
            enemies[enemy].velZ = velZ;
            // Moving to state 2 also resets comboLevel.
            if (state == 2)
                enemies[enemy].comboLevel = 0;
        }
        return enemy;
    }

    private int openDialogFrame() {
        if (checkSeed5
                != SplashCanvas.keys[5]) {
            return 0;
        } else {
            counters[14] = 2;
            return counters[14];
        }
    }

    private int openCurtain() {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        } else {
            counters[11] = 1;
            return counters[11];
        }
    }

    private int closeCurtain() {
        if (checkSeed0
                != SplashCanvas.keys[0]) {
            return 0;
        } else {
            counters[11] = 2;
            return counters[11];
        }
    }

    private int openPuzzle() {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        } else {
            phase = PHASE_PUZZLE;
            loadPuzzle();
            return 0;
        }
    }

    private int setItemCount(int item, int count) {
        if (checkSeed1
                != SplashCanvas.keys[1]) {
            return 0;
        } else {
            // Overwrites the count with count rather than decrementing it.
            itemCounts[item] = (short) count;
            return lastResult;
        }
    }

    private int addNote(int note) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        }
        Object obj = new Integer(note);
        // A value already in the list is returned without being added again.
        for (int i2 = 0; i2 < notes.size(); i2++)
            if (((Integer) notes.elementAt(i2)).intValue() == note)
                return ((Integer) notes.elementAt(i2)).intValue();

        notes.addElement(obj);
        return note;
    }

    private int removeNote(int note) {
        if (checkSeed2
                != SplashCanvas.keys[2]) {
            return 0;
        }
        // Returns the position that was removed, or note when the value is absent.
        for (int i2 = 0; i2 < notes.size(); i2++) {
            if (((Integer) notes.elementAt(i2)).intValue() != note)
                continue;
            notes.removeElementAt(i2);
            return i2;
        }

        return note;
    }

    private int setTextStyle(int bgStyle, int fgStyle) {
        if (checkSeed7
                != SplashCanvas.keys[7]) {
            return 0;
        }
        counters[66] = bgStyle;
        counters[67] = fgStyle;
        textStyleSet = true;
        return 0;
    }

    private int setClearLayer(int layer) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        } else {
            counters[65] = layer;
            return layer;
        }
    }

    private int openShop() {
        if (checkSeed0
                != SplashCanvas.keys[0]) {
            return 0;
        } else {
            phase = 20;
            return 0;
        }
    }

    // Counts down the timers of a layer's entries; an entry whose timer runs out is switched on.
    private void tickSpawnTimers(int room) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return;
        }
        if (enemyData[room] != null) {
            for (int i2 = 0; i2 < enemyData[room].length; i2++)
                if (enemyData[room][i2][5] != 99
                        && SpriteTable.noRespawn[enemyData[room][i2][4]] == 0) {
                    enemyData[room][i2][5]--;
                    // A timer that started at 100 reaches 99, is switched on and then stops
                    // ticking. Other timers go on below zero, and field 2 is set to 1 again on
                    // every later tick.
                    if (enemyData[room][i2][5] <= 0 || enemyData[room][i2][5] == 99)
                        enemyData[room][i2][2] = 1;
                }

        }
    }

    private int setMonsterPriority(int mode) {
        if (checkSeed6
                != SplashCanvas.keys[6]) {
            return 0;
        }
        counters[40] = mode;
        // Modes 1 and 2 give every enemy a bonusPriority of 5 or 6. Other values are only stored
        // in counters[40].
        switch (mode) {
            case 1:
                for (int i = 0; i < enemies.length; i++)
                    enemies[i].bonusPriority = 5;
                break;
            case 2:
                for (int i = 0; i < enemies.length; i++)
                    enemies[i].bonusPriority = 6;
                break;
        }
        return mode;
    }


    // Indices up to 20 grow by their step from GameText.itemLimits, capped at its maximum.
    private void addItemCount(int item) {
        if (checkSeed4
                != SplashCanvas.keys[4]) {
            return;
        }
        // Indexes above 20 rise by one with no cap. Example: with a step of 10 and a max of 50, a
        // count of 35 becomes 45, and 45 becomes 50.
        if (item > 20)
            itemCounts[item]++;
        else if (itemCounts[item] < GameText.itemLimits[item][1] - GameText.itemLimits[item][0])
            itemCounts[item] += GameText.itemLimits[item][0];
        else
            itemCounts[item] = (short) GameText.itemLimits[item][1];
    }

    private boolean tryConsume(int item) {
        if (checkSeed5
                != SplashCanvas.keys[5]) {
            return false;
        }
        // A count of zero or below is left unchanged and gives false.
        if (itemCounts[item] > 0) {
            itemCounts[item]--;
            removeCollectible(item);
            return true;
        } else {
            return false;
        }
    }

    private void heal(int amount) {
        if (checkSeed2
                != SplashCanvas.keys[2]) {
            return;
        }
        // Capped at maxLife; a negative amount has no lower bound. Example: limit 8, base 10,
        // amount 5 gives 13, which is cut to 10. The result is copied into counters[26].
        players[0].life += amount;
        if (players[0].life >= players[0].maxLife)
            players[0].life = players[0].maxLife;
        counters[26] = players[0].life;
    }

    /**
     * Builds clipAmmo while the player is in hitStage 6, 7 or 10. A charge starts only when
     * none is held and the active slot has stock. Each call then adds 1 to reloadTimer; it
     * completes on reaching 20 for items 1 and 7, or 2 for item 2. On completion clipAmmo
     * becomes the smaller of the stock and chargeNeed, so item 1 with 5 in stock charges to 5, and
     * with 30 in stock charges to 12.
     */
    private void tickReload() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        int chargeNeed = 7;
        if (players[0].hitStage == 6 || players[0].hitStage == 7 || players[0].hitStage == 10) {
            if (currentWeapon == 1) chargeNeed = 12;
            else if (currentWeapon == 2) chargeNeed = 20;

            // A held charge or a running timer blocks a restart, so one charge builds at a time.
            if (clipAmmo == 0 && reloadTimer == 0 && itemCounts[ammoItem] > 0) {
                reloadTimer = 1;
            }
            if (reloadTimer > 0) {
                reloadTimer++;
                if (((currentWeapon == 1 || currentWeapon == 7) && reloadTimer == 20) ||
                        (currentWeapon == 2 && reloadTimer == 2)) {
                    reloadTimer = 0;
                    if (itemCounts[ammoItem] >= chargeNeed) clipAmmo = (byte) chargeNeed;
                    else clipAmmo = (byte) itemCounts[ammoItem];
                }
            }
        }
    }

    /**
     * Counts active enemies within 80 on x and 30 on z of player 0. While any are near, heartRate
     * rises by 2 per enemy every gainInterval frames; with none near, heartRate above restHeartRate falls
     * by 2 every decayInterval frames. Below 1200 heartRate the gain is every frame and the decay
     * every 4th, so two enemies add 4 per frame. From 1400 heartRate up the gain comes every 4th
     * frame. Runs only while counters[3] is 0.
     */
    private void updateHeartRate() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        int nearbyCount = 0;
        int gainInterval = 2;
        int decayInterval = 2;
        if (players[0].heartRate < 1200) {
            gainInterval = 1;
            decayInterval = 4;
        } else if (players[0].heartRate >= 1400) {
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
                    players[0].heartRate += nearbyCount * 2;
                }
            } else if (players[0].heartRate > players[0].restHeartRate && counters[0] % decayInterval == 0) {
                players[0].heartRate -= 2;
            }
        }
    }

    /**
     * Integer division drops the remainder, so amounts under 10 change nothing and 95 removes 9.
     */
    private void lowerHeartRate(int amount) {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        players[0].heartRate -= amount / 10;
    }

    /**
     * Uses the same tenths scaling as lowerHeartRate, so 95 adds 9.
     */
    private void raiseHeartRate(int amount) {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        players[0].heartRate += amount / 10;
    }

    /**
     * Applies the proximity change first and clamps afterwards, so a gain can't push heartRate past
     * maxHeartRate. Within 100 of maxHeartRate the player enters panic: panic becomes 1
     * and heartRate is capped at maxHeartRate. Otherwise panic becomes 0 and heartRate is lifted to at
     * least minHeartRate. hitStage is then the equipped item's category times 2 plus panic,
     * except a category 3 item below 700 heartRate forces stage 10, which tickReload also accepts.
     */
    private void refreshPlayerStatus() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        updateHeartRate();
        if (counters[3] == 0) {
            topPanelSprite.variant = 3;
            if (players[0].heartRate >= players[0].maxHeartRate - 100) {
                if (players[0].heartRate >= players[0].maxHeartRate) {
                    players[0].heartRate = players[0].maxHeartRate;
                }
                players[0].panic = 1;
                bottomPanelSprite.variant = 1;
            } else {
                players[0].panic = 0;
                bottomPanelSprite.variant = 0;
                if (players[0].heartRate <= players[0].minHeartRate) {
                    players[0].heartRate = players[0].minHeartRate;
                }
            }

            players[0].hitStage = GameText.itemCategories[currentWeapon] * 2 + players[0].panic;
            if (players[0].heartRate < 700 && GameText.itemCategories[currentWeapon] == 3) {
                players[0].hitStage = 10;
            }
        }

        // Mirrors are refreshed even when counters[3] skips the update above.
        counters[29] = players[0].heartRate;
        counters[30] = players[0].maxHeartRate;
    }

    /**
     * Ids from 60 up are ignored. Otherwise the id is filed under the first tab whose tabRanges
     * range contains it, and dropped if no range matches or it is already queued there.
     */
    private void addCollectible(int itemId) {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
        int tab = -1;
        if (itemId < 60) {
            for (int index = 0; index < 3; index++) {
                if (itemId >= tabRanges[index][0] && itemId <= tabRanges[index][1]) {
                    tab = index;
                    break;
                }
            }

            if (tab < 0) return;
            for (int index = 0; index < inventory[tab].size(); index++) {
                if (((Integer) inventory[tab].elementAt(index)).intValue() == itemId) {
                    return;
                }
            }

            Integer entry = new Integer(itemId);
            inventory[tab].addElement(entry);
            // The first entry in an empty tab gets cursor 0, so an activation can select it right
            // away.
            if (inventory[tab].size() == 1 && inventorySelection[tab] == -1) {
                inventorySelection[tab] = 0;
            }
        }
    }

    /**
     * Looks for the id only in the currently selected tab's queue. It removes the id only once its
     * itemCounts entry has reached 0, so partial use leaves it listed.
     */
    private void removeCollectible(int itemId) {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        byte tab = inventoryTab;

        for (int index = 0; index < inventory[tab].size(); index++) {
            int entry = (Integer) inventory[tab].elementAt(index);
            if (entry == itemId) {
                if (itemCounts[entry] == 0) {
                    inventory[tab].removeElementAt(index);
                    // A cursor that pointed at the old last slot steps back one: with 3 entries
                    // and cursor 2, removal leaves 2 entries and cursor 1; removing the only entry
                    // moves cursor 0 to -1.
                    if (inventorySelection[tab] == inventory[tab].size()) {
                        inventorySelection[tab]--;
                    }
                }
                return;
            }
        }
    }

    /**
     * Scales the equipped item's count at itemCounts[110 + currentWeapon] by the ratio
     * skillTable[i][2] / skillTable[i][1], multiplying before dividing to keep precision: a
     * count of 3 with ratio 5/2 gives 15/2 = 7.
     */
    private int computeBonus() {
        if (checkSeed6 != SplashCanvas.keys[6]) return 0;
        int bonus = 0;
        if (currentWeapon >= 0) {
            bonus = itemCounts[110 + currentWeapon] * skillTable[currentWeapon][2] / skillTable[currentWeapon][1];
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
        // counters[3] is reopened to 0, which re-enables the heart rate steps.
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
     * (89 or 90) is set. At 6, event 89 and queueEvent(9000, 0) need field 1 of objects 3 through 6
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
                giveItem(89);
                queueEvent(9000, 0);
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

            giveItem(90);
        }
    }

    /**
     * While counters[40] is positive, any enemy that is not blinking and still has comboWindow
     * left uses one of them to be reloaded as its type and placed 20 units past rightEdge or
     * leftEdge, chosen at random. counters[40] is cleared only after a pass in which no enemy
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
                    enemies[index].posX = Math.abs(random.nextInt()) % 2 == 0 ? rightEdge + 20 : leftEdge - 20;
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
    private void advanceSplash() {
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
                phase = PHASE_SOUND_PROMPT;
                imageCache[0] = null;
                System.gc();
            }
        }
    }

    private void tickIdle() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
    }

    /**
     * Uses menuLoadStep as a step counter to spread startup over frames: step 2 loads resources, step 3
     * inits the game, and step 5 moves to phase 4 and resets menuLoadStep for later use.
     */
    private void updateMenuLoad() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        menuLoadStep++;
        if (menuLoadStep == 2) {
            loadResources();
        } else if (menuLoadStep == 3) {
            initMenu();
        } else if (menuLoadStep == 5) {
            phase = PHASE_MAIN_MENU;
            menuSubPhase = 0;
            menuLoadStep = 0;
        }
    }

    private void updateEmpty() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
    }

    /**
     * Only input 6 releases the action lock; other keys leave it as it is.
     */
    private void handleEmptyScreenInput() {
        if (checkSeed4 != SplashCanvas.keys[4]) return;
        switch (input) {
            case 6:
                keyPending = false;
                break;
            default:
                break;
        }
    }

    private void tickNothing() {
        if (checkSeed1 != SplashCanvas.keys[1]) return;
    }

    /**
     * Each input 6 advances endingPage 0→1→2; the third press releases resources and wraps back
     * to 0.
     */
    private void handleEndingInput() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        keyPending = false;
        if (input == 6) {
            if (endingPage < 2) {
                endingPage++;
            } else {
                releaseResources();
                endingPage = 0;
            }
        }
    }

    /**
     * Adds up the lengths of the current chapter's description entries and stores the resulting
     * scroll offset in textScroll. computeScrollOffset also reads textScroll as the current offset,
     * so each call moves on from the last one.
     */
    private void scrollText() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        int lineCount = 0;

        for (int index = 0; index < GameText.chapterTexts[textIndex].length; index++) {
            lineCount += GameText.chapterTexts[textIndex][index].length;
        }

        textScroll = computeScrollOffset(lineCount, GameConfig.textRows);
    }

    /**
     * textStep counts calls since the text opened. Text that fits gets a fixed offset: under two
     * thirds of the rows (with 9 rows, integer 9*2/3 = 6, so 5 lines) it uses
     * GameConfig.shortTextOffset, otherwise scrollStart. Longer text holds at scrollStart for the first
     * 19 calls, then moves by scrollStep each call. The result is clamped between scrollEnd, the
     * offset that brings the last line to textBottom, and scrollStart.
     */
    private int computeScrollOffset(int lineCount, int visibleRows) {
        if (checkSeed4 != SplashCanvas.keys[4]) return 0;
        int current = textScroll;
        int result;
        if (lineCount <= visibleRows) {
            textStep++;
            if (lineCount < visibleRows * 2 / 3) {
                result = GameConfig.shortTextOffset;
            } else {
                result = scrollStart;
            }
        } else {
            textStep++;
            // Sets the default step before updateScrollStep, which may replace it; the order
            // matters.
            scrollStep = 2;
            if (textStep < 20) {
                result = scrollStart;
            } else {
                scrollEnd = GameConfig.textBottom - (lineCount + 1) * GameConfig.lineHeight;
                updateScrollStep(lineCount, visibleRows);
                result = current - scrollStep;
                if (result >= scrollStart) {
                    result = scrollStart;
                }

                if (result <= scrollEnd) {
                    result = scrollEnd;
                }
            }
        }

        return result;
    }

    /**
     * Selects the pattern for the current counters[4]: the last puzzleTable row whose first value
     * minus 1 equals it wins, with type 0 level 0 when none does. For type 0, slot 0 is the moving
     * position (starting at 1), 1 the row, 2 the step, 3 the row span, 4 the row count and 5 the
     * target count. Targets are stored from slot 10 as triples of start, width and hit flag. Type
     * 2 treats slot 10 as the code length, slots 1..n as entered digits (-1 empty) and slot 0 as
     * the number entered.
     */
    private void loadPuzzle() {
        if (checkSeed7 != SplashCanvas.keys[7]) return;
        byte type = 0;
        byte level = 0;

        for (int index = 0; index < puzzleTable.length; index++) {
            if (counters[4] == puzzleTable[index][0] - 1) {
                type = puzzleTable[index][1];
                level = puzzleTable[index][2];
            }
        }

        puzzleType = type;
        currentLevel = level;
        puzzleResult = 0;
        int row;
        int valueCount;
        if (puzzleType == 0) {
            puzzle[0] = 1;
            puzzle[1] = 0;
            puzzle[9] = GameConfig.puzzleLayouts[type][level][1][1];
            puzzle[2] = GameConfig.puzzleLayouts[type][level][0][1];
            puzzle[3] = GameConfig.puzzleLayouts[type][level][0][0];
            puzzle[4] = GameConfig.puzzleLayouts[type][level].length - 1;
            valueCount = 0;

            for (row = 1; row < GameConfig.puzzleLayouts[type][level].length; row++) {
                for (int column = 0; column < GameConfig.puzzleLayouts[type][level][row].length; column++) {
                    puzzle[10 + valueCount] = GameConfig.puzzleLayouts[type][level][row][column];
                    // every third value is a position, shifted by the row's span
                    if (column % 3 == 0) {
                        puzzle[10 + valueCount] += (row - 1) * puzzle[3];
                    }

                    valueCount++;
                }
            }

            puzzle[5] = valueCount / 3;

            for (row = 0; row < puzzle.length; row++) {
            }
        } else if (puzzleType == 1) {
        } else if (puzzleType == 2) {
            puzzle[10] = GameConfig.puzzleLayouts[type][level][0].length;
            puzzle[0] = 0;

            for (row = 0; row < puzzle[10]; row++) {
                puzzle[1 + row] = -1;
            }
        }
    }

    /**
     * Advances type 0 patterns only while puzzleResult is 0. With one target the position bounces
     * inside 1 to span-1 by step. With several, it moves only while the pause in slot 6 is over,
     * derives the row from position / span (capped at the last row) and bounces inside 0 to
     * span*rows-1. Once every target's hit flag is set, puzzleResult becomes 1.
     */
    private void stepPuzzle() {
        if (checkSeed5 != SplashCanvas.keys[5]) return;
        if (puzzleType == 0) {
            if (puzzleResult == 0) {
                if (puzzle[5] == 1) {
                    puzzle[0] += puzzle[2];
                    if (puzzle[0] <= 0) {
                        puzzle[0] = 1;
                        puzzle[2] = -puzzle[2];
                    } else if (puzzle[0] >= puzzle[3]) {
                        puzzle[0] = puzzle[3] - 1;
                        puzzle[2] = -puzzle[2];
                    }
                } else {
                    if (puzzle[6] <= 0) {
                        puzzle[0] += puzzle[2];
                    }

                    puzzle[1] = puzzle[0] / puzzle[3];
                    if (puzzle[1] >= puzzle[4]) {
                        puzzle[1] = puzzle[4] - 1;
                    }

                    if (puzzle[0] >= puzzle[3] * puzzle[4]) {
                        puzzle[0] = puzzle[3] * puzzle[4] - 1;
                        puzzle[2] = -puzzle[2];
                    } else if (puzzle[0] <= 0) {
                        puzzle[0] = 0;
                        puzzle[2] = -puzzle[2];
                    }

                    boolean allHit = true;

                    for (int index = 0; index < puzzle[5]; index++) {
                        if (puzzle[10 + index * 3 + 2] == 0) {
                            allHit = false;
                        }
                    }

                    if (allHit) {
                        puzzleResult = 1;
                    }
                }
            }

            // The pause counts down on every call, including after the pattern has ended.
            if (puzzle[6] > 0) {
                puzzle[6]--;
            }
        } else if (puzzleType == 1) {
        } else if (puzzleType == 2) {
        }
    }

    /**
     * puzzleResult is the pattern state: 0 playing, 1 solved, 2 failed, 3 restart. For type 0, input
     * 4 while playing tests the position against each target's inclusive start to start+width
     * range. With one target a hit solves and a miss fails; with several, every covered target is
     * marked, a 5-frame pause starts, and a press that covers none fails. Pressing 4 when solved
     * or failed moves on to phase 7 with a slot, or reloads the pattern. Input 6 leaves to phase 7
     * and grants the slot only if already solved.
     */
    private void handlePuzzleInput() {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        keyPending = false;
        if (puzzleType == 0) {
            if (input == 4) {
                if (puzzleResult == 0) {
                    if (puzzle[5] == 1) {
                        if (puzzle[0] >= puzzle[10] && puzzle[0] <= puzzle[10] + puzzle[11]) {
                            puzzle[12] = 1;
                            puzzleResult = 1;
                        } else {
                            puzzleResult = 2;
                        }
                    } else {
                        puzzle[6] = 5;
                        boolean anyHit = false;

                        for (int index = 0; index < puzzle[5]; index++) {
                            if (puzzle[0] >= puzzle[10 + index * 3]
                                    && puzzle[0] <= puzzle[10 + index * 3] + puzzle[10 + index * 3 + 1]) {
                                puzzle[10 + index * 3 + 2] = 1;
                                anyHit = true;
                            }
                        }

                        if (!anyHit) {
                            puzzleResult = 2;
                        }
                    }
                } else if (puzzleResult == 1) {
                    phase = PHASE_WORLD;
                    queueEvent(9000, 0);
                } else if (puzzleResult == 2) {
                    puzzle[0] = 1;
                    puzzleResult = 0;
                    loadPuzzle();
                } else if (puzzleResult == 3) {
                    puzzle[0] = 1;
                    puzzleResult = 0;
                }
            } else if (input == 6) {
                phase = PHASE_WORLD;
                if (puzzleResult == 1) {
                    queueEvent(9000, 0);
                }
            }
        } else if (puzzleType == 1) {
        } else if (puzzleType == 2) {
            // Type 2 is code entry: inputs 10–19 append digits 0–9 until the code is full, 6
            // deletes the last digit and 5 checks every digit against the layout's first row.
            // After a result, 4 or 5 accepts a solve or clears a failed entry, and 6 leaves a
            // failed one.
            boolean matches;
            int index;
            if (puzzleResult == 0) {
                if (input == 4) {
                } else if (input == 6) {
                    if (puzzle[0] > 0) {
                        puzzle[0]--;
                        puzzle[1 + puzzle[0]] = -1;
                    }
                } else if (input == 5) {
                    matches = true;

                    for (index = 0; index < puzzle[10]; index++) {
                        if (GameConfig.puzzleLayouts[puzzleType][currentLevel][0][index] != puzzle[1 + index]) {
                            matches = false;
                            break;
                        }
                    }

                    if (matches) {
                        puzzleResult = 1;
                    } else {
                        puzzleResult = 2;
                    }
                } else if (input >= 10 && input <= 19 && puzzle[0] < puzzle[10]) {
                    puzzle[1 + puzzle[0]] = input - 10;
                    puzzle[0]++;
                }
            } else if (puzzleResult == 1) {
                if (input == 4 || input == 5) {
                    phase = PHASE_WORLD;
                    queueEvent(9000, 0);
                }
            } else if (puzzleResult == 2) {
                if (input == 4 || input == 5) {
                    puzzleResult = 0;
                    puzzle[0] = 0;

                    for (index = 0; index < puzzle[10]; index++) {
                        puzzle[1 + index] = -1;
                    }
                } else if (input == 6) {
                    phase = PHASE_WORLD;
                }
            }
        }
    }

    /**
     * Applies only to long text after the initial hold. When locked, input 0 gives -1 (scrolling
     * back) and input 1 gives 3; any other input keeps the default 2. When unlocked the step is 1.
     */
    private void updateScrollStep(int lineCount, int visibleRows) {
        if (checkSeed6 != SplashCanvas.keys[6]) return;
        if (lineCount > visibleRows && textStep >= 20) {
            if (keyPending) {
                if (input == 0) {
                    scrollStep = -1;
                } else if (input == 1) {
                    scrollStep = 3;
                }
            } else {
                scrollStep = 1;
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
        for (index = 0; index < inventoryCursors.length; index++) {
            if (inventoryCursors[index] == null) {
                inventoryCursors[index] = new ListCursor(3, 2, inventory[index]);
            }
            inventoryCursors[index].setPageSize(GameConfig.listRows);
        }

        for (index = 0; index < 3; index++) {
            if (inventory[index].size() <= 0) {
                equipped[index] = -1;
                inventorySelection[index] = -1;
            } else if (index == 0 && inventorySelection[index] == -1) {
                inventorySelection[index] = 0;
                equipped[index] = -1;
            }
        }

        // setFrameSprite must come before refresh; the selected index the cursor reports is then copied
        // back, so ListCursor decides the selected tab's position.
        inventoryCursors[inventoryTab].setFrameSprite(3, 2);
        inventoryCursors[inventoryTab].refresh();
        inventorySelection[inventoryTab] = (byte) inventoryCursors[inventoryTab].getSelectedIndex();
    }

    /**
     * Outside the sub-menu, inputs 2 and 3 cycle the tab through 0–2 with wraparound, 0 and 1 move
     * the cursor, 4 activates the entry under the cursor and 6 returns to phase 7. Inside the
     * sub-menu, only input 6 acts, stepping choiceIndex through its pages and closing after the last
     * one.
     */
    private void handleInventoryInput() {
        if (checkSeed2 != SplashCanvas.keys[2]) return;
        keyPending = false;
        if (!choiceOpen) {
            if (input == 2) {
                inventoryTab--;
                if (inventoryTab < 0) {
                    inventoryTab = 2;
                }
            } else if (input == 3) {
                inventoryTab++;
                if (inventoryTab > 2) {
                    inventoryTab = 0;
                }
            } else if (input == 0) {
                inventoryCursors[inventoryTab].moveCursor(-1);
            } else if (input == 1) {
                inventoryCursors[inventoryTab].moveCursor(1);
            } else if (input == 4) {
                // A cursor past the end is pulled back to the last entry; a negative cursor means
                // the tab is empty and nothing is activated.
                if (inventorySelection[inventoryTab] >= inventory[inventoryTab].size()) {
                    inventorySelection[inventoryTab] = (byte) (inventory[inventoryTab].size() - 1);
                } else if (inventorySelection[inventoryTab] < 0) {
                    return;
                }

                if (inventoryTab == 0) {
                    // Activating the entry already equipped unequips it; otherwise the entry's id
                    // becomes currentWeapon. A category 3 item gets its charge source (slot 14 for
                    // items 1 and 2, 13 for item 7) and starts with no charge.
                    if (equipped[0] == inventorySelection[0]) {
                        equipped[0] = -1;
                        ammoItem = -1;
                        currentWeapon = 0;
                        players[0].hitStage = 0;
                    } else if (inventorySelection[0] >= 0) {
                        equipped[0] = inventorySelection[0];
                        currentWeapon = (byte) ((Integer) inventory[0].elementAt(equipped[0])).intValue();
                        if (GameText.itemCategories[currentWeapon] == 3) {
                            if (currentWeapon == 1 || currentWeapon == 2) {
                                ammoItem = 14;
                            } else if (currentWeapon == 7) {
                                ammoItem = 13;
                            }

                            clipAmmo = 0;
                            reloadTimer = 0;
                        } else {
                            ammoItem = -1;
                        }

                        // Same stage formula as refreshPlayerStatus, so equipping takes effect
                        // before the next status refresh.
                        players[0].hitStage = GameText.itemCategories[currentWeapon] * 2 + players[0].panic;
                    }
                } else if (inventoryTab == 1) {
                    if (inventorySelection[1] >= 0) {
                        equipped[1] = inventorySelection[1];
                        switch ((Integer) inventory[1].elementAt(equipped[1])) {
                            case 15:
                                // The && short-circuits, so tryConsume is not called and no item
                                // is used up while the speed limit is already at base.
                                if (players[0].life < players[0].maxLife && tryConsume(15)) {
                                    heal(250);
                                }
                                break;
                            case 16:
                                if (players[0].life < players[0].maxLife && tryConsume(16)) {
                                    heal(500);
                                }
                                break;
                            case 17:
                                if (players[0].life < players[0].maxLife && tryConsume(17)) {
                                    heal(150);
                                }
                                break;
                            case 18:
                                if (tryConsume(18)) {
                                    // heartRate is mirrored at once so counters[29] matches before
                                    // the next refreshPlayerStatus.
                                    players[0].heartRate = players[0].minHeartRate;
                                    counters[29] = players[0].heartRate;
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
                } else if (inventoryTab == 2) {
                    equipped[2] = inventorySelection[2];
                    int itemId = (Integer) inventory[2].elementAt(equipped[2]);
                    // Ids 25–43 map through GameText.documentChapters[id - 25]; a non-negative result opens
                    // phase 5 on that chapter with textStep reset, so the scroll starts in its hold
                    // period. Any other id leaves tab 2 with no chosen entry.
                    if (itemId >= 25 && itemId <= 43 && GameText.documentChapters[itemId - 25] >= 0) {
                        phase = PHASE_TEXT;
                        textStyleSet = false;
                        textOrigin = 1;
                        textIndex = GameText.documentChapters[itemId - 25];
                        textStep = 0;
                    } else {
                        equipped[2] = -1;
                    }
                }
            } else if (input == 6) {
                keyPending = false;
                phase = PHASE_WORLD;
            }
        } else if (input == 6) {
            // Sub-menu kind 1 pages 132→133→134 and closes on the next press; kind 2 pages 138→139
            // and then closes.
            if (counters[38] == 1) {
                if (choiceIndex == 132) {
                    choiceIndex = 133;
                } else if (choiceIndex == 133) {
                    choiceIndex = 134;
                } else if (choiceIndex == 134) {
                    choiceOpen = false;
                    counters[38] = 0;
                }
            } else if (counters[38] == 2) {
                if (choiceIndex == 138) {
                    choiceIndex = 139;
                } else if (choiceIndex == 139) {
                    choiceOpen = false;
                    counters[38] = 0;
                }
            }
        }
    }

    /**
     * Recomputes each shopItems row's status in column 4 from its item id in column 0, its cap in
     * column 2 and its cost in column 3, compared against coins. Status is 0 when the item count
     * is already at the cap, -1 when the cost exceeds coins, otherwise 1. The cap check comes
     * first, so a capped row reads 0 even when it can't be afforded.
     */
    private void refreshShop() {
        if (checkSeed0 != SplashCanvas.keys[0]) return;
        shopCursor.setPageSize(GameConfig.listRows);
        shopCursor.setFrameSprite(3, 2);
        shopCursor.refresh();

        for (int index = 0; index < shopItems.length; index++) {
            if (itemCounts[shopItems[index][0]] >= shopItems[index][2]) {
                shopItems[index][4] = 0;
            } else if (shopItems[index][3] > coins) {
                shopItems[index][4] = -1;
            } else {
                shopItems[index][4] = 1;
            }
        }
    }

/**
 * Inputs 0 and 1 move the cursor and re-read shopSelection, so a confirm (4 or 5) in the same call buys
 * the newly selected row.
 */
private void handleShopInput() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		if (shopMode == 0 && !shopPrompt) {
			if (input == 0) {
				shopCursor.moveCursor(-1);
				shopSelection = (byte) shopCursor.getSelectedIndex();
			} else if (input == 1) {
				shopCursor.moveCursor(1);
				shopSelection = (byte) shopCursor.getSelectedIndex();
			}

			if (input == 4 || input == 5) {
				if (shopItems[shopSelection][4] == 1) {
					// Adds the full amount only if it cannot pass the cap. Example: cap 10, amount
					// 3, count 6 gives 6 < 7 and becomes 9, while count 7 is set straight to 10.
					if (itemCounts[shopItems[shopSelection][0]] < shopItems[shopSelection][2]
							- shopItems[shopSelection][1]) {
						itemCounts[shopItems[shopSelection][0]] += shopItems[shopSelection][1];
					} else {
						// The cap passes through a byte cast, so it must fit in a byte to be
						// stored unchanged.
						itemCounts[shopItems[shopSelection][0]] = (byte) shopItems[shopSelection][2];
					}

					coins -= shopItems[shopSelection][3];
					// Item indexes 13 and 14 only change their count; every other purchase is also
					// registered through addCollectible.
					if (shopItems[shopSelection][0] != 14 && shopItems[shopSelection][0] != 13) {
						addCollectible(shopItems[shopSelection][0]);
					}
				} else {
					// A row whose column 4 is not 1 pauses the menu instead; a later input 6
					// clears the pause through the outer branch.
					shopPrompt = true;
				}
			} else if (input == 6) {
				phase = PHASE_WORLD;
			}

		} else if (input == 6) {
			shopPrompt = false;
		}

	}

	private void updateIdle() {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
	}

	/**
	 * keyPending is cleared on every call, whatever the input; only inputs 6 and 17 also leave
	 * and reset the counters.
	 */
	private void handleNotesInput() {
		if (checkSeed5 != SplashCanvas.keys[5]) return;
		keyPending = false;
		if (input == 6 || input == 17) {
			phase = PHASE_WORLD;
			resetScreenEffects();
		}

	}

	private void advanceSave() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		if (saveState == 1) {
			saveState = 2;
		} else if (saveState == 2) {
			saveGame();
			phase = PHASE_WORLD;
		}

	}

	/**
	 * Confirm (4 or 5) only arms the save cue when it is idle, so repeated confirms do not restart
	 * it. The input is consumed at the end whichever branch ran.
	 */
	private void handleSaveInput() {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
		if (input == 5 || input == 4) {
			if (saveState == 0) {
				saveState = 1;
			}
		} else if (input == 6 || input == 7) {
			phase = PHASE_WORLD;
		}

		input = -1;
	}

	private void pollInput() {
		if (checkSeed2 != SplashCanvas.keys[2]) return;
	}

	private void pollTouch() {
		if (checkSeed0 != SplashCanvas.keys[0]) return;
	}

	/**
	 * Centres the current room's entry in the panel, then clamps it with the same rules as
	 * clampMap. Example with mapLeft 10, mapWidth 160 and image width 400: mapX ends between
	 * -230 and 10. When the image is narrower than the panel, both clamps fire and the near-edge
	 * one, applied second, wins.
	 */
	private void centerMap() {
		if (checkSeed3 != SplashCanvas.keys[3]) return;
		// Image size comes from the SpriteTable.locationOrigins row selected by location, scaled down by
		// mapScale.
		int spriteW = (SpriteTable.locationOrigins[this.location][2] - SpriteTable.locationOrigins[this.location][0])
				/ GameConfig.mapScale;
		int spriteH = (SpriteTable.locationOrigins[this.location][3] - SpriteTable.locationOrigins[this.location][1])
				/ GameConfig.mapScale;
		int targetW = this.rooms[this.counters[4]][1]
				/ GameConfig.mapScale;
		int targetH = (this.rooms[this.counters[4]][2] - this.rooms[this.counters[4]][3])
				/ GameConfig.mapScale;
		int offX = (this.rooms[this.counters[4]][8] - SpriteTable.locationOrigins[this.location][0])
				/ GameConfig.mapScale;
		int offY = (this.rooms[this.counters[4]][9] - SpriteTable.locationOrigins[this.location][1])
				/ GameConfig.mapScale;
		// Panel centre minus the target's offset and half its width puts the target's middle at
		// the panel's middle before clamping.
		this.mapX = GameConfig.mapLeft
				+ (GameConfig.mapWidth >> 1) - offX - (targetW >> 1);
		this.mapY = GameConfig.mapTop
				+ (GameConfig.mapHeight >> 1) - offY - (targetH >> 1);
		// Uses <= so an exact fit is reassigned to the same value; the far-edge pin runs first, so
		// the near-edge pin below overrides it.
		if (this.mapX + spriteW <= GameConfig.mapLeft + GameConfig.mapWidth) {
			this.mapX = GameConfig.mapLeft
					+ GameConfig.mapWidth - spriteW;
		}

		if (this.mapX >= GameConfig.mapLeft) {
			this.mapX = GameConfig.mapLeft;
		}

		if (this.mapY + spriteH <= GameConfig.mapTop
				+ GameConfig.mapHeight) {
			this.mapY = GameConfig.mapTop
					+ GameConfig.mapHeight - spriteH;
		}

		if (this.mapY >= GameConfig.mapTop) {
			this.mapY = GameConfig.mapTop;
		}

	}

	/**
	 * Applies the same edge pins as centerMap without re-centring, and records in the four
	 * flags which edges still have image beyond them.
	 */
	private void clampMap() {
		if (checkSeed7 != SplashCanvas.keys[7]) return;
		int spriteW = (SpriteTable.locationOrigins[this.location][2] - SpriteTable.locationOrigins[this.location][0])
				/ GameConfig.mapScale;
		int spriteH = (SpriteTable.locationOrigins[this.location][3] - SpriteTable.locationOrigins[this.location][1])
				/ GameConfig.mapScale;
		if (this.mapX + spriteW <= GameConfig.mapLeft + GameConfig.mapWidth) {
			this.mapX = GameConfig.mapLeft
					+ GameConfig.mapWidth - spriteW;
			this.canGoRight = false;
		} else {
			this.canGoRight = true;
		}

		if (this.mapX >= GameConfig.mapLeft) {
			this.mapX = GameConfig.mapLeft;
			this.canGoLeft = false;
		} else {
			this.canGoLeft = true;
		}

		// This vertical far-edge check drives canGoDown and the near-edge check drives
		// canGoUp.
		if (this.mapY + spriteH <= GameConfig.mapTop
				+ GameConfig.mapHeight) {
			this.mapY = GameConfig.mapTop
					+ GameConfig.mapHeight - spriteH;
			this.canGoDown = false;
		} else {
			this.canGoDown = true;
		}

		if (this.mapY >= GameConfig.mapTop) {
			this.mapY = GameConfig.mapTop;
			this.canGoUp = false;
		} else {
			this.canGoUp = true;
		}

	}

	/**
	 * Pans the view 4 pixels per call in the direction of input 0 to 3, pinning only the edge it
	 * moves towards. Inputs 6 and 11 leave instead of panning.
	 */
	private void handleMapInput() {
		if (checkSeed7 != SplashCanvas.keys[7]) return;
		int spriteW = (SpriteTable.locationOrigins[this.location][2] - SpriteTable.locationOrigins[this.location][0])
				/ GameConfig.mapScale;
		int spriteH = (SpriteTable.locationOrigins[this.location][3] - SpriteTable.locationOrigins[this.location][1])
				/ GameConfig.mapScale;
		// While mapMenuOpen is set, panning is disabled and 6 or 11 only clears the flag and the
		// lock, without leaving the screen.
		if (!this.mapMenuOpen) {
			if (this.input != 6 && this.input != 11) {
				if (this.input == 3) {
					this.mapX -= 4;
					if (this.mapX + spriteW <= GameConfig.mapLeft
							+ GameConfig.mapWidth) {
						this.mapX = GameConfig.mapLeft
								+ GameConfig.mapWidth - spriteW;
					}
				} else if (this.input == 2) {
					this.mapX += 4;
					if (this.mapX >= GameConfig.mapLeft) {
						this.mapX = GameConfig.mapLeft;
					}
				} else if (this.input == 1) {
					this.mapY -= 4;
					if (this.mapY + spriteH <= GameConfig.mapTop
							+ GameConfig.mapHeight) {
						this.mapY = GameConfig.mapTop
								+ GameConfig.mapHeight - spriteH;
					}
				} else if (this.input == 0) {
					this.mapY += 4;
					if (this.mapY >= GameConfig.mapTop) {
						this.mapY = GameConfig.mapTop;
					}
				}
			} else {
				this.keyPending = false;
				this.input = -1;
				this.phase = PHASE_WORLD;
			}
		} else if (this.input == 6 || this.input == 11) {
			this.keyPending = false;
			this.mapMenuOpen = false;
		}

	}

	/**
	 * Leaves after 60 calls per entry of GameText.storyTexts; with 4 entries that is 240
	 * calls.
	 */
	private void advancePrologue() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		++this.storyTimer;
		if (this.storyTimer >= 60 * GameText.storyTexts.length) {
			this.phase = PHASE_WORLD;
		}

	}

	private void handlePrologueInput() {
		if (checkSeed0 != SplashCanvas.keys[0]) return;
		// Same value 6 that ends the shop, handleMapInput and handleSaveInput.
		if (this.input == 6) {
			this.phase = PHASE_WORLD;
		}

	}

	/**
	 * Full wipe for a new game: items, charge, coins, queues and effects are cleared and exitRoom
	 * is set to -1. Fresh 120-slot arrays replace itemCounts and rowBufferB, so references held
	 * elsewhere to the old arrays keep their old values.
	 */
	private void resetState() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		this.clipAmmo = 0;
		this.reloadTimer = 0;
		itemCounts = new short[120];
		rowBufferB = new short[120];
		this.coins = 0;

		for (int i = 0; i < this.inventory.length; ++i) {
			this.inventory[i].removeAllElements();
		}

		this.notes.removeAllElements();
		this.currentWeapon = 0;
		this.exitRoom = -1;

	}

	/**
	 * Lighter reset than resetState: coins, notes and exitRoom are kept, ready is set, and
	 * the first three bytes of inventorySelection and equipped become -1.
	 */
	private void clearState() {
		if (checkSeed2 != SplashCanvas.keys[2]) return;
		this.ready = true;
		this.clipAmmo = 0;
		this.reloadTimer = 0;
		itemCounts = new short[120];
		rowBufferB = new short[120];

		for (int i = 0; i < this.inventory.length; ++i) {
			this.inventory[i].removeAllElements();
		}

		this.currentWeapon = 0;

		for (int i = 0; i < 3; ++i) {
			this.inventorySelection[i] = -1;
			this.equipped[i] = -1;
		}

	}

	/**
	 * Loads resource "/0" plus the track number plus ".mid", so track 3 is "/03.mid" and track 12
	 * is "/012.mid". The previous player is closed before the new one is created.
	 */
	void playTrack(int track) {
		if (checkSeed3 != SplashCanvas.keys[3]) return;
		try {
			InputStream resourceAsStream = this.getClass()
					.getResourceAsStream(
							new StringBuffer().append("/0").append(track)
									.append(".mid").toString());
			if (musicPlayer != null) {
				this.musicPlayer.close();
				musicPlayer = null;
			}

			musicPlayer = Manager.createPlayer(
					resourceAsStream, "audio/midi");
			if (this.musicPlayer != null) {
				this.musicPlayer.realize();
				this.musicPlayer.prefetch();
			}

			this.volumeControl = (VolumeControl) ((Controllable) this.musicPlayer)
					.getControl("VolumeControl");
			// The level follows the volume step at the moment of loading; any failure is printed and leaves
			// currentTrack unchanged.
			this.volumeControl.setLevel(this.volume * 20);
			this.currentTrack = track;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the loaded track once; errors are ignored.
	 */
	public void resumeMusic() {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
		try {
			if (this.volume > 0 && this.musicPlayer != null
					&& this.musicPlayer.getState() == Player.PREFETCHED) {
				this.musicPlayer.setLoopCount(1);
				this.musicPlayer.start();
			}

		} catch (Exception e) {
			;
		}
	}

	public void closeMusic() {
		if (checkSeed2 != SplashCanvas.keys[2]) return;
		if (this.musicPlayer != null) {
			this.musicPlayer.close();
		}

	}

	/**
	 * The wrap check runs before the restart check, so if column 1 is 0 both happen in the same
	 * call.
	 */
	public void updateMusic() {
		if (checkSeed3 != SplashCanvas.keys[3]) return;
		if (this.volume > 0) {
			if (this.musicFrame == this.musicLoops[this.currentTrack][0]) {
				this.musicFrame = 0;
			}

			if (this.musicFrame == this.musicLoops[this.currentTrack][1]) {
				this.resumeMusic();
			}
		}

	}

	public void resetMusicFrame() {
		if (checkSeed0 != SplashCanvas.keys[0]) return;
		this.musicFrame = 0;
	}

	public void stopMusic() {
		if (checkSeed5 != SplashCanvas.keys[5]) return;
		try {
			if (this.musicPlayer != null && this.musicPlayer.getState() == Player.STARTED) {
				this.musicPlayer.stop();
			}

		} catch (Exception e) {
			;
		}
	}

	/**
	 * Loop count -1 makes the player repeat until stopped, unlike resumeMusic's single play.
	 */
	public void playMusicLoop() {
		if (checkSeed3 != SplashCanvas.keys[3]) return;
		try {
			if (this.musicPlayer != null && this.volume > 0
					&& this.musicPlayer.getState() == Player.PREFETCHED) {
				this.musicPlayer.setLoopCount(-1);
				this.musicPlayer.start();
			}

		} catch (Exception e) {
			;
		}
	}

	/**
	 * Copies counts for the first 20 item indexes whose itemLimits column 2 is 1, then closes the
	 * record store, ignoring any error such as it not being open.
	 */
	public void saveProgress() {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
		for (int i = 0; i < 20; ++i) {
			if (GameText.itemLimits[i][2] == 1) {
				this.rowBufferB[i] = this.itemCounts[i];
			}
		}

		try {
			this.recordStore.closeRecordStore();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Reads the five records written by saveGame in the same order. Any exception is printed and
	 * stops the load, leaving fields up to that point already replaced; the store is still closed
	 * in finally.
	 */
	public int loadGame() {
		if (checkSeed4 != SplashCanvas.keys[4]) return 0;

		try {
			this.recordStore = RecordStore.openRecordStore("SilenceHill",
					true);
			byte[] headerBuffer = new byte[this.recordStore.getRecordSize(1)];
			this.openInput(this.recordStore.getRecord(1));
			// Record 1 holds 14 shorts in saveGame's order; facing, currentWeapon and ammoItem
			// are narrowed back to bytes.
			this.counters[4] = this.dataInput.readShort();
			this.players[0].posX = this.dataInput.readShort();
			this.players[0].posZ = this.dataInput.readShort();
			this.players[0].facing = (byte) this.dataInput.readShort();
			this.players[0].life = this.dataInput.readShort();
			this.currentWeapon = (byte) this.dataInput.readShort();
			this.ammoItem = (byte) this.dataInput.readShort();
			this.players[1].posX = this.dataInput.readShort();
			this.players[1].posZ = this.dataInput.readShort();
			this.players[1].life = this.dataInput.readShort();
			this.players[1].active = this.dataInput.readShort() > 0;
			this.players[1].shown = this.dataInput.readShort() > 0;
			this.players[1].animCounter = this.dataInput.readShort();
			this.players[1].waitRoom = this.dataInput.readShort();
			this.closeInput();
			byte[] itemBuffer = new byte[this.recordStore.getRecordSize(2)];
			this.openInput(this.recordStore.getRecord(2));

			// Reads exactly itemCounts.length shorts, so record 2 must have been written from an
			// array of the same size.
			for (int i = 0; i < this.itemCounts.length; ++i) {
				this.itemCounts[i] = this.dataInput.readShort();
			}

			this.closeInput();
			// saveGame stores coins in slot 109 before writing record 2.
			this.coins = this.itemCounts[109];

			// Re-registers every item index from 1 to 59 with a positive count.
			for (int i = 1; i < 60; ++i) {
				if (this.itemCounts[i] > 0) {
					this.addCollectible(i);
				}
			}

			byte[] rowBuffer = new byte[this.recordStore.getRecordSize(3)];
			byte[] rowRecord = this.recordStore.getRecord(3);
			this.openInput(rowRecord);
			// The row count comes from the record size: 2 bytes per short, so a 10-byte record
			// gives 5 rows.
			this.roomDataSizes = new short[rowRecord.length / 2];

			for (int i = 0; i < this.roomDataSizes.length; ++i) {
				this.roomDataSizes[i] = this.dataInput.readShort();
			}

			this.closeInput();
			byte[] pendingBuffer = new byte[this.recordStore.getRecordSize(4)];
			byte[] pendingRecord = this.recordStore.getRecord(4);

			// Record 4 is padded with -1, so only real entries reach addNote.
			for (int i = 0; i < pendingRecord.length; ++i) {
				if (pendingRecord[i] >= 0) {
					this.addNote(pendingRecord[i]);
				}
			}

			byte[] mapBuffer = new byte[this.recordStore.getRecordSize(5)];
			byte[] mapRecord = this.recordStore.getRecord(5);
			int offset = 0;
			this.entryTables[4] = new byte[this.roomDataSizes.length][];

			// Record 5 is all rows laid end to end. Example: lengths {3,0,2} take bytes 0 to 2,
			// none, then bytes 3 to 4.
			for (int row = 0; row < this.roomDataSizes.length; ++row) {
				this.entryTables[4][row] = new byte[this.roomDataSizes[row]];
				System.arraycopy(mapRecord, offset, this.entryTables[4][row],
						0, this.roomDataSizes[row]);
				offset += this.roomDataSizes[row];
			}

			// equipped[0] becomes the number of owned items below currentWeapon. Example:
			// currentWeapon 4 with counts {0,2,1,0} gives 2. Nothing is set unless currentWeapon is
			// between 1 and 14.
			int ownedCount = 0;
			if (this.currentWeapon > 0) {
				for (int slot = 0; slot < 15; ++slot) {
					if (this.currentWeapon == slot) {
						this.equipped[0] = (byte) ownedCount;
					}

					if (this.itemCounts[slot] > 0) {
						++ownedCount;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
				;
			}

		}

		return 0;
	}

	/**
	 * On first run it creates five records, each one 2-byte zero short, so saveGame's setRecord
	 * calls for ids 1 to 5 have targets. Continue is offered only when record 1 is over 10 bytes;
	 * a real save is 14 shorts, or 28 bytes.
	 */
	public void initSaveStore() {
		if (checkSeed4 != SplashCanvas.keys[4]) return;
		try {
			this.recordStore = RecordStore.openRecordStore("SilenceHill",
					true);
			byte[] data;
			if (this.recordStore.getNumRecords() <= 0) {
				this.openOutput();
				this.outStream.writeShort(0);
				data = this.byteOut.toByteArray();
				// Five save records
				this.recordStore.addRecord(data, 0, data.length);
				this.recordStore.addRecord(data, 0, data.length);
				this.recordStore.addRecord(data, 0, data.length);
				this.recordStore.addRecord(data, 0, data.length);
				this.recordStore.addRecord(data, 0, data.length);
				this.closeOutput();
				this.continueAvailable = false;
			} else if (this.recordStore.getRecordSize(1) <= 10) {
				this.continueAvailable = false;
			} else {
				this.continueAvailable = true;
			}

			this.recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
				;
			}

		}
	}

	/**
	 * Overwrites records 1 to 5 in loadGame's layout. It needs initSaveStore to have created them
	 * first, and it sets continueAvailable only after the last record is written.
	 */
	public void saveGame() {
		if (checkSeed7 != SplashCanvas.keys[7]) return;
		int i;
		try {
			this.recordStore = RecordStore.openRecordStore("SilenceHill",
					true);
			
			this.openOutput();
			this.outStream.writeShort(this.counters[4]);
			this.outStream.writeShort(this.players[0].posX);
			this.outStream.writeShort(this.players[0].posZ);
			this.outStream.writeShort(this.players[0].facing);
			this.outStream.writeShort(this.players[0].life);
			this.outStream.writeShort(this.currentWeapon);
			this.outStream.writeShort(this.ammoItem);
			this.outStream.writeShort(this.players[1].posX);
			this.outStream.writeShort(this.players[1].posZ);
			this.outStream.writeShort(this.players[1].life);
			this.outStream
					.writeShort(this.players[1].active ? 1 : 0);
			this.outStream.writeShort(this.players[1].shown ? 1
					: 0);
			this.outStream.writeShort(this.players[1].animCounter);
			this.outStream.writeShort(this.players[1].waitRoom);
			byte[] data = this.byteOut.toByteArray();
			this.recordStore.setRecord(1, data, 0, data.length);
			this.closeOutput();
			this.openOutput();
			// Coins travel inside the item record, in slot 109.
			this.itemCounts[109] = (short) this.coins;

			for (i = 0; i < this.itemCounts.length; ++i) {
				this.outStream.writeShort(this.itemCounts[i]);
			}

			data = this.byteOut.toByteArray();
			this.recordStore.setRecord(2, data, 0, data.length);
			this.closeOutput();
			this.openOutput();

			for (i = 0; i < this.roomDataSizes.length; ++i) {
				this.outStream.writeShort(this.roomDataSizes[i]);
			}

			data = this.byteOut.toByteArray();
			this.recordStore.setRecord(3, data, 0, data.length);
			this.closeOutput();
			// Record 4 is always 20 bytes: effect values first, with -1 in every unused slot.
			data = new byte[20];

			for (i = 0; i < data.length; ++i) {
				data[i] = -1;
			}

			for (i = 0; i < this.notes.size(); ++i) {
				data[i] = ((Integer) this.notes.elementAt(i))
						.byteValue();
			}

			this.recordStore.setRecord(4, data, 0, data.length);
			this.openOutput();

			// Only rows with a positive length are written, so record 5 matches loadGame's
			// end-to-end reading when each call adds that row's bytes.
			for (i = 0; i < this.roomDataSizes.length; ++i) {
				if (this.roomDataSizes[i] > 0) {
					this.writeLevelStats(i);
				}
			}

			byte[] levelData = this.byteOut.toByteArray();
			this.recordStore.setRecord(5, levelData, 0, levelData.length);
			this.closeOutput();
			this.continueAvailable = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				this.recordStore.closeRecordStore();
			} catch (Exception e) {
				;
			}

		}

	}

	/**
	 * Takes position and size. The comparisons are strict, so touching edges do not count:
	 * (0,0,10,10) against (10,0,5,5) gives 10 > 10, false.
	 */
	public static boolean rectsCollide(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		if (checkSeed7 != SplashCanvas.keys[7]) return false;
		return x1 < x2 + w2 && x1 + w1 > x2 && y1 < y2 + h2
				&& y1 + h1 > y2;
	}

	/**
	 * Same strict test as rectsCollide, but takes edges instead of sizes.
	 */
	public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1,
			int left2, int top2, int right2, int bottom2) {
		if (checkSeed3 != SplashCanvas.keys[3]) return false;
		return left1 < right2 && right1 > left2 && top1 < bottom2 && bottom1 > top2;
	}

	/**
	 * Pushes the actor out of an obstacle it is moving into. If the overlap across the movement is
	 * small compared with the actor's size, it nudges along the other axis so the actor slides
	 * past corners.
	 */
	private void resolveCollision(Character actor, Entity obstacle) {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
		// Each overlap value is negative on the side where the boxes intersect.
		int overlapLeft = actor.bodyLeft - obstacle.bodyRight;
		int overlapRight = actor.bodyRight - obstacle.bodyLeft;
		int overlapTop = actor.bodyTop - obstacle.bodyBottom;
		int overlapBottom = actor.bodyBottom - obstacle.bodyTop;
		if (actor.velX < 0) {
			if (obstacle.bodyLeft < actor.bodyLeft && obstacle.bodyRight < actor.bodyRight) {
				// Integer ratio of actor height to overlap. Example: height 20 with overlapTop -4
				// gives 5, which is at least 4, so it steps vertically; -6 gives 3, which falls
				// through.
				if (Math.abs((actor.bodyBottom - actor.bodyTop) / overlapTop) >= 4) {
					actor.placeAgainstZ(obstacle.bodyBottom, 2);
				} else if (Math.abs((actor.bodyBottom - actor.bodyTop) / overlapBottom) >= 4) {
					actor.placeAgainstZ(obstacle.bodyBottom, -2);
				} else {
					actor.placeAgainstX(obstacle.bodyRight, 2, actor.facing);
				}
			}
		} else if (actor.velX > 0
				&& obstacle.bodyRight > actor.bodyRight
				&& obstacle.bodyLeft > actor.bodyLeft) {
			if (Math.abs((actor.bodyBottom - actor.bodyTop) / overlapTop) >= 4) {
				actor.placeAgainstZ(obstacle.bodyBottom, 2);
			} else if (Math.abs((actor.bodyBottom - actor.bodyTop) / overlapBottom) >= 4) {
				actor.placeAgainstZ(obstacle.bodyBottom, -2);
			} else {
				actor.placeAgainstX(obstacle.bodyLeft, -2, actor.facing);
			}
		}

		// Vertical movement uses a threshold of 5 instead of 4.
		if (actor.velZ < 0) {
			if (obstacle.bodyTop < actor.bodyTop && obstacle.bodyBottom < actor.bodyBottom) {
				if (Math.abs((actor.bodyRight - actor.bodyLeft) / overlapLeft) >= 5) {
					actor.placeAgainstX(obstacle.bodyRight, 2, actor.facing);
				} else if (Math.abs((actor.bodyBottom - actor.bodyTop) / overlapRight) >= 5) {
					actor.placeAgainstX(obstacle.bodyLeft, -2, actor.facing);
				} else {
					actor.placeAgainstZ(obstacle.bodyBottom, 2);
				}
			}
		} else if (actor.velZ > 0) {
			if (obstacle.bodyBottom > actor.bodyBottom && obstacle.bodyTop > actor.bodyTop) {
				if (Math.abs((actor.bodyRight - actor.bodyLeft) / overlapLeft) >= 5) {
					actor.placeAgainstX(obstacle.bodyRight, 2, actor.facing);
				} else if (Math.abs((actor.bodyBottom - actor.bodyTop) / overlapRight) >= 5) {
					actor.placeAgainstX(obstacle.bodyLeft, -2, actor.facing);
				} else {
					actor.placeAgainstZ(obstacle.bodyTop, -2);
				}
			}
		}

	}

	/**
	 * Heap in use is total heap minus free heap.
	 */
	public long usedMemory() {
		if (checkSeed3 != SplashCanvas.keys[3]) return 0;
		return Runtime.getRuntime().totalMemory()
				- Runtime.getRuntime().freeMemory();
	}
}
