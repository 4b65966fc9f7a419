/*
 * Advances one level of a side-scrolling fighting game, one frame at a time. It runs collisions
 * between the player, enemies, traps and projectiles, scrolls the camera and marks which scenery
 * is on screen. It also keeps actors inside the level bounds, finds exit links, orders sprites for
 * drawing, handles deaths and blinking, and picks enemy actions. Nearly every step reads and
 * writes the shared counters array by fixed slot; for example, slot 4 selects the current chapter
 * in chapterData, links and layerDataB, and slot 68 holds the focused enemy index or -1. Each
 * method first compares one static checkSeed value with the matching SplashCanvas.keys entry and
 * returns with no effect when they differ. Only player 0 is tested against enemies, traps and
 * links.
 */
package game.entity;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import config.SpriteTable;
import unnamed.SplashCanvas;

public class GameModel {

    /**
     * Shared frame state indexed by fixed slots: 0 is a wrapping frame counter, 4 the chapter, 5
     * and 6 the touched and entered link, 23 and 24 the player's last position, 31, 33, 35, 36, 61
     * and 63 enemy status values, and 68 the focused enemy.
     */
    public int[] counters = new int[70];
    VolumeControl volumeControl;
    public VideoControl videoControl;
    public final int elevenSlot;
    public final byte bodyTypeA;
    public final byte bodyTypeD;
    public int phase;
    public Random random;
    public long frameCount;
    Vector menuItems;
    int pendingCount;
    /**
     * Slots 2 to 8 are refreshed at the end of every updateCamera call with the camera offset,
     * view origin, scale and view size.
     */
    int[] cameraData;
    public Character[] players;
    Character[] enemies;
    Obstacle[] effects2;
    Crate[] crates;
    Pickup[] pickups;
    /**
     * Treated as damaging projectiles: an entry takes part only while typeIndex and frameWidth are
     * positive, and frameWidth is the damage it deals.
     */
    public Projectile[] levelStates;
    Effect[] effects;
    public Animator camera;
    public Animator backLayer;
    short[][][] layerDataB;
    /**
     * Indexed by chapter, then by layer 0 to 2, then by entry; each entry holds x, y, a sprite
     * set, a frame, and at index 4 an on-screen flag that updateCamera writes.
     */
    short[][][][] chapterData;
    /**
     * Indexed by chapter; each link holds x, y, a kind in slot 2 and a side 0 to 3 in slot 3 that
     * selects its trigger area in updateWorld.
     */
    public short[][][] links;
    public int mapWidth3;
    public int mapHeight;
    public int mapWidth2;
    public int screenHeight;
    public int edgeMargin;
    public int cameraX;
    public int cameraY2;
    public int leftBound2;
    public int altitudeLimit;
    public int leftBound;
    public int bottomBound;
    public final byte MAX_CHARGE;
    public final byte actionType;
    public int status;
    public boolean canSkip;
    public byte cameraMode;
    public int cameraTargetX;
    public int cameraGoalX;
    public int fadeTarget;
    public int coinCount;
    public int bonusTimer;
    public int facing;
    public int waveIndex;
    private int actionLatch;
    private int actionTimer;
    int checkpointX2;
    int checkpointY2;
    private byte actionTime;
    private byte menuRowHeight;
    /**
     * Per player and enemy, compared with the enemy's actionCount so that enemy contact is handled
     * only when the two differ.
     */
    private int[][] hitTable;
    private boolean dropFlag;
    int bonusCount;
    public int scoreValue;
    public int coins;
    boolean checkpointed;
    public Image background;
    public static final byte ACTION_GUARD2 = 12;
    public static final byte ACTION_DIE = 22;
    public static final byte ACTION_WIN = 27;
    private byte[][][] stageFlags;
    public int cameraScale;
    int[][] waveTable;
    public int currentLevel;
    public boolean paused;
    int lastStat;
    public boolean clampedRight;
    /**
     * Each method compares one of these values with the same-numbered SplashCanvas.keys entry and
     * does nothing when they differ.
     */
    public static int checkSeed0 = 55490;
    public static int checkSeed1 = 9533;
    public static int checkSeed3 = 6365;
    public static int checkSeed4 = 41511;
    public static int checkSeed5 = 32190;
    public static int checkSeed6 = 43821;
    public static int checkSeed7 = 15976;

