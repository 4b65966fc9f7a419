package config;

public class GameConfig {
    public static final int screenHeight = 240;
    public static final int screenWidth = 320;

    public static final int padding = 10;

    public static int rowHeight = 10;

    public static int timeLimit = 60;

    public static int menuY = 260;

    public static int maxTime = 60;

    public static int fontSize = 22;

    public static int borderSize = 8;

    public static int gapX = 10;

    public static int itemHeight = 11;

    public static int gapY = 10;

    public static int textOffset = 9;

    public static int iconSize = 15;

    public static int buttonHeight = 35;

    public static int panelWidth = 220;

    public static int panelHeight = 190;

    public static int lineWidth = 3;

    public static int strokeWidth = 7;

    // Colours are 0xRRGGBB
    public static int backgroundColor = 0xD6CBB5;

    public static int textColor = 0xFFFFFF;

    public static int originX = 0;

    public static int highlightColor = 0xC9B288;

    // Grey level (0..255) of the text per model.textStep step on a text screen with a cleared
    // background; the last value is held
    public static int[] textFade = {0, 0, 0, 64, 128, 192, 255};

    // Text colour per model.textStep step; past the end, the last colour is held
    public static int[] textColors = {0x000000, 0x000000, 0x000000, 0x35322D, 0x6B655A, 0xA09887, 0xD6CBB5};

    // Grey level of a prologue page over its first ticks, and in reverse over its last ticks
    public static int[] storyFade = {0, 32, 64, 96, 128, 160, 192, 224, 255};

    public static int currentLevel = 1;

    // ASCII code of '0'
    public static final int zeroChar = 48;

    // [type][level]: type 0 (chain) row 0 = {row span, step}, rows 1.. = weak links {start, width, 0},
    // one row of links per layout row, [1][1] is the link width; type 2 (password) row 0 = the digits
    public static int[][][][] levelLayout = {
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
