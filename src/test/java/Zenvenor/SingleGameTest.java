package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A single game from placing the knight to the ranking: the turn order, refused jumps, the
 * hint cells, computer turns, knock-outs, the bonus for the last knight standing, the end board,
 * the ranking and back to the main menu.
 */
public class SingleGameTest {
    static boolean green(BufferedImage screen, int row, int col) {
        int rgb = screen.getRGB(16 * row + 15, 16 * col + 39);
        int green = (rgb >> 8) & 0xff;
        return green > ((rgb >> 16) & 0xff) + 60 && green > (rgb & 0xff) + 60;
    }

    @Test
    public void placePlayToTheEndAndRank() throws Exception {
        Phone.toMainMenu();
        Phone.newGame(false);
        Phone.cursorTo(0, 0);
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        Knight me = GameCanvas.players[0];
        assertEquals(me.mark, GameCanvas.board[0][0]);
        int slots = 0;
        for (Knight k : GameCanvas.players) {
            assertEquals(k.mark, GameCanvas.board[k.row][k.col]);
            slots |= 1 << k.turnSlot;
        }
        assertEquals(15, slots);
        assertEquals(0, me.turnSlot);

        Phone.waitFor("the player's turn", Phone::myTurn, 20000);
        int[][] legal = Phone.jumps(GameCanvas.board, me.row, me.col);
        assertEquals(legal.length - 1, GameCanvas.turnCount);
        BufferedImage screen = Phone.screen();
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 10; c++) {
                boolean hint = false;
                for (int[] m : legal) {
                    hint |= m[0] == r && m[1] == c;
                }
                assertEquals(hint, green(screen, r, c));
            }
        }
        // a jump that is not a knight's move is refused and the player keeps the turn
        Phone.cursorTo(1, 1);
        Phone.press(Phone.FIRE);
        assertEquals(0, me.moveCount);
        assertTrue(Phone.myTurn());
        // a knight's jump to a free cell is made; the hint count stays that of the cells found
        Phone.jump(false);
        assertEquals(1, me.moveCount);
        assertEquals(0, GameCanvas.board[0][0]);
        Phone.waitFor("a computer's turn", () -> GameCanvas.currentPlayer != 0, 5000);
        assertEquals(legal.length - 1, GameCanvas.turnCount);

        Phone.playUntilOut(true);
        Phone.waitFor("the end board", () -> GameCanvas.state == 50, 300000);
        int standing = 0;
        for (Knight k : GameCanvas.players) {
            standing += k.visible ? 1 : 0;
            assertNotEquals(k.visible, k.mark > 5);
        }
        assertTrue(standing <= 1);
        Phone.press(Phone.FIRE);
        Phone.waitState(10);
        Knight last = GameCanvas.players[GameCanvas.lastPlayer];
        assertTrue(GameCanvas.bonus > 0);
        assertEquals(last.jumpCount + GameCanvas.bonus, last.moveCount);
        assertEquals(last.moveCount, GameCanvas.rankedPlayers[0].moveCount);
        Phone.press(Phone.FIRE);
        Phone.waitState(20);
    }
}
