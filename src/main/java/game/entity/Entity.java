/*
 * Base of every world object. It holds the position (posX across, posY height, posZ depth), the
 * velocity, facing, the draw and hit boxes in world coordinates and frameTable, the parts of the
 * current animation frame. GameScreen draws each frameTable row {sheet, region, dx, dy, layer}
 * until a sheet of -99: layer 2 as it is, layer -2 mirrored.
 */
package game.entity;

import config.SpriteTable;

public class Entity {

    public int posX;
    public int posY;
    public int posZ;

    public int velX;
    public int velY;
    public int velZ;

    // 2 faces right, -2 faces left.
    public int facing;

    // Takes part in updates and collisions.
    public boolean active;
    // Shown: the draw list takes crates, characters and shots only while this is set.
    public boolean shown;
    public boolean visible;

    /**
     * Type id. For pooled objects (shots, effects, pickups) a value above 0 marks the slot in use.
     */
    public int typeIndex;
    /**
     * Class tag GameScreen reads: 0 character, 99 the player, 1 shot, 2 room object, 3 crate,
     * 4 effect, 5 pickup.
     */
    public int kind;

    // Sprite set (imageCache slot) the parts are drawn from.
    public int imageSet;

    public int timer;

    // Draw-order layer: the draw list is sorted on it first and on posZ second.
    public int drawLayer;

    /**
     * Body box in world x and z: characters are hit and blocked by it.
     */
    public int bodyLeft;
    public int bodyTop;
    public int bodyRight;
    public int bodyBottom;

    /**
     * Hit box in world x and z: attacks and interactions reach with it.
     */
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;

    public int[][] frameTable;

    // Step of the animation playStep runs, ticks spent on it, and the frame it shows.
    int step;
    int stepTick;
    int frame;

    /**
     * Writes the parts of frame `frame` of set `frameSet` (SpriteTable.frameParts) into
     * frameTable from row `part` on, with imageSet as the sheet and facing as the layer. Facing -2
     * mirrors each part's dx, so the picture turns about posX. The rows after the last part get
     * sheet -99.
     */
    public void fillSegments(int part, int frameSet, int imageSet, int frame, int facing) {
        short[][] parts = SpriteTable.frameParts[frameSet][frame];
        int row = part;
        for (int i = 0; i < parts.length && row < frameTable.length; i++) {
            frameTable[row][0] = imageSet;
            frameTable[row][1] = parts[i][0];
            frameTable[row][2] = (facing == -2) ? -parts[i][1] : parts[i][1];
            frameTable[row][3] = parts[i][2];
            frameTable[row][4] = facing;
            row++;
        }
        for (; row < frameTable.length; row++) {
            frameTable[row][0] = -99;
        }
    }

    /**
     * Sets the body box from bodyBoxes and the hit box from hitBoxes for frame `frame` of set
     * `set`, around posX and posZ. Facing -2 mirrors the x offsets. An empty hit box (equal left
     * and right) is moved to a depth of -1000, where nothing meets it.
     */
    protected void placeBoxes(int set, int frame) {
        short[] body = SpriteTable.bodyBoxes[set][frame];
        short[] hit = SpriteTable.hitBoxes[set][frame];
        if (facing == -2) {
            bodyLeft = posX - body[2];
            bodyRight = posX - body[0];
            hitLeft = posX - hit[2];
            hitRight = posX - hit[0];
        } else {
            bodyLeft = posX + body[0];
            bodyRight = posX + body[2];
            hitLeft = posX + hit[0];
            hitRight = posX + hit[2];
        }
        bodyTop = posZ + body[1];
        bodyBottom = posZ + body[3];
        hitTop = posZ + hit[1];
        hitBottom = posZ + hit[3];
        if (hitLeft == hitRight) {
            hitTop = -1000;
            hitBottom = -1000;
        }
    }

    /**
     * One tick of animation seq of sprite set `set`, looping. The step's frame is loaded into
     * frameTable on the step's first tick, and the boxes follow the position on every tick.
     */
    protected void playStep(int set, int seq) {
        short[][] steps = SpriteTable.stepTable[set][seq];
        if (step >= steps.length) {
            step = 0;
        }
        if (stepTick == 0) {
            frame = steps[step][0];
            fillSegments(0, set, set, frame, facing);
        }
        stepTick++;
        if (stepTick >= steps[step][1]) {
            stepTick = 0;
            step++;
        }
        placeBoxes(set, frame);
    }
}
