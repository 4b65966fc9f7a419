/*
 * Runs the game's screen and gameplay logic as a state machine keyed by `phase`. `requestScreen`
 * records a key code in `input` and sets `actionLocked`. `updateState` then acts on that key for
 * the current phase, and most branches clear the lock so each key is handled once. `tick` runs the
 * per-frame work for the phase, wraps `frameCounter2`, updates music and hands `counters` to
 * `host`. While `phase` is 2, `tick` runs one loading step per frame through `loadStage`, which
 * builds the level, object, image and text tables in a fixed order. Every method returns at once,
 * doing nothing, unless its `checkSeedN` equals `GuardTable.keys[N]`.
 */
package game.entity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

import config.GameConfig;
import config.GameText;
import unnamed.GuardTable;

/**
 * Owns the per-game state arrays and the shared `counters` table. `releaseResources` drops those
 * arrays and loading step 2 (`initObjects`) rebuilds them.
 */
public class GameModel {
    public String statusText = "";
    public boolean exitRequested = false;
    public Renderable host;
    /**
     * A table of 70 values shared between gameplay code and `host.setPalette`; the dialog logic
     * uses entries 13 to 22, 43 and 44, and `clearCounters` zeroes all of them.
     */
    public int[] counters = new int[70];
    /**
     * Used by the volume submenu to set the level; it has to be non-null before that submenu takes
     * input.
     */
    VolumeControl volume;
    /**
     * Also holds the volume step from 0 to 5, which the volume menu turns into a level by
     * multiplying by 20, so step 3 gives 60.
     */
    public int introTick = 0;
    public int currentTrack = 0;
    /**
     * Set to 0 for a new game and to 1 for continue, but only when `continueAvailable` is true.
     */
    public int phase2 = 0;
    public boolean continueAvailable = false;
    public final int maxLives, elevenSlot, maxScore, maxLevel,
            fourteenSlot, fifteenSlot, seventeenSlot, nineteenSlot;
    /**
     * Key code of the pending request, or -1 once it is used; menus treat 0 and 2 as up, 1 and 3
     * as down, 4 and 5 as confirm and 6 and 7 as back.
     */
    public int input;
    /**
     * Holds the first direction key (0 to 3) pressed during gameplay until `clearRequest` releases
     * that same key, or -1 when none is held.
     */
    public int facing2;
    public int[] keyHeld;
    boolean redrawNeeded;
    /**
     * Set by `requestScreen`; `updateState` does nothing while it is false, so a key is acted on
     * only after a request.
     */
    boolean actionLocked;
    public final byte layerCount;
    public final byte entryCount;
    public final byte tileCount;
    public final byte spriteCount;
    public int phase;
    public static final int START_Y = 2;
    public static final int MAX_HP = 6;
    public static final int ITEM_LIMIT = 10;
    /**
     * Main-menu submenu: 0 is the option list, 1 volume, 2 paged text, 3 a screen that only
     * accepts back, and 4 a confirm screen.
     */
    int menuSubPhase;
    public static final int menuIdle = 0;
    public static final int MODE_ITEM = 2;
    public static final int menuCount = 7;
    public static final int menuLimit = 10;
    public static final int layerBorder = 15;
    /**
     * Main menu uses 0 to 5 and the in-game menu uses 7 to 10, and both wrap around at the ends.
     */
    int menuCursor;
    /**
     * Plays the same from-which-menu role for submenu 2 as `byteCounter` does for the volume
     * submenu.
     */
    int cursorPos;
    /**
     * 0 when the volume submenu was opened from the main menu and 1 when opened from the in-game
     * menu; it picks where "back" returns to.
     */
    int byteCounter;
    int choice;
    /**
     * Page index in submenu 2, kept between 0 and `emptyStrings.length / rowHeight`.
     */
    public int gold;
    /**
     * Loading step counter while `phase` is 2; reset to 0 whenever a game is started from the
     * menu.
     */
    public int faceAction;
    public int ammo;
    public int maxEnergy;
    public boolean paused;
    public int currentChapter;
    public int cameraGoalX;
    public int difficulty2;
    public Random random;
    int[] cameraData;
    public Character[] players;
    Spawner[] pickups;
    public Projectile[] levelStates;
    Projectile2[] effects;
    public Animator camera;
    public Animator[] effectLayers;
    public Animator backLayer;
    public Animator aimPoint;
    public Animator bulletBuffer;
    public Animator homePoint;
    public short[][] mapTiles;
    short[][][] layerData;
    short[][][][] chapterData;
    public short[][][] links;
    public int mapWidth3;
    public int mapHeight;
    public int mapScale;
    public int currentLevel;
    public byte difficulty;
    public byte actionTime;
    public final byte layerLimit;
    public final byte entryLimit;
    public short[] itemCounts;
    short[] rowBufferB;
    public byte[] byteBuffer;
    public byte[] colorBytes;
    public Vector[] itemQueues;
    int[][] intTable;
    Image[][] imageCache;
    public static final byte ENTRY_SIZE = 4;
    public static final byte ACTION_ATTACK = 5;
    public static final byte ACTION_GUARD = 6;
    public static final byte TYPE_B = 9;
    public static final byte TILE_SIZE = 13;
    public static final byte stateEnd = 21;
    public final byte codeSpawn;
    public static final int MODE_MENU = 1;
    public boolean hasJump;
    public int jumpTarget;
    int patternCursor;
    public int camX;
    public int camY;
    public int frameCounter;
    public int scrollSpeed;
    private int actionLatch;
    private byte chargeLevel;
    private int[][] hitTable;
    public static byte imageBase;
    public static byte rangeEnd;
    public static byte musicBase;
    int patternX;
    int patternY;
    public int checkpointX;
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
    private byte[][][] collisionMap;
    boolean streamOpen;
    DataInputStream dataInput;
    DataOutputStream outStream;
    boolean dirty;
    public byte itemIdx;
    public int targetX;
    public int targetY;
    public int[] hudValues;
    byte[][] patternTable;
    public ListCursor[] itemSlots;
    public byte actionType;
    public boolean dead;
    public int cursorX;
    public int cursorY;
    /**
     * Counts frames in `tick` and wraps back to 0 at 100000.
     */
    int frameCounter2;
    // integrity values compared against GuardTable.keys
    public static int checkSeed0 = 55490;
    public static int checkSeed1 = 9533;
    public static int checkSeed2 = 61345;
    public static int checkSeed3 = 6365;
    public static int checkSeed4 = 41511;
    public static int checkSeed5 = 32190;
    public static int checkSeed6 = 43821;
    public static int checkSeed7 = 15976;

