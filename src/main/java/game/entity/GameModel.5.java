/*
 * Keeps the shared world state of a level: player and enemy Character arrays, traps, crates,
 * pickups, pooled projectiles and effects, layer scripts, and a counters array whose fixed slots
 * act as named variables. Enemy behaviour is a per-actor state machine keyed by attackTick.
 * chooseAttackMode picks a state for players[1], and stepActorState advances it one step per call,
 * counting hitTick down and returning to state 0 with hitTick refilled from actionTime. Hit
 * handlers lower speedLimit and push the target into stagger state 6 or knockback state 7, which
 * stepActorState then plays out. Spawners fill the first free slot of a pool. Each method first
 * compares one PROTECT_CHECK value with SplashCanvas.PROTECT_CHECK_LINK and does nothing, or
 * returns 0, on a mismatch.
 */
package game.entity;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

import config.GameText;
import config.SpriteTable;
import unnamed.SplashCanvas;

public class GameModel {
	VolumeControl volumeControl;
	public final byte deviceMode;
	public static final int PHASE_LIMIT = 5;
	int menuSubPhase;
	int stateIndex;
	public Random random;
	int[] cameraData;
	public Character[] players;
	Character[] enemies;
	Trap[] effects2;
	Crate[] crates;
	Pickup[] pickups;
	/**
	 * Projectile pool. A slot with typeCode <= 0 is free, and spawnProjectile reuses it. Hit
	 * handlers read group and typeCode, and zero typeCode to consume a projectile.
	 */
	public Projectile[] levelStates;
	Effect[] effects;
	public Layer primaryLayer;
	public Layer secondaryLayer;
	public short[][] tileMap;
	short[][][][] layerData;
	public short[][][] links;
	public int leftBound2;
	public int altitudeLimit;
	public byte currentIndex;
	/**
	 * Set to -1 by updateCurrentState when the held item is cleared.
	 */
	public byte activeSlot;
	/**
	 * Indices from 110 upward, offset by currentIndex, hold a per-item charge that hit handlers
	 * raise by configTable[currentIndex][0] while it is below 1000. The last add can carry it past
	 * 1000.
	 */
	public short[] itemCounts;
	public byte[] colorBytes;
	Image[][] intermediaBundles;
	public int x;
	public final byte viewMode;
	public final byte audioMode;
	public static final int SIDE_COUNT = 2;
	public boolean canSkip;
	public byte cameraMode;
	public int cameraGoalX;
	public int w;
	private int actionTimer;
	/**
	 * Full length of a timed AI state; stepActorState refills hitTick with it whenever a state
	 * ends.
	 */
	private byte actionTime;
	private int[][] valueGrid;
	private boolean dropFlag;
	public static byte musicBase;
	int blockCount;
	public static final byte TABLE_SIZE = 12;
	public static final byte MAX_LEVEL = 15;
	public static final byte BIT_MASK = 31;
	private byte[][][] collisionMap;
	private int layerCount2;
	boolean flagResult;
	int[][] configTable;
	public int stepCount;
	public boolean flagActive;
	// Integrity check values; each method returns early when its value differs from the linked table
	public static int PROTECT_CHECK0 = 55490;
	public static int PROTECT_CHECK1 = 9533;
	public static int PROTECT_CHECK2 = 61345;
	public static int PROTECT_CHECK3 = 6365;
	public static int PROTECT_CHECK4 = 41511;
	public static int PROTECT_CHECK5 = 32190;
	public static int PROTECT_CHECK6 = 43821;
	public static int PROTECT_CHECK7 = 15976;

