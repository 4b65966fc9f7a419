/*
 * Holds the game's shared state and turns each render call into one host call, chosen by the value
 * of phase. Each entry point first compares one static checkSeed value with the matching
 * GuardTable.keys slot and returns without doing anything if they differ. Every draw method hands
 * the same imageCache array to the host Renderable, so the host and this class share one set of
 * image slots. Phases 0 and 14 fill imageCache[0] the first time they run, and the other phases
 * reuse it. update() runs updateState() only while redrawNeeded is set, and then always runs
 * tick().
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
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import config.GameText;
import unnamed.GuardTable;

/**
 * The constructor only stores the host, so imageCache slots, itemQueues, itemSlots and the per-map
 * arrays all start as null and are filled later.
 */
public class GameModel
    {
    // Compared against GuardTable.keys before each render step runs
    public static int checkSeed0 = 55490, checkSeed1 = 9533, checkSeed2 = 61345, checkSeed3 = 6365, checkSeed4 = 41511, checkSeed5 = 32190, checkSeed6 = 43821, checkSeed7 = 15976;
	public String text = "";
	public boolean flagged = false;
	public Renderable host;
    /**
     * Seventy ints of state; drawSprites uses stateData[4] as an index into chapterData, so that
     * entry must stay within 0..89.
     */
    public int[] stateData = new int[70];
    Player player;
    VolumeControl volume;
    public VideoControl videoControl;
    public int introTick = 0;
    public int currentTrack = 0;
    public int phase2 = 0;
    public boolean firstEntry = true;
    public boolean continueAvailable = false;
    private RecordStore recordStore;
    
    private final int idStep = 1;
    public final int idNone = -1, id0 = 0, id1 = 1, id2 = 2, id3 = 3, id4 = 4, id5 = 5, id6 = 6, id7 = 7, id8 = 8, id9 = 9, id10 = 10, id11 = 11, id12 = 12, id13 = 13, id14 = 14, id15 = 15, id16 = 16, id17 = 17, id18 = 18, id19 = 19;
    /**
     * lastId starts at -1, the same value as idNone, so no id counts as previously chosen at
     * startup.
     */
    public int selectedId = 0, lastId = -1;
    public int[] keyHeld = new int[10];
    boolean redrawNeeded = false, enabled = true;
    public final byte codeZero = 0x00, bodyTypeA = 0x01, codeTwo = 0x02, codeThree = 0x03, codeFour = 0x04, codeFive = 0x05, codeSix = 0x06, codeSeven = 0x07, codeEight = 0x08, codeNine = 0x09, bodyTypeB = 0x0A, codeEleven = 0x0B, codeTwelve = 0x0C, codeThirteen = 0x0D, codeFourteen = 0x0E, codeFifteen = 0x0F, codeSixteen = 0x10, codeSeventeen = 0x11, bodyTypeC = 0x12, bodyTypeD = 0x13, codeTwenty = 0x14, codeTwentyOne = 0x15, codeNone = -0x0001;
	public int phase = 0;
	/**
	 * The named phases cover 0..11 and each matches a case in render. render also handles 13, 14,
	 * 16, 17, 18, 20 and 21, which have no constant here. Phases 12, 15, 19, 22 and any other
	 * value draw nothing.
	 */
	public static final int PHASE_LOAD_FRAMES = 0, PHASE_MENU = 1, PHASE_TITLE = 2, PHASE_MAP = 3, PHASE_HUD = 4, PHASE_ITEM = 5, PHASE_IDLE = 6, PHASE_SPRITES = 7, PHASE_OVERLAY = 8, PHASE_HELP = 9, PHASE_PAUSE = 10, PHASE_PAUSE_GAME = 11;
	int menuSubPhase = 0x0000;
	public static final int MENU_0 = 0, MENU_1 = 1, MENU_2 = 2, MENU_3 = 3, MENU_4 = 4, MENU_5 = 5, MENU_7 = 7, MENU_8 = 8, MENU_9 = 9, MENU_10 = 10, MENU_11 = 11, MENU_12 = 12, MENU_13 = 13, MENU_14 = 14, MENU_15 = 15, MENU_16 = 16, MENU_17 = 17;
	/**
	 * menuCursor is passed to the host by drawHud, drawPanel and drawOverlay, so changing it
	 * affects all three phases.
	 */
	int menuCursor = 0x0000, cursorPos = 0x0000, scrollPos = 0x0000, scrollMax = 0x0000;
	public int score = 0x0000, pendingCue = 0x0000, level = 0x0000, animFrame2 = 0x0000, bonus = 0x0000, combo = 0x0000, timer = 0x0000;
	public boolean timerRunning = false;
	public int itemIndex = 0x0000, currentChapter = 0x0000, frameCounter = 0x0001, frameTimer = 0x0000;
	public Random random = new Random();
	public long startTime;
	public int elapsed;
	public Animator origin = new Animator(0, 0);
    Vector _menuItems = new Vector();
    int pendingCount;
    int[] _cameraData;
    public Character[] players;
    Character[] enemies;
    CharacterSprite[] _effects2;
    Wave[] crates;
    Spawner[] pickups;
    public Projectile2[] effects;
    Marker[] markers;
    public Animator cameraA = new Animator(0, 0);
    public Animator camera = new Animator(0, 0);
    public Animator[] effectLayers = new Animator[3];
    public Animator backLayer = new Animator(0, 0);

    public Animator bulletBuffer = new Animator(0, 0);
    public Animator homePoint = new Animator(0, 0);
    public Animator spawnPoint = new Animator(0, 0);
	public short[] collisionRow = new short[0x005A];
    /**
     * 0x5A gives 90 outer slots. Each inner array is null until a map loader assigns it.
     */
    public short[][] mapTiles = new short[0x005A][];
    short[][][][] layerData = new short[0x5A][][][];
    short[][][] layerDataB = new short[0x5A][][];
    public short[][][] frameData = new short[0x5A][][];
	short[][][] extraData = new short[0x5A][][];
    /**
     * Unlike the arrays around it, each of the 90 entries is created with three null sub-arrays.
     * drawSprites passes one such three-entry array to the host.
     */
    short[][][][] chapterData = new short[0x5A][3][][];
    public short[][][] links = new short[0x5A][][];

	/**
	 * edgeMargin and halfHeight are computed once, when the field is initialised: 240 >> 1 = 120
	 * and 0x140 (320) >> 1 = 160. They do not change if mapWidth2 or screenHeight are changed
	 * later.
	 */
	public int mapWidth3 = 0x0000, mapHeight = 0x0000, mapWidth2 = 240, screenHeight = 0x0140, edgeMargin = mapWidth2 >> 1, halfHeight = screenHeight >> 1, cameraX2, cameraY2 = 48, leftBound2;
	public int altitudeLimit;
	public int leftBound, bottomBound;
	public int roomLeft, roomRight;
	public int leftOffset, mapScale;
    public byte currentIndex = 0x00, cursorA, chargeTimer = 0x00, chargeLevel = 0x00;
    public final byte codeEmpty = 0x0D, codeWall = 0x0E, codeFloor = 0x01, MAX_CHARGE = 0x07, layerCount = 0x02, codeSpawn = 0x03;
	public short[] itemCounts;
    short[] rowBufferB;
    public byte patternType;
    /**
     * byteBuffer and colorBytes both have three entries. Every entry of colorBytes starts at -1.
     */
    public byte[] byteBuffer = new byte[0x03], colorBytes = {-1, -1, -1};
	public byte[][] byteTable = {{0x00, 0x0B}, {0x0F, 0x13}, {0x14, 0x3B}};
    /**
     * Three Vector slots that stay null until they are assigned; code reading a slot must first
     * check it or create it.
     */
    public Vector[] itemQueues = new Vector[0x03];
    public Vector effectList = new Vector();
    int[][] intTable;
    /**
     * Forty slots of image arrays. In this class only slot 0 is filled, by loadFrames or
     * loadSprites, but the host always receives the whole array.
     */
    Image[][] imageCache = new Image[40][];


	public static final byte CELL_0 = 0x00, CELL_1 = 0x01, CELL_2 = 0x02, CELL_3 = 0x03, CELL_4 = 0x04, CELL_5 = 0x05, CELL_6 = 0x06, CELL_7 = 0x07, CELL_8 = 0x08, TYPE_B = 0x09, CELL_10 = 0x0A, CELL_11 = 0x0B, CELL_12 = 0x0C, CELL_13 = 0x0D, CELL_14 = 0x0E, CELL_15 = 0x0F, CELL_16 = 0x10, CELL_17 = 0x11, CELL_18 = 0x12, CELL_19 = 0x13, CELL_20 = 0x14, CELL_21 = 0x15, CELL_22 = 0x16, CELL_23 = 0x17, CELL_24 = 0x18, CELL_25 = 0x19, CELL_26 = 0x1A, LAYER_COUNT = 0x1C, CELL_29 = 0x1D, CELL_30 = 0x1E, CELL_31 = 0x1F, CELL_32 = 0x20, CELL_33 = 0x21, CELL_34 = 0x22, CELL_35 = 0x23, CELL_36 = 0x24, CELL_37 = 0x25, CELL_38 = 0x26, CELL_39 = 0x27, CELL_40 = 0x28, CELL_43 = 0x2B, CELL_44 = 0x2C, CELL_58 = 0x3A, CELL_59 = 0x3B, CELL_60 = 0x3C, CELL_61 = 0x3D, CELL_62 = 0x3E, CELL_63 = 0x3F, MAX_DISTANCE = 0x40, CELL_65 = 0x41, CELL_66 = 0x42, CELL_67 = 0x43, CELL_68 = 0x44;
    public byte cameraMode;
    public int x, y;
    public boolean visible;
    public final byte baseState = 0, actionType = 1;
    public static final int ACTION_PRIMARY = 1, ACTION_SECONDARY = 2;
	public boolean fadeActive, exchanging = false, animatedCoins = false;
	public int coinCount = 0;
	public boolean coinsDirty = false;
	public int targetTime = 141, facing = -1;
	public boolean jumping = false;
	int countTime, fadeTarget2, jumpTarget = -1;
	public byte fadeState = 0;
	public final byte fadeIdle = 0, fadeIn = 1, fadeOut = 2;
	public int baseX, baseY, targetX, targetY, offsetX, offsetY, offset = 0;
    private int actionLatch = -1, actionTimer;
    int stepSize = 2, stepX, stepY, stepCount = 0;
    private byte maxSteps = 20, minSteps = 12;
    private int[][] hitTable;
    private boolean dropFlag = true;
	/**
	 * These limits are static and not final, so changing one changes it for every GameModel
	 * instance.
	 */
	public static byte LIMIT_4 = 4, LIMIT_10 = 10, LIMIT_20 = 20, LIMIT_40 = 40;
	int musicTick = 0, musicDelay = 0, musicIndex = 0, musicLength, lastTrack = -1, musicLoop = 0;
    public int frameCounter2 = 0;
    boolean musicPlaying = false;
    public int bonusTime = 0, bonusValue = 0, coins = 100;
    boolean coinsChanged = false;
    public int shakeX = 0, shakeY = 0;
    public Image overlayImage = null;
    public Image background = null;
    int mapPhase = 0;
    
    public static final byte FLAG_1 = 0x0001, FLAG_2 = 0x0002, FLAG_10 = 0x000A, FLAG_11 = 0x000B, FLAG_12 = 0x000C, FLAG_13 = 0x000D, FLAG_14 = 0x000E, FLAG_15 = 0x000F, FLAG_16 = 0x0010, FLAG_17 = 0x0011, FLAG_18 = 0x0012, FLAG_19 = 0x0013, FLAG_20 = 0x0014, FLAG_21 = 0x0015, FLAG_22 = 0x0016, FLAG_23 = 0x0017, FLAG_24 = 0x0018, FLAG_25 = 0x0019, FLAG_26 = 0x001A, FLAG_27 = 0x001B, FLAG_28 = 0x001C, FLAG_29 = 0x001D, FLAG_30 = 0x001E, FLAG_31 = 0x001F, FLAG_32 = 0x0020, FLAG_40 = 0x0028, FLAG_41 = 0x0029, FLAG_42 = 0x002A, FLAG_43 = 0x002B, FLAG_44 = 0x002C, FLAG_45 = 0x002D, FLAG_46 = 0x002E, FLAG_47 = 0x002F, FLAG_48 = 0x0030, FLAG_49 = 0x0031, FLAG_50 = 0x0032, FLAG_51 = 0x0033, FLAG_52 = 0x0034, FLAG_53 = 0x0035, FLAG_54 = 0x0036;
	private byte[][][] collisionMap = new byte[0x06][][];
    private int layerCount2 = 0x0000;
	boolean flagResult;
	/**
	 * Ten rows of four-byte entries. Rows 0 and 9 are empty, so code that walks a row must handle
	 * a length of zero.
	 */
	byte[][][] layerBytes = new byte[][][] {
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
	byte[] buffer;
	int[] dataInts;
	/**
	 * Image paths fill indices 0..31, from logo1 to c_11. Indices 32..38 hold empty strings, and
	 * the six data files follow at 39..44. Inserting a path shifts every index after it.
	 */
	String[] resourcePaths = {"/logo1.png", "/cover.png", "/menu0.png", "/menu1.png", "/effect0.png", "/effect1.png", "/effect2.png", "/item0.png", "/item1.png", "/item2.png", "/back0.png", "/back1.png", "/back2.png", "/back3.png", "/back4.png", "/back5.png", "/back6.png", "/back7.png", "/back8.png", "/back9.png", "/c_00_me.png", "/c_01.png", "/c_02.png", "/c_03.png", "/c_04.png", "/c_05.png", "/c_06.png", "/c_07.png", "/c_08.png", "/c_09.png", "/c_10.png", "/c_11.png","","","","","","","",
	                        "/data0.king","/data1.king","/data2.king","/data3.king","/data4.king","/data5.king"};
	InputStream resourceStream = null;
	ByteArrayInputStream byteStream = null;
	DataInputStream dataInput = null;
	ByteArrayOutputStream byteOut = null;
	DataOutputStream outStream = null;
    public int saveSlot = 0x0000, saveLevel = 0x0000, cameraScale = 0x0000, saveGold = 0x0000, roomIndex = 0x0000, loadedRoom = 0x0000, lives = 0x0000;
    short recordSize;
    private String[] stringPaths = new String[]{"/aaa.txt", "/bbb.txt", "/ccc.txt", "/ddd.txt"};
	int entryIndex = -1;
	int entryCount = -1;
    boolean dirty = false;
	/**
	 * Rows have three columns, except rows 5, 9 and 10, which have two. Column 2 exists only on
	 * the three-column rows.
	 */
	int[][] configTable = {{5, 10, 0}, {2, 50, 10}, {1, 10, 0}, {1, 10, 1}, {1, 10, 1}, {20, 1}, {10, 200, 10}, {4, 40, 10}, {5, 100, 10}, {1, 1}, {1, 1}};
    public byte difficultyLevel = 0x00, difficulty = 0x05;
	public int endTime = 0;
	int maxEnemies = 40;
	int minSpeed = 0;
	int spawnKind = 2;
	public int patternType2;
	public int currentLevel;
	public int nextSpawn;
	public int[] hudValues = new int[0x001E];
	/**
	 * Eleven rows of three bytes each. In every row the second and third values are in 0..2, and
	 * the first values increase from row to row.
	 */
	byte[][] patternTable = {{2, 0, 0}, {5, 0, 1}, {33, 1, 0}, {49, 0, 2}, {51, 0, 2}, {52, 2, 1}, {61, 2, 2}, {67, 2, 2}, {68, 2, 0}, {73, 0, 1}, {86, 0, 1}};
	public ListCursor[] itemSlots = new ListCursor[3];
	public byte menuSel;
	public byte itemIdx;
	public boolean paused = false;
    public String[] hintTexts = {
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
	 * The 18 rows form nine pairs. The rows of a pair share columns 0, 2, 4 and 5, and the last
	 * column counts the pairs from 0 to 8. The second row of each pair has five times column 1 and
	 * four times column 3. For example, {15, 1, 10, 60} pairs with {15, 5, 10, 240}, and {13, 7,
	 * 35, 100} pairs with {13, 35, 35, 400}.
	 */
	public static int[][] barTable =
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
	 * barTable.length is read when the object is built, giving 18. Because barTable is static and
	 * not final, assigning a new table later does not resize this selector.
	 */
	public ListCursor barSelector = new ListCursor(3, 2, barTable.length);
	int selectedBar = -1;
	public int camX, camY;
	public boolean clampedLeft = false, clampedRight = false, clampedBottom = false, clampedTop = false;
	/**
	 * Eight rows of two ints, so timingIndex must stay within 0..7 when it indexes this table.
	 */
	int[][] timings = {{480, 1}, {540, 8}, {780, 10}, {500, 15}, {840, 20}, {600, 5}, {600, 5}, {600, 5}};
	int timingIndex;
	public GameModel(Renderable host1)
	    {
	    host = host1;
	    }
	
	/**
	 * Both updateState and tick run only after guard slot 6 matches. updateState runs first, so
	 * tick sees any state it has just rebuilt.
	 */
	public void update() {
        if(checkSeed6 != GuardTable.keys[6]) return;
        if (redrawNeeded) updateState();
        tick();
    }

    /**
     * Guard slot 3 is checked once, before the switch, and each branch then checks its own slot.
     * The case for phase 6 calls updateIdle instead of a draw method, so that phase changes state
     * during render.
     */
    public void render() {
        if(checkSeed3 != GuardTable.keys[3]) return;
        switch (phase) {
            case 0:
                loadFrames();
                break;
            case 1:
                drawMenu();
                break;
            case 2:
                drawTitle();
                break;
            case 3:
                drawMap();
                break;
            case 4:
                drawHud();
                break;
            case 5:
                drawItem();
                break;
            case 6:
                updateIdle();
                break;
            case 7:
                drawSprites();
                break;
            case 8:
                drawOverlay();
                break;
            case 9:
                drawHelp();
                break;
            case 10:
                drawPause();
                break;
            case 11:
                pauseGame();
                break;
            case 14:
                loadSprites();
                break;
            case 13:
                drawEnd();
                break;
            // These phases fall through to default, so render returns without calling the host.
            case 15:
            case 19:
            case 22:
            default:
                break;
            case 16:
                drawLevel();
                break;
            case 17:
                drawPanel();
                break;
            case 18:
                drawScore();
                break;
            case 20:
                renderHud();
                break;
            case 21:
                renderTiles();
                break;
        }
    }

    /**
     * Checks guard slot 0. If imageCache[0] is empty, it calls loadEntryTable(0) and then stores
     * the result of createImages(0) in that slot. It then passes the cache to the host with frame
     * set 0. If createImages returns null, the slot stays empty and the next call loads again.
     */
    private void loadFrames() {
        if(checkSeed0 != GuardTable.keys[0]) return;
        if (null == imageCache[0]) {
            int l = loadEntryTable(0);
            imageCache[0] = new Image[l];
            imageCache[0] = createImages(0);
        }
        host.loadFrameSet(imageCache, 0);
    }

    /**
     * Checks guard slot 7 and passes the whole cache to the host, with no index, so the host
     * chooses which slots to read.
     */
    private void drawMenu() {
        if(checkSeed7 != GuardTable.keys[7]) return;
        host.loadFrames(imageCache);
    }

    /**
     * Checks guard slot 5. menuSubPhase and menuCursor both start at 0 and are passed as they are,
     * so the host sees the values set by the last menu change.
     */
    private void drawHud() {
        if(checkSeed5 != GuardTable.keys[5]) return;
        host.setFrameSize(imageCache, menuSubPhase, menuCursor);
    }

    /**
     * Checks guard slot 2 before handing the cache to the host's releaseFrames.
     */
    private void drawTitle() {
        if(checkSeed2 != GuardTable.keys[2]) return;
        host.releaseFrames(imageCache);
    }

    /**
     * Checks guard slot 4; this method runs while phase is 3.
     */
    private void drawMap() {
        if(checkSeed4 != GuardTable.keys[4]) return;
        host.drawFrames(imageCache);
    }

    /**
     * Checks guard slot 0. If stateData[4] is outside 0..89, the lookup in chapterData throws
     * ArrayIndexOutOfBoundsException before the host is called. _menuItems, pendingCount and
     * _cameraData are passed as they are, so _cameraData may still be null.
     */
    private void drawSprites() {
        if(checkSeed0 != GuardTable.keys[0]) return;
        host.loadSprites(imageCache, _menuItems, pendingCount, _cameraData, chapterData[stateData[4]]);
    }

    /**
     * Checks guard slot 3; this is the branch for phase 13.
     */
    private void drawEnd() {
        if(checkSeed3 != GuardTable.keys[3]) return;
        host.flipFrames(imageCache);
    }

    /**
     * Checks guard slot 5; this is the branch for phase 16.
     */
    private void drawLevel() {
        if(checkSeed5 != GuardTable.keys[5]) return;
        host.trimFrames(imageCache);
    }

    /**
     * Checks guard slot 5 and passes menuCursor as the index chosen for phase 17.
     */
    private void drawPanel() {
        if(checkSeed5 != GuardTable.keys[5]) return;
        host.setFrameIndex(imageCache, menuCursor);
    }

    /**
     * Fills slot 0 in the same way as loadFrames, so whichever of phase 0 or phase 14 runs first
     * loads the images and the other reuses them. It then calls the host's clearFrames.
     */
    private void loadSprites() {
        if(checkSeed5 != GuardTable.keys[5]) return;
        if (null == imageCache[0]) {
            int frame = loadEntryTable(0);
            imageCache[0] = new Image[frame];
            imageCache[0] = createImages(0);
        }
        host.clearFrames(imageCache);
    }

    /**
     * Checks guard slot 5. It loads /map.png into background only while background is null, so
     * later calls reuse the same image until something sets it back to null.
     */
    private void loadMapImage() {
        if(checkSeed5 != GuardTable.keys[5]) return;
        if (background == null) background = loadImage("/map.png");
        host.loadPalettes(imageCache);
    }

    /**
     * Checks guard slot 4; this is the branch for phase 8.
     */
    private void drawOverlay() {
        if(checkSeed4 != GuardTable.keys[4]) return;
        host.mirrorFrames(imageCache, menuCursor);
    }

    /**
     * Checks guard slot 3; this is the branch for phase 9.
     */
    private void drawHelp() {
        if(checkSeed3 != GuardTable.keys[3]) return;
        host.scaleFrames(imageCache);
    }

    /**
     * Checks guard slot 2. currentChapter must be a valid index into GameText.roomDescriptions, or
     * the lookup throws before the host is called.
     */
    private void drawItem() {
        if(checkSeed2 != GuardTable.keys[2]) return;
        host.loadNamedFrames(imageCache, GameText.roomDescriptions[currentChapter], itemIndex);
    }

    /**
     * Checks guard slot 1; this is the branch for phase 10.
     */
    private void drawPause() {
        if(checkSeed1 != GuardTable.keys[1]) return;
        host.unloadFrames(imageCache);
    }

    /**
     * Checks guard slot 2; this is the branch for phase 18.
     */
    private void drawScore() {
        if(checkSeed2 != GuardTable.keys[2]) return;
        host.cropFrames(imageCache);
    }
}
