/*
 * Builds boards by hand, every cell 1 as free, and sets knights on them. It checks checkMove's
 * answer codes and canMove at a corner as its jumps are taken away. It also checks findHints,
 * which fills a hint array with row, col pairs and sets GameCanvas.turnCount.
 */
package Zenvenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The knight's rules: which jumps are allowed, when it can still move, the hint list and the edges. */
public class KnightTest {
    @BeforeClass
    public static void sharedMoveArray() {
        // as GameCanvas.initGame allocates them
        GameCanvas.target = new int[2];
    }

    static int[][] freeBoard() {
        int[][] board = new int[10][10];
        for (int[] row : board) {
            java.util.Arrays.fill(row, 1);
        }
        return board;
    }

    /**
     * Writes the mark on the board as well as in the knight, so the board and the knight agree as
     * in a game.
     */
    static Knight knight(int row, int col, int mark, int[][] board) {
        Knight k = new Knight();
        k.row = row;
        k.col = col;
        k.mark = mark;
        board[row][col] = mark;
        return k;
    }

    @Test
    public void checkMoveAnswers() {
        int[][] board = freeBoard();
        Knight k = knight(4, 4, 2, board);
        // Answers seen here: 1 for a target that is no knight's jump (its own cell, one diagonal,
        // three across, two diagonal) and 0 for a free jump. Below, 3 is a jump onto a 0 cell and
        // 2 a jump onto a cell holding another mark.
        assertEquals(1, k.checkMove(4, 4, board));
        assertEquals(1, k.checkMove(5, 5, board));
        assertEquals(1, k.checkMove(4, 7, board));
        assertEquals(1, k.checkMove(6, 6, board));
        assertEquals(0, k.checkMove(5, 6, board));
        board[2][3] = 0;
        assertEquals(3, k.checkMove(2, 3, board));
        knight(6, 5, 3, board);
        assertEquals(2, k.checkMove(6, 5, board));
        board[3][2] = 7;
        assertEquals(2, k.checkMove(3, 2, board));
    }

    @Test
    public void canMoveAtACornerUntilBoxedIn() {
        int[][] board = freeBoard();
        Knight k = knight(0, 0, 2, board);
        assertTrue(k.canMove(board));
        board[1][2] = 0;
        assertTrue(k.canMove(board));
        knight(2, 1, 4, board);
        assertFalse(k.canMove(board));
    }

    @Test
    public void findHintsListsTheLegalJumpsWithinTheBoard() {
        int[][] board = freeBoard();
        int[] hints = new int[16];
        Knight corner = knight(9, 9, 2, board);
        corner.findHints(board, hints);
        // turnCount is one less than the jumps found: the corner at [9][9] has two, [8][7] and
        // [7][8].
        assertEquals(1, GameCanvas.turnCount);
        assertArrayEquals(new int[] {8, 7, 7, 8}, java.util.Arrays.copyOf(hints, 4));

        Knight middle = knight(4, 4, 3, board);
        middle.findHints(board, hints);
        // From [4][4] all eight jumps are free, so 7. Blocking [2][3] and [6][5] leaves six, so 5,
        // and each listed pair must be a free jump.
        assertEquals(7, GameCanvas.turnCount);
        board[2][3] = 0;
        board[6][5] = 5;
        middle.findHints(board, hints);
        assertEquals(5, GameCanvas.turnCount);
        for (int i = 0; i < 6; i++) {
            assertEquals(0, middle.checkMove(hints[2 * i], hints[2 * i + 1], board));
        }

        knight(8, 7, 4, board);
        knight(7, 8, 5, board);
        corner.findHints(board, hints);
        // With both corner jumps held by other knights no jump is found and turnCount is -1, zero
        // less one.
        assertEquals(-1, GameCanvas.turnCount);
    }
}
