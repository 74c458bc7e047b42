package Zenvenor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ZenvenorMIDlet extends MIDlet {

    static ZenvenorMIDlet instance;

    GameCanvas canvas;

    protected void startApp() throws MIDletStateChangeException {
        // startApp also runs on every resume; only the first call builds the canvas and starts
        // loading.
        if (instance == null) {
            instance = this;

            canvas = new GameCanvas(this);
            canvas.startLoader();
        }
        // Forces a full repaint after a resume, since the screen may have been covered meanwhile.
        GameCanvas.needsRedraw = true;
        GameCanvas.drawPending = false;
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
        // Only while screenState is 3 does pausing switch subScreen and reset the menu.
        if (GameCanvas.screenState == 3) {
            GameCanvas.turnPaused = true;
            GameCanvas.subScreen = 80;
            GameCanvas.menuSelection = 0;
            GameCanvas.submenuState = 0;
            GameCanvas.drawPending = false;
        }
        GameCanvas.setSoundPlaying(false);
    }

    protected void destroyApp (boolean unconditional) throws MIDletStateChangeException {
        System.out.println("destroy app");
        // Game state is saved only while screenState is 3.
        if (GameCanvas.screenState == 3) {
            GameCanvas.saveGameState();
        }
        GameCanvas.releaseResources();
        canvas = null;
        instance = null;
        Display.getDisplay(this).setCurrent(null);
    }
}
