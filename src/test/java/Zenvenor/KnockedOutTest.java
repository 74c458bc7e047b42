package Zenvenor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * When the player's knight is out the game asks whether to watch the rest; Yes shows the
 * computer moves, No finishes the round at once behind the wait message.
 */
public class KnockedOutTest {
    @Test
    public void yesWatchesNoFinishesAtOnce() throws Exception {
        Phone.toMainMenu();
        Phone.newGame(false);
        Phone.playUntilOut(true);
        assertFalse(GameCanvas.deathDialog);
        assertTrue(GameCanvas.watchAi);
        int moves = GameCanvas.players[1].moveCount + GameCanvas.players[2].moveCount + GameCanvas.players[3].moveCount;
        Phone.waitFor("a computer move", () -> GameCanvas.state != 3 || GameCanvas.players[1].moveCount
                + GameCanvas.players[2].moveCount + GameCanvas.players[3].moveCount > moves, 20000);
        // leave this round through the pause menu and play another one
        Phone.press(Phone.BACK);
        Phone.waitFor("the pause menu", () -> GameCanvas.paused || GameCanvas.state == 50, 5000);
        if (GameCanvas.state == 3) {
            Phone.choose(2);
            Phone.waitState(28);
            Phone.press(Phone.SELECT);
        } else {
            Phone.press(Phone.FIRE);
            Phone.waitState(10);
            Phone.press(Phone.FIRE);
        }
        Phone.waitState(20);
        Phone.newGame(false);
        Phone.playUntilOut(false);
        Phone.waitFor("the ranking", () -> {
            assertTrue(GameCanvas.state == 3 || GameCanvas.state == 10);
            return GameCanvas.state == 10;
        }, 20000);
        assertTrue(ZenvenorMIDlet.instance.canvas.waitDrawn);
    }
}