	int[][] spawnTable;
	/**
	 * Runs only while players[1] is active and animCounter is 0. Depth is checked before
	 * horizontal distance. Example: posZ 0 against 15 gives a gap of 15, which is at least 10, so
	 * state 9 closes the Z gap first. Only once Z is within 10 does an X gap of 20 or more select
	 * state 8. When both are close and no chase is running, state 5 idles. A chase already in 8 or
	 * 9 is left to finish on its own wider 40/60 thresholds.
	 */
	private void chooseAttackMode() {
		if( PROTECT_CHECK5 != SplashCanvas.PROTECT_CHECK_LINK[5] ) return;
		if (players[1].active && players[1].animCounter == 0) {
			if (absDifference( players[0].posZ, players[1].posZ) >= 10) {
				players[1].attackTick = 9;
				stepActorState( players[1], players[0]);
			} else if (absDifference(players[0].posX, players[1].posX) >= 20) {
				players[1].attackTick = 8;
				stepActorState( players[1], players[0]);
			} else if (players[1].attackTick != 8 && players[1].attackTick != 9) {
				players[1].attackTick = 5;
				stepActorState( players[1], players[0]);
			} else {
				stepActorState( players[1], players[0]);
			}
		}
	}

	/**
	 * Advances one tick of the actor's attackTick state, using target only for chasing and
	 * fleeing. Most timed states decrement hitTick and, at zero or below, reset it to actionTime
	 * and drop to state 0. States 6 and 7 are entered from the hit handlers below.
	 */
	private void stepActorState(Character actor, Character target ) {

		if( PROTECT_CHECK4 != SplashCanvas.PROTECT_CHECK_LINK[4] ) return;
		int v1 = 0;
		int v2 = 0;
		switch (actor.attackTick) {
			case 1:
				// A new combo level is drawn from actionTable for this type and hitStage only when
				// interruptible was set before this step. Otherwise the previous comboLevel is
				// steered again.
				if (actor.interruptible) {
					v1 = Math.abs(random.nextInt()) % 10;
					actor.comboLevel = SpriteTable.actionTable[actor.typeIndex][actor.hitStage][v1];
				}
				steerTowards(actor, actor.comboLevel );
				if (actor.applyVelocity && !actor.invincible) {
					// State 1 prefers lastFacing (Z movement) over prevAction (X movement); state
					// 2 below checks them in the opposite order. With neither set, the actor
					// switches to state 3 with a full hitTick.
					if (actor.lastFacing != 0) {
						actor.nextState = 1;
						actor.setVelocity(0, 0, actor.lastFacing);
					} else if (actor.prevAction != 0) {
						actor.nextState = 1;
						actor.setVelocity(actor.prevAction, 0, 0);
					} else {
						actor.nextState = 0;
						actor.attackTick = 3;
						actor.hitTick = actionTime;
					}
					actor.hitTick--;
				} else {
					updateStun(actor);
				}
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 2:
				if (actor.interruptible) {
					v1 = Math.abs(random.nextInt()) % 10;
					actor.comboLevel = SpriteTable.actionTable[actor.typeIndex][actor.hitStage][v1];
				}
				steerTowards(actor, actor.comboLevel );
				if (actor.applyVelocity && !actor.invincible) {
					if (actor.prevAction != 0) {
						actor.nextState = 1;
						actor.setVelocity(actor.prevAction, 0, 0);
					} else if (actor.lastFacing != 0) {
						actor.nextState = 1;
						actor.setVelocity(0, 0, actor.lastFacing);
					} else {
						actor.nextState = 0;
						actor.attackTick = 3;
						actor.hitTick = actionTime;
					}
					actor.hitTick--;
				} else {
					updateStun(actor);
				}
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 3:
				actor.nextState = 2;
				actor.hitTick--;
				// Holds nextState 2 for stateDuration ticks. Example: actionTime 30 and
				// stateDuration 10 leave when hitTick reaches 20. The actor then wanders in state
				// 4 for 4 to 13 ticks.
				if (actor.hitTick <= actionTime - actor.stateDuration) {
					actor.attackTick = 4;
					// Math.abs of a remainder by 10 is 0 to 9, so the timer is 4 to 13.
					actor.hitTick = (byte) (Math.abs(random.nextInt() % 10) + 4);
					randomizeMovement(actor);
					actor.pauseTimer++;
				}
				break;
			case 4:
				if (actor.interruptible) randomizeMovement(actor);
				updateStun(actor);
				actor.nextState = 1;
				actor.hitTick--;
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 5:
				actor.nextState = 0;
				actor.hitTick--;
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 6:
				// Stagger: applyHitEffect and applyHitDamage enter here with hitTick 1. The next
				// step brings it to exactly 0, which applies a single push of five times
				// hitDirection before wandering.
				actor.hitTick--;
				actor.velX = actor.hitDirection;
				actor.velZ = 0;
				if (actor.hitTick == 0) {
					actor.posX += actor.velX * 5;
					actor.attackTick = 4;
					actor.hitTick = (byte) (Math.abs(random.nextInt() % 10) + 4);
					randomizeMovement(actor);
				}
				break;
			case 7:
				// Knockback: the hit handlers set hitTick 40, so the actor slides along
				// hitDirection for 40 steps, then wanders and increments pauseTimer.
				actor.velX = actor.hitDirection;
				actor.velZ = 0;
				actor.hitTick--;
				if (actor.hitTick <= 0) {
					actor.attackTick = 4;
					actor.hitTick = (byte) (Math.abs(random.nextInt() % 10) + 4);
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
					actor.hitTick = actionTime;
					actor.attackTick = 0;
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
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 10:
				// The flee direction is chosen only on the first tick, while hitTick still equals
				// actionTime. A coin flip picks the axis, and the actor then keeps moving away
				// until the timer runs out.
				if (actor.hitTick == actionTime) {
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
				actor.hitTick--;
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 11:
				actor.nextState = 1;
				actor.setVelocity(2, 0, 0);
				actor.hitTick--;
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 12:
				actor.nextState = 1;
				actor.setVelocity(-2, 0, 0);
				actor.hitTick--;
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 14:
				actor.nextState = 1;
				// Moves opposite to the target's facing. This case does not decrement hitTick
				// itself.
				actor.setVelocity(0 - target.facing, 0, 0);
				if (actor.hitTick <= 0) {
					actor.hitTick = actionTime;
					actor.attackTick = 0;
				}
				break;
			case 20:
				// Restarts the state 3 pause with a full timer.
				actor.attackTick = 3;
				actor.hitTick = actionTime;
				break;
			default:
				break;
		}
		// Cleared after every step, so the random combo pick in states 1 and 2 happens only once
		// per external setting of interruptible.
		actor.interruptible = false;
	}

	private void randomizeMovement(Character actor) {
		if( PROTECT_CHECK7 != SplashCanvas.PROTECT_CHECK_LINK[7] ) return;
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
	 * General-purpose slots. In this code, 1 is a script trigger value, 2 the running script
	 * (negative for none), 3 is reset when a script ends, 4 the current room, 6 the entry link, 26
	 * a clamped copy of player health, 37 a 180-tick timer, and 64 a countdown.
	 */
	public int[] counters = new int[70];


	/**
	 * Runs rows of script counters[2], starting at cursor layerCount2. Column 0 of each row must
	 * equal counters[1] for the row to run; on the first mismatch it returns and keeps the cursor.
	 * Example: trigger column 0,0,5 with counters[1]=0 runs two rows and stops. A later call with
	 * counters[1]=5 runs the third row, then finishes the script.
	 */
	private void playSequence() {
		if( PROTECT_CHECK4 != SplashCanvas.PROTECT_CHECK_LINK[4] ) return;
		if (counters[2] >= 0) {
			try {
				do {
					if (layerCount2 >= SpriteTable.opScripts[counters[2]].length) {
						return;
					}
					if (SpriteTable.opScripts[counters[2]][layerCount2][0] != counters[1]) {
						return;
					}
					runOp( SpriteTable.opScripts[counters[2]][layerCount2][1], SpriteTable.opScripts[counters[2]][layerCount2][2], SpriteTable.opScripts[counters[2]][layerCount2][3], SpriteTable.opScripts[counters[2]][layerCount2][4], SpriteTable.opScripts[counters[2]][layerCount2][5]);
					layerCount2++;
				} while (layerCount2 < SpriteTable.opScripts[counters[2]].length);
				// On completion, slot 8000 plus the script index is recorded, and the cursor and
				// counters[3] are reset for the next script.
				addSlot(8000 + counters[2], 0);
				layerCount2 = 0;
				counters[3] = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	public int fadeValue;

	/**
	 * Mode 0 selects camera mode 0; any other mode selects mode 1 and records goalX as the target.
	 * Returns the resulting mode.
	 */
	private int setPhase(int mode, int goalX) {
		if( PROTECT_CHECK6 != SplashCanvas.PROTECT_CHECK_LINK[6] ) return 0;
		if (mode == 0) {
			cameraMode = 0;
		} else {
			cameraMode = 1;
			cameraGoalX = goalX;
		}
		return cameraMode;
	}

	private int resetPhase() {
		if( PROTECT_CHECK3 != SplashCanvas.PROTECT_CHECK_LINK[3] ) return 0;
		// Camera mode 2 is applied at once through updateCamera rather than waiting for the next
		// frame.
		cameraMode = 2;
		updateCamera();
		return cameraMode;
	}


	/**
	 * Each spawnTable row is [id, delay], with a negative id marking an empty row. A positive
	 * delay counts down by one per call. At zero, the layerData entry of room counters[4] whose
	 * header [0][0] matches the id runs its steps.
	 */
	private void updateSpawnSlots() {
		if( PROTECT_CHECK6 != SplashCanvas.PROTECT_CHECK_LINK[6] ) return;
		int v1 = 0;
		int v2 = 0;
		flagResult = false;
		int v3 = 0;
		int v4 = 0;
		v1 = 1;
		try {
			for (int ss = 0; ss < spawnTable.length; ss++) {
				if (spawnTable[ss][0] >= 0) {
					if (spawnTable[ss][1] == 0) {
						for (int entry = 0; entry < layerData[counters[4]].length; entry++) {
							if (spawnTable[ss][0] == layerData[counters[4]][entry][0][0]) {
								int step = 1;
								while (step < layerData[counters[4]][entry].length) {
									// Each step's op sets flagResult. True moves to the next step;
									// false jumps to the step index in column 5. The loop ends
									// once the step index reaches the entry length.
									flagResult = false;
									runOp( layerData[counters[4]][entry][step][0], layerData[counters[4]][entry][step][1], layerData[counters[4]][entry][step][2], layerData[counters[4]][entry][step][3], layerData[counters[4]][entry][step][4]);
									if (flagResult) {
										step++;
									} else {
										step = layerData[counters[4]][entry][step][5];
									}
								}
								removeSlot(ss);
							}
						}
						removeSlot(ss);
						// Ids from 2000 up refer to pickups[id - 2000]. Collecting one plays its
						// event, jumps to its target and empties the slot by zeroing itemType.
						if (spawnTable[ss][0] >= 2000) {
							playEvent(pickups[spawnTable[ss][0] - 2000].itemType);
							jumpTo(GameText.itemTargets[pickups[spawnTable[ss][0] - 2000].itemType]);
							pickups[spawnTable[ss][0] - 2000].itemType = 0;
							removeSlot(ss);
						}
					} else if (spawnTable[ss][1] > 0) {
						spawnTable[ss][1]--;
					}
				}
			}
		} catch (Exception ex) {
		}
		// Room change: the current room is kept in exitRoom. Columns 4 and 5 of the active link
		// give the next room and its entry link, and counters[7] restarts for the new room.
		if ( canSkip ) {
			exitRoom = counters[4];
			nextStage = links[counters[4]][counters[6]][4];
			offsetX = links[counters[4]][counters[6]][5];
			counters[4] = nextStage;
			counters[6] = offsetX;
			counters[7] = 0;
			canSkip = false;
		}
	}
	public static final byte ENTRY_SIZE = 4;
	public static final byte MAX_DISTANCE = 64;
	int nextStage;
	int offsetX;
	int exitRoom;

	public void spawnProjectile(
			int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8,
			int arg9, boolean flag, int extra
	) {
		if( PROTECT_CHECK6 != SplashCanvas.PROTECT_CHECK_LINK[6] ) return;
		// Only the first free slot is configured and receives its own index; setting ss to the
		// length ends the loop. With no free slot, nothing spawns.
		for (int ss = 0; ss < levelStates.length; ss++) {
			if (levelStates[ss].typeCode <= 0) {
				levelStates[ss].configure( arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, flag, ss, extra);
				ss = levelStates.length;
			}
		}
	}

	public void spawnMissile(int kind, int x, int z, int t, int m) {
		if( PROTECT_CHECK0 != SplashCanvas.PROTECT_CHECK_LINK[0] ) return;
		// Starts at 2, so effect slots 0 and 1 are never handed out here.
		for (int ss = 2; ss < effects.length; ss++) {
			if (effects[ss].typeCode <= 0) {
				effects[ss].spawn( kind, x, z, t, m, ss);
				ss = effects.length;
			}
		}
	}

	private void spawnPickup(int itemType, int x, int z, int count) {
		if( PROTECT_CHECK6 != SplashCanvas.PROTECT_CHECK_LINK[6] ) return;
		for (int ss = 0; ss < pickups.length; ss++) {
			if (pickups[ss].itemType <= 0) {
				// The pickup is spawned with cameraData[3] alongside its position.
				pickups[ss].spawn( (byte) itemType, count, cameraData[3], x, z);
				ss = pickups.length;
			}
		}
	}

	/**
	 * Only sets the airborne and dead flags from the leftBound2 and altitudeLimit thresholds;
	 * nothing here clears them.
	 */
	private void updateEnemyFlags(int sn) {
		if( PROTECT_CHECK2 != SplashCanvas.PROTECT_CHECK_LINK[2] ) return;
		if (enemies[sn].targetId < leftBound2) {
			enemies[sn].isAirborne = true;
		}
		if (enemies[sn].pendingHits > altitudeLimit) {
			enemies[sn].isDead = true;
		}
	}

	private void resetCounters() {
		if( PROTECT_CHECK6 != SplashCanvas.PROTECT_CHECK_LINK[6] ) return;
		counters[15] = 10;
		counters[12] = 20;
		counters[10] = 0;
		counters[13] = 0;
		counters[14] = 0;
		counters[11] = 0;
	}

	private void loadResources() {
		if( PROTECT_CHECK4 != SplashCanvas.PROTECT_CHECK_LINK[4] ) return;
		// Resources are created lazily, so repeat calls skip anything already loaded. The entry
		// table for musicBase is loaded before bundles 2 and 3, which are parsed from
		// collisionMap[0].
		if (SpriteTable.frameTable == null) {
			SpriteTable.frameTable = new short[12][][];
		}
		if (collisionMap[1] == null) {
			loadEntryTable(musicBase + 0);
			splitEntries(0);
		}
		if (intermediaBundles[2] == null) {
			parseLayerData(2, collisionMap[0][2]);
			loadImages(2);
		}
		if (intermediaBundles[3] == null) {
			parseLayerData(3, collisionMap[0][3]);
			loadImages(3);
		}
	}

	private void resetTimer() {
		if( PROTECT_CHECK1 != SplashCanvas.PROTECT_CHECK_LINK[1] ) return;
		menuSubPhase = 10;
	}

		/**
		 * Per-frame upkeep: counters[64] counts down to 0 and is refilled to 10 when enemies[0] is
		 * one tick before its blink period wraps with jumpSpeed 1. counters[26] mirrors player 0's
		 * speedLimit, clamped at 0.
		 */
		private void updateCurrentState() {
		if( PROTECT_CHECK4 != SplashCanvas.PROTECT_CHECK_LINK[4] ) return;
		if (counters[64] > 0) {
			counters[64]--;
		}
		counters[26] = players[0].speedLimit;
		if (counters[26] < 0) {
			counters[26] = 0;
		}
		if (enemies.length > 0) {
			if( enemies[0].blinkTimer == (enemies[0].blinkPeriod - 1)
					&& enemies[0].jumpSpeed == 1) {
				counters[64] = 10;
			}
		}
		// When the held item runs out (category 3 by its slot count, category 4 by its own count),
		// the selection falls back to index 0 with slot -1, colorBytes[0] -1 and hitStage 0.
		if (GameText.itemCategories[currentIndex] == 3 && activeSlot > 0 && itemCounts[activeSlot] <= 0) {
			players[0].hitStage = 0;
			colorBytes[0] = -1;
			currentIndex = 0;
			activeSlot = -1;
		}
		if (GameText.itemCategories[currentIndex] == 4 && itemCounts[currentIndex] <= 0) {
			players[0].hitStage = 0;
			colorBytes[0] = -1;
			currentIndex = 0;
			activeSlot = -1;
		}
	}

	/**
	 * Returns the first active enemy in lastAction 10 whose hit box overlaps player 0, or -1 if
	 * there is none.
	 */
	private int findNearbyEnemy() {
		if( PROTECT_CHECK7 != SplashCanvas.PROTECT_CHECK_LINK[7] ) return 0;
		int foundEnemy = -1;
		for (int sn = 0; sn < enemies.length; sn++) {
			if (enemies[sn].lastAction == 10 && enemies[sn].active &&
					rectsOverlap(
							players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom,
							enemies[sn].hitLeft, enemies[sn].hitTop, enemies[sn].hitRight, enemies[sn].hitBottom
					)) {
				return sn;
			}
		}
		return foundEnemy;
	}


	private int findOverlappingTrap() {
		if( PROTECT_CHECK6 != SplashCanvas.PROTECT_CHECK_LINK[6] ) return 0;
		int foundLink = -1;
		for (int sn = 0; sn < effects2.length; sn++) {
			if (effects2[sn].hasSlide && effects2[sn].active && effects2[sn].canTurn) {
				// First test: player 0's centre X lies within the trap's X span, and the vertical
				// boxes overlap with 5 units of slack.
				if (players[0].posX <= effects2[sn].hitRight && players[0].posX >= effects2[sn].hitLeft &&
						players[0].hitTop <= effects2[sn].hitBottom + 5 && players[0].hitBottom >= effects2[sn].hitTop - 5) {
					return sn;
				}
				if (players[0].posZ <= effects2[sn].hitBottom && players[0].posZ >= effects2[sn].hitTop) {
					// Second test: posZ is inside the trap's span, and a player edge sits just
					// beside the near trap edge while facing it. Example: trap hitRight 100 with
					// player hitLeft 103 and facing -2 matches, since 103 lies in 98..105.
					if (players[0].hitLeft <= effects2[sn].hitRight + 5 && players[0].hitLeft >= effects2[sn].hitRight - 2 && players[0].facing == -2 ||
							players[0].hitRight >= effects2[sn].hitLeft - 5 && players[0].hitRight <= effects2[sn].hitLeft + 2 && players[0].facing == 2) {
						return sn;
					}
				}
			}
		}
		return foundLink;

	}


	/**
	 * Returns the first active trap with hasSlide but not canTurn whose box overlaps player 0,
	 * else -1.
	 */
	private int findTrapTarget() {

		if( PROTECT_CHECK6 != SplashCanvas.PROTECT_CHECK_LINK[6] ) return 0;
		int foundEnemy = -1;
		for (int sn = 0; sn < effects2.length; sn++) {
			if (effects2[sn].active) {
				if (!effects2[sn].canTurn && effects2[sn].hasSlide) {
					if (rectsOverlap(players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom, effects2[sn].hitLeft, effects2[sn].hitTop, effects2[sn].hitRight, effects2[sn].hitBottom)) {
						return sn;
					}
				}
			}
		}

		return foundEnemy;
	}


	/**
	 * Only crates that are both active and mirrored are considered. Returns the first overlap,
	 * else -1.
	 */
	private int findNearbyCrate() {
		if( PROTECT_CHECK5 != SplashCanvas.PROTECT_CHECK_LINK[5] ) return 0;
		int foundCrate = -1;
		for (int sn = 0; sn < crates.length; sn++) {
			if (crates[sn].active && crates[sn].mirrored) {
				if (rectsOverlap(
							players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom,
							crates[sn].hitLeft, crates[sn].hitTop, crates[sn].hitRight, crates[sn].hitBottom
								)
					) {
					return sn;
				}
			}
		}
		return foundCrate;
	}

	/**
	 * Returns the first non-empty pickup slot overlapping player 0, else -1.
	 */
	private int findNearbyPickup() {
		if( PROTECT_CHECK0 != SplashCanvas.PROTECT_CHECK_LINK[0] ) return 0;
		int foundItem = -1;
		for (int sn = 0; sn < pickups.length; sn++) {
			if (pickups[sn].itemType > 0 &&
					rectsOverlap(
							players[0].hitLeft, players[0].hitTop, players[0].hitRight, players[0].hitBottom,
							pickups[sn].hitLeft, pickups[sn].hitTop, pickups[sn].hitRight, pickups[sn].hitBottom
								)
					) {
				return sn;
			}
		}
		return foundItem;
	}

	/**
	 * Projectile hit on an enemy: lowers its speedLimit by damage, calls loseMorale and charges
	 * the held item's counter. For group 1, attackerIdx also indexes players, whose facing sets
	 * the knockback direction.
	 */
	private void applyHitDamage(int enemyIdx, int attackerIdx, int damage) {
		if( PROTECT_CHECK4 != SplashCanvas.PROTECT_CHECK_LINK[4] ) return;
		enemies[enemyIdx].speedLimit -= damage;
		loseMorale(damage);
		if( currentIndex >= 0) {
			if( itemCounts[110 + currentIndex] < 1000) {
				itemCounts[110 + currentIndex] += configTable[currentIndex][0];
			}
		}
		int v1 = Math.abs(random.nextInt()) % 100;
		if (levelStates[attackerIdx].group == 1) {
			if (levelStates[attackerIdx].typeCode == 7) {
				enemies[enemyIdx].attackTick = 6;
				enemies[enemyIdx].nextState = 3;
				enemies[enemyIdx].hitTick = 1;
				enemies[enemyIdx].chainOffset = 0;
			} else {
				enemies[enemyIdx].nextState = 4;
				enemies[enemyIdx].pendingAttack = 0;
				enemies[enemyIdx].velX = players[attackerIdx].facing;
				enemies[enemyIdx].hitDirection = players[attackerIdx].facing;
				enemies[enemyIdx].facing = (byte) (0 - players[attackerIdx].facing);
				enemies[enemyIdx].attackTick = 7;
				enemies[enemyIdx].hitTick = 40;
			}
		} else {
			// Other groups use airTime as a hit counter. Starting from 0, hits one to four each
			// stagger the enemy, nudge it 3 times velX and raise airTime to 4. The fifth hit
			// causes a 40-tick knockback and resets airTime.
			if (enemies[enemyIdx].airTime == 4) {
				enemies[enemyIdx].nextState = 4;
				enemies[enemyIdx].pendingAttack = 0;
				enemies[enemyIdx].velX = levelStates[attackerIdx].velX;
				enemies[enemyIdx].hitDirection = levelStates[attackerIdx].velX;
				enemies[enemyIdx].attackTick = 7;
				enemies[enemyIdx].hitTick = 40;
				enemies[enemyIdx].airTime = 0;
			} else {
				enemies[enemyIdx].attackTick = 6;
				enemies[enemyIdx].nextState = 3;
				enemies[enemyIdx].hitTick = 1;
				enemies[enemyIdx].chainOffset = 3;
				if (levelStates[attackerIdx].velX != 0) {
					enemies[enemyIdx].velX = levelStates[attackerIdx].velX;
					enemies[enemyIdx].hitDirection = levelStates[attackerIdx].velX;
				}
				enemies[enemyIdx].posX += enemies[enemyIdx].velX * 3;
				enemies[enemyIdx].airTime++;
			}
		}
		setFocusIndex(enemyIdx);
		// Types 9, 10 and 12 are used up on impact; other projectiles stay in play.
		if (levelStates[attackerIdx].typeCode == 9
				|| levelStates[attackerIdx].typeCode == 10
				|| levelStates[attackerIdx].typeCode == 12
		) {
			levelStates[attackerIdx].typeCode = 0;
		}
	}

	/**
	 * Projectile hit on players[targetIdx]: gainMorale, hit state 3 with the projectile's
	 * velocity, and a speedLimit loss of morale. Only player 0 clears dropFlag.
	 */
	private void startAttack(int attackType, int targetIdx, int attackerIdx, int morale, int idx2) {
		if( PROTECT_CHECK0 != SplashCanvas.PROTECT_CHECK_LINK[0] ) return;
		int v1 = 0;
		v1 = morale;
		gainMorale(v1);
		players[targetIdx].nextState = 3;
		players[targetIdx].velX = levelStates[attackerIdx].velX;
		players[targetIdx].velZ = levelStates[attackerIdx].velZ;
		players[targetIdx].chainOffset = 0;
		if (targetIdx == 0) {
			dropFlag = false;
		}
		if (levelStates[attackerIdx].spawnParam == 1) {
			counters[37] = 180;
		}
		// Group 0 projectiles are removed; others stay but with frameWidth zeroed.
		if (levelStates[attackerIdx].group == 0) {
			levelStates[attackerIdx].typeCode = 0;
		} else {
			levelStates[attackerIdx].frameWidth = 0;
		}
		players[targetIdx].speedLimit -= v1;
	}

	/**
	 * Melee hit from players[attackerIdx] on an enemy. actionTimer counts these hits. The enemy is
	 * staggered away from the attacker's facing for one push step.
	 */
	private void applyHitEffect(int enemyIdx, int attackerIdx, int damage) {
		if( PROTECT_CHECK5 != SplashCanvas.PROTECT_CHECK_LINK[5] ) return;
		int v1 = 0;
		actionTimer++;
		v1 = damage;
		enemies[enemyIdx].speedLimit -= v1;
		loseMorale(v1);
		if( currentIndex >= 0) {
			if( itemCounts[110 + currentIndex] < 1000) {
				itemCounts[110 + currentIndex] += configTable[currentIndex][0];
			}
		}
		enemies[enemyIdx].nextState = 3;
		enemies[enemyIdx].chainOffset = 0;
		// chainOffset follows the attacker's hitStage: stages 2 to 5 give 2, and stages 0 or 1
		// during lastAction 4 give 1. Otherwise it stays 0, and lastAction 5 forces 0 with an
		// 8-unit shove.
		if (players[attackerIdx].hitStage == 2
				|| players[attackerIdx].hitStage == 3
				|| players[attackerIdx].hitStage == 4
				|| players[attackerIdx].hitStage == 5) {
			enemies[enemyIdx].chainOffset = 2;
		} else if ((players[attackerIdx].hitStage == 0 || players[attackerIdx].hitStage == 1)
				&& players[attackerIdx].lastAction == 4) {
			enemies[enemyIdx].chainOffset = 1;
		}
		enemies[enemyIdx].velX = players[attackerIdx].facing;
		enemies[enemyIdx].hitDirection = players[attackerIdx].facing;
		enemies[enemyIdx].facing = (byte) (0 - players[attackerIdx].facing);
		enemies[enemyIdx].attackTick = 6;
		enemies[enemyIdx].hitTick = 1;
		if (players[attackerIdx].lastAction == 5) {
			enemies[enemyIdx].chainOffset = 0;
			enemies[enemyIdx].posX += enemies[enemyIdx].velX * 8;
		}
		// Type 6 enemies, and type 7 at hitStage 1, are always knocked back for 40 ticks instead
		// of staggered.
		if (enemies[enemyIdx].typeIndex == 6
				|| (enemies[enemyIdx].typeIndex == 7 && enemies[enemyIdx].hitStage == 1)) {
			enemies[enemyIdx].nextState = 4;
			enemies[enemyIdx].pendingAttack = 0;
			enemies[enemyIdx].velX = players[attackerIdx].facing;
			enemies[enemyIdx].hitDirection = players[attackerIdx].facing;
			enemies[enemyIdx].facing = (byte) (0 - players[attackerIdx].facing);
			enemies[enemyIdx].attackTick = 7;
			enemies[enemyIdx].hitTick = 40;
		}
		setFocusIndex(enemyIdx);
		// The attacker gets a 2-tick hitDelay and a combo flag. The enemy records the attacker's
		// index in stepTimer and, except for player 0 in lastAction 4, its actionCount in
		// lastDamage.
		players[attackerIdx].comboHitFlag = true;
		players[attackerIdx].hitDelay = 2;
		if (attackerIdx != 0 || players[0].lastAction != 4) {
			enemies[enemyIdx].lastDamage = players[attackerIdx].actionCount;
		}
		enemies[enemyIdx].stepTimer = attackerIdx;
	}

}
