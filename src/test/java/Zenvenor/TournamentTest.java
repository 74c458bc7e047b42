package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A five-round tournament. After each round the ranking, then the totals, which store the
 * ranking (rs4) and the game (rs1); No asks whether to quit; after the last round the best score
 * is kept (rs2) and the saved game and ranking are removed.
 */
public class TournamentTest {
    @Test
    public void fiveRoundsWithTotalsAndBestScore() throws Exception {
        Phone.toMainMenu();
        Phone.newGame(true);
        int[] totals = new int[4];
        for (int round = 0; round < 5; round++) {
            Phone.playRound();
            assertEquals(round, GameCanvas.round);
            for (Knight k : GameCanvas.players) {
                totals[k.playerId] += k.moveCount;
            }
            Phone.press(Phone.FIRE);
            Phone.waitState(11);
            for (int i = 0; i < 4; i++) {
                assertEquals(totals[i], GameCanvas.totalScores[i]);
            }
            if (round < 4) {
                assertEquals(round + 1, Phone.read("rs4", 20)[13]);
                int[] game = Phone.read("rs1", 190);
                assertEquals(1, game[0]);
                assertEquals(round + 1, game[171]);
                assertEquals(totals[0], game[173]);
            }
            if (round == 0) {
                Phone.press(Phone.BACK);
                Phone.waitState(12);
                Phone.press(Phone.BACK);
                Phone.waitState(11);
            }
            if (round < 4) {
                Phone.press(Phone.SELECT);
                Phone.waitState(2);
            }
        }
        assertFalse(Phone.exists("rs1"));
        assertFalse(Phone.exists("rs4"));
        assertTrue(GameCanvas.newHighScore);
        assertEquals(totals[0], Phone.read("rs2", 5)[0]);
        Phone.press(Phone.SELECT);
        Phone.waitState(20);
        Phone.choose(2);
        Phone.waitState(23);
        assertEquals(totals[0], GameCanvas.highScores[0]);
    }
}
