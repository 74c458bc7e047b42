/*
 * Points user.home at a new temporary directory, so the file-backed record stores start empty. It
 * changes all four options, then checks the five ints stored in rs3 after Back. Finally it starts
 * the game again in a separate JVM through Phone.main and keeps the APPLIED line that run prints.
 */
package Zenvenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

/** The options change with left and right, Back stores them (rs3), the next start applies them. */
public class OptionsTest {
    @Test
    public void changedStoredAndAppliedAtTheNextStart() throws Exception {
        File home = Files.createTempDirectory("zenvenor").toFile();
        System.setProperty("user.home", home.getPath());
        Phone.start("file");
        Phone.press(Phone.FIRE);
        Phone.waitState(20);
        Phone.choose(1);
        Phone.waitState(22);
        assertTrue(GameCanvas.soundOn && GameCanvas.hintsOn);
        // Right, Left, Right, Left on the four items in turn: sound and hints turn off, the piece
        // style steps to 1 and the board style to -1.
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.LEFT);
        assertEquals(false, GameCanvas.soundOn);
        assertEquals(false, GameCanvas.hintsOn);
        assertEquals(1, GameCanvas.pieceStyle);
        assertEquals(-1, GameCanvas.boardStyle);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
        assertArrayEquals(new int[] {0, 0, 1, -1, 0}, Phone.read("rs3", 5));

        // A new JVM is needed because the game keeps its state in statics; it gets the same class
        // path and user.home, so it opens the rs3 just written.
        Process next = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "Zenvenor.Phone")
                .redirectErrorStream(true).start();
        String applied = null;
        BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()));
        // The child's output is read to its end before waiting, so the last APPLIED line printed
        // is the one kept.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith("APPLIED ")) {
                applied = line;
            }
        }
        next.waitFor();
        // the fourth piece image leads after one step, the second board tile after one step back
        assertEquals("APPLIED false false 1 -1 c020c0 5a4632", applied);
    }
}
