/*
 * Opens the tournament ranking before anything is saved and checks that nothing was loaded. It
 * then plays one round and reads rs4, and checks that the ranking screen loads the same ints into
 * statistics.
 */
package Zenvenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ranking shows the "nothing saved" text, then the ranking stored after a tournament round. */
public class SavedRankingTest {
    @Test
    public void nothingSavedThenTheStoredRanking() throws Exception {
        Phone.toMainMenu();
        Phone.tournamentMenu(2);
        Phone.waitState(15);
        assertFalse(GameCanvas.loadedRMS);
        Phone.press(Phone.BACK);
        Phone.waitState(27);
        Phone.choose(0);
        Phone.waitState(2);
        Phone.playRound();
        Phone.press(Phone.FIRE);
        Phone.waitState(11);
        int[] stored = Phone.read("rs4", 20);
        for (int i = 0; i < 4; i++) {
            // rs4 holds three ints per ranked player: 777 or a value from 1 to 4, then the total
            // matching sortedTotals, then an index into playerNames for the sorted name.
            assertTrue(stored[3 * i] == 777 || stored[3 * i] >= 1 && stored[3 * i] <= 4);
            assertTrue(GameCanvas.sortedNames[i].equals(GameCanvas.playerNames[stored[3 * i + 2]]));
            assertTrue(stored[3 * i + 1] == GameCanvas.sortedTotals[i]);
        }
        Phone.quitToTournamentMenu(2);
        Phone.waitState(15);
        assertTrue(GameCanvas.loadedRMS);
        assertArrayEquals(stored, GameCanvas.statistics);
    }
}
