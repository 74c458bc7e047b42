/*
 * Drives the phone through the main menu's second item, toggles sound with RIGHT and LEFT, then
 * starts a game, checking the music through the canvas's soundPlaying flag.
 */
package Zenvenor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The menu music (gh.ota) plays while sound is on, follows the option and stops in a game. */
public class SoundTest {
    static boolean playing() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("soundPlaying");
        f.setAccessible(true);
        // getBoolean(null) reads soundPlaying as a static field, so no canvas instance is needed.
        return f.getBoolean(null);
    }

    @Test
    public void musicFollowsTheOptionAndStopsInAGame() throws Exception {
        Phone.toMainMenu();
        assertNotNull(GameCanvas.player.sound);
        assertTrue(playing());
        Phone.choose(1);
        Phone.waitState(22);
        Phone.press(Phone.RIGHT);
        assertFalse(GameCanvas.soundOn);
        // The flag clears after soundOn does, so the test polls here instead of asserting at once.
        Phone.waitFor("the music to stop", () -> !playing(), 5000);
        Phone.press(Phone.LEFT);
        Phone.waitFor("the music", SoundTest::playing, 5000);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
        assertTrue(playing());
        Phone.newGame(false);
        assertFalse(playing());
    }
}
