/*
 * A shot (GameModel.projectiles). configure fills a free slot (typeIndex 0) with a shot kind;
 * advance moves it each tick along its direction at the kind's speed and frees the slot when its
 * lifetime runs out. A shot is drawn from its owner's character set (animation 20 + kind) and
 * hits only at ground height, so a drop falling from above hurts once it lands. Shots of the
 * player (owner set 0) hit enemies; the others hit the player.
 */
package game.entity;

public class Projectile extends Entity {

    /**
     * Per kind: {damage, speed, lifetime in ticks}. Kinds 3 to 5 are the player's gun shots (kind 0
     * leaves the slot free), 10 and 12 his special attacks, 1 the shot of types 3 and 4, 5 also
     * the drop of type 8, 9 the strike of type 8 and 11 the poison cloud of types 5 and 7.
     */
    static final int[][] KINDS = {
            {30, 8, 40}, {40, 6, 40}, {30, 8, 40}, {40, 8, 40}, {50, 8, 40},
            {60, 8, 40}, {30, 8, 40}, {30, 8, 40}, {30, 8, 40}, {60, 0, 6},
            {80, 8, 10}, {20, 0, 30}, {120, 8, 10}};

    // Damage dealt on a hit; 0 after the shot has hit the player.
    public int damage;

    // 0 hits enemies, above 0 the player, below 0 both.
    public int targetSide;

    // 0: used up when it hits the player.
    public int lingers;

    // 1 poisons the player it hits.
    public int poison;

    int speed;

    public Projectile() {
        kind = 1;
        frameTable = new int[3][5];
    }

    /**
     * dirX, dirY and dirZ are 2, -2 or 0 per axis. lingers: the drop and the poison
     * cloud (1) stay after hitting, the others (0) are used up. shown is false for the strikes
     * that have no picture. slot is the shot's own index and is not needed here.
     */
    public void configure(int type, int owner, int x, int y, int z, int dirX, int dirY, int dirZ,
            int lingers, boolean shown, int slot, int poison) {
        typeIndex = type;
        imageSet = GameModel.characterSetBase + owner;
        targetSide = (owner == 0) ? 0 : 1;
        this.lingers = lingers;
        this.shown = shown;
        this.poison = poison;
        posX = x;
        posY = y;
        posZ = z;
        velX = dirX;
        velY = dirY;
        velZ = dirZ;
        facing = (dirX < 0) ? -2 : 2;
        damage = KINDS[type][0];
        speed = KINDS[type][1];
        timer = KINDS[type][2];
        step = 0;
        stepTick = 0;
        show();
    }

    public void advance() {
        posX += velX * speed / 2;
        posY += velY * speed / 2;
        posZ += velZ * speed / 2;
        if (posY < 0) {
            posY = 0;
        }
        show();
        timer--;
        if (timer <= 0) {
            typeIndex = 0;
            shown = false;
        }
    }

    // Steps the animation, lifts the frame's parts by the height and clears the hit box in the air.
    private void show() {
        playStep(imageSet, 20 + typeIndex);
        fillSegments(0, imageSet, imageSet, frame, facing);
        for (int row = 0; row < frameTable.length && frameTable[row][0] != -99; row++) {
            frameTable[row][3] -= posY;
        }
        if (posY > 0) {
            hitTop = -1000;
            hitBottom = -1000;
        }
    }
}
