/*
 * Holds the shared game state (counters, characters, item counts, camera, music player) and the
 * per-frame handlers that react to the current input code. Depending on that code, a handler moves
 * the shop cursor, scrolls or centres a map view, or sets phase to 7 to leave the screen. Music is
 * a MIDI Player loaded from resources, with its volume scaled by introTick. Progress lives in the
 * "SilenceHill" record store as five records: initSaveStore must create them before saveGame can
 * overwrite them, and loadGame reads them back in the same layout. Every method first compares one
 * checkSeed value with the matching SplashCanvas.keys entry and returns early (0 or false where a
 * value is due) on mismatch.
 */
package game.entity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import config.GameConfig;
import config.GameText;
import config.SpriteTable;
import unnamed.SplashCanvas;

public class GameModel {
	/**
	 * Index 4 selects the mapTiles row that centerCamera centres on, and it is the first value
	 * saveGame writes to record 1.
	 */
	public int[] counters = new int[70];
	Player player;
	VolumeControl volume;
	/**
	 * Also the music volume step: playTrack sets level introTick*20, so 5 gives 100. resumeMusic,
	 * playMusicLoop and updateMusic do nothing while it is 0 or less.
	 */
	public int introTick = 0;
	public int currentTrack = 0;
	public boolean ready = true;
	/**
	 * initSaveStore sets this only when record 1 holds more than a placeholder; saveGame sets it
	 * after all five records are written.
	 */
	public boolean continueAvailable = false; 
	private RecordStore recordStore; 
	public final int mapWidth;
	public final int seventeenSlot;
	/**
	 * Handlers treat -1 as no signal; finishTurn and scrollCamera's exit path reset it to -1 after
	 * acting.
	 */
	public int input; // 状态输入信号
	boolean actionLocked; 
	public final byte bodyTypeA;
	/**
	 * Every exit path in this class sets it to 7.
	 */
	public int phase;
	public static final int SCREEN_MENU = 2; 
	public static final int MAX_HP = 6; 
	public static final int ITEM_LIMIT = 10; 
	public static final int SAVE_SLOTS = 10; 
	int cursorPos; 
	/**
	 * Two-step save cue: finishTurn moves it 0 to 1 on confirm, the next advanceStage call moves
	 * it to 2, and the call after that saves and sets phase 7.
	 */
	public int pendingCue; 
	
	/**
	 * In this class it is only incremented by advanceClock and compared against that method's
	 * limit.
	 */
	public int health;
	public int frameCounter; 
	public long frameCount;

	public Character[] players; // 所有人物
	Spawner[] pickups;

	public Animator bulletBuffer;
	/**
	 * One length per row of collisionMap[4]; saved as record 3 and used by loadGame to split
	 * record 5.
	 */
	public short[] collisionRow; 
	public short[][] mapTiles; 
	short[][][] extraData; 
	public byte currentIndex; 
	public byte activeSlot; 
	public byte chargeTimer;
	public byte chargeLevel;

	//道具集合
	public short[] itemCounts; 
	/**
	 * saveProgress copies flagged itemCounts entries here; both reset methods reallocate it at 120
	 * slots.
	 */
	short[] rowBufferB; 
	public byte[] byteBuffer; 
	public byte[] colorBytes; 
	
	/**
	 * Emptied by both resetState and clearState; the array itself is kept.
	 */
	public Vector[] itemQueues;
	/**
	 * Holds Integer values; saveGame stores them as bytes in record 4, and loadGame passes each
	 * non-negative byte to addPending.
	 */
	public Vector effectList; 

