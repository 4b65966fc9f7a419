/*
 * A crate or container of the room (GameModel.crates), built from one crateData row. It plays
 * animation typeIndex of the room's sprite set while active. searchable marks a crate the player can
 * search when his hit box meets the crate's.
 */
package game.entity;

public class Wave extends Entity {

    // Sprite set slot of the room: GameModel.imageBase plus the room's image set.
    int set;

    // Can be searched (crateData column 5 is not 0).
    public boolean searchable;

    public Wave() {
        kind = 3;
        frameTable = new int[3][5];
    }

    // The last argument is -1 at the only call and is not used.
    public void configure(int set, int type, int x, int z, int active, int searchable, int unused) {
        this.set = GameModel.imageBase + set;
        typeIndex = type;
        posX = x;
        posZ = z;
        facing = 2;
        this.active = active > 0;
        shown = this.active;
        this.searchable = searchable != 0;
        step = 0;
        stepTick = 0;
        playStep(this.set, typeIndex);
    }

    public void animate() {
        playStep(set, typeIndex);
    }
}
