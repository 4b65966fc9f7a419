/*
 * Plays one animation of a sprite set for the menu, loading, room-transition and HUD sprites.
 * Each advanceFrame call counts one tick of the current step {frame, duration} of
 * SpriteTable.stepTable[set][variant], loads the step's frame into frameTable on its first tick
 * and moves to the next step, wrapping at the end, once the duration has passed. A set with no
 * tables leaves the sprite empty.
 */
package game.entity;

import config.SpriteTable;

public class Animator extends Entity {

    // Sprite set (SpriteTable and imageCache slot) the animation is taken from.
    int set;

    /**
     * Animation played. Changing it restarts the animation at its first step.
     */
    public int variant;

    int playing;

    // Index of the current step.
    public byte frameCursor;

    byte frameTick;

    // 1 while the sprite is shown; resetCursor sets it, the model clears it.
    public int started;

    public Animator(int set, int seq) {
        frameTable = new int[4][5];
        for (int row = 0; row < frameTable.length; row++) {
            frameTable[row][0] = -99;
        }
        this.set = set;
        variant = seq;
        playing = seq;
    }

    public void selectSequence(int set, int seq) {
        this.set = set;
        variant = seq;
        playing = seq;
        frameCursor = 0;
        frameTick = 0;
    }

    public void advanceFrame() {
        if (SpriteTable.stepTable[set] == null) {
            return;
        }
        if (variant != playing) {
            playing = variant;
            frameCursor = 0;
            frameTick = 0;
        }
        short[][] steps = SpriteTable.stepTable[set][playing];
        if (frameCursor >= steps.length) {
            frameCursor = 0;
        }
        if (frameTick == 0) {
            fillSegments(0, set, set, steps[frameCursor][0], 2);
        }
        frameTick++;
        if (frameTick >= steps[frameCursor][1]) {
            frameTick = 0;
            frameCursor++;
            if (frameCursor >= steps.length) {
                frameCursor = 0;
            }
        }
    }

    /**
     * Restarts the animation at its first step and shows the sprite.
     */
    public void resetCursor() {
        frameCursor = 0;
        frameTick = 0;
        started = 1;
    }
}