    /**
     * Only player 0 is tested, because the inner loop stops at 1. Each side's attack box (hit*) is
     * tested against the other side's body box (draw*), so a player strike and an enemy strike can
     * both land in the same frame.
     */
    private void checkCollisions() {
        if (checkSeed1 != SplashCanvas.keys[1]) {
            return;
        }
        for (int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            for(int playerIndex = 0; playerIndex < 1; ++playerIndex ) {
                if (this.enemies[enemyIndex].active && this.players[playerIndex].active) {
                    // The lastDamage check stops one player action, identified by actionCount,
                    // from hitting the same enemy twice. Enemies whose lastAction is 10 are
                    // skipped. The damage passed on is the player's damage plus computeBonus().
                    if (this.players[playerIndex].damage > 0 && this.enemies[enemyIndex].canMove && rectsOverlap(this.enemies[enemyIndex].drawLeft, this.enemies[enemyIndex].drawTop, this.enemies[enemyIndex].drawRight, this.enemies[enemyIndex].drawBottom, this.players[playerIndex].hitLeft, this.players[playerIndex].hitTop, this.players[playerIndex].hitRight, this.players[playerIndex].hitBottom) && this.enemies[enemyIndex].lastDamage != this.players[playerIndex].actionCount && this.enemies[enemyIndex].lastAction != 10) {
                        this.applyHitEffect(enemyIndex, playerIndex, this.players[playerIndex].damage + this.computeBonus());
                    }

                    // The hitTable entry prevents the same enemy action from being handled twice
                    // against this player.
                    if (this.enemies[enemyIndex].damage > 0 && this.players[playerIndex].canMove && rectsOverlap(this.players[playerIndex].drawLeft, this.players[playerIndex].drawTop, this.players[playerIndex].drawRight, this.players[playerIndex].drawBottom, this.enemies[enemyIndex].hitLeft, this.enemies[enemyIndex].hitTop, this.enemies[enemyIndex].hitRight, this.enemies[enemyIndex].hitBottom) && this.hitTable[playerIndex][enemyIndex] != this.enemies[enemyIndex].actionCount) {
                        this.handleEnemyContact(playerIndex, enemyIndex, this.enemies[enemyIndex].damage);
                    }
                }
            }
        }

        for(int obstacleIndex = 0; obstacleIndex < this.effects2.length; ++obstacleIndex) {
            // A trap hurts only while armed (trapState 1, set by checkTriggers) and off cooldown,
            // and it deals a fixed 100.
            if (this.effects2[obstacleIndex].isTrap && this.effects2[obstacleIndex].trapState == 1 && this.effects2[obstacleIndex].trapCooldown == 0 && this.players[0].canMove && rectsOverlap(this.players[0].drawLeft, this.players[0].drawTop, this.players[0].drawRight, this.players[0].drawBottom, this.effects2[obstacleIndex].hitLeft, this.effects2[obstacleIndex].hitTop, this.effects2[obstacleIndex].hitRight, this.effects2[obstacleIndex].hitBottom)) {
                this.hurtPlayer(100);
            }
        }

    }

