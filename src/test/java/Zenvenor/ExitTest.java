/*
 * Opens Exit from the main menu and checks that Back returns there with the first item selected.
 * It then opens Exit again and confirms with Select. The test waits until the MIDlet's instance is
 * cleared and the emulator shows another MIDlet.
 */
package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks first; No returns to the main menu, Yes destroys the MIDlet. */
public class ExitTest {
    @Test
    public void noReturnsYesEnds() throws Exception {
        Phone.toMainMenu();
        Phone.choose(5);
        Phone.waitState(26);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
        assertEquals(0, GameCanvas.selection);
        Phone.choose(5);
        Phone.waitState(26);
        ZenvenorMIDlet midlet = ZenvenorMIDlet.instance;
        Phone.press(Phone.SELECT);
        Phone.waitFor("the end", () -> ZenvenorMIDlet.instance == null, 10000);
        Phone.waitFor("the phone's own menu", () -> MIDletBridge.getCurrentMIDlet() != midlet, 10000);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ZenvenorMIDlet);
    }
}
