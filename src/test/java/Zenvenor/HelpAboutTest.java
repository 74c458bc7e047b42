/*
 * Opens Help and About from the main menu and scrolls them with the keys. In Help each press moves
 * eight lines and stops at the start of the last page; in About each press moves one line and
 * stops once the last eight fill the screen.
 */
package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help pages through the wrapped help eight lines at a time; About scrolls line by line. */
public class HelpAboutTest {
    /** Presses the key until scrolling stops; returns the offsets passed. */
    static int scrollToEnd(int key) throws Exception {
        int steps = 0;
        for (int before = -1; before != GameCanvas.scroll; steps++) {
            before = GameCanvas.scroll;
            Phone.press(key);
        }
        // The loop also counts the final press that left the scroll unchanged, so one is taken
        // off: scrolls 0, 1, 2, 2 give three steps and return 2.
        return steps - 1;
    }

    @Test
    public void helpPagesAboutLines() throws Exception {
        Phone.toMainMenu();
        Phone.choose(3);
        Phone.waitState(24);
        Phone.press(Phone.DOWN);
        assertEquals(8, GameCanvas.scroll);
        scrollToEnd(Phone.DOWN);
        int lines = GameCanvas.fontRenderer.getLineCount(GameCanvas.helpLine);
        assertTrue(GameCanvas.scroll % 8 == 0 && GameCanvas.scroll < lines && GameCanvas.scroll + 8 >= lines);
        Phone.press(Phone.UP);
        // Up from the last page goes to the page before it: with 21 lines the last page starts at
        // 16 (20 - 20 % 8), and Up gives 8.
        assertEquals(lines - 1 - (lines - 1) % 8 - 8, GameCanvas.scroll);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
        Phone.choose(4);
        Phone.waitState(25);
        assertEquals(0, GameCanvas.scroll);
        int about = GameCanvas.fontRenderer.getLineCount(28);
        assertEquals(about - 8, scrollToEnd(Phone.DOWN));
        assertEquals(about - 8, GameCanvas.scroll);
        Phone.press(Phone.UP);
        assertEquals(about - 9, GameCanvas.scroll);
        Phone.press(Phone.CLEAR);
        Phone.waitState(20);
    }
}
