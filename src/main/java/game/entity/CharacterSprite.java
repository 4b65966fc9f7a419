/*
 * A room object (GameModel.props), built from one propData row of the room. It plays
 * animation typeIndex + targetPose of the room's sprite set, so a switch shows its other pose
 * when targetPose turns 1. Its body box blocks characters when it is solid; its hit box is where
 * the player examines or uses it, and where a trap springs.
 */
package game.entity;

public class CharacterSprite extends Entity {

    // Sprite set slot of the room: GameModel.imageBase plus the room's image set.
    int set;

    // Switch state 0 or 1 (propData column 3).
    public byte targetPose;

    // Can be examined or used (column 5).
    public boolean interactive;

    // Column 6.
    public boolean hasTrail;

    // Column 9.
    public boolean trailActive;

    // Examined by facing it rather than used (column 8 is 1).
    public boolean examineByFacing;

    // Column 7: 1 blocks characters, 2 makes the object a trap.
    public boolean solid;
    public boolean isTrap;

    /**
     * 0 idle, 1 armed. The model arms a trap when the player's body meets its hit box and hurts the
     * player while it is armed; the trap disarms itself one tick later and then waits out
     * trapCooldown.
     */
    public int trapState;
    public int trapCooldown;

    int armedTicks;

    public CharacterSprite() {
        kind = 2;
        frameTable = new int[3][5];
    }

    public void configure(int set, int type, int x, int z, int active, int targetPose,
            int interactive, int hasTrail, int block, int examineByFacing, int trailActive) {
        this.set = GameModel.imageBase + set;
        typeIndex = type;
        posX = x;
        posZ = z;
        facing = 2;
        this.active = active > 0;
        this.targetPose = (byte) targetPose;
        this.interactive = interactive > 0;
        this.hasTrail = hasTrail > 0;
        solid = block == 1;
        isTrap = block == 2;
        this.examineByFacing = examineByFacing == 1;
        this.trailActive = trailActive > 0;
        trapState = 0;
        trapCooldown = 0;
        armedTicks = 0;
        step = 0;
        stepTick = 0;
        playStep(this.set, typeIndex + this.targetPose);
    }

    public void updateFrame() {
        if (trapCooldown > 0) {
            trapCooldown--;
        } else if (trapState == 1) {
            // The model arms a trap before the objects update and checks the hit after, so the
            // trap stays armed through this tick and disarms on the next.
            if (armedTicks > 0) {
                trapState = 0;
                trapCooldown = 40;
                armedTicks = 0;
            } else {
                armedTicks++;
            }
        }
        playStep(set, typeIndex + targetPose);
    }
}
