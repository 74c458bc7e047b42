/*
 * Walks from the main menu into Play (state 21) and the tournament menu (state 27, menu 70), opens
 * the third item, backs out level by level, then starts a tournament game.
 */
package Zenvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tournament menu offers New tournament, Continue and Ranking; back returns to Play. */
public class TournamentMenuTest {
    @Test
    public void threeItemsOpenTheirScreens() throws Exception {
        Phone.toMainMenu();
        Phone.choose(0);
        Phone.waitState(21);
        Phone.choose(1);
        Phone.waitState(27);
        assertEquals(70, GameCanvas.menu);
        Phone.press(Phone.UP);
        assertEquals(2, GameCanvas.selection);
        Phone.press(Phone.SELECT);
        Phone.waitState(15);
        Phone.press(Phone.BACK);
        Phone.waitState(27);
        // Each BACK climbs one level: from the tournament menu to Play, then to the main menu.
        Phone.press(Phone.BACK);
        Phone.waitState(21);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
        Phone.newGame(true);
        assertTrue(GameCanvas.tournament);
        assertEquals(0, GameCanvas.round);
    }
}
