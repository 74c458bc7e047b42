/*
 * Plays one tournament round, quits from its results and continues, then checks round 1 and the
 * unchanged totals. It then makes one move, quits from the pause menu with Yes and continues
 * again. The board, each knight's fields, the turn, bonus, players left, round and totals must all
 * come back as they were.
 */
package Zenvenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Continue, and the rs1 layout that saveGame writes and startGame reads: Continue restores a
 * tournament saved at a round's end to the next round's board (2), and one quit mid-round to
 * play (3) with the same board, knights, turn, round and totals.
 */
public class ContinueTest {
    @Test
    public void continuesAtTheNextRoundAndMidRound() throws Exception {
        Phone.toMainMenu();
        Phone.newGame(true);
        Phone.playRound();
        Phone.press(Phone.FIRE);
        Phone.waitState(11);
        // The totals are cloned so the copy stays as it was even if the game refills the same
        // array when it reads the save.
        int[] totals = GameCanvas.totalScores.clone();
        Phone.quitToTournamentMenu(1);
        Phone.waitState(2);
        assertEquals(1, GameCanvas.round);
        assertArrayEquals(totals, GameCanvas.totalScores);

        Phone.press(Phone.FIRE);
        Phone.waitFor("the player's turn", Phone::myTurn, 20000);
        // One move by the player, to the most open cell, so the save holds a round with moves made
        // rather than the opening board.
        Phone.jump(false);
        Phone.waitFor("the player's next turn", Phone::myTurn, 20000);
        Phone.press(Phone.BACK);
        Phone.waitFor("the pause menu", () -> GameCanvas.paused && GameCanvas.inputContext == 2, 5000);
        int[][] board = new int[10][];
        for (int r = 0; r < 10; r++) {
            board[r] = GameCanvas.board[r].clone();
        }
        int[][] knights = new int[4][];
        for (int i = 0; i < 4; i++) {
            Knight k = GameCanvas.players[i];
            // visible is stored as 1 or 0 so each knight's fields fit one int array that
            // assertArrayEquals compares.
            knights[i] = new int[] {k.row, k.col, k.mark, k.turnSlot, k.moveCount, k.visible ? 1 : 0};
        }
        int[] rest = {GameCanvas.turn, GameCanvas.bonus, GameCanvas.playersLeft};
        Phone.choose(2);
        Phone.waitState(28);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
        Phone.tournamentMenu(1);
        Phone.waitState(3);
        for (int r = 0; r < 10; r++) {
            assertArrayEquals(board[r], GameCanvas.board[r]);
        }
        for (int i = 0; i < 4; i++) {
            Knight k = GameCanvas.players[i];
            assertArrayEquals(knights[i], new int[] {k.row, k.col, k.mark, k.turnSlot, k.moveCount, k.visible ? 1 : 0});
        }
        assertArrayEquals(rest, new int[] {GameCanvas.turn, GameCanvas.bonus, GameCanvas.playersLeft});
        assertEquals(1, GameCanvas.round);
        assertArrayEquals(totals, GameCanvas.totalScores);
    }
}
