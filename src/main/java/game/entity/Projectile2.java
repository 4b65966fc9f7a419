/*
 * Animates a short-lived entity. spawn sets its position, facing and lifetime from its type's
 * effectInfo row. animate, called once per tick, cycles through the animation's steps and counts the
 * lifetime down. When the lifetime runs out, typeIndex is zeroed and shown is cleared.
 */
package game.entity;

import config.SpriteTable;

public class Projectile2 extends Entity {


    int slot;


    int spriteSlot;


    int frameSetId;


    int frameSetVariant;

    public byte frameIndex;

    public byte frameId;

    public byte frameDuration;

    public byte frameTick;

    public Projectile2() {
        kind = 4;
        frameTable = new int[3][5];
    }

    public void spawn(
            int type, int posX, int posY, int posZ,
            int dir, int slot) {
        typeIndex = type;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        // A positive dir gives facing 2; zero or a negative dir gives -2.
        facing = (dir > 0) ? 2 : -2;
        this.slot = slot;

        shown = true;

        timer = SpriteTable.instance.effectInfo[type][2];
        frameSetId = SpriteTable.instance.effectInfo[type][0];
        frameSetVariant = SpriteTable.instance.effectInfo[type][1];
        drawLayer = SpriteTable.instance.effectInfo[type][3];
        imageSet = frameSetId;

        frameIndex = frameId = frameTick = frameDuration = 0;
    }

    public void animate() {
        // A new frame is loaded only when frameTick is 0. Both table values are narrowed to byte,
        // so entries above 127 turn negative.
        if (frameTick == 0) {

            frameDuration = (byte) SpriteTable.stepTable[frameSetId][frameSetVariant][frameIndex][1];

            frameId = (byte) SpriteTable.stepTable[frameSetId][frameSetVariant][frameIndex][0];
            fillSegments(0, frameSetId, frameSetId,
                    frameId, facing);

            frameIndex++;
            if (frameIndex >= SpriteTable.stepTable[frameSetId][frameSetVariant].length) {
                frameIndex = 0;
            }
        }
        frameTick++;
        // frameTick wraps at frameDuration, so a duration of 0 or 1 loads a new frame every tick.
        if (frameTick >= frameDuration) {
            frameTick = 0;
        }

        // A lifetime of 30 stops the projectile on the 30th call.
        timer--;
        if (timer <= 0) {
            typeIndex = 0;
            shown = false;
        }
    }


}
