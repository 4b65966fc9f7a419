/*
 * Runs a fighting character's per-tick action choice, animation and movement from tables held in
 * SpriteTable.instance. Each update first turns the requested state (nextState) into an action and
 * animation index through the state and transition tables. advanceState then decides whether that
 * action may replace the running one, using actionPriority, cancelable and stateTimer. updateFrame
 * steps the animation frames, moves the character once per animation frame from the motion rows,
 * and recomputes its world-space bounds. loadType must run before update, because it fills
 * frameSet, imageSet, speeds and collision data from the type index.
 */
package game.entity;

import java.util.Random;

import config.SpriteTable;
import unnamed.SplashCanvas;

public class Character extends Entity {

    public static final byte ACT_IDLE = 0;
    public static final byte ACT_RUN = 1;
    public static final byte ACT_COMBO1 = 2;
    public static final byte ACT_COMBO2 = 3;
    public static final byte ACT_COMBO3 = 4;
    public static final byte ACT_COMBO4 = 5;
    public static final byte ACT_ATTACK2 = 6;
    public static final byte ACT_ATTACK3 = 7;
    public static final byte ACT_HURT = 8;
    public static final byte ACT_KNOCKED = 9;
    public static final byte ACT_GUARD = 10;
    public static final byte ACT_KNOCKBACK1 = 11;
    public static final byte ACT_KNOCKBACK2 = 12;
    public static final byte ACT_KNOCKBACK3 = 13;
    public static final byte ACT_KNOCKBACK4 = 14;
    public static final byte ACT_DIE = 15;
    public static final byte ACT_TAUNT = 16;
    public static final byte ACT_CROUCH = 17;
    public static final byte ACT_BLOCK = 18;
    public static final byte ACT_AIR_ATTACK = 20;
    public static final byte ACT_THROW = 21;
    public static final byte ACT_GRAB = 22;

    /**
     * Indexed by action id. A new action interrupts a running one only when its entry here is
     * strictly greater than the running action's entry.
     */
    public byte[] actionPriority;

    /**
     * Indexed by action id. A nonzero entry lets an action restart itself while its timer is still
     * running.
     */
    public byte[] cancelable;

    int waitRoom = -1;

    byte spawnRow;

    byte comboCount;

    int frameSet;


    int bossFlag;


    /**
     * Selects per-stage damage and animation offsets. advanceState compares it with prevHitStage
     * and forces the action to be re-entered when the two differ.
     */
    int hitStage;
    int prevHitStage;
    /**
     * Row 0 holds the base velocity copied from velX/velY/velZ. Row 1 holds a per-frame increment
     * and row 2 the displacement applied each animation frame. computeVelocity fills the rows and
     * applyMotion consumes them.
     */
    int[][] motion;

    /**
     * Displacement most recently added to the position by applyMotion, copied from motion row 2.
     */
    public int velX2;
    public int velY2;
    public int velZ2;

    int pendingHits;

    int targetId;

    short frameIndex;
    short frameDuration;
    /**
     * Ticks left in the running action. enterAction sets it from SpriteTable.decodedFlags and updateFrame
     * decrements it. Once it is zero or below, any action picked by updateAction is entered.
     */
    short stateTimer;
    short subFrame;
    short frameTick;
    short stateDuration;
    short behavior;
    short behaviorTimer;
    short stunTimer;
    int maxLife;
    int guardHp;
    int life;
    int damage;

    public int heartRate;
    public int maxHeartRate;
    public int minHeartRate;


    public int restHeartRate;

    public int panic;
    byte hurtVariant;

    byte shotHits;
    int coinReward;

    int dropItem;
    int pushTimer;

    int jumpHeight;

    int invulnTimer;
    int deathTimer;

    short gravity;

    short[][][] rangeBoxes;

    boolean isGrounded;
    boolean pastLeft;
    boolean pastRight;
    boolean comboHitFlag;

    /**
     * Counts down from blinkPeriod - 1 during a blink. Values at or above blinkPeriod, or below
     * zero, mean no blink is in progress.
     */
    int blinkTimer;
    int blinkPeriod;
    int pauseTimer;

    int[] hitIds;

    int actionCount;

    int lastHitAction;
    int lastAttacker;

    int comboLevel;

    byte bufferedAction;
    byte knockbackVariant;

    byte steerX;
    byte steerZ;
    byte dirFlag;
    byte moveDir;

