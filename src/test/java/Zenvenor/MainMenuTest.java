package Zenvenor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu's six items wrap with up and down, select opens an item, back asks to exit. */
public class MainMenuTest {
    @Test
    public void itemsWrapSelectOpensAndBackAsksToExit() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.UP);
        assertEquals(5, GameCanvas.selection);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameCanvas.selection);
        Phone.press(Phone.DOWN, Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitState(23);
        assertEquals(30, GameCanvas.menu);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
        Phone.press(Phone.CLEAR);
        Phone.waitState(26);
    }
}
