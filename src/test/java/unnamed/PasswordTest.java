package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import java.lang.reflect.Array;

import org.junit.Test;

public class PasswordTest {
    /** From room 1 with the chain cut: rooms 2 and 50 (its enemy beaten), then room 51. */
    private static void toRoom51() throws Exception {
        walkTo(200, 160);
        walkThroughDoor(RIGHT, 2);
        waitFor("the merchant's dialogue", () -> counter(22) > 0);
        while (counter(22) > 0) press(FIRE);
        waitFor("the map with its popup", () -> phase() == 6);
        while (phase() != 7) press(SOFT_RIGHT);
        walkTo(200, 160);
        walkThroughDoor(RIGHT, 50);
        killEnemy(0);
        closePopup();
        walkTo(440, 160);
        walkThroughDoor(RIGHT, 51);
    }

    private static int entered() {
        return Array.getInt(field("hudValues"), 0);
    }

    private static void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) press(c);
    }

    @Test
    public void aWrongCodeIsRefusedTheRightSoftKeyDeletesADigitAndTheRightCodeSolves() throws Exception {
        startToMenu();
        play();
        toRoom1();
        solveChain();
        toRoom51();
        walkTo(145, 120);
        face(RIGHT);
        press(KEY_3);
        waitFor("the code lock", () -> phase() == 10 && intField("patternType") == 2);
        type("1234");
        waitFor("four digits", () -> entered() == 4);
        press(SOFT_LEFT);
        waitFor("the code refused", () -> intField("nextSpawn") == 2);
        press(SOFT_LEFT);
        waitFor("an empty entry", () -> intField("nextSpawn") == 0 && entered() == 0);

        type("279");
        waitFor("three digits", () -> entered() == 3);
        press(SOFT_RIGHT);
        waitFor("the last digit deleted", () -> entered() == 2);
        assertEquals("its place empty", -1, Array.getInt(field("hudValues"), 3));
        type("18");
        press(SOFT_LEFT);
        waitFor("the code accepted", () -> intField("nextSpawn") == 1);
    }
}
