package Zenvenor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The play menu offers a single game or a tournament; back returns to the main menu. */
public class PlayMenuTest {
    @Test
    public void twoItemsAndBack() throws Exception {
        Phone.toMainMenu();
        Phone.choose(0);
        Phone.waitState(21);
        assertEquals(10, GameCanvas.menu);
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(0, GameCanvas.selection);
        Phone.press(Phone.UP);
        assertEquals(1, GameCanvas.selection);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
        assertEquals(0, GameCanvas.menu);
        Phone.choose(0);
        Phone.waitState(21);
        Phone.choose(0);
        Phone.waitState(2);
        assertEquals(false, GameCanvas.tournament);
    }
}
