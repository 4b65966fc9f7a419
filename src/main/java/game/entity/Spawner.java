/*
 * An item dropped in the room (GameModel.pickups). spawn fills a free slot (typeIndex 0) with the
 * item type; tick plays the pickup animation of the effect sheet and counts its lifetime down. The
 * slot is freed when the lifetime runs out or when the model hands the item over.
 */
package game.entity;

public class Spawner extends Entity {

    // Sprite set slot of the effect sheet, and the animation a pickup plays.
    static final int SET = 4;
    static final int SEQ = 0;

    public Spawner() {
        kind = 5;
        frameTable = new int[3][5];
    }

    // count is the number of ticks the item stays.
    public void spawn(byte type, int lifetime, int y, int x, int z) {
        typeIndex = type;
        timer = lifetime;
        posY = y;
        posX = x;
        posZ = z;
        facing = 2;
        shown = true;
        step = 0;
        stepTick = 0;
        playStep(SET, SEQ);
    }

    public void tick() {
        playStep(SET, SEQ);
        timer--;
        if (timer <= 0) {
            typeIndex = 0;
            shown = false;
        }
    }
}
