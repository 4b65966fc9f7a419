package config;

public class GameConfig {
    public static final int screenHeight = 240;
    public static final int screenWidth = 320;

    public static final int padding = 10;

    public static int textRows = 10;

    public static int shortTextOffset = 60;

    public static int textBottom = 260;

    public static int maxTime = 60;

    public static int lineHeight = 22;

    public static int dialogueWrap = 8;

    public static int chapterWrap = 10;

    public static int optionWrap = 11;

    public static int noteWrap = 10;

    public static int storyWrap = 9;

    public static int mapLeft = 15;

    public static int mapTop = 35;

    public static int mapWidth = 220;

    public static int mapHeight = 190;

    public static int mapScale = 3;

    public static int listRows = 7;

    // Colours are 0xRRGGBB
    public static int textColor = 0xD6CBB5;

    public static int whiteColor = 0xFFFFFF;

    public static int originX = 0;

    public static int highlightColor = 0xC9B288;

    // Grey level (0..255) of the text per model.textStep step on a text screen with a cleared
    // background; the last value is held
    public static int[] textFade = {0, 0, 0, 64, 128, 192, 255};

    // Text colour per model.textStep step; past the end, the last colour is held
    public static int[] textColors = {0x000000, 0x000000, 0x000000, 0x35322D, 0x6B655A, 0xA09887, 0xD6CBB5};

    // Grey level of a prologue page over its first ticks, and in reverse over its last ticks
    public static int[] storyFade = {0, 32, 64, 96, 128, 160, 192, 224, 255};

    public static int imageMode = 1;

    // ASCII code of '0'
    public static final int zeroChar = 48;

    // [type][level]: type 0 (chain) row 0 = {row span, step}, rows 1.. = weak links {start, width, 0},
    // one row of links per layout row, [1][1] is the link width; type 2 (password) row 0 = the digits
    public static int[][][][] puzzleLayouts = {
            {
                    {{200, 4}, {80, 40, 0}},
                    {{200, 5}, {40, 40, 0}, {120, 40, 0}},
                    {{200, 6}, {0, 40, 0, 160, 40, 0}, {80, 40, 0}}
            },
            {
                    {{0, 1}, {1, 2}, {2}},
                    {new int[0], new int[0], new int[0], new int[0]},
                    {new int[0], new int[0], new int[0], new int[0], new int[0]}
            },
            {
                    {{3, 1, 4, 1}},
                    {{2, 7, 1, 8}},
                    {{1, 6, 1, 8}}
            }
    };
}
