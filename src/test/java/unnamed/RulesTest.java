/*
 * Checks two private helpers of the running model by reflection, after the driver has brought the
 * game to its main menu once for the whole class. call finds a method declared on the model's
 * runtime class by name and parameter types, opens it up and invokes it on that same model, and
 * split wraps splitText in it. The loader test reads a pack's header straight from the test
 * resource and compares it with what loadEntryTable returns and leaves in the model's fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run on the live model once the splash has unlocked it. */
public class RulesTest {
    /**
     * Runs once before both tests, so they share one started model.
     */
    @BeforeClass
    public static void toTheMenu() throws Exception {
        startToMenu();
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod sees only methods the class itself declares, not inherited ones, and
        // throws NoSuchMethodException when none matches.
        Method m = model().getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(model(), args);
    }

    private static String[] split(String text, int width) throws Exception {
        return (String[]) call("splitText", new Class<?>[] {String.class, int.class}, text, width);
    }

    @Test
    public void textSplitsByWidthAndAtFullWidthAmpersands() throws Exception {
        assertArrayEquals(new String[] {"abc", "def", "g"}, split("abcdefg", 3));
        // The full-width ampersand forces a break and is dropped: "ab", then "cdef", which fills
        // the width of 4 exactly.
        assertArrayEquals(new String[] {"ab", "cdef"}, split("ab\uFF06cdef", 4));
        // Two ampersands in a row leave an empty line between them.
        assertArrayEquals(new String[] {"ab", "", "c"}, split("ab\uFF06\uFF06c", 4));
        assertArrayEquals(new String[] {"abc"}, split("abc", 5));
    }

    @Test
    public void theEntryLoaderReadsAPacksHeaderAndBody() throws Exception {
        int base = ((Number) get(model().getClass(), "dataFileBase")).intValue();
        try (DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/data4.king"))) {
            // The header is an int count followed by count int sizes, read big-endian as
            // DataInputStream does.
            int count = in.readInt();
            int[] sizes = new int[count];
            int total = 0;
            // For sizes 10 and 20 the total is 30, which must equal the length of the body buffer
            // the loader allocates.
            for (int i = 0; i < count; i++) total += sizes[i] = in.readInt();
            assertEquals(count, call("loadEntryTable", new Class<?>[] {int.class}, base + 4));
            assertArrayEquals(sizes, (int[]) field("entrySizes"));
            assertEquals(total, ((byte[]) field("buffer")).length);
        }
    }
}
