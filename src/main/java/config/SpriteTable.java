/*
 * Sprite, animation and fighter tables. The static tables from rectTable to decodedFlags are filled
 * per imageCache slot by GameModel.parseSpriteTables; their outer arrays hold one entry per slot.
 * The per-type fighter tables are fields of instance, which Character and Projectile2 read. Type 0
 * is the player, type 11 the companion and types 1 to 10 the enemies.
 */
package config;

public class SpriteTable {

    /**
     * Per slot, the regions of the sheet: [region][1..4] = x, y, width and height in the sheet's
     * first image.
     */
    public static short[][][] rectTable = new short[40][][];

    /**
     * Per slot and frame, the body box {left, top, right, bottom} relative to posX and posZ for
     * facing 2. Characters read left and right only.
     */
    public static short[][][] bodyBoxes = new short[40][][];

    /**
     * Per slot and frame, the hit box, laid out like bodyBoxes. Equal left and right mean no hit
     * box.
     */
    public static short[][][] hitBoxes = new short[40][][];

    /**
     * Per slot and animation: [0..2] per-frame velocity increments, [3] flag word, [4..6]
     * per-frame displacement scales, each over 512.
     */
    public static short[][][] motionTable = new short[40][][];

    /**
     * Per slot and frame, the parts drawn: {region, dx, dy}. A part's bottom-left corner sits at dx,
     * dy from the entity's anchor when it faces 2.
     */
    public static short[][][][] frameParts = new short[40][][][];

    /**
     * Per slot and animation, the steps {frame, duration}. A duration of 0 marks a step that is
     * skipped and flags the frame (Character.frameSkip).
     */
    public static short[][][][] stepTable = new short[40][][][];

    /**
     * Per slot and animation: [0] the total of the step durations, [1..6] the low six bits of
     * motionTable's flag word.
     */
    public static short[][][] decodedFlags = new short[40][][];

    public static short[][][] frameTable;