    int targetPlayer;

    int stepTimer;


    int landingCount;

    public byte state;
    private byte previousState;
    public byte nextState;
    public int animCounter;
    public byte action;
    public byte lastAction;
    public byte animation;
    private byte cooldown;
    public byte animState;

    public boolean frameSkip;

    public int hitPause;

    public int jumpCount;

    public int flyTimer;

    public boolean applyVelocity;

    public boolean hittable;

    public int hitDelay;

    int cgTimer;

    public int comboWindow;

    public boolean[] buttonHeld;

    public int killCount;

    boolean hasMoved;
    public boolean behaviorStarted;

    public boolean stunned;

    public int hitDirection;

    // While this is false, each GameModel.updateStun call starts a new stun.
    public boolean stunActive;

    // Set to 5 or 6 on every enemy by script opcode 54.
    public int bonusPriority;

    // Position before the move of the current tick, saved by beginFrame.
    int prevX;
    int prevZ;

    // Width and depth of the draw box, kept by computeHitboxes.
    int hover;
    int spareK;

    boolean trackBounds;

    // Player 0's x on screen while the camera follows it (GameModel.updateCamera).
    public int screenX;

    // The companion is in the current room (GameModel.enterRoom).
    public boolean inRoom;

    Random random;
    // Integrity values; methods do nothing unless they match SplashCanvas.keys
    public static int checkValue18 = 28712;
    public static int checkValue19 = 26949;

    public Character() {
        // Two example entries: action 5 has priority 50 and action 1 has priority 10. So an
        // action-5 request cuts off a running action 1, but not the other way round.
        actionPriority = new byte[]{15, 10, 20, 20, 20, 50, 43,
                42, 42, 50, 42, 55, 56, 20,
                20, 17, 16, 19, 52, 21,
                20, 15, 22, 22, 22, 22, 20,
                20, 17, 20, 18, 20, 18};

        // Only entries 6 to 9 are set, so only those actions can restart themselves; loadType
        // clears entry 6 again for type 0.
        cancelable = new byte[]{0, 0, 0, 0, 0,
                0, 1, 1, 1, 1, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0};

        motion = new int[3][3];

        landingCount = 0;

        applyVelocity = true;
        hittable = true;
        hitDelay = 0;
        buttonHeld = new boolean[4];
        killCount = 0;
        panic = 0;
        comboHitFlag = false;
        invulnTimer = 0;
        deathTimer = 0;

        lastAttacker = -1;

        animCounter = 0;

        hasMoved = false;

        behaviorStarted = true;

        stunned = false;

        random = new Random();
        kind = 0;
        frameTable = new int[10][5];
        trackBounds = true;
    }

    /**
     * Resets the character for a type index, copying its speeds, gravity, jump values, collision
     * boxes and sprite ids from SpriteTable. Sprite ids are shifted by GameModel.characterSetBase.
     * Type 0 also gets fixed stat caps, full life and a blink period of 50 instead of 16, and
     * its action 6 can no longer restart itself.
     */
    public void loadType(byte type) {
        if (checkValue18 != SplashCanvas.keys[18]) {
            return;
        }
        typeIndex = type;


        if (type == 0) {
            kind = 99;
        }

        comboCount = 0;
        bossFlag = SpriteTable.instance.bossFlags[type];
        imageSet = SpriteTable.instance.imageSetIds[type] + GameModel.characterSetBase;
        frameSet = SpriteTable.instance.frameSetIds[type] + GameModel.characterSetBase;

        animation = 0;
        animState = 0;
        nextState = 0;
        state = 0;
        behavior = 0;
        maxLife = SpriteTable.instance.fullLife[type];
        life = maxLife;
        jumpHeight = SpriteTable.instance.jumpHeights[type];
        gravity = SpriteTable.instance.gravities[type];
        rangeBoxes = SpriteTable.instance.rangeBoxTables[type];

        velX = 0;
        velY = 0;
        velZ = 0;
        // Facing is kept at 2 or -2. computeHitboxes only handles those two values when placing
        // horizontal bounds.
        facing = 2;
        subFrame = 0;

        if (type == 0) {
            blinkPeriod = 50;
            cancelable[6] = 0;
            maxHeartRate = 1500;
            restHeartRate = 900;
            minHeartRate = 500;
            heartRate = restHeartRate;
        } else {
            blinkPeriod = 16;
        }
        blinkTimer = blinkPeriod;
        // Type 0 skips this lookup, so its coinReward keeps whatever value it held before.
        if (type != 0) {
            coinReward = SpriteTable.instance.coinRewards[type];
        }
        if (type == 6) {
            hitStage = 1;
        } else {
            hitStage = 0;
        }
        behaviorTimer = 0;
        comboLevel = 0;
        behaviorStarted = true;
        active = true;
        shown = true;
        targetPlayer = 0;
        shotHits = 0;
        pauseTimer = 0;
        // Matching prevHitStage to the fresh hitStage keeps advanceState from treating the load as
        // a stage change.
        prevHitStage = hitStage;
    }

