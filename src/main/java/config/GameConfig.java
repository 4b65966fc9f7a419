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

    public static int[] pathPoints = {};

    public static int[] levelData = {};

    public static int[] tileIds = {};

    public static int currentLevel = 1;

    // ASCII code of '0'
    public static final int zeroChar = 48;

    public static int[][][][] levelLayout = {
            {},
            {
                    {{0, 1}, {1, 2}, {2}},
                    {new int[0], new int[0], new int[0], new int[0]},
                    {new int[0], new int[0], new int[0], new int[0], new int[0]}
            },
            {}
    };
}