    /**
     * The sign of tableRow chooses the targets. A value of 0 hits enemies only, a positive value
     * hits the player only, and a negative value hits both, because the enemy block runs for
     * values up to 0 and the player block for any nonzero value.
     */
    private void updateSpawners() {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return;
        }
        for (int spawnerIndex = 0; spawnerIndex < this.levelStates.length; ++spawnerIndex) {
            if (this.levelStates[spawnerIndex].typeIndex > 0 && this.levelStates[spawnerIndex].frameWidth > 0) {
                if (this.levelStates[spawnerIndex].tableRow <= 0) {
                    for (int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
                        // Enemies in actions 10 to 14, or with attackTick 7 (set when updateActors
                        // finishes them off), are not hit again. Damage is frameWidth plus
                        // computeBonus().
                        if (this.enemies[enemyIndex].active && this.enemies[enemyIndex].canMove && this.enemies[enemyIndex].lastAction != 10 && this.enemies[enemyIndex].lastAction != 11 && this.enemies[enemyIndex].lastAction != 12 && this.enemies[enemyIndex].lastAction != 13 && this.enemies[enemyIndex].lastAction != 14 && this.enemies[enemyIndex].attackTick != 7 && rectsOverlap(this.enemies[enemyIndex].drawLeft, this.enemies[enemyIndex].drawTop, this.enemies[enemyIndex].drawRight, this.enemies[enemyIndex].drawBottom, this.levelStates[spawnerIndex].hitLeft, this.levelStates[spawnerIndex].hitTop, this.levelStates[spawnerIndex].hitRight, this.levelStates[spawnerIndex].hitBottom)) {
                            this.applyHitDamage(enemyIndex, spawnerIndex, this.levelStates[spawnerIndex].frameWidth + this.computeBonus());
                        }
                    }
                }

                // Passes for any nonzero tableRow.
                if ((this.levelStates[spawnerIndex].tableRow > 0 || this.levelStates[spawnerIndex].tableRow < 0)) {
                    for (int playerIndex = 0; playerIndex < 1; ++playerIndex) {
                        if (this.players[playerIndex].active && this.players[playerIndex].canMove && this.players[playerIndex].lastAction != 10 && this.players[playerIndex].lastAction != 11 && this.players[playerIndex].lastAction != 12 && this.players[playerIndex].lastAction != 13 && this.players[playerIndex].lastAction != 14 && rectsOverlap(this.players[playerIndex].drawLeft, this.players[playerIndex].drawTop, this.players[playerIndex].drawRight, this.players[playerIndex].drawBottom, this.levelStates[spawnerIndex].hitLeft, this.levelStates[spawnerIndex].hitTop, this.levelStates[spawnerIndex].hitRight, this.levelStates[spawnerIndex].hitBottom)) {
                            // The projectile's typeIndex, damage and group are handed to
                            // startAttack rather than applied here.
                            this.startAttack(this.levelStates[spawnerIndex].typeIndex, playerIndex, spawnerIndex, this.levelStates[spawnerIndex].frameWidth, this.levelStates[spawnerIndex].group);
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
            // that edge. The player's screen x (extra) then follows posX instead of staying fixed.
            if (this.players[0].posX - this.leftBound2 < this.edgeMargin) {
                scroll = -this.leftBound2;
                this.cameraX = scroll;
                this.players[0].extra = this.players[0].posX + scroll;
            } else if (this.altitudeLimit - this.players[0].posX < this.edgeMargin) {
                scroll = this.mapWidth2 - this.altitudeLimit;
                this.cameraX = scroll;
                this.players[0].extra = this.players[0].posX + scroll;
            } else {
                // Away from the edges the player sits at a fixed screen x of mapWidth3 +
                // edgeMargin. For example, with mapWidth3 0, edgeMargin 60 and posX 200, extra is
                // 60 and cameraX is -140. The result is then clamped to the range from mapWidth2 -
                // altitudeLimit up to 0.
                this.players[0].extra = this.mapWidth3 + this.edgeMargin;
                this.cameraX = this.players[0].extra - this.players[0].posX;
                if (this.cameraX > 0) {
                    this.cameraX = 0;
                }

                if (this.cameraX < this.mapWidth2 - this.altitudeLimit) {
                    this.cameraX = this.mapWidth2 - this.altitudeLimit;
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

        // Every scenery entry of the current chapter gets flag slot 4 set to 1 or 0 here. Its
        // screen position is the camera offset plus the view origin plus its own x and y, and its
        // width and height come from slots 3 and 4 of its SpriteTable.hitBoxes frame.
        for(int layer = 0; layer < 3; ++layer) {
            for(int entry = 0; entry < this.chapterData[this.counters[4]][layer].length; ++entry) {
                if (rectsCollide(this.mapWidth3, this.mapHeight, this.mapWidth2, this.screenHeight, this.cameraX + this.mapWidth3 + this.chapterData[this.counters[4]][layer][entry][0], this.cameraY2 + this.mapHeight + this.chapterData[this.counters[4]][layer][entry][1], SpriteTable.hitBoxes[this.chapterData[this.counters[4]][layer][entry][2]][this.chapterData[this.counters[4]][layer][entry][3]][3], SpriteTable.hitBoxes[this.chapterData[this.counters[4]][layer][entry][2]][this.chapterData[this.counters[4]][layer][entry][3]][4])) {
                    this.chapterData[this.counters[4]][layer][entry][4] = 1;
                } else {
                    this.chapterData[this.counters[4]][layer][entry][4] = 0;
                }
            }
        }

        // These copies are refreshed on every call.
        this.cameraData[2] = this.cameraX;
        this.cameraData[3] = this.cameraY2;
        this.cameraData[4] = this.mapWidth3;
        this.cameraData[5] = this.mapHeight;
        this.cameraData[6] = this.cameraScale;
        this.cameraData[7] = this.mapWidth2;
        this.cameraData[8] = this.screenHeight;
    }

    /**
     * Keeps actors inside the level and out of solid obstacles, and finds which exit link the
     * player touches or enters. It also gives enemies their knocked-back (attackTick 11) or downed
     * (attackTick 12) state.
     */
    private void updateWorld() {
        if (checkSeed6 != SplashCanvas.keys[6]) {
            return;
        }
        int index;
        this.coinCount = this.findOverlappingTrap();
        this.fadeTarget = this.findTrapTarget();
        this.bonusTimer = this.findNearbyCrate();
        // The result is 1 only while the player's lastAction is 9.
        this.facing = this.players[0].lastAction == 9 ? 1 : -1;
        for(index = 0; index < this.players.length; ++index) {
            if (this.players[index].active) {
                // A posZ beyond 10000 counts as having left the level: the player is switched off
                // and no longer drawn or moved.
                if (this.players[index].posZ > 10000) {
                    this.players[index].active = false;
                    this.players[index].moving = false;
                } else {
                    // Bounds are enforced by knockback calls with a step of 2 pointing back
                    // inside: altitudeLimit and leftBound2 limit x, and bottomBound and leftBound
                    // limit the draw box vertically.
                    if (this.players[index].drawRight > this.altitudeLimit) {
                        this.players[index].knockbackX(this.altitudeLimit, -2, this.players[index].facing);
                    }

                    if (this.players[index].drawLeft < this.leftBound2) {
                        this.players[index].knockbackX(this.leftBound2, 2, this.players[index].facing);
                    }

                    if (this.players[index].drawBottom > this.bottomBound) {
                        this.players[index].knockbackY(this.bottomBound, -2);
                    }

                    if (this.players[index].drawTop < this.leftBound) {
                        this.players[index].knockbackY(this.leftBound, 2);
                    }
                }

                for(int obstacleIndex = 0; obstacleIndex < this.effects2.length; ++obstacleIndex) {
                    if (this.effects2[obstacleIndex].solid && this.effects2[obstacleIndex].active && rectsOverlap(this.players[index].drawLeft, this.players[index].drawTop, this.players[index].drawRight, this.players[index].drawBottom, this.effects2[obstacleIndex].drawLeft, this.effects2[obstacleIndex].drawTop, this.effects2[obstacleIndex].drawRight, this.effects2[obstacleIndex].drawBottom)) {
                        this.resolveCollision(this.players[index], this.effects2[obstacleIndex]);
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
        for(index = 0; index < this.links[this.counters[4]].length; ++index) {
            short side = this.links[this.counters[4]][index][3];
            int left = this.links[this.counters[4]][index][0] + sideAreas[side][0];
            int right = this.links[this.counters[4]][index][0] + sideAreas[side][2];
            int top = this.links[this.counters[4]][index][1] + sideAreas[side][1];
            int bottom = this.links[this.counters[4]][index][1] + sideAreas[side][3];
            if (!rectsOverlap(this.players[0].drawLeft, this.players[0].drawTop, this.players[0].drawRight, this.players[0].drawBottom, left, top, right, bottom)) {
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
            // Kind 1 only sets canSkip, and only when counters[33] and counters[40] are both 0.
            // Any other kind queues slot 1000 + link index and halts the player.
            if (this.links[this.counters[4]][this.counters[6]][2] == 1) {
                if (this.counters[33] == 0 && this.counters[40] == 0) {
                    this.canSkip = true;
                }
            } else {
                this.addSlot(1000 + this.counters[6], 0);
                this.players[0].nextState = 0;
                this.players[0].setVelocity(0, 0, 0);
            }
        }

        for(index = 0; index < this.enemies.length; ++index) {
            if (this.enemies[index].active) {
                int direction;
                // An attackTick of 7 marks an enemy already finished off in updateActors; it
                // blocks both the knocked-back and downed transitions.
                if (this.enemies[index].applyVelocity) {
                    if (this.enemies[index].attackTick != 7) {
                        if (this.enemies[index].comboCount == 0) {
                            // An even random value gives +1. When comboCount is 0, the enemy is
                            // nudged 20 units up or down in depth.
                            direction = Math.abs(this.random.nextInt()) % 2 == 0 ? 1 : -1;
                            this.enemies[index].posZ += direction * 20;
                        }

                        this.enemies[index].attackTick = 11;
                        // The reaction lasts half of actionTime.
                        this.enemies[index].hitTick = (short)((byte)(this.actionTime / 2));
                        this.enemies[index].applyVelocity = false;
                    }
                } else if (this.enemies[index].isDead && this.enemies[index].attackTick != 7) {
                    if (this.enemies[index].comboCount == 0) {
                        direction = Math.abs(this.random.nextInt()) % 2 == 0 ? 1 : -1;
                        this.enemies[index].posZ += direction * 20;
                    }

                    this.enemies[index].attackTick = 12;
                    this.enemies[index].hitTick = (short)((byte)(this.actionTime / 2));
                    this.enemies[index].isDead = false;
                }

                // Enemies are held only between the vertical bounds; no horizontal limit is
                // applied to them here.
                if (this.enemies[index].drawBottom > this.bottomBound) {
                    this.enemies[index].knockbackY(this.bottomBound, -2);
                }

                if (this.enemies[index].drawTop < this.leftBound) {
                    this.enemies[index].knockbackY(this.leftBound, 2);
                }

                for(int obstacleIndex = 0; obstacleIndex < this.effects2.length; ++obstacleIndex) {
                    if (this.effects2[obstacleIndex].solid && this.effects2[obstacleIndex].active && rectsOverlap(this.enemies[index].drawLeft, this.enemies[index].drawTop, this.enemies[index].drawRight, this.enemies[index].drawBottom, this.effects2[obstacleIndex].drawLeft, this.effects2[obstacleIndex].drawTop, this.effects2[obstacleIndex].drawRight, this.effects2[obstacleIndex].drawBottom)) {
                        this.resolveCollision(this.enemies[index], this.effects2[obstacleIndex]);
                    }
                }
            }
        }

    }

    /**
     * While stunActive is false, the actor is made invincible, given random movement, and given a
     * knockTimer of 1 to 4 (an absolute random value mod 4 of 2 gives 3). Each call forces
     * nextState 1 and counts the timer down, and invincibility ends once it reaches 0.
     */
    private void updateStun(Character actor) {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        if (!actor.stunActive) {
            actor.invincible = true;
            this.randomizeMovement(actor);
            actor.knockTimer = (short) (1 + Math.abs(this.random.nextInt()) % 4);
        }

        actor.nextState = 1;
        --actor.knockTimer;
        if (actor.knockTimer <= 0) {
            actor.invincible = false;
        }

    }

    /**
     * Rebuilds menuItems as the sorted draw list. It gathers moving crates, enemies and players,
     * live projectiles, active obstacles, and effects and pickups with a positive typeIndex.
     * pendingCount is reset with the list, so it keeps matching its size.
     */
    private void buildDrawList() {
        if (checkSeed3 != SplashCanvas.keys[3]) {
            return;
        }
        int index = 0;
        this.pendingCount = 0;
        this.menuItems.removeAllElements();
        for(int crateIndex = 0; crateIndex < this.crates.length; ++crateIndex) {
            if (this.crates[crateIndex].moving) {
                this.insertSorted(this.crates[crateIndex]);
            }
        }
        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            if (this.enemies[enemyIndex].moving) {
                this.insertSorted((Entity) this.enemies[enemyIndex]);
            }
        }
        for(int playerIndex = 0; playerIndex < this.players.length; ++playerIndex) {
            if (this.players[playerIndex].moving) {
                this.insertSorted((Entity) this.players[playerIndex]);
            }
        }
        for(int spawnerIndex = 0; spawnerIndex < this.levelStates.length; ++spawnerIndex) {
            if (this.levelStates[spawnerIndex].typeIndex > 0 && this.levelStates[spawnerIndex].moving) {
                this.insertSorted(this.levelStates[spawnerIndex]);
            }
        }
        for(int obstacleIndex = 0; obstacleIndex < this.effects2.length; ++obstacleIndex) {
            if (this.effects2[obstacleIndex].active) {
                this.insertSorted(this.effects2[obstacleIndex]);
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
     * Inserts the entity before the first entry whose frameDelay or posZ is greater than its own,
     * so with depths 10 and 40 a new depth of 30 goes between them. Equal keys fall through, so
     * earlier-added entities stay ahead. pendingCount must equal the list size, because the loop
     * bound relies on it.
     */
    private void insertSorted(Entity entity) {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        for(int position = 0; position < this.pendingCount; ++position) {
            Entity current = (Entity)this.menuItems.elementAt(position);
            if (entity.frameDelay < current.frameDelay) {
                this.menuItems.insertElementAt(entity, position);
                ++this.pendingCount;
                return;
            }

            if (entity.posZ < current.posZ) {
                this.menuItems.insertElementAt(entity, position);
                ++this.pendingCount;
                return;
            }

            Object previous = null;
        }

        this.menuItems.addElement(entity);
        ++this.pendingCount;
    }

    private void refreshDrawList() {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return;
        }
        // buildDrawList has its own seed check, so two keys must match for the list to be rebuilt.
        this.buildDrawList();
    }

    /**
     * Handles actors whose speedLimit has run out, and keeps the HUD slots for enemy 0 and the
     * focused enemy current. It also counts down blink timers and removes enemies whose timer
     * reaches 0. When player 0's blinkTimer is no longer positive, it moves to phase 16 and shows
     * the results.
     */
    private void updateActors() {
        if (checkSeed0 != SplashCanvas.keys[0]) {
            return;
        }
        for(int playerIndex = 0; playerIndex < this.players.length; ++playerIndex) {
            if (this.players[playerIndex].speedLimit <= 0) {
                if (playerIndex == 0) {
                    this.players[0].nextState = 4;
                    if (this.players[0].lastAction >= 11 && this.players[0].lastAction >= 14 && this.players[0].subFrame == 1 && this.players[0].active) {
                        this.counters[64] = 10;
                    }

                    this.dropFlag = false;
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
            this.showResults();
        }

        this.counters[31] = 0;
        this.counters[33] = 0;
        if (this.enemies.length > 0) {
            // Enemy 0 is shown in the HUD through counters 33, 31 and 61 only while it is active,
            // has queuedAction 0 and jumpSpeed 1, and the chapter has layerDataB entries.
            // checkpointed mirrors that test.
            if (this.enemies[0].queuedAction == 0 && this.enemies[0].jumpSpeed == 1 && this.layerDataB[this.counters[4]].length > 0 && this.enemies[0].active) {
                this.counters[33] = this.enemies[0].baseSpeed;
                this.counters[31] = this.enemies[0].speedLimit;
                this.counters[61] = this.enemies[0].typeIndex;
                this.checkpointed = true;
            } else {
                this.checkpointed = false;
                this.counters[33] = 0;
            }
        }

        if (this.counters[33] > 0 && this.enemies[0].speedLimit < 0 && this.counters[64] == -1) {
            this.counters[64] = 10;
        }

        this.counters[35] = 0;

        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            if (this.enemies[enemyIndex].speedLimit <= 0) {
                // blinkTimer equal to blinkPeriod picks out the first frame after a finished-off
                // enemy's health runs out. attackTick 7 then excludes it from projectile hits and
                // further reactions.
                if (this.enemies[enemyIndex].active && this.enemies[enemyIndex].blinkTimer == this.enemies[enemyIndex].blinkPeriod) {
                    this.enemies[enemyIndex].nextState = 4;
                    this.enemies[enemyIndex].attackTick = 7;
                    this.enemies[enemyIndex].velX = this.enemies[enemyIndex].hitDirection;
                    // For action 10, the enemy's spawn entry in layerDataB (indexed by
                    // queuedAction) has slots 2 and 3 cleared and slot 2000 + queuedAction is
                    // queued. A pickup drops when spawnCount is non-negative, and hitRange is
                    // added to coins.
                    if (this.enemies[enemyIndex].lastAction == 10) {
                        this.layerDataB[this.counters[4]][this.enemies[enemyIndex].queuedAction][3] = 0;
                        this.enemies[enemyIndex].startBlink();
                        this.addSlot(2000 + this.enemies[enemyIndex].queuedAction, 0);
                        this.layerDataB[this.counters[4]][this.enemies[enemyIndex].queuedAction][2] = 0;
                        if (this.enemies[enemyIndex].spawnCount >= 0) {
                            this.spawnPickup(this.enemies[enemyIndex].spawnCount, this.enemies[enemyIndex].posX, this.enemies[enemyIndex].posZ, 100);
                        }

                        this.coins += this.enemies[enemyIndex].hitRange;
                    }
                }

                this.updateSelection(enemyIndex);
            }

            this.enemies[enemyIndex].updateBlink(4);
            // An enemy is switched off once its blink has fully run down.
            if (this.enemies[enemyIndex].blinkTimer == 0) {
                this.enemies[enemyIndex].active = false;
            }
        }

    }

    /**
     * Sets the enemy whose status updateTarget and updateSelection report; -1 means none.
     */
    public void setFocusIndex(int idx) {
        if (checkSeed4 != SplashCanvas.keys[4]) {
            return;
        }
        this.counters[68] = idx;
    }

    /**
     * For the focused enemy only: while it still blinks, slot 63 shows its typeIndex when moving
     * and 0 when not. Once blinkTimer reaches 0, slot 36 is cleared and the focus is dropped to
     * -1.
     */
    public void updateSelection(int idx) {
        if (checkSeed7 != SplashCanvas.keys[7]) {
            return;
        }
        if (idx == this.counters[68]) {
            if (this.enemies[idx].blinkTimer > 0) {
                if (this.enemies[idx].moving) {
                    this.counters[63] = this.enemies[idx].typeIndex;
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
     * Copies the focused enemy's baseSpeed, speedLimit and typeIndex into slots 36, 35 and 63;
     * other indexes are ignored.
     */
    public void updateTarget(int indx) {
        if (checkSeed0 != SplashCanvas.keys[0]) {
            return;
        }
        if (indx == this.counters[68]) {
            this.counters[36] = this.enemies[indx].baseSpeed;
            this.counters[35] = this.enemies[indx].speedLimit;
            this.counters[63] = this.enemies[indx].typeIndex;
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

        // A draining slot 37 costs the player 5 speedLimit on every fourth step: starting at 8, it
        // takes the steps that land on 4 and 0, losing 10.
        if (this.counters[37] > 0 && this.counters[3] == 0) {
            this.counters[37]--;
            if (this.counters[37] % 4 == 0) {
                this.players[0].speedLimit -= 5;
            }
        }

        if (this.waveIndex > 0) {
            --this.waveIndex;
        }

        // effects[0] must exist; while live, it tracks the player horizontally.
        if (this.effects[0].typeIndex > 0) {
            this.effects[0].posX = this.players[0].posX;
        }

        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            this.updateTarget(enemyIndex);
        }

        this.refreshPlayerStatus();
        this.tickTimers();
        this.updateCurrentState();
        this.tickCharge();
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
        for(int trapIdx = 0; trapIdx < this.effects2.length; ++trapIdx) {
            if (this.effects2[trapIdx].isTrap && this.effects2[trapIdx].trapCooldown == 0 && this.effects2[trapIdx].trapState == 0 && rectsOverlap(this.effects2[trapIdx].hitLeft, this.effects2[trapIdx].hitTop, this.effects2[trapIdx].hitRight, this.effects2[trapIdx].hitBottom, this.players[0].drawLeft, this.players[0].drawTop, this.players[0].drawRight, this.players[0].drawBottom)) {
                this.effects2[trapIdx].trapState = 1;
            }
        }

    }

    /**
     * Every active enemy is aimed at player 0, since brakeDelay is reset to 0 before
     * stepActorState uses it as the player index.
     */
    private void assignBehaviors() {
        if (checkSeed5 != SplashCanvas.keys[5]) {
            return;
        }
        int J = 0, K = 0, L = 0, M = 0, N = 0, O = 0, P = 0;

        for(int enemyIndex = 0; enemyIndex < this.enemies.length; ++enemyIndex) {
            if (this.enemies[enemyIndex].active) {
                this.enemies[enemyIndex].brakeDelay = 0;
                // Types 7 and 8 switch to hitStage 1 once speedLimit falls to a third of
                // baseSpeed: with baseSpeed 90, this happens at 30. Only type 7 also queues state
                // 4 with a pending attack.
                if ((this.enemies[enemyIndex].typeIndex == 7 || this.enemies[enemyIndex].typeIndex == 8) && this.enemies[enemyIndex].hitStage == 0 && this.enemies[enemyIndex].speedLimit <= this.enemies[enemyIndex].baseSpeed / 3) {
                    if (this.enemies[enemyIndex].typeIndex == 7) {
                        this.enemies[enemyIndex].nextState = 4;
                        this.enemies[enemyIndex].pendingAttack = 1;
                    }

                    this.enemies[enemyIndex].hitStage = 1;
                }

                if (this.enemies[enemyIndex].attackTick == 0) {
                    // The absolute value of the remainder gives a column from 0 to 9 in the enemy
                    // type's SpriteTable.actionTable row.
                    int idx = Math.abs(this.random.nextInt() % 10);
                    this.enemies[enemyIndex].attackTick = (short) SpriteTable.actionTable[this.enemies[enemyIndex].typeIndex][idx];
                    this.enemies[enemyIndex].hitTick = (short) this.actionTime;
                    this.enemies[enemyIndex].pauseTimer = 0;
                    if (this.enemies[enemyIndex].attackTick == 4 || this.enemies[enemyIndex].attackTick == 5) {
                        // Actions 4 and 5 get a duration of menuRowHeight plus or minus up to 7,
                        // because the remainder keeps the sign of nextInt.
                        this.enemies[enemyIndex].hitTick = (short) (this.menuRowHeight + this.random.nextInt() % 8);
                    }

                    this.enemies[enemyIndex].interruptible = true;
                }

                if (this.enemies[enemyIndex].comboCount == 0) {
                    this.stepActorState(this.enemies[enemyIndex], this.players[this.enemies[enemyIndex].brakeDelay]);
                }
            }
        }
    }

    /**
     * Sets prevAction to 2, -2 or 0 for moving right, moving left or holding, and lastFacing to 2,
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
            int J = 0, K = 0;
            int deltaX = this.players[actor.brakeDelay].posX - actor.posX;
            int deltaZ = this.players[actor.brakeDelay].posZ - actor.posZ;
            int minX = 0;
            int maxX = 0;
            if (actor.facing == -2) {
                minX = -actor.collisionBoxes[actor.hitStage][rangeIndex][0];
                if (actor.collisionBoxes[actor.hitStage][rangeIndex].length > 2) {
                    maxX = -actor.collisionBoxes[actor.hitStage][rangeIndex][2];
                }
            } else {
                maxX = actor.collisionBoxes[actor.hitStage][rangeIndex][0];
                if (actor.collisionBoxes[actor.hitStage][rangeIndex].length > 2) {
                    minX = actor.collisionBoxes[actor.hitStage][rangeIndex][2];
                }
            }

            if (deltaX > maxX) {
                actor.prevAction = 2;
            } else if (deltaX < minX) {
                actor.prevAction = -2;
            } else {
                actor.prevAction = 0;
            }

            // Depth counts as aligned when the target's draw box lies within posZ plus or minus
            // the box's second value.
            if (this.players[actor.brakeDelay].drawTop <= actor.posZ + actor.collisionBoxes[actor.hitStage][rangeIndex][1] && this.players[actor.brakeDelay].drawBottom >= actor.posZ - actor.collisionBoxes[actor.hitStage][rangeIndex][1]) {
                actor.lastFacing = 0;
            } else if (deltaZ > 0) {
                actor.lastFacing = 2;
            } else {
                actor.lastFacing = -2;
            }
        } catch (Exception ignored) {
        }

    }

}