    /**
     * 1 marks a type as a boss: its life shows on the HUD bar while it is the room's first
     * enemy. Only enemies with 0 turn toward the player during a scene and pick the fight music.
     */
    public int[] bossFlags = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};

    // Character sets are loaded at GameModel.characterSetBase plus these ids.
    public int[] imageSetIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public int[] frameSetIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    // Full life; Character.life counts down from it.
    public int[] fullLife = {1000, 120, 160, 100, 140, 180, 240, 600, 450, 200, 260, 1000};

    public int[] jumpHeights = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public short[] gravities = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Range boxes {maxX, zHalf, minX}: the enemy stops moving on x once the player is between minX
    // and maxX ahead of it, and on z once the player is within zHalf.
    private static final short[][] MELEE = {{40, 8, 10}, {40, 8, 10}, {60, 8, 20}, {40, 8, 10}};
    private static final short[][] RANGED = {{160, 8, 80}, {160, 8, 80}, {160, 8, 80}, {160, 8, 80}};
    private static final short[][] CAST = {{40, 8, 10}, {40, 8, 10}, {200, 100, -200}, {40, 8, 10}};

    /**
     * [type][hitStage][comboLevel]: the range box for each of the four attacks (actions 2 to 5).
     */
    public short[][][][] rangeBoxTables = {
            {MELEE, MELEE}, {MELEE, MELEE}, {MELEE, MELEE}, {RANGED, RANGED},
            {RANGED, RANGED}, {CAST, CAST}, {MELEE, MELEE}, {CAST, CAST},
            {CAST, CAST}, {MELEE, MELEE}, {MELEE, MELEE}, {MELEE, MELEE}};

    // Coins for defeating an enemy of the type.
    public int[] coinRewards = {0, 10, 15, 10, 15, 20, 25, 100, 80, 20, 25, 0};

    // Half the depth of the body and hit boxes around posZ.
    public int[] halfDepths = {8, 8, 8, 8, 8, 8, 10, 10, 10, 8, 8, 8};

    /**
     * Action for each state while it stays unchanged: 0 idle, 1 walk, 2 attack, 3 hurt (action 6
     * plus hurtVariant), 4 down (action 10, lying), 5 using an object. States 6 to 9 stand idle.
     */
    public byte[] stateActions = {0, 1, 2, 6, 10, 17, 0, 0, 0, 0};

    // Entering state 4 knocks the character back (action 11 plus knockbackVariant) before it lies down.
    private static final byte[] ENTER = {0, 1, 2, 6, 11, 17, 0, 0, 0, 0};

    // [previous state][state]: action on a state change.
    public byte[][] transitionActions = {ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER, ENTER};

    // [type][hitStage - 1][action]: no type shifts its animations by stage.
    public byte[][][] stageActionOffsets = {{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}};

    private static final int[] FISTS = {40, 40, 60, 60};
    private static final int[] BLADE = {60, 60, 90, 90};
    // Attacks that GameModel.contactReactions makes grabs or holds (reaction codes 2 and 3) hurt on every
    // tick of contact, the others once per attack.
    private static final int[] GRAB = {2, 2, 30, 30};
    private static final int[] GRAB_SHOT = {2, 2, 40, 30};
    private static final int[] LIGHT = {30, 30, 40, 40};
    private static final int[] HEAVY = {50, 60, 70, 50};
    private static final int[] BOSS = {60, 60, 60, 80};
    // Types 9 and 10 have no reaction row in GameModel.contactReactions, so they never deal damage.
    private static final int[] NONE = {0, 0, 0, 0};

    /**
     * [type][hitStage][action - 2]: damage of attacks 2 to 5. The player reaches hitStage 10.
     */
    public int[][][] attackDamage = {
            {FISTS, FISTS, BLADE, BLADE, BLADE, BLADE, FISTS, FISTS, FISTS, FISTS, FISTS},
            {GRAB, GRAB}, {LIGHT, LIGHT}, {GRAB_SHOT, GRAB_SHOT}, {GRAB_SHOT, GRAB_SHOT}, {LIGHT, LIGHT},
            {HEAVY, HEAVY}, {HEAVY, HEAVY}, {BOSS, BOSS}, {NONE, NONE}, {NONE, NONE}, {NONE, NONE}};

    // Effect types: {frame set, animation, lifetime in ticks, draw layer}. Type 0 marks a free slot.
    public int[][] effectInfo = {{4, 0, 20, 1}, {4, 1, 20, 1}, {4, 2, 20, 1}};

    private static final int[] FIGHT = {1, 2, 1, 2, 4, 1, 2, 5, 1, 2};
    private static final int[] SHOOT = {2, 3, 2, 3, 10, 2, 4, 3, 5, 2};
    private static final int[] STAND = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    /**
     * [type][random 0..9]: the behaviour an idle enemy starts (1 and 2 close in and attack, 3
     * attacks at once, 4 wanders, 5 stands, 10 backs away).
     */
    public static int[][] behaviorTable = {STAND, FIGHT, FIGHT, SHOOT, SHOOT, FIGHT, FIGHT, FIGHT, FIGHT, STAND, STAND, STAND};

    private static final int[] PUNCH = {0, 0, 0, 0, 1, 1, 0, 0, 1, 0};
    private static final int[] FIRE = {0, 0, 0, 0, 0, 1, 1, 0, 0, 0};
    private static final int[] SPELL = {0, 0, 2, 2, 0, 2, 0, 1, 2, 0};
    private static final int[] DROPS = {0, 2, 0, 2, 0, 2, 1, 0, 2, 0};

    /**
     * [type][hitStage][random 0..9]: the comboLevel an enemy closes in for, which picks both its
     * range box and its attack (action 2 plus comboLevel).
     */
    public static int[][][] comboLevelTable = {
            {PUNCH, PUNCH}, {PUNCH, PUNCH}, {PUNCH, PUNCH}, {FIRE, FIRE}, {FIRE, FIRE}, {SPELL, SPELL},
            {PUNCH, PUNCH}, {SPELL, SPELL}, {DROPS, DROPS}, {PUNCH, PUNCH}, {PUNCH, PUNCH}, {PUNCH, PUNCH}};

    // Per enemy type: 0 lets a defeated enemy's spawn row count down and come back.
    public static int[] noRespawn = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};

    /**
     * Scene scripts started by opcode 23: rows {trigger value of counters[1], opcode, p1, p2, p3,
     * p4}.
     */
    public static short[][][] sceneScripts = {
            {{0, 46, 0, 0, 0, 0}}};

    // Per location (rooms column 11): {minX, minY, maxX, maxY} of its rooms on the map.
    public static int[][] locationOrigins = {
            {0, 0, 720, 320}, {0, 0, 240, 320}, {0, 0, 720, 320}};

    // Per main-menu sprite, its x and y over the 20 steps it is shown.
    public static int[][][] menuPaths = {
            {{20, 20}, {23, 29}, {26, 38}, {29, 47}, {32, 56}, {35, 65}, {38, 74}, {41, 83}, {44, 92}, {47, 101},
             {50, 110}, {53, 119}, {56, 128}, {59, 137}, {62, 146}, {65, 155}, {68, 164}, {71, 173}, {74, 182}, {77, 191}},
            {{90, 50}, {93, 59}, {96, 68}, {99, 77}, {102, 86}, {105, 95}, {108, 104}, {111, 113}, {114, 122}, {117, 131},
             {120, 140}, {123, 149}, {126, 158}, {129, 167}, {132, 176}, {135, 185}, {138, 194}, {141, 203}, {144, 212}, {147, 221}},
            {{160, 80}, {163, 89}, {166, 98}, {169, 107}, {172, 116}, {175, 125}, {178, 134}, {181, 143}, {184, 152}, {187, 161},
             {190, 170}, {193, 179}, {196, 188}, {199, 197}, {202, 206}, {205, 215}, {208, 224}, {211, 233}, {214, 242}, {217, 251}}};

    // [room image set][object kind][1][0] == 1 shows the kind on the map as a shop: the merchant,
    // kind 5 of image set 1.
    public static short[][][][] objectFlags = new short[10][16][2][1];

    static {
        objectFlags[1][5][1][0] = 1;
    }

    // Declared last: the per-type tables above are built from the static rows before it.
    public static SpriteTable instance = new SpriteTable();
}
