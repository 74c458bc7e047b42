/*
 * Opens the best-score screen from the main menu and checks a zero best score: pixels 70 to 108 of
 * row 112 all take the strip colour, and the background colour lies on each side.
 */
package Zenvenor;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** Best score draws the stored best score, three digits cut from the digit strip. */
public class BestScoreTest {
    @Test
    public void drawsThreeDigits() throws Exception {
        Phone.toMainMenu();
        Phone.choose(2);
        Phone.waitState(23);
        assertEquals(0, GameCanvas.highScores[0]);
        BufferedImage screen = Phone.screen();
        int strip = 0xffd700;
        for (int x = 70; x < 109; x++) {
            assertEquals(strip, screen.getRGB(x, 112) & 0xffffff);
        }
        // The columns just outside that run keep the background, which bounds the width the digits
        // take.
        assertEquals(0x1c2450, screen.getRGB(68, 112) & 0xffffff);
        assertEquals(0x1c2450, screen.getRGB(110, 112) & 0xffffff);
        Phone.press(Phone.BACK);
        Phone.waitState(20);
    }
}
