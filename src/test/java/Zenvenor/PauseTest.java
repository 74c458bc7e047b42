/*
 * Starts a tournament round and opens the pause menu with Back. Continue resumes play, and Help
 * scrolls by eight, with Back returning to the pause menu. Quit then No keeps the round paused and
 * unsaved. Quit then Yes writes rs1 and reaches the main menu.
 */
package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Back in play opens the pause menu: Continue, Help (scrolling), Quit; Quit asks first, No
 * returns to the pause menu and Yes saves the round in rs1 and returns to the main menu.
 */
public class PauseTest {
    @Test
    public void pauseMenuHelpAndQuitSavingTheRound() throws Exception {
        Phone.toMainMenu();
        Phone.newGame(true);
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        Phone.press(Phone.BACK);
        Phone.waitFor("the pause menu", () -> GameCanvas.paused && GameCanvas.inputContext == 2, 5000);
        assertEquals(80, GameCanvas.menu);
        Phone.choose(0);
        Phone.waitFor("play again", () -> !GameCanvas.paused, 5000);
        Phone.press(Phone.BACK);
        Phone.waitFor("the pause menu", () -> GameCanvas.paused && GameCanvas.inputContext == 2, 5000);
        Phone.choose(1);
        Phone.waitFor("the help", () -> GameCanvas.inputContext == 1, 5000);
        assertEquals(1, GameCanvas.pauseSubmenu);
        Phone.press(Phone.DOWN);
        assertEquals(8, GameCanvas.scroll);
        Phone.press(Phone.BACK);
        Phone.waitFor("the pause menu", () -> GameCanvas.pauseSubmenu == 0 && GameCanvas.inputContext == 2, 5000);
        Phone.choose(2);
        Phone.waitState(28);
        Phone.press(Phone.BACK);
        Phone.waitState(3);
        assertTrue(GameCanvas.paused);
        assertEquals(80, GameCanvas.menu);
        // No rs1 exists yet, so the one read after Yes comes from this quit.
        assertFalse(Phone.exists("rs1"));
        int[][] board = new int[10][];
        for (int r = 0; r < 10; r++) {
            board[r] = GameCanvas.board[r].clone();
        }
        Phone.choose(2);
        Phone.waitState(28);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
        int[] saved = Phone.read("rs1", 190);
        assertEquals(0, saved[0]);
        for (int i = 0; i < 100; i++) {
            // The saved board starts at int 50, column by column: saved[50 + i] holds board[i %
            // 10][i / 10], so saved[61] is board[1][1] and saved[62] is board[2][1].
            assertEquals(board[i % 10][i / 10], saved[50 + i]);
        }
    }
}
