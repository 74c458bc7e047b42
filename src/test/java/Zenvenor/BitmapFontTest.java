/*
 * Loads the font and its string table before each test, then checks wrapping and measuring on the
 * shipped strings. Each wrapped piece stays narrower than the width and the pieces keep every word
 * in order. A word wider than the line is split, and an empty string wraps to one piece. A space
 * or an unlisted character measures as a fixed fallback width.
 */
package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The text the game wraps and measures, with the shipped string.dat. */
public class BitmapFontTest {
    BitmapFont font;

    @Before
    public void load() {
        font = new BitmapFont();
        font.load(0);
        font.buildGlyphTable();
        font.buildCharIndex();
    }

    @Test
    public void wrapKeepsEveryWordWithinTheWidth() {
        String help = font.getString(29);
        font.wrapLine(29, 168);
        Vector pieces = (Vector) font.lines.elementAt(29);
        assertTrue(pieces.size() > 8);
        StringBuilder words = new StringBuilder();
        for (Object piece : pieces) {
            assertTrue(font.stringWidth((String) piece) < 168);
            words.append(piece).append(' ');
        }
        // Collapsing whitespace on both sides makes the comparison ignore where the breaks fall,
        // so only the words and their order count.
        assertEquals(String.join(" ", help.split("\\s+")), String.join(" ", words.toString().trim().split("\\s+")));
    }

    @Test
    public void aWordWiderThanTheLineIsCut() {
        font.wrapLine(12, 40);
        Vector pieces = (Vector) font.lines.elementAt(12);
        assertTrue(pieces.size() > 1);
        for (Object piece : pieces) {
            assertTrue(font.stringWidth((String) piece) < 40);
        }
        assertEquals("Tournament", font.getString(12));
    }

    @Test
    public void anEmptyLineWrapsToOneEmptyPiece() {
        font.wrapLine(0, 168);
        assertEquals(1, font.getLineCount(0));
        assertEquals("", font.getString(0));
    }

    @Test
    public void aSpaceOrAnUnlistedCharacterTakesTheFallbackWidth() {
        // Inserting one space adds 4 to the width, and two such characters measure 8, so a space,
        // a quote and a tab each take 4.
        assertEquals(font.stringWidth("Onn") + 4, font.stringWidth("On n"));
        assertEquals(8, font.stringWidth("  "));
        assertEquals(8, font.stringWidth("\"\t"));
    }
}
