package Zenvenor;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the real game in MicroEmulator's headless host and drives it with the phone's keys, the
 * way a player does. The game keeps its state in statics, so each test class runs in its own JVM.
 */
final class Phone {
    static final int SELECT = -6, BACK = -7, CLEAR = -8;
    static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';

    static void start() throws Exception {
        start("memory");
    }

    /** Starts the game and waits for the title; record stores in memory, or in files under user.home ("file"). */
    static void start(String rms) throws Exception {
        launch(rms);
        waitState(99);
    }

    /** Runs the MIDlet in MicroEmulator's headless host, as the phone starts it. */
    static void launch(String rms) {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
                "Zenvenor.ZenvenorMIDlet"});
    }

    /** The next start of the game, in a JVM of its own: prints the options it applied. */
    public static void main(String[] args) throws Exception {
        start("file");
        System.out.println("APPLIED " + GameCanvas.soundOn + " " + GameCanvas.hintsOn + " " + GameCanvas.pieceStyle
                + " " + GameCanvas.boardStyle + " " + colour(GameCanvas.images[4]) + " " + colour(GameCanvas.images[2]));
        System.exit(0);
    }

    static String colour(javax.microedition.lcdui.Image image) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return Integer.toHexString(pixel[0] & 0xffffff);
    }

    /** What the phone's screen shows now. */
    static BufferedImage screen() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }

    /** Starts the game and opens the main menu with a key, as from the title. */
    static void toMainMenu() throws Exception {
        start();
        press(FIRE);
        waitState(20);
    }

    /** Waits for the given number of game frames (one tick each). */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            int fade = GameCanvas.fade;
            long end = System.currentTimeMillis() + 5000;
            while (GameCanvas.fade == fade && ZenvenorMIDlet.instance != null && System.currentTimeMillis() < end) {
                Thread.sleep(2);
            }
        }
    }

    /**
     * Presses and releases each key through the phone's event queue, as its keypad does, so that
     * keys and game frames take turns; holds each key until a frame has seen it.
     */
    static void press(int... keys) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            frames(2);
            display.keyReleased(key);
            frames(2);
        }
    }

    static void waitState(int state) throws Exception {
        waitFor("state " + state, () -> GameCanvas.state == state, 30000);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; state " + GameCanvas.state);
            }
            Thread.sleep(5);
        }
        // lets the new screen paint, which sets the keys' meaning
        frames(2);
    }

    /** Moves down the open menu to item n and selects it. */
    static void choose(int n) throws Exception {
        while (GameCanvas.selection != n) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Reads a record store back as the game wrote it: one record of ints. */
    static int[] read(String name, int count) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        return names != null && java.util.Arrays.asList(names).contains(name);
    }

    /** Main menu, Play, Single game (or Tournament, New tournament): the board waits in state 2. */
    static void newGame(boolean tournament) throws Exception {
        if (tournament) {
            tournamentMenu(0);
        } else {
            choose(0);
            waitState(21);
            choose(0);
        }
        waitState(2);
    }

    /** Main menu, Play, Tournament, then item n of the tournament menu. */
    static void tournamentMenu(int n) throws Exception {
        choose(0);
        waitState(21);
        choose(1);
        waitState(27);
        choose(n);
    }

    /** From a tournament round's results (state 11): quits to the main menu, then opens tournament menu item n. */
    static void quitToTournamentMenu(int n) throws Exception {
        press(BACK);
        waitState(12);
        press(SELECT);
        waitState(20);
        tournamentMenu(n);
    }

    /** Moves the cursor to board cell [row][col] (the cursor's column is the board's row). */
    static void cursorTo(int row, int col) throws Exception {
        while (GameCanvas.cursorCol != row) {
            press(GameCanvas.cursorCol < row ? RIGHT : LEFT);
        }
        while (GameCanvas.cursorRow != col) {
            press(GameCanvas.cursorRow < col ? DOWN : UP);
        }
    }

    static final int[] JUMPS = {-1, -2, 1, -2, -2, -1, 2, -1, -2, 1, 2, 1, -1, 2, 1, 2};

    /** Free cells a knight at [row][col] can jump to on board b, as {row, col} pairs. */
    static int[][] jumps(int[][] b, int row, int col) {
        int[][] out = new int[8][];
        int n = 0;
        for (int d = 0; d < 8; d++) {
            int r = row + JUMPS[2 * d];
            int c = col + JUMPS[2 * d + 1];
            if (r >= 0 && r < 10 && c >= 0 && c < 10 && b[r][c] == 1) {
                out[n++] = new int[] {r, c};
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }

    /** Own moves until a knight at [row][col] is stuck, searching up to depth; 99 if not found. */
    static int movesToStuck(int[][] b, int row, int col, int depth) {
        int[][] next = jumps(b, row, col);
        if (next.length == 0) {
            return 0;
        }
        int best = 99;
        if (depth > 0) {
            for (int[] m : next) {
                int keep = b[row][col];
                b[row][col] = 0;
                best = Math.min(best, 1 + movesToStuck(b, m[0], m[1], depth - 1));
                b[row][col] = keep;
            }
        }
        return best;
    }

    /**
     * On the player's turn, jumps towards a dead end so that the player's knight is soon out, or
     * (deadEnd false) to the cell with the most onward jumps.
     */
    static void jump(boolean deadEnd) throws Exception {
        Knight me = GameCanvas.players[0];
        int[][] board = new int[10][];
        for (int r = 0; r < 10; r++) {
            board[r] = GameCanvas.board[r].clone();
        }
        board[me.row][me.col] = 0;
        int[] pick = null;
        int best = 100;
        for (int[] m : jumps(board, me.row, me.col)) {
            int n = deadEnd ? movesToStuck(board, m[0], m[1], 4) : -jumps(board, m[0], m[1]).length;
            if (n < best) {
                best = n;
                pick = m;
            }
        }
        if (pick == null) {
            // no jump left: the next frame knocks the knight out
            frames(1);
            return;
        }
        cursorTo(pick[0], pick[1]);
        int moves = me.moveCount;
        press(FIRE);
        waitFor("the jump", () -> me.moveCount > moves || GameCanvas.state != 3, 10000);
    }

    /**
     * Plays a round from the board (state 2) until the player's knight is out, then answers the
     * "watch the rest?" question. Returns when the question is answered or the round is over.
     */
    static void playUntilOut(boolean watch) throws Exception {
        press(FIRE);
        waitState(3);
        while (!GameCanvas.deathDialog) {
            if (GameCanvas.state != 3) {
                return;
            }
            if (myTurn()) {
                jump(true);
            } else {
                Thread.sleep(10);
            }
        }
        waitFor("the question", () -> GameCanvas.inputContext == 3, 5000);
        press(watch ? SELECT : BACK);
    }

    /** The player's knight is in and on its turn (its turn slot is always 0). */
    static boolean myTurn() {
        return GameCanvas.state == 3 && GameCanvas.turn == 0 && GameCanvas.currentPlayer == 0
                && GameCanvas.players[0].visible && !GameCanvas.paused && !GameCanvas.deathDialog;
    }

    /** Plays a round from the board to its ranking (state 10), not watching the end. */
    static void playRound() throws Exception {
        playUntilOut(false);
        waitFor("the round's end", () -> GameCanvas.state == 10 || GameCanvas.state == 50, 60000);
        if (GameCanvas.state == 50) {
            press(FIRE);
        }
        waitState(10);
    }
}