    /**
     * Each paint method only forwards `imageCache` to `host`; each is gated by a different seed.
     */
    private void paintTitle() {
        if (checkSeed2 != GuardTable.keys[2]) return;
        host.drawTitleScreen(imageCache);
    }

    private void paintMenu() {
        if (checkSeed0 != GuardTable.keys[0]) return;
        host.drawMenuScreen(imageCache);
    }

    private void paintGame() {
        if (checkSeed0 != GuardTable.keys[0]) return;
        host.drawGameScreen(imageCache);
    }

    private void paintLoading() {
        if (checkSeed1 != GuardTable.keys[1]) return;
        host.drawLoadingScreen(imageCache);
    }

    /**
     * Handles one pending key per request, branching on `phase`. Phases 6, 11 and 13 never clear
     * `actionLocked`, and phase 5 clears it only for key 6. Those branches therefore run again on
     * each call until the request is cleared.
     */
    public void updateState() {
        if (checkSeed6 != GuardTable.keys[6]) return;
        if (actionLocked == false)
            return;

        if (phase == 1) {
            actionLocked = false;
            // Confirm keys set volume step 4 and the back key sets it to 0. The game then leaves
            // this phase through `releaseResources`, which moves on to phase 3, and the title
            // music starts.
            if (this.input == 5 ||
                    this.input == 4 ||
                    this.input == 6) {
                if (this.input == 5 ||
                        this.input == 4) {
                    this.introTick = 4;
                } else {
                    if (this.input == 6) {
                        this.introTick = 0;
                    }
                }
                this.releaseResources();
                this.initSaveStore();
                if (this.continueAvailable == true) {
                    this.menuCursor = 1;
                } else {
                    this.menuCursor = 0;
                }
                if (this.input == 5) {
                    this.introTick = 4;
                } else {
                    this.introTick = 0;
                }
                this.playTrack(0);
                this.clearMusicFlag();
            }
        } else if (phase == 2) {
            this.actionLocked = false;
        } else if (phase == 3) {
            this.actionLocked = false;
        } else if (phase == 4) { // main menu screen
            this.actionLocked = false;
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
                            this.phase = 2; // loading
                            this.bulletBuffer.resetCursor();
                            this.faceAction = 0; // restart loading steps
                            // Picks a random index into `spacerTexts`; `Math.abs` keeps the
                            // remainder non-negative, so with 5 texts the result is 0 to 4.
                            this.difficulty2 = Math.abs(this.random.nextInt()) % GameText.spacerTexts.length;
                            this.phase2 = 0;
                        } else if (this.menuCursor == 1) {
                            this.phase = 2; // loading
                            this.bulletBuffer.resetCursor();
                            this.difficulty2 = Math.abs(this.random.nextInt()) % GameText.spacerTexts.length;
                            this.faceAction = 0; // restart loading steps
                            // Continue loads saved progress only when it exists; otherwise it
                            // behaves like a new game with `phase2` 0.
                            if (this.continueAvailable) {
                                this.phase2 = 1;
                            } else {
                                this.phase2 = 0;
                            }
                        } else if (this.menuCursor == 2) { // volume menu
                            this.menuSubPhase = 1;
                            this.byteCounter = 0; // opened from main menu
                        } else if (this.menuCursor == 3) {
                            // Submenu 2 starts on the page currently held in `gold`.
                            this.menuSubPhase = 2;
                            this.cursorPos = 0; // opened from main menu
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
                        if (this.introTick > 0) { // lower volume
                            this.introTick -= 1;
                            this.stopMusic();
                            volume.setLevel(this.introTick * 20);
                            this.resumeMusic();
                        }
                    } else if (this.input == 3) {
                        if (this.introTick < 5) { // raise volume
                            this.introTick += 1;
                            this.stopMusic();
                            volume.setLevel(this.introTick * 20);
                            this.resumeMusic();
                        }
                    } else if (input == 5 ||
                            this.input == 4) {
                        // The early `break` skips `openMenu(1)`, which would otherwise send a
                        // main-menu visit into the in-game menu.
                        if (this.byteCounter == 0) { // back to main menu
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
                        if (gold < 1) {
                            this.gold = 0;
                        } else {
                            gold -= 1;
                        }
                    } else if (this.input == 1) {
                        // Integer division sets the last page: 25 strings with `rowHeight` 6 allow
                        // pages 0 to 4.
                        if (gold >= GameText.emptyStrings.length / GameConfig.rowHeight) { // clamp to last page
                            this.gold = GameText.emptyStrings.length / GameConfig.rowHeight;
                        } else {
                            gold += 1;
                        }
                    } else if (this.input == 6 ||
                            this.input == 7) {
                        if (this.cursorPos == 0) { // back to main menu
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
                        this.phase = 2; // loading
                        // Confirming here restarts loading from phase 2 with `counters[0]` zeroed;
                        // `faceAction` is not reset, so loading resumes at whatever step it holds.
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
        } else if (phase == 5) {
            if (this.input == 6) {
                this.actionLocked = false;
                this.dirty = false;
                // `choice` 0 enters gameplay and records event 6000 plus the chapter; `choice` 1
                // goes to phase 11.
                if (this.choice == 0) {
                    this.phase = 7; // main game loop
                    this.addSlot(6000 + this.currentChapter, 0);
                    // Both are cleared so the confirming key does not also act in the gameplay
                    // phase.
                    this.actionLatch = -1;
                    this.input = -1;
                } else if (this.choice == 1) {
                    this.phase = 11;
                }
            }
        } else if (phase == 6) {
            scrollCamera();
        } else if (phase == 7) { // main game loop
            this.actionLocked = false;
            if (this.input == 5) {
                // The in-game menu opens only when `counters[16]` is not positive, `counters[17]`
                // is 0, no jump is pending and no dialog is showing (`counters[22]` is 0).
                if (this.counters[16] <= 0 && this.counters[17] == 0 && !hasJump && this.counters[22] == 0) {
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
                            this.counters[19] < GameText.altDescriptions[this.counters[18]].length) {
                        this.counters[20] += 1;
                        if (this.counters[20] == GameText.altDescriptions[this.counters[18]][this.counters[19]].length) {
                            this.counters[19] += 1; // next line
                            this.counters[20] = 0;
                            // The value alternates between `counters[43]` and `counters[44]` on
                            // every new line, so consecutive lines get different values.
                            this.counters[21] = this.counters[21] == this.counters[43] ? this.counters[44] : this.counters[43];
                            if (this.counters[19] == GameText.altDescriptions[this.counters[18]].length) { // dialog finished
                                // When the last line is done, event 5000 plus the dialog index is
                                // recorded and all dialog counters go back to idle, with
                                // `counters[18]` set to -1. If `counters[2]` is -1, `counters[14]`
                                // becomes 1 and `counters[13]` is set one below `counters[15]`.
                                this.addSlot(5000 + this.counters[18], 0);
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
                if (hasJump && this.counters[3] == 0) {
                    this.hasJump = false;
                    if (this.jumpTarget > 0) {
                        this.addSlot(4000 + this.jumpTarget, 0);
                        this.jumpTarget = -1;
                    }
                    this.input = -1;
                    this.actionLatch = -1;
                    keyHeld[4] = -10;
                } else if (this.counters[3] == 0) {
                    this.phase = 11;
                }
            } else if (this.input == 11) {
                // Entering phase 6 first centres the camera; later calls in phase 6 run
                // `scrollCamera` from `updateState` and `clampCamera` from `tick`.
                if (this.counters[3] == 0) {
                    this.phase = 6;
                    this.centerCamera();
                }
            } else if (this.input == 17) {
                this.actionLocked = false;
                if (this.counters[3] == 0) {
                    this.phase = 18;
                }
            }
        } else if (phase == 8) { // in-game menu
            this.actionLocked = false;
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
                    this.phase = 7; // back to gameplay
                    this.stopMusic();
                    byte[] menus = {0, 1, 0, 1};
                    this.clearMusicFlag();
                } else if (this.menuCursor == 8) {
                    // Volume and page screens are reused from the main menu (phase 4), and the
                    // origin flag set here makes their back key return through `openMenu(1)`.
                    this.phase = 4;
                    this.menuSubPhase = 1;
                    this.byteCounter = 1; // opened from in-game menu
                } else if (this.menuCursor == 9) {
                    this.phase = 4;
                    this.menuSubPhase = 2;
                    this.cursorPos = 1; // opened from in-game menu
                } else if (this.menuCursor == 10) {
                    // Quitting from the in-game menu drops the game data through
                    // `releaseResources`, which also sets phase 3.
                    this.releaseResources();
                }
            } else if (this.input == 6 ||
                    this.input == 7) {
                this.phase = 7; // back to gameplay
                this.stopMusic();
                byte[] menus = {0, 1, 0, 1};
                this.clearMusicFlag();
            }
        } else if (phase == 9) {
            this.actionLocked = false;
            this.phase = 7;
            // Music restarts only when the volume step is above 0.
            if (this.introTick > 0) {
                this.playMusicLoop();
            }
        } else if (phase == 10) {
            this.actionLocked = false;
            this.handlePatternInput();
        } else if (phase == 11) {
            this.handleMenuInput();
        } else if (phase == 13) {
            this.resetDirection();
        } else if (phase == 14) {
            this.actionLocked = false;
            this.updateMenuCursor();
        } else if (phase == 16) {
            this.actionLocked = false;
            if (this.input == 5) {
                this.releaseResources();
            }
        } else if (phase == 17) {
            this.actionLocked = false;
            this.finishTurn();
        } else if (phase == 18) {
            this.actionLocked = false;
            this.endAction();
        } else if (phase == 19) {
            this.actionLocked = false;
            this.pollTouch();
        } else if (phase == 20) {
            this.actionLocked = false;
            this.useItem();
        } else if (phase == 21) {
            this.actionLocked = false;
            this.checkExit();
        }
    }

    /**
     * `i` equal to 0 starts the cursor on the first in-game option (7). Any other value keeps the
     * current cursor, which is how returning from a submenu lands back on its entry. Both origin
     * flags are reset so later submenus count as opened from here.
     */
    public void openMenu(int i) {
        if (checkSeed0 != GuardTable.keys[0]) return;
        this.phase = 8; // in-game menu
        if (i == 0) {
            this.menuCursor = 7;
        }
        this.byteCounter = 0;
        this.cursorPos = 0;
    }

    /**
     * Called when leaving a game. It moves to phase 3 and clears `ammo`. It then drops the player,
     * item, level, pickup and camera arrays, so loading step 2 must run before gameplay uses them
     * again.
     */
    private void releaseResources() {
        if (checkSeed7 != GuardTable.keys[7]) return;
        System.gc();
        this.phase = 3;
        this.ammo = 0;
        this.players = null;
        this.intTable = null;
        this.itemCounts = null;
        this.levelStates = null;
        this.pickups = null;
        this.cameraData = null;
    }

    /**
     * Builds the menu state. It needs `imageCache`, `collisionMap`, `effectLayers`, the byte
     * buffers and the animators to exist already. Image set 1 is parsed and loaded only if it is
     * not cached.
     */
    public void initGame() {
        if (checkSeed7 != GuardTable.keys[7]) return;
        if (this.continueAvailable) {
            this.menuCursor = 1; // highlight continue option
        } else {
            this.menuCursor = 0; // highlight new game option
        }
        if (this.imageCache[1] == null) {
            this.parseLayerData(1, this.collisionMap[0][1]);
            this.loadImages(1);
        }
        for (int index = 0; index < this.effectLayers.length; index++) {
            this.effectLayers[index] = new Animator(0, 0);
            this.effectLayers[index].selectSequence(1, 0);
            this.effectLayers[index].advanceFrame();
            // A random start frame from 0 to 3 keeps the effect layers from animating in step.
            this.effectLayers[index].frameCursor = (byte) (Math.abs(this.random.nextInt()) % 4);
        }
        // -1 marks each of the three entries as unset.
        this.colorBytes[0] = -1;
        this.colorBytes[1] = -1;
        this.colorBytes[2] = -1;
        this.byteBuffer[0] = -1;
        this.byteBuffer[1] = -1;
        this.byteBuffer[2] = -1;
        this.itemQueues = null;
        this.itemQueues = new Vector[3];
        for (int index = 0; index < this.itemQueues.length; index++) {
            this.itemQueues[index] = new Vector();
        }
        // The array is recreated with its three slots left null; other code fills them.
        this.itemSlots = null;
        this.itemSlots = new ListCursor[3];
        // Cached images from `imageBase` up to, but not including, `rangeEnd` are released so the
        // collector can reclaim them.
        for (int index = imageBase; index < rangeEnd; index++) {
            this.imageCache[index] = null; // unload cached images
        }
        System.gc();
        this.backLayer.selectSequence(1, 1);
        this.aimPoint.selectSequence(1, 2);
        this.bulletBuffer.selectSequence(2, 0);
        this.homePoint.selectSequence(2, 1);
        this.backLayer.advanceFrame();
        this.aimPoint.advanceFrame();
        this.playTrack(0);
        this.clearMusicFlag();
    }

    /**
     * Mode 3 plays track 5 and every other mode plays track 6; the mode is also kept in
     * `checkpointX`.
     */
    public void setMode(int mode) {
        if (checkSeed6 != GuardTable.keys[6]) return;
        if (mode == 3) {
            this.currentTrack = 5;
        } else {
            this.currentTrack = 6;
        }
        this.checkpointX = mode;
        this.playTrack(this.currentTrack);
        this.clearMusicFlag();
    }

    public void showResults() {
        if (checkSeed4 != GuardTable.keys[4]) return;
        this.currentTrack = 7;
        this.playTrack(this.currentTrack);
        this.clearMusicFlag();
    }

    /**
     * A new request overwrites any earlier unhandled `input`. `facing2` is only set in gameplay
     * (phase 7), for keys 0 to 3, and only when no direction is already held.
     */
    public void requestScreen(int input) {
        if (checkSeed0 != GuardTable.keys[0]) return;
        this.input = input;
        if (this.facing2 == -1 && phase == 7 &&
                this.input >= 0 && this.input <= 3) {
            this.facing2 = this.input;
        }
        this.redrawNeeded = true;
        this.actionLocked = true;
    }

    /**
     * Clears the lock. `input` and `facing2` are reset only if they still hold the released key,
     * so a newer key pressed in between survives.
     */
    public void clearRequest(int request) {
        if (checkSeed1 != GuardTable.keys[1]) return;
        this.redrawNeeded = false;
        this.actionLocked = false;
        if (this.input == request) {
            this.input = -1;
        }
        if (this.facing2 == request) {
            this.facing2 = -1;
        }
    }

    public void tick() {
        if (checkSeed2 != GuardTable.keys[2]) return;
        statusText = "null";
        if (phase == 0) {
            this.advanceStage2();
        } else if (phase == 2) { // loading screen
            this.loadStage(this.faceAction); // run the current loading step
            this.bulletBuffer.advanceFrame();
            this.faceAction++;
            if (this.faceAction > 20) {
                this.faceAction = 0;
            }
        } else if (phase == 3) {
            this.updateIntro();
        } else if (phase == 4) {
            // The effect layers animate only on the main option list, while the back layer and aim
            // point also animate in the volume submenu.
            if (this.menuSubPhase == 0) {
                for (int index = 0; index < this.effectLayers.length; index++) {
                    this.effectLayers[index].advanceFrame();
                }
            }
            if (this.menuSubPhase == 0 ||
                    this.menuSubPhase == 1) {
                this.backLayer.advanceFrame();
                this.aimPoint.advanceFrame();
            }
        } else if (phase == 5) {
            this.updateSpeedFromText();
        } else if (phase == 6) {
            clampCamera();
        } else if (phase == 7) {
            // While `counters[7]` is not positive the frame only runs `enterRoom`. Otherwise the
            // player input and HUD run when `counters[3]` is 0 and `playSequence` runs when it is
            // not. The fixed chain of world updates follows in either case.
            if (this.counters[7] <= 0) {
                this.enterRoom();
            } else {
                if (this.counters[3] == 0) {
                    this.handleInput();
                    this.updateHud();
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
                this.updateSpawnSlots();
            }
        } else if (phase == 10) {
            this.stepPattern();
        } else if (phase == 11) {
            this.refreshSelectors();
        } else if (phase == 13) {
            this.updateEmpty();
        } else if (phase == 14) {
            this.updateCursorScreen();
        } else if (phase == 17) {
            this.advanceStage();
        } else if (phase == 18) {
            this.updateIdle();
        } else if (phase == 19) {
            this.pollInput();
        } else if (phase == 20) {
            this.refreshBars();
        } else if (phase == 21) {
            this.advanceClock();
        }
        this.frameCounter2++;
        if (this.frameCounter2 >= 100000) { // wrap the frame counter
            this.frameCounter2 = 0;
        }
        updateMusic();
        host.setPalette(counters);
    }

    public void onStart() {
        if (checkSeed7 != GuardTable.keys[7]) return;
    }

    public void onStop() {
        if (checkSeed5 != GuardTable.keys[5]) return;
    }

    public void clearCounters() {
        if (checkSeed6 != GuardTable.keys[6]) return;
        for (int index = 0; index < counters.length; index++) {
            counters[index] = 0;
        }
    }

    /**
     * Returns null when the seed check fails or the image cannot be created, so callers have to
     * handle null.
     */
    public Image loadImage(String uri) {
        if (checkSeed3 != GuardTable.keys[3]) return null;
        try {
            return Image.createImage(uri);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Steps have to run in this order. Step 4 replaces entries of `itemQueues`, so `initGame` must
     * already have created it. Step 8 sets up the text tables that dialogs read, and steps 11 to
     * 18 load level entries in batches of ten. Values outside 1 to 20, including 0, do nothing.
     */
    private void loadStage(int value) {
        if (checkSeed4 != GuardTable.keys[4]) return;
        switch (value) {
            case 1:
                this.loadTiles();
                break;
            case 2:
                this.initObjects();
                break;
            case 3:
                this.resetProgress();
                break;
            case 4:
                this.loadMenu();
                break;
            case 5:
                this.loadFont();
                break;
            case 6:
                this.loadSounds();
                break;
            case 7:
                this.loadHelp();
                break;
            case 8:
                this.loadTextTables();
                break;
            case 9:
                this.loadLevelNames();
                break;
            case 10:
                this.startLevel();
                break;
            case 11:
                this.loadSpriteSet();
                break;
            case 12:
                this.loadEffects();
                break;
            case 13:
                this.loadUnits();
                break;
            case 14:
                this.loadTerrain();
                break;
            case 15:
                this.loadBuildings();
                break;
            case 16:
                this.loadIcons();
                break;
            case 17:
                this.loadItems();
                break;
            case 18:
                this.loadExtras();
                break;
            case 19:
                this.loadDialogs();
                break;
            case 20:
                this.loadTileSets();
                break;
        }
    }

    private void loadTiles() {
        if (checkSeed4 != GuardTable.keys[4]) return;
        // The entry table for group 3 is read and split. Its first 12 entries are then parsed into
        // image slots `rangeEnd` to `rangeEnd + 11`.
        this.loadEntryTable(musicBase + 3);
        this.splitEntries(3);
        for (int index = 0; index < 12; index++) {
            this.parseLayerData(rangeEnd + index, this.collisionMap[3][index]);
        }
        // After this row is cleared, the parse loop above needs `collisionMap[3]` to be filled
        // again before it can run.
        this.collisionMap[3] = null; // release the raw data
        System.gc();
    }

    /**
     * Builds the per-game objects that `releaseResources` drops. The player uses type 0 and its
     * base speed is copied to `counters[28]`. A second character of type 11 starts inactive and
     * hidden.
     */
    private void initObjects() {
        if (checkSeed6 != GuardTable.keys[6]) return;
        this.players = new Character[2];
        this.players[0] = new Character();
        this.players[0].loadType((byte) 0);
        counters[28] = this.players[0].baseSpeed;
        this.players[0].guardHp = 60;
        this.players[1] = new Character();
        this.players[1].loadType((byte) 11);
        this.players[1].active = false;
        this.players[1].visible = false;
        this.intTable = new int[10][2];
        this.itemCounts = new short[120];
        this.rowBufferB = new short[120];
        this.levelStates = new Projectile[20];
        this.effects = new Projectile2[10];
        this.pickups = new Spawner[5];
        for (int index = 0; index < this.levelStates.length; index++) {
            this.levelStates[index] = new Projectile();
        }
        for (int index = 0; index < this.effects.length; index++) {
            this.effects[index] = new Projectile2();
        }
        for (int index = 0; index < this.pickups.length; index++) {
            this.pickups[index] = new Spawner();
        }
        this.cameraData = new int[9];
        // Entries 4 and 5 take the map width and height; the other seven start at 0.
        this.cameraData[4] = this.mapWidth3;
        this.cameraData[5] = this.mapHeight;
        System.gc();
    }

    private void resetProgress() {
        if (checkSeed2 != GuardTable.keys[2]) return;
        this.counters[4] = 0;
        this.counters[1] = 0;
        System.gc();
    }

    private void loadMenu() {
        if (checkSeed2 != GuardTable.keys[2]) return;
        this.releaseBuffer();
        for (int index = 0; index < this.itemQueues.length; index++) {
            this.itemQueues[index] = new Vector();
        }
        this.loadEntryTable(musicBase + 1);
        this.splitEntries(1);
        this.parseLayerData(4, this.collisionMap[1][0]);
        this.loadImages(4);
        System.gc();
    }

    private void loadFont() {
        if (checkSeed5 != GuardTable.keys[5]) return;
        this.loadEntryTable(musicBase + 2);
        this.splitEntries(2);
        System.gc();
    }

    private void loadSounds() {
        if (checkSeed2 != GuardTable.keys[2]) return;
        this.loadImages(rangeEnd + 0);
        System.gc();
    }

    private void loadHelp() {
        if (checkSeed0 != GuardTable.keys[0]) return;
        this.loadImages(rangeEnd + 11);
        System.gc();
    }

    /**
     * The outer text arrays get one slot per index entry, but every row starts null. The dialog
     * branch of `updateState` reads row lengths, so a row must be filled before its dialog starts.
     */
    private void loadTextTables() {
        if (checkSeed3 != GuardTable.keys[3]) return;
        GameText.itemTable = this.readIndexTable(0);
        GameText.altDescriptions = new String[GameText.itemTable.length][][];
        GameText.roomLinks = this.readIndexTable(1);
        GameText.roomDescriptions = new String[GameText.roomLinks.length][][];
        System.gc();
    }

    private void loadLevelNames() {
        if (checkSeed2 != GuardTable.keys[2]) return;
        this.loadEntryTable(musicBase + 5);
        this.splitEntries(5);
        System.gc();
        // `GameText.isEnabled` guards the wrap so a repeated load does not split lines that were
        // already split. Each entry's first string is replaced by its wrapped lines at width
        // `GameConfig.gapY`.
        if (GameText.isEnabled == false) {
            for (int index = 0; index < GameText.actionTexts.length; index++) {
                String line = GameText.actionTexts[index][0];
                GameText.actionTexts[index] = this.splitText(line, GameConfig.gapY); // wrap into lines
            }
            GameText.isEnabled = true; // only split once
        }
    }

    /**
     * Steps 11 to 17 load entries 0 to 69 in batches of ten so no single frame does all the work.
     */
    private void loadSpriteSet() {
        if (checkSeed4 != GuardTable.keys[4]) return;
        for (int index = 0; index < 10; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadEffects() {
        if (checkSeed4 != GuardTable.keys[4]) return;
        for (int index = 10; index < 20; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadUnits() {
        if (checkSeed4 != GuardTable.keys[4]) return;
        for (int index = 20; index < 30; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadTerrain() {
        if (checkSeed1 != GuardTable.keys[1]) return;
        for (int index = 30; index < 40; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadBuildings() {
        if (checkSeed7 != GuardTable.keys[7]) return;
        for (int index = 40; index < 50; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadIcons() {
        if (checkSeed3 != GuardTable.keys[3]) return;
        for (int index = 50; index < 60; index++) {
            this.loadLevelEntry(index);
        }
    }

    private void loadItems() {
        if (checkSeed6 != GuardTable.keys[6]) return;
        for (int index = 60; index < 70; index++) {
            this.loadLevelEntry(index);
        }
    }

    /**
     * The last batch runs from entry 70 to the end of `collisionMap[4]`, so its size depends on
     * that row's length.
     */
    private void loadExtras() {
        if (checkSeed6 != GuardTable.keys[6]) return;
        for (int index = 70; index < this.collisionMap[4].length; index++) {
            this.loadLevelEntry(index);
        }
    }

    /**
     * Entries 132 to 142 are read from the index table at width `GameConfig.itemHeight`; every
     * other row of `optionTexts` stays null.
     */
    private void loadDialogs() {
        if (checkSeed4 != GuardTable.keys[4]) return;
        GameText.exitTable = this.readIndexTable(2);
        GameText.optionTexts = new String[GameText.exitTable.length][];
        for (int index = 132; index < 143; index++) {
            GameText.optionTexts[index] = this.readStringEntry(GameText.exitTable
                    , 2, index, GameConfig.itemHeight);
        }
    }
}
