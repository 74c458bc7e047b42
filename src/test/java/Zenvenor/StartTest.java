package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The MIDlet loads the texts, images, settings and tune, then shows the splashes, the title
 * and, after a key, the main menu.
 */
public class StartTest {
    @Test
    public void splashesTitleThenMainMenu() throws Exception {
        Phone.launch("memory");
        Phone.waitState(100);
        Phone.waitState(101);
        Phone.waitState(99);
        assertEquals(127, GameCanvas.fontRenderer.lines.size());
        assertTrue(GameCanvas.fontRenderer.getLineCount(GameCanvas.helpLine) > 8);
        for (Image image : GameCanvas.images) {
            assertNotNull(image);
        }
        assertNotNull(GameCanvas.logo);
        assertNotNull(GameCanvas.bpImage);
        assertNotNull(GameCanvas.player.sound);
        assertTrue(GameCanvas.soundOn && GameCanvas.hintsOn);
        Phone.press(Phone.RIGHT);
        Phone.waitState(20);
        assertEquals(0, GameCanvas.menu);
    }
}
