/*
 * Entry point that creates the game canvas once and shows it on every start or resume; on pause
 * and destroy it sets shared GameCanvas flags, silences sound, and saves or releases state.
 */
package Zenvenor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ZenvenorMIDlet extends MIDlet {

    static ZenvenorMIDlet instance;

    GameCanvas canvas;

    protected void startApp() throws MIDletStateChangeException {
        // startApp also runs on resume, so this check keeps one canvas and one loader. instance is
        // set first because SoundPlayer reads it to find resources.
        if (instance == null) {
            instance = this;

            canvas = new GameCanvas(this);
            canvas.startLoader();
        }
        // On every start or resume, asks for a full redraw.
        GameCanvas.redraw = true;
        GameCanvas.redrawPiece = false;
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        // Only while state is 3 does pausing switch menu and reset the menu.
        if (GameCanvas.state == 3) {
            GameCanvas.paused = true;
            GameCanvas.menu = 80;
            GameCanvas.selection = 0;
            GameCanvas.pauseSubmenu = 0;
            GameCanvas.redrawPiece = false;
        }
        GameCanvas.playSound(false);
    }

    protected void destroyApp (boolean unconditional) throws MIDletStateChangeException {
        System.out.println("destroy app");
        // Game state is saved only while state is 3.
        if (GameCanvas.state == 3) {
            GameCanvas.saveGame();
        }
        // instance is cleared too, so a later startApp would build a new canvas.
        GameCanvas.releaseResources();
        canvas = null;
        instance = null;
        Display.getDisplay(this).setCurrent(null);
    }
}