	public static final byte ACTION_ATTACK = 5;
	public static final byte ACTION_GUARD = 6;
	public static final byte ACTION_USE = 11;
	public static final byte ACTION_RUN = 12;
	public static final byte ACTION_DIE2 = 37;
	public final byte actionType;
	public int animFrame;
	public boolean bossSpawned;
	int offsetX;
	int exitRoom; 
	public int cameraTargetX;
	public int deathCount; 
	public int coins; // 钱
	public static final byte ACTION_GUARD2 = 12;
	public static final byte BUTTON_DOWN = 45;
	public static final byte BUTTON_FIRE = 50;
	/**
	 * Only entry 4 is used here: loadGame rebuilds it as one byte row per collisionRow entry.
	 */
	private byte[][][] collisionMap; 
	boolean flagResult;
	DataInputStream dataInput; 
	ByteArrayOutputStream byteOut; 
	DataOutputStream outStream; 
	public int lives;
	public int currentLevel;
	byte[][] patternTable;
	public byte menuSel;  
	public byte itemIdx;  
	public boolean paused; 
	/**
	 * Row per shop entry: column 0 item index, 1 amount added, 2 cap, 3 price, 4 must be 1 for the
	 * purchase to go ahead.
	 */
	public static int[][] barTable; 
	public ListCursor barSelector; 
	/**
	 * Origin of the map image on screen; the clamps keep it between the panel's far edge minus the
	 * image size and the panel's near edge.
	 */
	public int camX;
	public int camY;
	/**
	 * In clampCamera each flag is false when that edge was pinned and true when the image still
	 * extends past it.
	 */
	public boolean clampedLeft;
	public boolean clampedRight;
	public boolean clampedBottom;
	public boolean clampedTop;
	/**
	 * Per track: column 0 is the frameCounter2 value that wraps it to 0, column 1 the value that
	 * restarts playback.
	 */
	int[][] musicLoops; 
	int frameCounter2;
	