    /**
     * updateAction has to run first, so that advanceState compares this tick's chosen action
     * against lastAction.
     */
    public void update() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        updateAction();
        updateStateMachine();
    }

    /**
     * Latches nextState into state, then picks an action. When the state is unchanged, it uses the
     * state's own action. When the state changed, it uses the transition action from previousState
     * to state. A table value of -1 keeps the current action. Action 2 is then offset by
     * comboLevel, and for types 0 and 1 it is rerouted through chooseNextAction. Action 6 is
     * offset by hurtVariant and action 11 by knockbackVariant.
     */
    private void updateAction() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        previousState = state;
        state = nextState;
        byte anim;

        if (state == previousState) {
            anim = SpriteTable.instance.stateActions[state];
        } else {
            anim = SpriteTable.instance.transitionActions[previousState][state];
        }
        if (anim != -1) {
            animState = anim;
            action = anim;
        }

        switch (action) {
            case 2:
                action += comboLevel;
                switch (typeIndex) {
                    case 0:
                        // Trace for type 0 with comboLevel 0: hitStage 0 or 1 chains with mode 0.
                        // Stages 2 to 5, and exactly 10, keep the action (mode 1). Any other stage
                        // above 5 uses mode 2.
                        if (action == 2) {
                            if (hitStage < 2) {
                                chooseNextAction(0);
                            } else if (hitStage > 5) {
                                if (hitStage == 10) {
                                    chooseNextAction(1);
                                } else {
                                    chooseNextAction(2);
                                }
                            } else {
                                chooseNextAction(1);
                            }
                        } else {
                            chooseNextAction(1);
                        }
                        break;
                    case 1:
                        chooseNextAction(1);
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                action += hurtVariant;

                break;
            case 11:
                action += knockbackVariant;

                break;
            default:
                break;
        }
        // This overwrites any animState set by chooseNextAction. Example: action 5 at hitStage 2
        // becomes 5 plus stageActionOffsets[type][1][5]. Types with an empty offset table, or
        // hitStage 0, use the action unchanged.
        if (SpriteTable.instance.stageActionOffsets[typeIndex].length > 0 && hitStage > 0) {

            animState = (byte) (action + SpriteTable.instance.stageActionOffsets[typeIndex][hitStage - 1][action]);
        } else {
            animState = action;
        }
    }

    private void updateStateMachine() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        advanceState();
    }

    /**
     * When the timer has run out, the chosen action is always entered. Otherwise it is entered
     * only if it outranks the running action, repeats a cancelable action, or is a run replacing
     * idle. The frame is stepped afterwards in every case.
     */
    public void advanceState() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        if (stateTimer <= 0) {
            enterAction();
        } else {
            if (actionPriority[action] > actionPriority[lastAction]) {
                enterAction();
            } else if (action == lastAction) {
                if (cancelable[action] > 0) {
                    enterAction();
                }
            } else if (lastAction == ACT_IDLE && action == ACT_RUN) {
                enterAction();
            }
            // This runs even when a branch above has already entered the action. In that case
            // enterAction runs twice in the tick and resets subFrame and stateTimer again.
            if (hitStage != prevHitStage) {
                enterAction();
                prevHitStage = hitStage;
            }
        }
        updateFrame();
    }

    /**
     * Commits action as lastAction and restarts the frame counters. animation only follows
     * animState when that animation's first SpriteTable.decodedFlags entry is positive; otherwise the previous
     * animation keeps playing. Idle zeroes the velocity, and dodge and the specials take
     * hitDirection as their horizontal velocity. Actions 2 to 5 count one action, clear
     * comboHitFlag and look up damage by type, hitStage and lastAction - 2. Every other action
     * sets damage to 0.
     */
    public void enterAction() {
        if (checkValue18 != SplashCanvas.keys[18]) {
            return;
        }
        if (SpriteTable.decodedFlags[frameSet][animState][0] > 0) {
            animation = animState;
        }
        lastAction = action;
        subFrame = 0;
        frameTick = 0;
        switch (lastAction) {
            case ACT_IDLE:
                velX = 0;
                velY = 0;
                velZ = 0;
                break;
            case ACT_COMBO4:
                if (typeIndex == 8) {
                    velX = facing;
                }
                break;
            case ACT_KNOCKBACK1:
            case ACT_KNOCKBACK2:
            case ACT_KNOCKBACK3:
            case ACT_KNOCKBACK4:
                velX = hitDirection;
                break;
        }
        if (lastAction >= 2 && lastAction <= 5) {

            actionCount++;
            comboHitFlag = false;

            damage = SpriteTable.instance.attackDamage[typeIndex][hitStage][lastAction - 2];
        } else {
            damage = 0;
        }
        // The byte cast keeps only the low eight bits as a signed value, so stored values above
        // 127 become negative durations.
        stateTimer = (byte) SpriteTable.decodedFlags[frameSet][animation][0];
        stateDuration = stateTimer;

        // Rebuilds the motion rows for the animation just chosen, using the current base velocity.
        computeVelocity(animation);
    }

    /**
     * On the first tick of each animation frame, it applies motion, reads the frame's duration and
     * image index, and fills the draw segments. It then advances subFrame, wrapping to 0 after the
     * last frame. A zero-duration entry is skipped by moving to the next frame and taking that
     * frame's duration.
     */
    public void updateFrame() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        beginFrame();
        frameSkip = false;
        applyVelocity = true;
        if (frameTick == 0) {

            applyMotion();

            frameDuration = SpriteTable.stepTable[frameSet][animation][subFrame][1];
            if (frameDuration == 0) {
                subFrame++;
                frameSkip = true;
                frameDuration = SpriteTable.stepTable[frameSet][animation][subFrame][1];
            }

            frameIndex = SpriteTable.stepTable[frameSet][animation][subFrame][0];
            fillSegments(0, frameSet, imageSet, frameIndex,
                    facing);

            subFrame++;
            if (subFrame >= SpriteTable.stepTable[frameSet][animation].length) {
                subFrame = 0;
            }
        }
        computeHitboxes();

        frameTick++;
        // While hitDelay is positive in state 2, frameTick keeps rising without wrapping and
        // stateTimer does not drop, so the current frame is held. The first tick after the delay
        // wraps frameTick back to 0 and resumes the animation.
        if (hitDelay > 0 && state == 2) {
            hitDelay--;
        } else {
            hitDelay = 0;
            if (frameTick >= frameDuration) {
                frameTick = 0;
            }

            stateTimer--;
        }
    }

    /**
     * Copies the base velocity into motion row 0. It then checks six SpriteTable.decodedFlags flags. A flag
     * of 1 in positions 1 to 3 sets row 2 from motionTable positions 4 to 6. A flag of 1 in
     * positions 4 to 6 sets row 1 from motionTable positions 0 to 2. Each scaled value is
     * divided by 512, so velX 4 with scale 256 gives 2. Integer division truncates toward zero, so
     * -3 gives -1. Axes whose flag is not 1 keep their earlier row values.
     */
    public void computeVelocity(byte actionId) {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        motion[0][0] = velX;
        motion[0][1] = velY;
        motion[0][2] = velZ;

        for (int i = 0; i < 6; i++) {
            if (SpriteTable.decodedFlags[frameSet][actionId][i + 1] == 1) {
                if (i < 3) {
                    motion[2][i] = motion[0][i] *
                            SpriteTable.motionTable[frameSet][actionId][i + 1 + 3] / 512;
                } else {
                    motion[1][i - 3] = motion[0][i - 3] *
                            SpriteTable.motionTable[frameSet][actionId][i - 3] / 512;
                }
            }
        }

        // Prints the inputs and the resulting horizontal displacement to standard output, for type
        // 8 with animation 11 only.
        if (typeIndex == 8 && actionId == 11) {
            System.out.println("dir_x_move = " + velX);
            System.out.println("dir_x_beattacked = " + hitDirection);
            System.out.println("x_speed = " + motion[2][0]);
        }
    }

    /**
     * Called from updateFrame only on the first tick of each animation frame. The per-frame
     * increment is added to the displacement before the position moves, so the speed changes once
     * per frame.
     */
    protected void applyMotion() {
        if (checkValue18 != SplashCanvas.keys[18]) {
            return;
        }
        if (applyVelocity) {

            motion[2][0] += motion[1][0];
            motion[2][1] += motion[1][1];
            motion[2][2] += motion[1][2];

            // Type 8 in animation 5 moves only on image frames 24 to 32. There it moves 6 *
            // facing, which is 12 units in the facing direction; on other frames it stands still.
            if (typeIndex == 8 && animation == 5) {
                if (frameIndex >= 24 && frameIndex <= 32) {
                    motion[2][0] = 6 * facing;
                } else {
                    motion[2][0] = 0;
                }
            }

            velX2 = motion[2][0];
            velY2 = motion[2][1];
            velZ2 = motion[2][2];


            posX += velX2;

            posY += velY2;

            posZ += velZ2;
        }
        // Counts one extra action when type 0's stage-0 animation 5 reaches subFrame 5.
        if (typeIndex == 0 && hitStage == 0 && animation == ACT_COMBO4 && subFrame == 5) {
            actionCount++;
        }

        // A running type 0 character turns to match the sign of velX. A velX of zero keeps the old
        // facing.
        if (typeIndex == 0 && lastAction == ACT_RUN) {
            if (velX > 0) {
                facing = 2;
            } else if (velX < 0) {
                facing = -2;
            }
        }
    }

    /**
     * Saves the pre-move position in prevX/prevZ and counts invulnTimer down, stopping at zero.
     */
    protected void beginFrame() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        hasMoved = false;
        prevX = posX;
        prevZ = posZ;
        if (invulnTimer > 0) {
            invulnTimer--;
        }
    }

    /**
     * Converts the current image's bounds into world coordinates. Facing 2 adds the left and right
     * offsets to posX; facing -2 mirrors them. For example, offsets 5 and 20 at posX 100 give 105
     * to 120 facing 2, and 80 to 95 facing -2. Depth bounds extend halfDepths on each side of
     * posZ.
     */
    protected void computeHitboxes() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        hittable = true;
        if (facing == 2) {
            bodyLeft = posX +
                    SpriteTable.bodyBoxes[imageSet][frameIndex][0];
            bodyRight = posX +
                    SpriteTable.bodyBoxes[imageSet][frameIndex][2];
            hitLeft = posX +
                    SpriteTable.hitBoxes[imageSet][frameIndex][0];
            hitRight = posX +
                    SpriteTable.hitBoxes[imageSet][frameIndex][2];
        } else if (facing == -2) {
            bodyLeft = posX -
                    SpriteTable.bodyBoxes[imageSet][frameIndex][2];
            bodyRight = posX -
                    SpriteTable.bodyBoxes[imageSet][frameIndex][0];
            hitLeft = posX -
                    SpriteTable.hitBoxes[imageSet][frameIndex][2];
            hitRight = posX -
                    SpriteTable.hitBoxes[imageSet][frameIndex][0];
        }

        bodyTop = posZ - SpriteTable.instance.halfDepths[typeIndex];
        bodyBottom = posZ + SpriteTable.instance.halfDepths[typeIndex];
        hitTop = posZ - SpriteTable.instance.halfDepths[typeIndex];
        hitBottom = posZ + SpriteTable.instance.halfDepths[typeIndex];
        // A zero-width hit box moves the hit depth range to -1000. A zero-width draw box clears
        // hittable.
        if (hitLeft == hitRight) {
            hitTop = -1000;
            hitBottom = -1000;
        }

        if (bodyLeft == bodyRight) {
            hittable = false;
        }

        // hover and spareK receive the draw box's width and depth extent.
        hover = bodyRight - bodyLeft;
        spareK = bodyBottom - bodyTop;
    }

    /**
     * Returns the state, action and animation indices to 0. Timers, velocity and combo counters
     * are left as they are.
     */
    public void resetState() {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        animation = 0;
        animState = 0;
        previousState = 0;
        nextState = 0;
        state = 0;
        action = 0;
        lastAction = 0;
        frameIndex = 0;
        subFrame = 0;
    }

    /**
     * Places the character against anchorX using the current image's draw bounds, on the side
     * chosen by dirX and side. Other dirX values leave posX unchanged. applyVelocity is cleared
     * here, but updateFrame sets it true again at the start of the next tick.
     */
    public void placeAgainstX(int anchorX, int dirX, int side) {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        if (dirX == -2) {
            if (side == -2) {
                posX = anchorX + SpriteTable.bodyBoxes[imageSet][frameIndex][0];
            } else {
                posX = anchorX - SpriteTable.bodyBoxes[imageSet][frameIndex][2];
            }
        } else if (dirX == 2) {
            if (side == -2) {
                posX = anchorX + SpriteTable.bodyBoxes[imageSet][frameIndex][2];
            } else {
                posX = anchorX - SpriteTable.bodyBoxes[imageSet][frameIndex][0];
            }
        }
        applyVelocity = false;
        computeHitboxes();
    }

    /**
     * Sets posZ to half the type's depth below anchor for dir -2, or above it for dir 2, so the
     * depth edge touches anchor. It then marks hasMoved and recomputes bounds.
     */
    public void placeAgainstZ(int anchor, int dir) {
        if (checkValue18 != SplashCanvas.keys[18]) {
            return;
        }
        if (dir == -2) {
            posZ = anchor - SpriteTable.instance.halfDepths[typeIndex];
        } else if (dir == 2) {
            posZ = anchor + SpriteTable.instance.halfDepths[typeIndex];
        }
        hasMoved = true;
        computeHitboxes();
    }

    /**
     * Sets blinkTimer to blinkPeriod - 1, the top of the range updateBlink acts on, and clears
     * active.
     */
    public void startBlink() {
        if (checkValue18 != SplashCanvas.keys[18]) {
            return;
        }
        blinkTimer = blinkPeriod - 1;
        active = false;
    }

    /**
     * Each call lowers blinkTimer by one while it lies between 0 and blinkPeriod - 1. shown is
     * false when blinkTimer / interval is even. With interval 2, timers 14 down to 10 give shown
     * true, false, false, true, true. The last call takes the timer from 0 to -1 with shown false,
     * which ends the blink. An interval of 0 returns before dividing.
     */
    public void updateBlink(int interval) {
        if (checkValue18 != SplashCanvas.keys[18]) {
            return;
        }
        if (interval == 0) {
            return;
        }
        if (blinkTimer >= blinkPeriod || blinkTimer < 0) {
            return;
        } else {
            blinkTimer--;
            shown = true;
            if (blinkTimer / interval % 2 == 0 || blinkTimer <= 0) {
                shown = false;
            }
        }
    }

    /**
     * Sets animState, then copies it into action, from lastAction and the mode. Mode 0 steps
     * through 2, 3, 4 and back to 2, using 2 for anything outside that range. Mode 1 keeps the
     * action. Mode 2 gives 2 after actions 0 or 1, and 3 otherwise. Mode 3 gives 2, 3 or 4
     * depending on whether lastAction is below 2, equal to 2, or above 2. Any other mode leaves
     * animState unchanged but still copies it.
     */
    public void chooseNextAction(int mode) {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        if (mode == 0) {
            if (lastAction < 2 || lastAction > 4) {
                animState = ACT_COMBO1;
            } else if (lastAction < 4) {
                animState = (byte) (lastAction + 1);
            } else {
                animState = ACT_COMBO1;
            }
        } else if (mode == 1) {

            animState = action;
        } else if (mode == 2) {
            if (lastAction < 2) {
                animState = ACT_COMBO1;
            } else {
                animState = ACT_COMBO2;
            }
        } else if (mode == 3) {
            if (lastAction < 2) {
                animState = ACT_COMBO1;
            } else if (lastAction == 2) {
                animState = ACT_COMBO2;
            } else {
                animState = ACT_COMBO3;
            }
        }
        action = animState;
    }

    /**
     * In state 1 the new base velocity is rescaled at once for the running animation. In other
     * states it takes effect at the next enterAction.
     */
    public void setVelocity(int velX, int velY, int velZ) {
        if (checkValue19 != SplashCanvas.keys[19]) {
            return;
        }
        this.velX = velX;
        this.velY = velY;
        this.velZ = velZ;
        if (state == 1) {
            computeVelocity(animation);
        }
    }
}
