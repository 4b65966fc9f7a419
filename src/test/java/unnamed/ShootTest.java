package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.Test;

/**
 * Equips item 1 after opening the crate and waits until the clip has been filled from the stock of
 * rounds. Each attempt closes in on the first enemy along x until within 70, then along z until
 * within 2, faces it, fires and allows 1.5 seconds for the enemy's life to drop. Attempts repeat
 * until a drop of at least 80 appears or a minute passes, and afterwards both the stock and the
 * loaded charge must be lower.
 */
public class ShootTest {
    private static short rounds() {
        return ((short[]) field("itemCounts"))[14];
    }

    @Test
    public void aPistolShotHurtsTheEnemyMoreThanAPunchAndSpendsALoadedRound() throws Exception {
        startToMenu();
        play();
        openCrate();
        equip(1);
        waitFor("the pistol loaded from the rounds", () -> intField("clipAmmo") > 0);
        short rounds = rounds();
        int charge = intField("clipAmmo");
        // One minute bounds all attempts together, not each one.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            assertTrue("a shot's 80, more than a punch's 40, hit the enemy in time", System.currentTimeMillis() < end);
            // The enemy's position is read afresh on each attempt because it can move between
            // shots.
            int ex = actor("enemies", 0, "posX"), ez = actor("enemies", 0, "posZ");
            holdBriefly(player("posX") < ex ? RIGHT : LEFT, () -> Math.abs(player("posX") - ex) <= 70); // within the shot's range
            holdBriefly(player("posZ") < ez ? DOWN : UP, () -> Math.abs(player("posZ") - ez) <= 2);
            face(player("posX") < ex ? RIGHT : LEFT);
            int health = actor("enemies", 0, "life");
            press(FIRE);
            // At close range the attack's own blow lands first, and the enemy it knocks back lets
            // that shot pass: only a drop of a shot's 80 counts.
            long flight = System.currentTimeMillis() + 1500;
            while (health - actor("enemies", 0, "life") < 80 && System.currentTimeMillis() < flight) Thread.sleep(20);
            // A smaller drop, such as a punch's 40 alone, only starts another attempt.
            if (health - actor("enemies", 0, "life") >= 80) break;
        }
        assertTrue("a round spent", rounds() < rounds);
        assertTrue("the loaded charge used", intField("clipAmmo") < charge);
    }
}