	// Integrity values; each method returns early unless its value matches SplashCanvas.keys
	public static int checkSeed0 = 55490;
	public static int checkSeed1 = 9533;
	public static int checkSeed2 = 61345;
	public static int checkSeed3 = 6365;
	public static int checkSeed4 = 41511;
	public static int checkSeed5 = 32190;
	public static int checkSeed6 = 43821;
	public static int checkSeed7 = 15976;
/**
 * Inputs 0 and 1 move the cursor and re-read itemIdx, so a confirm (4 or 5) in the same call buys
 * the newly selected row.
 */
private void useItem() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		if (menuSel == 0 && !paused) {
			if (input == 0) {
				barSelector.moveCursor(-1);
				itemIdx = (byte) barSelector.getSelectedIndex();
			} else if (input == 1) {
				barSelector.moveCursor(1);
				itemIdx = (byte) barSelector.getSelectedIndex();
			}

			if (input == 4 || input == 5) {
				if (barTable[itemIdx][4] == 1) {
					// Adds the full amount only if it cannot pass the cap. Example: cap 10, amount
					// 3, count 6 gives 6 < 7 and becomes 9, while count 7 is set straight to 10.
					if (itemCounts[barTable[itemIdx][0]] < barTable[itemIdx][2]
							- barTable[itemIdx][1]) {
						itemCounts[barTable[itemIdx][0]] += barTable[itemIdx][1];
					} else {
						// The cap passes through a byte cast, so it must fit in a byte to be
						// stored unchanged.
						itemCounts[barTable[itemIdx][0]] = (short) (byte) barTable[itemIdx][2];
					}

					coins -= barTable[itemIdx][3];
					// Item indexes 13 and 14 only change their count; every other purchase is also
					// registered through addCollectible.
					if (barTable[itemIdx][0] != 14 && barTable[itemIdx][0] != 13) {
						addCollectible(barTable[itemIdx][0]);
					}
				} else {
					// A row whose column 4 is not 1 pauses the menu instead; a later input 6
					// clears the pause through the outer branch.
					paused = true;
				}
			} else if (input == 6) {
				phase = 7;
			}

		} else if (input == 6) {
			paused = false;
		}

	}

	private void updateIdle() {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
	}

	/**
	 * actionLocked is cleared on every call, whatever the input; only inputs 6 and 17 also leave
	 * and reset the counters.
	 */
	private void endAction() {
		if (checkSeed5 != SplashCanvas.keys[5]) return;
		actionLocked = false;
		if (input == 6 || input == 17) {
			phase = 7;
			resetCounters();
		}

	}

	private void advanceStage() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		if (pendingCue == 1) {
			pendingCue = 2;
		} else if (pendingCue == 2) {
			saveGame();
			phase = 7;
		}

	}

	/**
	 * Confirm (4 or 5) only arms the save cue when it is idle, so repeated confirms do not restart
	 * it. The input is consumed at the end whichever branch ran.
	 */
	private void finishTurn() {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
		if (input == 5 || input == 4) {
			if (pendingCue == 0) {
				pendingCue = 1;
			}
		} else if (input == 6 || input == 7) {
			phase = 7;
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
	 * Centres the current mapTiles entry in the panel, then clamps it with the same rules as
	 * clampCamera. Example with iconSize 10, panelWidth 160 and image width 400: camX ends between
	 * -230 and 10. When the image is narrower than the panel, both clamps fire and the near-edge
	 * one, applied second, wins.
	 */
	private void centerCamera() {
		if (checkSeed3 != SplashCanvas.keys[3]) return;
		// Image size comes from the SpriteTable.bounds row selected by lives, scaled down by
		// lineWidth.
		int spriteW = (SpriteTable.bounds[this.lives][2] - SpriteTable.bounds[this.lives][0])
				/ GameConfig.lineWidth;
		int spriteH = (SpriteTable.bounds[this.lives][3] - SpriteTable.bounds[this.lives][1])
				/ GameConfig.lineWidth;
		int targetW = this.mapTiles[this.counters[4]][1]
				/ GameConfig.lineWidth;
		int targetH = (this.mapTiles[this.counters[4]][2] - this.mapTiles[this.counters[4]][3])
				/ GameConfig.lineWidth;
		int offX = (this.mapTiles[this.counters[4]][8] - SpriteTable.bounds[this.lives][0])
				/ GameConfig.lineWidth;
		int offY = (this.mapTiles[this.counters[4]][9] - SpriteTable.bounds[this.lives][1])
				/ GameConfig.lineWidth;
		// Panel centre minus the target's offset and half its width puts the target's middle at
		// the panel's middle before clamping.
		this.camX = GameConfig.iconSize
				+ (GameConfig.panelWidth >> 1) - offX - (targetW >> 1);
		this.camY = GameConfig.buttonHeight
				+ (GameConfig.panelHeight >> 1) - offY - (targetH >> 1);
		// Uses <= so an exact fit is reassigned to the same value; the far-edge pin runs first, so
		// the near-edge pin below overrides it.
		if (this.camX + spriteW <= GameConfig.iconSize + GameConfig.panelWidth) {
			this.camX = GameConfig.iconSize
					+ GameConfig.panelWidth - spriteW;
		}

		if (this.camX >= GameConfig.iconSize) {
			this.camX = GameConfig.iconSize;
		}

		if (this.camY + spriteH <= GameConfig.buttonHeight
				+ GameConfig.panelHeight) {
			this.camY = GameConfig.buttonHeight
					+ GameConfig.panelHeight - spriteH;
		}

		if (this.camY >= GameConfig.buttonHeight) {
			this.camY = GameConfig.buttonHeight;
		}

	}

	/**
	 * Applies the same edge pins as centerCamera without re-centring, and records in the four
	 * flags which edges still have image beyond them.
	 */
	private void clampCamera() {
		if (checkSeed7 != SplashCanvas.keys[7]) return;
		int spriteW = (SpriteTable.bounds[this.lives][2] - SpriteTable.bounds[this.lives][0])
				/ GameConfig.lineWidth;
		int spriteH = (SpriteTable.bounds[this.lives][3] - SpriteTable.bounds[this.lives][1])
				/ GameConfig.lineWidth;
		if (this.camX + spriteW <= GameConfig.iconSize + GameConfig.panelWidth) {
			this.camX = GameConfig.iconSize
					+ GameConfig.panelWidth - spriteW;
			this.clampedRight = false;
		} else {
			this.clampedRight = true;
		}

		if (this.camX >= GameConfig.iconSize) {
			this.camX = GameConfig.iconSize;
			this.clampedLeft = false;
		} else {
			this.clampedLeft = true;
		}

		// This vertical far-edge check drives clampedTop and the near-edge check drives
		// clampedBottom.
		if (this.camY + spriteH <= GameConfig.buttonHeight
				+ GameConfig.panelHeight) {
			this.camY = GameConfig.buttonHeight
					+ GameConfig.panelHeight - spriteH;
			this.clampedTop = false;
		} else {
			this.clampedTop = true;
		}

		if (this.camY >= GameConfig.buttonHeight) {
			this.camY = GameConfig.buttonHeight;
			this.clampedBottom = false;
		} else {
			this.clampedBottom = true;
		}

	}

	/**
	 * Pans the view 4 pixels per call in the direction of input 0 to 3, pinning only the edge it
	 * moves towards. Inputs 6 and 11 leave instead of panning.
	 */
	private void scrollCamera() {
		if (checkSeed7 != SplashCanvas.keys[7]) return;
		int spriteW = (SpriteTable.bounds[this.lives][2] - SpriteTable.bounds[this.lives][0])
				/ GameConfig.lineWidth;
		int spriteH = (SpriteTable.bounds[this.lives][3] - SpriteTable.bounds[this.lives][1])
				/ GameConfig.lineWidth;
		// While bossSpawned is set, panning is disabled and 6 or 11 only clears the flag and the
		// lock, without leaving the screen.
		if (!this.bossSpawned) {
			if (this.input != 6 && this.input != 11) {
				if (this.input == 3) {
					this.camX -= 4;
					if (this.camX + spriteW <= GameConfig.iconSize
							+ GameConfig.panelWidth) {
						this.camX = GameConfig.iconSize
								+ GameConfig.panelWidth - spriteW;
					}
				} else if (this.input == 2) {
					this.camX += 4;
					if (this.camX >= GameConfig.iconSize) {
						this.camX = GameConfig.iconSize;
					}
				} else if (this.input == 1) {
					this.camY -= 4;
					if (this.camY + spriteH <= GameConfig.buttonHeight
							+ GameConfig.panelHeight) {
						this.camY = GameConfig.buttonHeight
								+ GameConfig.panelHeight - spriteH;
					}
				} else if (this.input == 0) {
					this.camY += 4;
					if (this.camY >= GameConfig.buttonHeight) {
						this.camY = GameConfig.buttonHeight;
					}
				}
			} else {
				this.actionLocked = false;
				this.input = -1;
				this.phase = 7;
			}
		} else if (this.input == 6 || this.input == 11) {
			this.actionLocked = false;
			this.bossSpawned = false;
		}

	}

	/**
	 * Leaves after 60 calls per entry of GameText.herbertDialogue; with 4 entries that is 240
	 * calls.
	 */
	private void advanceClock() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		++this.health;
		if (this.health >= 60 * GameText.herbertDialogue.length) {
			this.phase = 7;
		}

	}

	private void checkExit() {
		if (checkSeed0 != SplashCanvas.keys[0]) return;
		// Same value 6 that ends the shop, scrollCamera and finishTurn.
		if (this.input == 6) {
			this.phase = 7;
		}

	}

	/**
	 * Full wipe for a new game: items, charge, coins, queues and effects are cleared and exitRoom
	 * is set to -1. Fresh 120-slot arrays replace itemCounts and rowBufferB, so references held
	 * elsewhere to the old arrays keep their old values.
	 */
	private void resetState() {
		if (checkSeed6 != SplashCanvas.keys[6]) return;
		this.chargeLevel = 0;
		this.chargeTimer = 0;
		itemCounts = new short[120];
		rowBufferB = new short[120];
		this.coins = 0;

		for (int i = 0; i < this.itemQueues.length; ++i) {
			this.itemQueues[i].removeAllElements();
		}

		this.effectList.removeAllElements();
		this.currentIndex = 0;
		this.exitRoom = -1;

	}

	/**
	 * Lighter reset than resetState: coins, effectList and exitRoom are kept, ready is set, and
	 * the first three bytes of byteBuffer and colorBytes become -1.
	 */
	private void clearState() {
		if (checkSeed2 != SplashCanvas.keys[2]) return;
		this.ready = true;
		this.chargeLevel = 0;
		this.chargeTimer = 0;
		itemCounts = new short[120];
		rowBufferB = new short[120];

		for (int i = 0; i < this.itemQueues.length; ++i) {
			this.itemQueues[i].removeAllElements();
		}

		this.currentIndex = 0;

		for (int i = 0; i < 3; ++i) {
			this.byteBuffer[i] = -1;
			this.colorBytes[i] = -1;
		}

	}

	/**
	 * Loads resource "/0" plus the track number plus ".mid", so track 3 is "/03.mid" and track 12
	 * is "/012.mid". The previous player is closed before the new one is created.
	 */
	void playTrack(int track) {
		if (checkSeed3 != SplashCanvas.keys[3]) return;
		try {
			Object o = null;
			InputStream resourceAsStream = this.getClass()
					.getResourceAsStream(
							new StringBuffer().append("/0").append(track)
									.append(".mid").toString());
			if (player != null) {
				this.player.close();
				player = null;
			}

			player = Manager.createPlayer(
					resourceAsStream, "audio/midi");
			if (this.player != null) {
				this.player.realize();
				this.player.prefetch();
			}

			this.volume = (VolumeControl) ((Controllable) this.player)
					.getControl("VolumeControl");
			// Volume follows introTick at the moment of loading; any failure is printed and leaves
			// currentTrack unchanged.
			this.volume.setLevel(this.introTick * 20);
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
			if (this.introTick > 0 && this.player != null
					&& this.player.getState() == 300) {
				this.player.setLoopCount(1);
				this.player.start();
			}

		} catch (Exception e) {
			;
		}
	}

	public void closeMusic() {
		if (checkSeed2 != SplashCanvas.keys[2]) return;
		if (this.player != null) {
			this.player.close();
		}

	}

	/**
	 * The wrap check runs before the restart check, so if column 1 is 0 both happen in the same
	 * call.
	 */
	public void updateMusic() {
		if (checkSeed3 != SplashCanvas.keys[3]) return;
		if (this.introTick > 0) {
			if (this.frameCounter2 == this.musicLoops[this.currentTrack][0]) {
				this.frameCounter2 = 0;
			}

			if (this.frameCounter2 == this.musicLoops[this.currentTrack][1]) {
				this.resumeMusic();
			}
		}

	}

	public void clearMusicFlag() {
		if (checkSeed0 != SplashCanvas.keys[0]) return;
		this.frameCounter2 = 0;
	}

	public void stopMusic() {
		if (checkSeed5 != SplashCanvas.keys[5]) return;
		try {
			if (this.player != null && this.player.getState() == 400) {
				this.player.stop();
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
			if (this.player != null && this.introTick > 0
					&& this.player.getState() == 300) {
				this.player.setLoopCount(-1);
				this.player.start();
			}

		} catch (Exception e) {
			;
		}
	}

	/**
	 * Copies counts for the first 20 item indexes whose roomFlags column 2 is 1, then closes the
	 * record store, ignoring any error such as it not being open.
	 */
	public void saveProgress() {
		if (checkSeed1 != SplashCanvas.keys[1]) return;
		for (int i = 0; i < 20; ++i) {
			if (GameText.roomFlags[i][2] == 1) {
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
		int result = 0;

		try {
			this.recordStore = RecordStore.openRecordStore("SilenceHill",
					true);
			byte[] headerBuffer = new byte[this.recordStore.getRecordSize(1)];
			this.openInput(this.recordStore.getRecord(1));
			// Record 1 holds 14 shorts in saveGame's order; facing, currentIndex and activeSlot
			// are narrowed back to bytes.
			this.counters[4] = this.dataInput.readShort();
			this.players[0].posX = this.dataInput.readShort();
			this.players[0].posZ = this.dataInput.readShort();
			this.players[0].facing = (byte) this.dataInput.readShort();
			this.players[0].speedLimit = this.dataInput.readShort();
			this.currentIndex = (byte) this.dataInput.readShort();
			this.activeSlot = (byte) this.dataInput.readShort();
			this.players[1].posX = this.dataInput.readShort();
			this.players[1].posZ = this.dataInput.readShort();
			this.players[1].speedLimit = this.dataInput.readShort();
			this.players[1].active = this.dataInput.readShort() > 0;
			this.players[1].moving = this.dataInput.readShort() > 0;
			this.players[1].animCounter = this.dataInput.readShort();
			this.players[1].lastCheckedState = this.dataInput.readShort();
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
			this.collisionRow = new short[rowRecord.length / 2];

			for (int i = 0; i < this.collisionRow.length; ++i) {
				this.collisionRow[i] = this.dataInput.readShort();
			}

			this.closeInput();
			byte[] pendingBuffer = new byte[this.recordStore.getRecordSize(4)];
			byte[] pendingRecord = this.recordStore.getRecord(4);

			// Record 4 is padded with -1, so only real entries reach addPending.
			for (int i = 0; i < pendingRecord.length; ++i) {
				if (pendingRecord[i] >= 0) {
					this.addPending(pendingRecord[i]);
				}
			}

			byte[] mapBuffer = new byte[this.recordStore.getRecordSize(5)];
			byte[] mapRecord = this.recordStore.getRecord(5);
			int offset = 0;
			this.collisionMap[4] = new byte[this.collisionRow.length][];

			// Record 5 is all rows laid end to end. Example: lengths {3,0,2} take bytes 0 to 2,
			// none, then bytes 3 to 4.
			for (int row = 0; row < this.collisionRow.length; ++row) {
				this.collisionMap[4][row] = new byte[this.collisionRow[row]];
				System.arraycopy(mapRecord, offset, this.collisionMap[4][row],
						0, this.collisionRow[row]);
				offset += this.collisionRow[row];
			}

			// colorBytes[0] becomes the number of owned items below currentIndex. Example:
			// currentIndex 4 with counts {0,2,1,0} gives 2. Nothing is set unless currentIndex is
			// between 1 and 14.
			int ownedCount = 0;
			if (this.currentIndex > 0) {
				for (int slot = 0; slot < 15; ++slot) {
					if (this.currentIndex == slot) {
						this.colorBytes[0] = (byte) ownedCount;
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

		return result;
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
				// 5个存盘记录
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
			this.outStream.writeShort(this.players[0].speedLimit);
			this.outStream.writeShort(this.currentIndex);
			this.outStream.writeShort(this.activeSlot);
			this.outStream.writeShort(this.players[1].posX);
			this.outStream.writeShort(this.players[1].posZ);
			this.outStream.writeShort(this.players[1].speedLimit);
			this.outStream
					.writeShort(this.players[1].active ? 1 : 0);
			this.outStream.writeShort(this.players[1].moving ? 1
					: 0);
			this.outStream.writeShort(this.players[1].animCounter);
			this.outStream.writeShort(this.players[1].lastCheckedState);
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

			for (i = 0; i < this.collisionRow.length; ++i) {
				this.outStream.writeShort(this.collisionRow[i]);
			}

			data = this.byteOut.toByteArray();
			this.recordStore.setRecord(3, data, 0, data.length);
			this.closeOutput();
			// Record 4 is always 20 bytes: effect values first, with -1 in every unused slot.
			data = new byte[20];

			for (i = 0; i < data.length; ++i) {
				data[i] = -1;
			}

			for (i = 0; i < this.effectList.size(); ++i) {
				data[i] = ((Integer) this.effectList.elementAt(i))
						.byteValue();
			}

			this.recordStore.setRecord(4, data, 0, data.length);
			this.openOutput();

			// Only rows with a positive length are written, so record 5 matches loadGame's
			// end-to-end reading when each call adds that row's bytes.
			for (i = 0; i < this.collisionRow.length; ++i) {
				if (this.collisionRow[i] > 0) {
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
		int overlapLeft = actor.drawLeft - obstacle.drawRight;
		int overlapRight = actor.drawRight - obstacle.drawLeft;
		int overlapTop = actor.drawTop - obstacle.drawBottom;
		int overlapBottom = actor.drawBottom - obstacle.drawTop;
		if (actor.velX < 0) { // 如果玩家水平速度小于0
			if (obstacle.drawLeft < actor.drawLeft && obstacle.drawRight < actor.drawRight) {
				// Integer ratio of actor height to overlap. Example: height 20 with overlapTop -4
				// gives 5, which is at least 4, so it steps vertically; -6 gives 3, which falls
				// through.
				if (Math.abs((actor.drawBottom - actor.drawTop) / overlapTop) >= 4) {
					actor.knockbackY(obstacle.drawBottom, 2);
				} else if (Math.abs((actor.drawBottom - actor.drawTop) / overlapBottom) >= 4) {
					actor.knockbackY(obstacle.drawBottom, -2);
				} else {
					actor.knockbackX(obstacle.drawRight, 2, actor.facing);
				}
			}
		} else if (actor.velX > 0
				&& obstacle.drawRight > actor.drawRight
				&& obstacle.drawLeft > actor.drawLeft) {
			if (Math.abs((actor.drawBottom - actor.drawTop) / overlapTop) >= 4) {
				actor.knockbackY(obstacle.drawBottom, 2);
			} else if (Math.abs((actor.drawBottom - actor.drawTop) / overlapBottom) >= 4) {
				actor.knockbackY(obstacle.drawBottom, -2);
			} else {
				actor.knockbackX(obstacle.drawLeft, -2, actor.facing);
			}
		}

		// Vertical movement uses a threshold of 5 instead of 4.
		if (actor.velZ < 0) {
			if (obstacle.drawTop < actor.drawTop && obstacle.drawBottom < actor.drawBottom) {
				if (Math.abs((actor.drawRight - actor.drawLeft) / overlapLeft) >= 5) {
					actor.knockbackX(obstacle.drawRight, 2, actor.facing);
				} else if (Math.abs((actor.drawBottom - actor.drawTop) / overlapRight) >= 5) {
					actor.knockbackX(obstacle.drawLeft, -2, actor.facing);
				} else {
					actor.knockbackY(obstacle.drawBottom, 2);
				}
			}
		} else if (actor.velZ > 0) {
			if (obstacle.drawBottom > actor.drawBottom && obstacle.drawTop > actor.drawTop) {
				if (Math.abs((actor.drawRight - actor.drawLeft) / overlapLeft) >= 5) {
					actor.knockbackX(obstacle.drawRight, 2, actor.facing);
				} else if (Math.abs((actor.drawBottom - actor.drawTop) / overlapRight) >= 5) {
					actor.knockbackX(obstacle.drawLeft, -2, actor.facing);
				} else {
					actor.knockbackY(obstacle.drawTop, -2);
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
