/*
 * Calls the MIDlet's lifecycle methods through MicroEmulator and swaps the displayed screen.
 * Pausing stops the music, and starting again brings back the main menu. In play, a pause or a
 * Form shown over the canvas opens the pause menu. destroyApp writes rs1 with the player's row and
 * the board.
 */
package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The phone pausing the MIDlet or hiding its screen in play opens the pause menu and stops
 * the music; starting it again repaints; destroying it in play saves the round.
 */
public class PhoneEventsTest {
    /**
     * Picks Continue, item 0 of the pause menu, and waits until play goes on.
     */
    static void resume() throws Exception {
        Phone.choose(0);
        Phone.waitFor("play", () -> !GameCanvas.paused, 5000);
    }

    @Test
    public void pauseHideResumeAndDestroy() throws Exception {
        Phone.toMainMenu();
        MIDletAccess phone = MIDletBridge.getMIDletAccess();
        assertTrue(SoundTest.playing());
        phone.pauseApp();
        assertFalse(SoundTest.playing());
        phone.startApp();
        Phone.waitFor("the menu again", () -> GameCanvas.inputContext == 2, 5000);
        assertEquals(20, GameCanvas.state);

        Phone.newGame(true);
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        phone.pauseApp();
        assertTrue(GameCanvas.paused);
        assertEquals(80, GameCanvas.menu);
        phone.startApp();
        Phone.waitFor("the pause menu", () -> GameCanvas.inputContext == 2, 5000);
        resume();

        Display display = Display.getDisplay(ZenvenorMIDlet.instance);
        // Showing any other Displayable hides the canvas, as an incoming call would.
        display.setCurrent(new Form("Incoming call"));
        Phone.waitFor("the pause menu", () -> GameCanvas.paused, 5000);
        assertEquals(80, GameCanvas.menu);
        display.setCurrent(ZenvenorMIDlet.instance.canvas);
        Phone.waitFor("the pause menu", () -> GameCanvas.inputContext == 2, 5000);
        resume();

        // The board array itself is held, not a copy, so it is compared as it stands when the
        // MIDlet is destroyed.
        int[][] board = GameCanvas.board;
        int row = GameCanvas.players[0].row;
        phone.destroyApp(true);
        int[] saved = Phone.read("rs1", 190);
        // Int 5 of the save holds the row of the player's knight.
        assertEquals(row, saved[5]);
        for (int i = 0; i < 100; i++) {
            assertEquals(board[i % 10][i / 10], saved[50 + i]);
        }
    }
}
