/*
 * Runs a four-player knight-move board game on a full-screen canvas. A repeating frame loop in
 * run() dispatches on the shared state code to splash, title, menu, round-setup, play, results and
 * dialog handlers, and each handler sets the sleep delay and the redraw flags that paint() reads.
 * Key events become held-direction and soft-key flags, which handleKeys interprets at once
 * according to inputContext, leaving request flags such as firePressed, selectPressed or answered
 * for the next frame's handler. initGame must run first, from startLoader's thread: it allocates
 * the arrays, loads images and stored settings, and starts the loop. Tournament progress,
 * settings, the high score and statistics are read from and written to record stores as int
 * arrays.
 */
package Zenvenor;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends FullCanvas implements Runnable {

	String loadingText = "Loading ";
	/**
	 * When true, run() releases held soft keys even during states 2 and 3; drawScene sets it back
	 * to false on every paint.
	 */
	static boolean forceKeyRelease = false;
	/**
	 * Tournament snapshot for store "rs1": 190 ints, of which saveGame fills indexes 0..176 (see
	 * saveGame for the layout).
	 */
	static int[] saveData;
	static int[] highScores;
	/**
	 * Stored in "rs3" as sound flag, hints flag, piece style and board style; the fifth slot is
	 * not written by this class.
	 */
	static int[] settings;
	static int[] statistics;
	static int pieceStyle = 0;
	static int boardStyle = 0;
	/**
	 * Points added to the last knight standing when a round ends; every new round resets it to
	 * 100.
	 */
	static int bonus = 100;
	static boolean redraw = true;
	static boolean redrawPiece = false;
	static int turnCount = 0;
	/**
	 * Seat index 0..3 of the knight whose turn it is, where seat 0 is the human; gameTurn derives
	 * it from turn.
	 */
	static int currentPlayer = 0;
	static int playersLeft = 4;
	static boolean gameOver = false;
	/**
	 * Seat of the most recently knocked-out knight; addBonus falls back to it when no knight is
	 * left visible.
	 */
	static int lastPlayer = 0;
	static int[] nextMove;
	static int[] target;
	static int[] firstMove;
	static int[] spareMove;
	static int[] order;
	static int helpLine = 29;
	/**
	 * Current screen: 100 and 101 splashes, 99 title, 20..28 menus and dialogs, 2 round setup, 3
	 * play, 10 round over, 11 results, 12 quit question, 15 statistics, 50 final results; run()
	 * dispatches on it every frame.
	 */
	static int state = 100;
	static boolean hintsOn = true;
	static int menuDelay = 30;
	static int dialogDelay = 30;
	static int gameDelay = 40;
	static int aiDelay = 200;
	static boolean watchAi = true;
	static boolean animate = true;
	static boolean deathShown = false;
	static boolean deathDialog = false;
	static int[] totalScores;
	static int[] sortedTotals;
	static int[] roundTies;
	static int[] totalTies;
	static boolean tournament = true;
	static int round = 0;
	static int maxRounds = 4;
	static boolean moveRequested = false;
	static boolean invalidMove = false;
	static Graphics offscreenGraphics;
	static boolean soundOn = false;
	static int blinkCounter = 0;
	static int pieceImage = 0;
	static int piecePlayer = 0;
	/**
	 * Frames spent in the current computer turn: 1..4 blink the knight, the move happens on the
	 * frame where it is 5, and 6 passes the turn on.
	 */
	static int aiStep = 0;
	static boolean flicker = false;
	/**
	 * Written into the snapshot: 1 when saved between tournament rounds by roundOver, 0 when saved
	 * mid-round by quitToMenu.
	 */
	static int resumeFlag = 0;
	static boolean fullRedraw = false;
	/**
	 * 10×10 cell values, all 1 (free) after a reset; placement rejects cells above 1, and
	 * resetPlayers describes the knight marks.
	 */
	static int[][] board;
	/**
	 * Scratch board for chooseComputerMove, so the lookahead's marks and simulated steps go to a
	 * copy rather than the real board.
	 */
	static int[][] boardCopy;
	static Knight[] players;
	static Knight[] simPlayers;
	/**
	 * Separate Knight objects that rankRound fills and sorts, so the seat order of players is left
	 * unchanged.
	 */
	static Knight[] rankedPlayers;
	/**
	 * Per seat, the lookahead's list of an opponent's next cells as coordinate pairs at 2k and
	 * 2k+1; at most 8 pairs (16 of the 100 ints) are used.
	 */
	static int[][] reachable;
	static int[] hints;
	static int hintCounter;
	static boolean paused = false;
	static boolean optionChanged = false;
	/**
	 * Item counts indexed by menu / 10, so menu 0 has 6 items, menu 10 has 2, menu 20 has 4, and
	 * menus 70 and 80 have 3.
	 */
	static final int[] menuSizes = {6, 2, 4, 0, 0, 0, 0, 3, 3};
	static final int[] menuFlags = {0, 1, 0, 0, 0, 0, 0, 1, 1};
	static int selection = 0;
	static boolean softBack = false;
	static int menu = 0;
	static int pauseSubmenu = 0;
	static boolean selectPressed = false;
	static boolean backPressed = false;
	static boolean pauseRequested = false;
	static boolean blink = false;
	static boolean soundStarted = false;
	static int aiMoves;
	static boolean cursorMoved = false;
	static boolean newHighScore = false;
	static private boolean soundPlaying = false;
	static final String[] playerNames = {"Gracz", "CPU1", "CPU2", "CPU3"};
	static String[] sortedNames;
	static int menuHalfWidth = 44;
	static int menuOffset = 55;
	static int lineHeight = 18;
	static int cursorOffsetX = 0;
	static int cellSize = 10;
	static int panelWidth = 176;
	static int visibleLines = 5;
	static int pageGap = 3;
	static int scroll = 0;
	static int padding = 4;
	static int verticalGap = 5;
	/**
	 * 104 is the vertical centre of the 208-pixel screen: boardOriginY = 104 - 6*18/2 - 1 = 49,
	 * arrowUpY = 40, menuBottom = 168.
	 */
	static int boardOriginY = 104 - (visibleLines + 1) * lineHeight / 2 - 1;
	static int arrowUpX = menuHalfWidth * 2;
	static int arrowUpY = 104 - (visibleLines + 1) * lineHeight / 2 - verticalGap - 5;
	static int arrowDownX = menuHalfWidth * 2;
	static int menuBottom = 104 + (visibleLines + 1) * lineHeight / 2 + verticalGap + 5;
	static int cursorX = 88;
	static int cursorY = 112;
	static int cursorCol = 5;
	static int cursorRow = 5;
	static int fade = 255;
	static int fade2 = 255;
	static boolean optionPrev = false;
	static boolean optionNext = false;
	static int prevCol = 0;
	static int prevRow = 0;
	static int savedCursorX = 0;
	static int savedCursorY = 0;
	static boolean firePressed = false;
	static boolean answered = false;
	static boolean answerYes = false;
	static boolean answerNo = false;
	static boolean showWait = false;
	/**
	 * Milliseconds run() sleeps after the frame's handler; it is zeroed at the start of every
	 * frame.
	 */
	static int delay;
	static int frameCount = 0;
	static boolean fire = false;
	static boolean rightSoft = false;
	static boolean LeftHolding = false;
	static boolean RightHolding = false;
	static boolean UpHolding = false;
	static boolean DownHolding = false;
	static boolean back = false;
	int clearKey = -8;
	int leftSoftKey = -6;
	int rightSoftKey = -7;
	/**
	 * Set once a press has been handled and cleared on any release, so only one press is acted on
	 * until a key is let go.
	 */
	boolean keyHeld = false;
	boolean aiBlink = false;
	/**
	 * Set by the tournament menu's continue entry; startGame then restores from "rs1" instead of
	 * waiting for a new knight to be placed.
	 */
	boolean loadSaved = false;
	/**
	 * Result of the most recent loadState: false when the store could not be opened or its record
	 * could not be read.
	 */
	static boolean loadedRMS = true;
	static int aboutLines;
	static int helpLines;
	static Image[] images;
	static Image swapImage;
	public static Image logo;
	public static Image bpImage;
	static SoundPlayer player;
	static BitmapFont fontRenderer;
	MIDlet instance;
	static ScreenRenderer screen;
	Thread gameThread;
	boolean loaded = false;
	int blinkTicks = 0;
	static boolean blink2 = false;
	static boolean blinkPending = false;
	final String[] imagePaths = {"/board.png", "/bierka_1.png", "/pole_0.png", "/kursor.png", "/pion_1.png", "/pion_2.png",
			"/pion_3.png", "/pion_4.png", "/pion_1_inactive.png", "/pion_2_inactive.png", "/pion_3_inactive.png",
			"/pion_4_inactive.png", "/pole_1.png", "/pole_3.png", "/menu.png", "/arrow_up.png", "/arrow_down.png",
			"/arrow_left.png", "/arrow_right.png", "/fonts_regular.png", "/fonts_score.png", "/pause.png",
			"/menu_bar.png", "/pole_0_menu.png", "/pole_1_menu.png", "/pole_3_menu.png", "/podpowiedzi.png",
			"/game_splash.png", "/strzala.png", "/bierka_1.png", "/bierka_2.png", "/nacisnij.png"};
	static boolean firstSceneDrawn = false;
	boolean waitDrawn = false;
	/**
	 * Selects which branch of handleKeys interprets a key press.
	 */
	static int inputContext = 0;
	boolean anyKey = false;
	boolean keyWasProcessed = false;
	boolean statsLoaded = false;
	/**
	 * Turn-order slot 0..3 that moves next; gameTurn compares it with each knight's turnSlot.
	 */
	static int turn = 0;
	static int resultsPage = 0;
	static boolean titleBlink = false;
	boolean ClearOnce = false;
	boolean splash1Done;
	boolean splash2Done;
	int splashTicks;
	int splash1Length = 12;
	int splash2Length = 8;

	GameCanvas(MIDlet instance) {
		this.instance = instance;
	}

	/**
	 * Creates and loads the sound player on the first call only; later calls keep the existing
	 * player.
	 */
	private static void initSound() {
		if (player == null) {
			player = new SoundPlayer();
			player.loadSound();
		}
	}

	/**
	 * Acts only on a change: soundPlaying tracks what was last requested, so repeated calls with
	 * the same flag do nothing. Stopping also releases the player.
	 */
	static void playSound(boolean play) {
		if (player == null) {
			System.out.println("!!! PLAYER : initSound()");
			initSound();
		}

		if (play && !soundPlaying) {
			System.out.println("!!! PLAYER : player.play");
			player.playSound();
			soundPlaying = true;
		}

		if (!play && soundPlaying) {
			System.out.println("!!! PLAYER : player.stop");
			player.stopSound();
			soundPlaying = false;
			System.out.println("!!! PLAYER : clean...");
			player.release();
		}
	}

	/**
	 * Coming back to the canvas during play (state 3) opens the pause menu (menu 80) instead of
	 * resuming mid-turn; clearing soundStarted lets the main menu restart its music on its next
	 * frame.
	 */
	public final void showNotify() {
		if (state == 3) {
			paused = true;
			menu = 80;
			selection = 0;
			pauseSubmenu = 0;
			redrawPiece = false;
		}
		soundStarted = false;
		redraw = true;
	}

	/**
	 * In menu states the music flag is switched off and playback stopped when the canvas is
	 * hidden; during play the pause menu is prepared so the game is paused when the canvas is
	 * shown again.
	 */
	public final void hideNotify() {
		redraw = true;
		if (state >= 20) {
			soundOn = false;
			playSound(soundOn);
		}
		if (state == 3) {
			paused = true;
			menu = 80;
			selection = 0;
			pauseSubmenu = 0;
			redrawPiece = false;
		}
		soundStarted = false;
	}

	// random, unique turn order for the four players
	private static int shuffleTurnOrder(Knight[] knights) {
		Random rand = new Random();
		for (int i = 0; i <= 3; i++) {
			order[i] = 0;
		}
		while (order[1] == order[0]) {
			order[1] = Math.abs(rand.nextInt() % 4);
		}
		while (order[2] == order[1] || order[2] == order[0]) {
			order[2] = Math.abs(rand.nextInt() % 4);
		}
		while (order[3] == order[2] || order[3] == order[1] || order[3] == order[0]) {
			order[3] = Math.abs(rand.nextInt() % 4);
		}
		for (int i = 0; i <= 3; i++) {
			// gameTurn() runs the player whose turnSlot equals turn.
			knights[i].turnSlot = order[i];
		}
		return 0;
	}

	// ranks the players of the finished round by points
	private static void rankRound() {
		for (int i = 0; i <= 3; i++) {
			rankedPlayers[i].visible = players[i].visible;
			rankedPlayers[i].turnSlot = players[i].turnSlot;
			rankedPlayers[i].playerId = players[i].playerId;
			rankedPlayers[i].mark = players[i].mark;
			rankedPlayers[i].row = players[i].row;
			rankedPlayers[i].col = players[i].col;
			rankedPlayers[i].moveCount = players[i].moveCount;
			rankedPlayers[i].undoCount = players[i].undoCount;
			rankedPlayers[i].jumpCount = players[i].jumpCount;
			rankedPlayers[i].paused = players[i].paused;
			rankedPlayers[i].pieceIndex = players[i].pieceIndex;
			rankedPlayers[i].hintCount = players[i].hintCount;
		}

		// Four passes of adjacent swaps are enough for four entries; a swap happens only on strict
		// less-than, so equal scores keep their seat order.
		int count = players.length;
		for (int i = 0; i < count; i++) {
			for (int j = 1; j < count; j++) {
				if (rankedPlayers[j - 1].moveCount < rankedPlayers[j].moveCount) {
					Knight kt = rankedPlayers[j];
					rankedPlayers[j] = rankedPlayers[j - 1];
					rankedPlayers[j - 1] = kt;
				}
			}
		}

		for (int i = 0; i <= 2; i++) {
			if (rankedPlayers[i].moveCount == rankedPlayers[i + 1].moveCount) {
				roundTies[i + 1] = 1;
			} else {
				roundTies[i + 1] = 0;
			}
		}
	}

	// ranks the players by their total points
	private static void rankTotals() {
		for (int i = 0; i <= 3; i++) {
			// playerId holds the player's fixed identity 0..3, set by resetPlayers(), and is used
			// to index names and totals.
			sortedNames[i] = playerNames[players[i].playerId];
			sortedTotals[i] = totalScores[players[i].playerId];
		}

		int count = players.length;
		for (int i = 0; i < count; i++) {
			for (int j = 1; j < count; j++) {
				if (sortedTotals[j - 1] < sortedTotals[j]) {
					String name = sortedNames[j];
					sortedNames[j] = sortedNames[j - 1];
					sortedNames[j - 1] = name;
					int total = sortedTotals[j];
					sortedTotals[j] = sortedTotals[j - 1];
					sortedTotals[j - 1] = total;
				}
			}
		}

		for (int i = 0; i <= 2; i++) {
			if (sortedTotals[i] == sortedTotals[i + 1]) {
				totalTies[i + 1] = 1;
			} else {
				totalTies[i + 1] = 0;
			}
		}
	}

	// randomly place the three computer knights on free cells
	private static int placeComputerKnights(Knight[] knights) {
		Random rand = new Random();

		for (int i = 1; i <= 3; i++) {
			int row;
			int col;
			do {
				row = Math.abs(rand.nextInt() % 10);
				col = Math.abs(rand.nextInt() % 10);
			} while (board[row][col] > 1);
			knights[i].place(row, col, board);
		}
		return 0;
	}

	// the last knight still standing gets the bonus
	private static int addBonus(Knight[] knights) {
		int who = 666;

		for (int i = 0; i <= 3; i++) {
			if (knights[i].visible) {
				who = i;
			}
		}

		if (who != 666) {
			lastPlayer = who;
		}

		knights[lastPlayer].moveCount += bonus;

		return 0;
	}

	// simulates the opponents' reachable cells and picks a move for the given player
	private static int[] chooseComputerMove(int player, Knight[] knights, int[][] board) {
		int current = player;

		for (int col = 0; col <= 9; col++) {
			for (int row = 0; row <= 9; row++) {
				boardCopy[row][col] = board[row][col];
			}
		}

		// Copies fields one by one so simulated steps move only the simPlayers objects, never the
		// real knights.
		for (int i = 0; i <= 3; i++) {
			simPlayers[i].visible = knights[i].visible;
			simPlayers[i].turnSlot = knights[i].turnSlot;
			simPlayers[i].playerId = knights[i].playerId;
			simPlayers[i].mark = knights[i].mark;
			simPlayers[i].row = knights[i].row;
			simPlayers[i].col = knights[i].col;
			simPlayers[i].moveCount = knights[i].moveCount;
			simPlayers[i].undoCount = knights[i].undoCount;
			simPlayers[i].jumpCount = knights[i].jumpCount;
			simPlayers[i].paused = knights[i].paused;
			simPlayers[i].pieceIndex = knights[i].pieceIndex;
			simPlayers[i].hintCount = knights[i].hintCount;

			for (int m = 0; m <= 15; m++) {
				simPlayers[i].knightOffsets[m] = knights[i].knightOffsets[m];
			}
		}

		// pass is declared outside the loops because its value after the last attempt decides
		// which result is returned below.
		int attempts = 0;
		int stuck;
		int pass;

		do {
			stuck = 0;

			for (pass = 0; pass < 2; pass++) {

				// Each pass visits all four seats once, starting at the mover and wrapping past 3;
				// for mover 2 the order is 2, 3, 0, 1.
				for (int i = 0; i <= 3; i++) {

					if (current > 3) {
						current = 0;
					}

					// Pass 0 records each opponent's legal targets in reachable[seat] and marks
					// them on the copy; a checkMove result of 0 counts as legal, as in gameTurn.
					// The mover, and any seat that cannot move, get a count of 0, which makes the
					// next block skip them.
					if (pass == 0) {
						int count = 0;

						if (current != player && simPlayers[current].canMove(boardCopy)) {
							for (int k = 0; k <= 7; k++) {
								target = simPlayers[current].getTarget(k);

								if (target[0] <= 9 && target[0] >= 0 && target[1] <= 9 && target[1] >= 0
										&& simPlayers[current].checkMove(target[0], target[1], boardCopy) == 0) {
									simPlayers[current].markCell(target[0], target[1], boardCopy);

									reachable[current][count * 2] = target[0];
									reachable[current][count * 2 + 1] = target[1];
									count++;
								}
							}
						}

						simPlayers[current].hintCount = count;
					}

					// Runs in both passes: the opponent is placed on each recorded target in turn
					// and its further targets are marked, so pass 1 repeats this on a board that
					// already holds the mover's first step.
					if (pass >= 0) {
						for (int k = 0; k < simPlayers[current].hintCount; k++) {
							if (current != player) {
								simPlayers[current].row = reachable[current][k * 2];
								simPlayers[current].col = reachable[current][k * 2 + 1];

								if (simPlayers[current].canMove(boardCopy)) {
									for (int l = 0; l <= 7; l++) {
										target = simPlayers[current].getTarget(l);

										if (target[0] <= 9 && target[0] >= 0 && target[1] <= 9 && target[1] >= 0
												&& simPlayers[current].checkMove(target[0], target[1], boardCopy) == 0) {
											simPlayers[current].markCell(target[0], target[1], boardCopy);
										}
									}
								}
							}
						}
					}

					current = current + 1;
				}

				// With nothing left after the marking, this attempt ends early and stuck makes the
				// outer loop retry.
				if (!simPlayers[player].canMove(boardCopy)) {
					stuck = 1;
					break;
				}

				// The first random step is remembered as the answer. In pass 1 the canMove check
				// above tests the position after that step, and the second step only advances the
				// copy.
				if (pass == 0) {
					target = simPlayers[player].randomMove(boardCopy);
					simPlayers[player].step(target[0], target[1], boardCopy);
					firstMove[0] = target[0];
					firstMove[1] = target[1];
				}

				if (pass >= 1) {
					target = simPlayers[player].randomMove(boardCopy);
					simPlayers[player].step(target[0], target[1], boardCopy);
				}
			}

			attempts = attempts + 1;

		} while (stuck == 1 && attempts < 5);

		// pass ends at 2 after a full run, or at 1 when pass 1 got stuck, and both return the
		// remembered first step. pass is 0 only when pass 0 got stuck on the final attempt, and
		// then a random move on the real board is used.
		if (pass >= 1) {
			target[0] = firstMove[0];
			target[1] = firstMove[1];
		} else {
			target = players[player].randomMove(board);
		}

		return target;
	}

	/**
	 * turnSlot is zeroed here; shuffleTurnOrder or a loaded snapshot sets it afterwards.
	 */
	private static void resetPlayers(Knight[] knights) {
		// Marks 2..5 are the board values of the four knights, above the free-cell value 1;
		// playerId and pieceIndex hold the identity 0..3. A knocked-out knight gets mark + 4, i.e.
		// 6..9, so it never matches a live mark.
		for (int i = 2; i <= 5; i++) {
			knights[i - 2].mark = i;
			knights[i - 2].pieceIndex = i - 2;
			knights[i - 2].playerId = i - 2;
			knights[i - 2].turnSlot = 0;
		}
	}

	/**
	 * The thread runs run() once; from then on run() keeps the loop going by queuing itself with
	 * callSerially, so this call only starts the loop.
	 */
	private void startThread() {
		if (gameThread == null) {
			gameThread = new Thread(this);
		}
		gameThread.start();
	}

	/**
	 * With gameThread null, run() stops rescheduling itself and destroys the MIDlet instead.
	 */
	private void stopThread() {
		gameThread = null;
	}

	// release keys that are still held
	private void clearHeldKeys() {
		if (ClearOnce) {
			if (fire) {
				keyReleased(leftSoftKey);
			}
			if (rightSoft) {
				keyReleased(rightSoftKey);
			}
			if (state != 2 && back) {
				back = false;
			}
		}
	}

	/**
	 * One frame: handle the current state, sleep for delay, advance the timers, request a repaint
	 * and queue itself again with callSerially, so frames run one after another on the display's
	 * event thread. Until initGame sets loaded, only the timers and the repaint run. States from
	 * 20 up first go through updateMenus, whose delay a state handler may then replace.
	 */
	public final void run() {
		if (loaded) {
			try {
				// Each handler sets its own pause; a state without one sleeps 0 ms.
				delay = 0;

				if (state >= 20) {
					updateMenus();
				}

				switch (state) {
				case 2:
					startGame();
					break;
				case 3:
					gameTurn();
					break;
				case 10:
					roundOver();
					break;
				case 11:
					resultsScreen();
					break;
				case 12:
					quitConfirm();
					break;
				case 15:
					statsScreen();
					break;
				case 28:
					quitToMenu();
					break;
				case 50:
					finalResults();
					break;
				case 99:
					titleScreen();
					break;
				case 100:
					splash1();
					break;
				case 101:
					splash2();
					break;
				default:
					break;
				}

				Thread.sleep(delay);
			} catch (Exception ex) {
				System.out.println(ex);
			}
		}

		tick();
		Thread.yield();

		if (gameThread != null) {
			repaint();

			// Outside round setup (2) and play (3), or when forceKeyRelease is set, soft-key flags
			// that are still set are released every frame.
			if (state != 3 && state != 2 || forceKeyRelease) {
				clearHeldKeys();
			}

			Display.getDisplay(ZenvenorMIDlet.instance).callSerially(this);
			return;
		}

		// Reached only after stopThread: the application is destroyed instead of another frame
		// being scheduled.
		try {
			ZenvenorMIDlet.instance.destroyApp(false);
			instance.notifyDestroyed();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// fades and blink timers
	private void tick() {
		fade -= 25;
		if (fade <= 0) {
			fade = 255;
		}
		fade2 -= 25;
		if (fade2 < 0) {
			fade2 = 255;
		}
		blinkCounter++;
		if (blinkCounter == 8) {
			blink = !blink;
			blinkCounter = 0;
		}
		blinkTicks++;
		if (blinkTicks == 16) {
			blink2 = !blink2;
			blinkPending = true;
			blinkTicks = 0;
		}
		flicker = !flicker;
	}

	/**
	 * On a load failure the stack trace is printed and releaseResources() nulls the shared arrays,
	 * while initGame's loading loop carries on.
	 */
	private static void loadImage(String fileName, Image[] tempArray, int id) {
		try {
			tempArray[id] = Image.createImage(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			releaseResources();
		}
	}

	/**
	 * Runs initGame on its own thread so the canvas can paint the loading text in the meantime.
	 * Exceptions are only printed, and since loaded is set at the very end of initGame, one thrown
	 * earlier leaves loaded false.
	 */
	final void startLoader() {
		// load resources in a separate thread
		new Runnable() {

			Thread thr;

			void start() {
				thr = new Thread(this);
				thr.start();
			}

			public void run() {
				try {
					initGame();
				} catch (Exception ex) {
					System.out.println(ex);
				}

				thr = null;

				Runtime.getRuntime().gc();
			}

		}.start();
	}

	/**
	 * The order of steps matters: text is wrapped before line counts are taken, arrays are built
	 * before images, images are loaded before the stored styles rotate them, and the frame loop
	 * starts last, with loaded set only after it.
	 */
	final void initGame() {
		System.out.println("!!! <<< BUILD FOR Nokia >>> !!!");
		System.out.println("[MIDP] 1.0");
		System.out.println("[LANGUAGE] ENGLISH");
		System.out.println("[DBUFFER] OFF");
		System.out.println("[CALLSERIALLY] USE_CALLSERIALLY");
		System.out.println("[SND] SOUND_NOKIAUI");
		System.out.println("[LOADING] LOADING_TRICK");
		System.out.println("[KEYBOARD SUPPORT] KBUFFER_CLEAR");
		System.out.println("[ScreenX] 176");
		System.out.println("[ScreenY] 208");

		fontRenderer = new BitmapFont();
		fontRenderer.load(0);
		fontRenderer.buildGlyphTable();
		fontRenderer.buildCharIndex();

		fontRenderer.wrapLine(34, 98);
		fontRenderer.wrapLine(28, 176 - 2 * padding);
		fontRenderer.wrapLine(helpLine, 176 - 2 * padding);
		fontRenderer.wrapLine(31, 176 - 2 * padding);
		fontRenderer.wrapLine(32, 176 - 2 * padding);

		// These limits drive scrolling in handleKeys, which allows a step while scroll + 1 <=
		// limit - visibleLines. Example: 20 wrapped lines give 20 - 5 + 2 = 17, so one-line
		// scrolling stops at scroll 12.
		aboutLines = fontRenderer.getLineCount(28) - visibleLines + 2;
		helpLines = fontRenderer.getLineCount(helpLine) - visibleLines + 2;

		saveData = new int[190];
		highScores = new int[5];
		settings = new int[5];
		statistics = new int[20];
		board = new int[10][10];
		boardCopy = new int[10][10];
		nextMove = new int[2];
		target = new int[2];
		firstMove = new int[2];
		spareMove = new int[2];
		totalScores = new int[4];
		sortedTotals = new int[4];
		sortedNames = new String[4];
		totalTies = new int[4];
		roundTies = new int[4];
		order = new int[4];
		hints = new int[16];

		for (int col = 0; col < 10; col++) {
			for (int row = 0; row < 10; row++) {
				board[row][col] = 1;
			}
		}

		players = new Knight[4];
		simPlayers = new Knight[4];
		rankedPlayers = new Knight[4];
		reachable = new int[4][100];

		for (int i = 0; i <= 3; i++) {
			players[i] = new Knight();
		}
		for (int i = 0; i <= 3; i++) {
			simPlayers[i] = new Knight();
		}
		for (int i = 0; i <= 3; i++) {
			rankedPlayers[i] = new Knight();
		}

		// These are the same marks and identities that resetPlayers assigns; turnSlot stays 0
		// until a round starts.
		players[0].mark = 2;
		players[0].playerId = 0;
		players[0].pieceIndex = 0;

		players[1].mark = 3;
		players[1].playerId = 1;
		players[1].pieceIndex = 1;

		players[2].mark = 4;
		players[2].playerId = 2;
		players[2].pieceIndex = 2;

		players[3].mark = 5;
		players[3].playerId = 3;
		players[3].pieceIndex = 3;

		images = new Image[32];

		for (int i = 0; i <= 31; i++) {
			loadImage(imagePaths[i], images, i);
		}

		try {
			swapImage = Image.createImage("/pion_4.png");
			logo = Image.createImage("/xendex.png");
			bpImage = Image.createImage("/bp.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		repaint();

		cursorOffsetX = 16;
		cellSize = lineHeight;
		panelWidth = 157;

		// loadedRMS afterwards reflects only the settings store, so missing settings turn sound
		// and hints on while a stored high score is still kept.
		loadState(highScores, "rs2");
		loadState(settings, "rs3");

		if (!loadedRMS) {
			soundOn = true;
			hintsOn = true;
		} else {
			soundOn = settings[0] == 1;
			hintsOn = settings[1] == 1;
		}
		// The stored styles record the net rotation applied to the image slots, and replaying it
		// restores the chosen images. Board style runs from -2 to 2 over a three-image cycle, so
		// -1 and 2 give the same images; piece style runs from 0 to 3 over a four-image cycle.
		pieceStyle = settings[2];
		boardStyle = settings[3];

		if (pieceStyle < 0) {
			rotatePiecesForward(pieceStyle);
		}
		if (pieceStyle > 0) {
			rotatePiecesBackward(pieceStyle);
		}
		if (boardStyle < 0) {
			rotateSideIconsForward(-boardStyle);
		}
		if (boardStyle > 0) {
			rotateSideIconsBackward(boardStyle);
		}
		if (boardStyle == 0) {
			selectMenuIconOff();
		} else {
			selectMenuIconOn();
		}

		try {
			// A missing property leaves platform null, so indexOf throws; the catch then keeps the
			// default help text.
			String platform = System.getProperty("microedition.platform");
			if (platform.indexOf("3650") != -1) {
				fontRenderer.wrapLine(35, 176 - 2 * padding);
				helpLine = 35;
			}
		} catch (Exception ex) {
		}

		// Sound follows the loaded setting right away; startThread then begins the frame loop at
		// the current state, 100 (the first splash) when nothing has changed it.
		initSound();
		playSound(soundOn);
		screen = new ScreenRenderer();
		startThread();
		redraw = true;
		loaded = true;
	}

	/**
	 * Drops the references to image slots 0..25, the font and the game arrays; slots 26..31 and
	 * the statistics array are not cleared here.
	 */
	public static void releaseResources() {
		for (int i = 0; i < 26; i++) {
			images[i] = null;
		}

		fontRenderer = null;

		saveData = null;
		highScores = null;
		settings = null;
		board = null;
		boardCopy = null;
		nextMove = null;
		target = null;
		firstMove = null;
		spareMove = null;
		totalScores = null;
		sortedTotals = null;
		sortedNames = null;
		order = null;
		hints = null;
		players = null;
		simPlayers = null;
		rankedPlayers = null;
		reachable = null;
	}

	/**
	 * The array is zeroed even when deleting fails, so the in-memory copy matches an empty store.
	 */
	private static void deleteStore(int[] values, String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
			System.gc();
		} catch (RecordStoreException ex) {
			System.out.println(ex);
		}

		for (int p = 0; p < values.length; p++) {
			values[p] = 0;
		}
	}

	/**
	 * Each int becomes four bytes through DataOutputStream, so saveData's 190 values make a
	 * 760-byte record. The store is created if absent; its record is added the first time and
	 * overwritten as record 1 later, and a store holding more than one record is left unchanged.
	 */
	static void saveState(int[] values, String storeName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] currentState = null;

		try {
			for (int i = 0; i < values.length; i++) {
				dos.writeInt(values[i]);
			}

			currentState = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(storeName, true);

			int recordCount = store.getNumRecords();

			// a store holds a single record
			if (recordCount == 0) {
				store.addRecord(currentState, 0, currentState.length);
			} else if (recordCount == 1) {
				store.setRecord(1, currentState, 0, currentState.length);
			}

			System.gc();
		} catch (RecordStoreException ex) {
			System.out.println(ex);
		} finally {
			closeStore(store);
		}
	}

	/**
	 * Reads record 1 back four bytes per int, in the order saveState wrote them. A short record
	 * stops at the first missing int and leaves the rest of the array as it was; a store that
	 * cannot be opened sets loadedRMS false and leaves the array unchanged.
	 */
	private static void loadState(int[] values, String storeName) {
		loadedRMS = true;

		RecordStore store = null;

		try {
			store = RecordStore.openRecordStore(storeName, false);

			byte[] currentState = store.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(currentState);
			DataInputStream dis = new DataInputStream(bais);

			try {
				for (int i = 0; i < values.length; i++) {
					values[i] = dis.readInt();
				}
			} catch (IOException e) {
				System.out.println(e);
			}

			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (RecordStoreException ex) {
			System.out.println(ex);

			// nothing stored yet
			loadedRMS = false;
		} finally {
			closeStore(store);
		}
	}

	// Closes the store even when reading or writing its record failed, so deleteStore can remove it.
	private static void closeStore(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			System.out.println(ex);
		}
	}

	public final void paint(Graphics g) {
		drawScene(g);
	}

	/**
	 * Draws in layers chosen by flags: the one-time wait message, a black clear before the first
	 * loaded scene, the loading text before initGame ends, the full scene when redraw is set, and
	 * a single cell when redrawPiece is set. redraw and redrawPiece are cleared once drawn, so
	 * handlers must set them again for every change.
	 */
	private void drawScene(Graphics g) {
		// The message goes to both the kept Graphics and the current one, and waitDrawn stops it
		// repeating until startGame clears that flag.
		if (!waitDrawn && showWait) {
			System.out.println("wait_info");

			offscreenGraphics.drawImage(images[14], 0, 0, 0);
			g.drawImage(images[14], 0, 0, 0);

			String require = fontRenderer.getString(3);
			int w = fontRenderer.stringWidth(require);

			fontRenderer.drawString(offscreenGraphics, require, 88 - w / 2, 104);
			fontRenderer.drawString(g, require, 88 - w / 2, 104);

			waitDrawn = true;
			redraw = true;
		}

		forceKeyRelease = false;

		if (!firstSceneDrawn && loaded) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
		}

		if (!loaded) {
			// The Graphics of a paint before loading ends is kept in offscreenGraphics for later use by the
			// wait message.
			offscreenGraphics = g;
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.drawString(loadingText + "...", 2, 192, 0);
		}

		if (!firstSceneDrawn && loaded) {
			screen.gameScene(g);
			firstSceneDrawn = true;
		}

		// While showWait is set the full scene is not redrawn, so the wait message stays on
		// screen.
		if (redraw && screen != null && !showWait) {
			screen.gameScene(g);
			redraw = false;
		}

		if (redrawPiece) {
			screen.drawCell(g, piecePlayer, pieceImage);
			redrawPiece = false;
		}
	}

	/**
	 * Only the first press before a release is handled. Soft keys and the clear key set their
	 * flags directly and skip game-action decoding, with right soft and clear setting both
	 * rightSoft and back. Other keys map through getGameAction, with digits 2, 4, 5, 6 and 8 as a
	 * fallback, and handleKeys then acts on the flags at once in the current inputContext.
	 */
	public final void keyPressed(int keyCode) {
		keyWasProcessed = true;

		if (!keyHeld) {
			redraw = true;

			// Until the title screen has set ClearOnce, any key raises anyKey, which titleScreen
			// waits for.
			if (!ClearOnce) {
				anyKey = true;
			}

			if (keyCode == leftSoftKey) {
				fire = true;
				keyWasProcessed = false;
			}

			if (keyCode == rightSoftKey || keyCode == clearKey) {
				rightSoft = true;
				keyWasProcessed = false;
			}

			if (keyCode == rightSoftKey || keyCode == clearKey) {
				back = true;
				keyWasProcessed = false;
			}

			if (keyWasProcessed) {
				try {
					switch (getGameAction(keyCode)) {
					case UP:
						UpHolding = true;
						break;
					case LEFT:
						LeftHolding = true;
						break;
					case RIGHT:
						RightHolding = true;
						break;
					case DOWN:
						DownHolding = true;
						break;
					case FIRE:
						fire = true;
						break;
					default:
						// decode keypad
						if ('5' == keyCode) {
							fire = true;
						}
						if ('4' == keyCode) {
							LeftHolding = true;
						}
						if ('6' == keyCode) {
							RightHolding = true;
						}
						if ('2' == keyCode) {
							UpHolding = true;
						}
						if ('8' == keyCode) {
							DownHolding = true;
						}
						break;
					}
				} catch (Exception ex) {
				}
			}

			handleKeys(inputContext);
			keyHeld = true;
		}
	}

	/**
	 * Clears what the matching press set and always clears keyHeld; back is not cleared here but
	 * by clearHeldKeys or startGame.
	 */
	public final void keyReleased(int keyCode) {
		keyWasProcessed = true;

		keyHeld = false;

		if (keyCode == leftSoftKey) {
			fire = false;
			keyWasProcessed = false;
		}

		if (keyCode == rightSoftKey || keyCode == clearKey) {
			rightSoft = false;
			keyWasProcessed = false;
		}

		if (keyWasProcessed) {
			try {
				switch (getGameAction(keyCode)) {
				case UP:
					UpHolding = false;
					break;
				case LEFT:
					LeftHolding = false;
					break;
				case RIGHT:
					RightHolding = false;
					break;
				case DOWN:
					DownHolding = false;
					break;
				case FIRE:
					fire = false;
					break;
				default:
					// decode keypad
					if ('5' == keyCode) {
						fire = false;
					}
					if ('4' == keyCode) {
						LeftHolding = false;
					}
					if ('6' == keyCode) {
						RightHolding = false;
					}
					if ('2' == keyCode) {
						UpHolding = false;
					}
					if ('8' == keyCode) {
						DownHolding = false;
					}
					break;
				}
			} catch (Exception ex) {
			}
		}
	}

	private static void savePrevCursor() {
		savedCursorX = cursorX;
		prevCol = cursorCol;
		savedCursorY = cursorY;
		prevRow = cursorRow;
	}

	/**
	 * Turns the held flags into requests for the frame handlers, by context: 0 board cursor, 1
	 * scrolling text, 2 menu list, 3 yes/no dialog, 5 fire only, 6 options list. It runs once per
	 * accepted press, so each press acts once even though the flags stay set until release.
	 */
	private static void handleKeys(int context) {
		switch (context) {
		case 0:
			if (back) {
				pauseRequested = true;
				redraw = true;
				firePressed = false;
				backPressed = false;
			}
			// The cursor moves only on the human's turn, one 16-pixel cell per press within
			// columns and rows 0..9; each move saves the old position first and cancels a pause
			// that back requested in the same press.
			if (currentPlayer == 0) {
				if (RightHolding) {
					cursorMoved = true;
					if (cursorCol + 1 <= 9) {
						savePrevCursor();
						cursorX += 16;
						cursorCol++;
						pauseRequested = false;
					}
				}
				if (LeftHolding) {
					cursorMoved = true;
					if (cursorCol - 1 >= 0) {
						savePrevCursor();
						cursorX -= 16;
						cursorCol--;
						pauseRequested = false;
					}
				}
				if (DownHolding) {
					cursorMoved = true;
					if (cursorRow + 1 <= 9) {
						savePrevCursor();
						cursorY += 16;
						cursorRow++;
						pauseRequested = false;
					}
				}
				if (UpHolding) {
					cursorMoved = true;
					if (cursorRow - 1 >= 0) {
						savePrevCursor();
						cursorY -= 16;
						cursorRow--;
						pauseRequested = false;
					}
				}
				// Fire asks gameTurn to try the cursor cell as the human's move.
				if (fire) {
					firePressed = true;
					cursorMoved = false;
					pauseRequested = false;
					return;
				}
			}
			break;
		case 1:
			if (DownHolding) {
				// The about text (state 25) scrolls one line at a time; help, from the menu (24)
				// or from the pause menu, scrolls by visibleLines + pageGap = 8 lines.
				if (state == 25 && scroll + 1 <= aboutLines - visibleLines) {
					scroll++;
				}
				if ((state == 24 || paused) && scroll + 1 <= helpLines - visibleLines) {
					scroll += visibleLines + pageGap;
				}
			}
			if (UpHolding) {
				if ((state == 24 || paused) && scroll - 1 >= 0) {
					scroll -= visibleLines + pageGap;
				}
				if (state == 25 && scroll - 1 >= 0) {
					scroll--;
				}
			}
			if (rightSoft) {
				softBack = true;
				return;
			}
			break;
		case 2:
			if (DownHolding) {
				// Selection wraps around: in the six-item main menu (menu 0), down from 5 goes to
				// 0 and up from 0 gives 6 - 1 = 5.
				selection = selection + 1 < menuSizes[menu / 10] ? selection + 1 : 0;
			}
			if (UpHolding) {
				selection = (selection - 1 >= 0 ? selection : menuSizes[menu / 10]) - 1;
			}
			if (rightSoft) {
				backPressed = true;
			}
			if (fire) {
				selectPressed = true;
				return;
			}
			break;
		case 3:
			// Fire answers yes and right soft or clear answers no; answered tells the waiting
			// handler to read the result.
			if (fire) {
				answerYes = true;
				answerNo = false;
				answered = true;
			}
			if (rightSoft) {
				answerNo = true;
				answerYes = false;
				answered = true;
				return;
			}
			break;
		case 5:
			if (fire) {
				firePressed = true;
				return;
			}
			break;
		case 6:
			if (DownHolding) {
				selection = selection + 1 < menuSizes[menu / 10] ? selection + 1 : 0;
			}
			if (UpHolding) {
				selection = (selection - 1 >= 0 ? selection : menuSizes[menu / 10]) - 1;
			}
			if (rightSoft) {
				backPressed = true;
			}
			if (fire) {
				selectPressed = true;
			}
			// Left and right both toggle sound (item 0) and hints (item 1). Board style (item 3)
			// turns the three-image cell cycle one way or the other and wraps to 0 after three
			// steps, when the images are back where they started; piece style (item 2) turns its
			// four-image cycle and wraps after four. initGame replays these counters from the
			// settings store.
			if (LeftHolding) {
				redraw = true;
				optionChanged = true;
				if (selection == 0) {
					soundOn = !soundOn;
				}
				if (selection == 1) {
					hintsOn = !hintsOn;
				}
				if (selection == 3) {
					rotateSideIconsForward(1);
					boardStyle--;
					if (boardStyle < -2) {
						boardStyle = 0;
					}
				}
				if (selection == 2) {
					rotatePiecesBackward(1);
					pieceStyle++;
					if (pieceStyle > 3) {
						pieceStyle = 0;
					}
				}
			}
			if (RightHolding) {
				optionChanged = true;
				redraw = true;
				if (selection == 0) {
					soundOn = !soundOn;
				}
				if (selection == 1) {
					hintsOn = !hintsOn;
				}
				if (selection == 3) {
					rotateSideIconsBackward(1);
					boardStyle++;
					if (boardStyle > 2) {
						boardStyle = 0;
					}
				}
				if (selection == 2) {
					rotatePiecesBackward(1);
					pieceStyle++;
					if (pieceStyle > 3) {
						pieceStyle = 0;
					}
				}
			}
			// The icon in slot 1 follows the board style after every options key press.
			if (boardStyle == 0) {
				selectMenuIconOff();
				return;
			}
			selectMenuIconOn();
			break;
		default:
			break;
		}
	}

	/**
	 * Round setup, run every frame in state 2. With loadSaved it restores a tournament snapshot
	 * from "rs1"; otherwise it waits for fire and then builds a new round around the cursor cell.
	 * Every path ends by setting the play delay.
	 */
	private void startGame() {
		waitDrawn = false;
		back = false;
		paused = false;
		// For the first 10 frames after entry, held fire and right-soft flags are dropped.
		if (frameCount < 10) {
			paused = false;
			rightSoft = false;
			fire = false;
		}
		fullRedraw = true;

		// The board is cleared before loading, so a failed load still leaves an empty board.
		if (loadSaved) {
			for (int col = 0; col < 10; col++) {
				for (int row = 0; row < 10; row++) {
					board[row][col] = 1;
					boardCopy[row][col] = 1;
				}
			}
			firePressed = false;
			gameOver = false;
			deathShown = false;
			watchAi = true;
			animate = true;
			currentPlayer = 0;
			turn = 0;
			redraw = true;
			loadState(saveData, "rs1");
			resetPlayers(players);
			int index = 0;
			// Reads the layout written by saveGame, offset for offset; slot 9 of each player block
			// is skipped and paused is always set false.
			if (loadedRMS) {
				resumeFlag = saveData[0];
				if (resumeFlag == 1) {
					loadSaved = false;
				}
				index++;
				for (int i = 0; i <= 3; i++) {
					if (saveData[index] == 1) {
						players[i].visible = true;
					}
					if (saveData[index] == 0) {
						players[i].visible = false;
					}
					players[i].turnSlot = saveData[index + 1];
					players[i].playerId = saveData[index + 2];
					players[i].mark = saveData[index + 3];
					players[i].row = saveData[index + 4];
					players[i].col = saveData[index + 5];
					players[i].moveCount = saveData[index + 6];
					players[i].undoCount = saveData[index + 7];
					players[i].jumpCount = saveData[index + 8];
					players[i].paused = false;
					players[i].pieceIndex = saveData[index + 10];
					players[i].hintCount = saveData[index + 11];
					index += 12;
				}
				index++;
				for (int col = 0; col < 10; col++) {
					for (int row = 0; row < 10; row++) {
						board[row][col] = saveData[index];
						index++;
					}
				}
				index++;
				// Only one offset table is stored, so all four knights get player 0's table.
				for (int i = 0; i <= 15; i++) {
					players[0].knightOffsets[i] = saveData[index];
					players[1].knightOffsets[i] = saveData[index];
					players[2].knightOffsets[i] = saveData[index];
					players[3].knightOffsets[i] = saveData[index];
					index++;
				}
				index++;
				turnCount = saveData[index];
				turn = saveData[index + 1];
				bonus = saveData[index + 2];
				round = saveData[index + 3];
				playersLeft = saveData[index + 4];
				index += 4;
				index++;
				for (int i = 0; i <= 3; i++) {
					totalScores[i] = saveData[index];
					index++;
				}
				players[0].findHints(board, hints);
				// A round saved mid-play (resumeFlag 0) continues straight into play.
				state = 3;
				firePressed = false;
				loadSaved = false;
				showWait = false;
				redraw = true;
			}
			if (!loadedRMS) {
				loadSaved = false;
			}
			// A snapshot taken between tournament rounds (resumeFlag 1) keeps the round, totals
			// and players but returns to state 2 with loadSaved now false, so the next round
			// starts when fire places the knight.
			if (resumeFlag == 1) {
				state = 2;
			}
		}

		// New round. The board must be reset before placeComputerKnights(), which only accepts
		// cells whose value is at most 1. The human knight is placed from the cursor cell, then
		// shuffleTurnOrder() fixes the turn order.
		if (!loadSaved && firePressed) {
			for (int col = 0; col < 10; col++) {
				for (int row = 0; row < 10; row++) {
					board[row][col] = 1;
					boardCopy[row][col] = 1;
				}
			}
			resetPlayers(players);
			players[0].place(cursorCol, cursorRow, board);
			shuffleTurnOrder(players);
			placeComputerKnights(players);
			firePressed = false;
			gameOver = false;
			deathShown = false;
			watchAi = true;
			animate = true;
			playersLeft = 4;
			currentPlayer = 0;
			turn = 0;
			redraw = true;
			bonus = 100;
			turnCount = 0;
			for (int i = 0; i <= 3; i++) {
				players[i].visible = true;
				players[i].moveCount = 0;
				players[i].jumpCount = 0;
			}
			hintCounter = 0;
			players[0].findHints(board, hints);
			state = 3;
			firePressed = false;
			showWait = false;
			redraw = true;
		}

		frameCount++;
		delay = gameDelay;
	}

	/**
	 * Acts only when back was pressed; it consumes the flag and switches menu, selection and state
	 * together.
	 */
	private static void goBack(int newMenu, int newSelection, int newState) {
		if (backPressed) {
			backPressed = false;
			menu = newMenu;
			selection = newSelection;
			state = newState;
			redraw = true;
		}
	}

	/**
	 * A match resets selection to 0 and the callers pass items in rising order, so at most one
	 * call per frame takes effect; scroll is reset for the text screens.
	 */
	private static void selectItem(int item, int newMenu, int newState) {
		if (selection == item) {
			menu = newMenu;
			state = newState;
			selection = 0;
			scroll = 0;
			redraw = true;
		}
	}

	/**
	 * Like goBack, but driven by softBack from the scrolling-text context.
	 */
	private static void goBackSoft(int newSelection, int newMenu, int newState) {
		if (softBack) {
			softBack = false;
			menu = newMenu;
			selection = newSelection;
			state = newState;
			redraw = true;
		}
	}

	/**
	 * Slot 1 is repointed at slot 29 (slot 30 in the next method); no image data is copied.
	 */
	private static void selectMenuIconOn() {
		images[1] = images[29];
	}

	private static void selectMenuIconOff() {
		images[1] = images[30];
	}

	/**
	 * Shifts the four active knight images (slots 4..7) and their inactive versions (8..11) one
	 * slot down, with the first moving to last, which keeps each active/inactive pair aligned;
	 * four steps restore the start.
	 */
	private static void rotatePiecesForward(int count) {
		for (int i = 0; i < count; i++) {
			swapImage = images[4];
			images[4] = images[5];
			images[5] = images[6];
			images[6] = images[7];
			images[7] = swapImage;
			swapImage = images[8];
			images[8] = images[9];
			images[9] = images[10];
			images[10] = images[11];
			images[11] = swapImage;
		}
	}

	/**
	 * Inverse of rotatePiecesForward: the last slot of each group moves to the first.
	 */
	private static void rotatePiecesBackward(int count) {
		for (int i = 0; i < count; i++) {
			swapImage = images[7];
			images[7] = images[6];
			images[6] = images[5];
			images[5] = images[4];
			images[4] = swapImage;
			swapImage = images[11];
			images[11] = images[10];
			images[10] = images[9];
			images[9] = images[8];
			images[8] = swapImage;
		}
	}

	/**
	 * Rotates the cell images in slots 2, 12, 13 and their menu versions in 23, 24, 25 by one
	 * step; three steps restore the start.
	 */
	private static void rotateSideIconsForward(int count) {
		for (int i = 0; i < count; i++) {
			swapImage = images[2];
			images[2] = images[12];
			images[12] = images[13];
			images[13] = swapImage;
			swapImage = images[23];
			images[23] = images[24];
			images[24] = images[25];
			images[25] = swapImage;
		}
	}

	/**
	 * Inverse of rotateSideIconsForward.
	 */
	private static void rotateSideIconsBackward(int count) {
		for (int i = 0; i < count; i++) {
			swapImage = images[13];
			images[13] = images[12];
			images[12] = images[2];
			images[2] = swapImage;
			swapImage = images[25];
			images[25] = images[24];
			images[24] = images[23];
			images[23] = swapImage;
		}
	}

	/**
	 * Menu logic for states 20..27, run in each frame before the state switch in run(). Each case
	 * consumes the request flags set by handleKeys and sets the frame delay; other states return
	 * without touching delay.
	 */
	private void updateMenus() {
		int wait;
		switch (state) {
		case 20:
			// Back in the main menu opens the exit question (state 26).
			goBack(0, 0, 26);
			if (selectPressed) {
				selectPressed = false;
				// Main menu items 0..5 lead to game type (21), options (22), state 23, the
				// helpLines text (24), the aboutLines text (25) and exit (26).
				selectItem(0, 10, 21);
				selectItem(1, 20, 22);
				selectItem(2, 30, 23);
				selectItem(3, 40, 24);
				selectItem(4, 50, 25);
				selectItem(5, 0, 26);
			}
			if (backPressed) {
				backPressed = false;
			}
			delay = menuDelay;
			// Music is started once on entering the main menu; roundOver, quitToMenu, showNotify
			// and hideNotify clear soundStarted again.
			if (!soundStarted) {
				playSound(soundOn);
				soundStarted = true;
			}
			return;
		case 21:
			goBack(0, 0, 20);
			if (selectPressed) {
				selectPressed = false;
				// Item 0 starts a single game at once; item 1 opens the tournament menu (menu 70).
				// Music stops when a game starts.
				if (selection == 0) {
					tournament = false;
					state = 2;
					frameCount = 0;
					round = 0;
					redraw = true;
					playSound(false);
				}
				if (selection == 1) {
					tournament = true;
					state = 27;
					menu = 70;
					selection = 0;
					redraw = true;
				}
			}
			wait = menuDelay;
			break;
		case 22:
			// Leaving options writes the two on/off flags as 1 or 0 and the two style counters to
			// "rs3".
			if (backPressed) {
				backPressed = false;
				menu = 0;
				selection = 0;
				state = 20;
				redraw = true;
				if (soundOn) {
					settings[0] = 1;
				}
				if (!soundOn) {
					settings[0] = 0;
				}
				if (hintsOn) {
					settings[1] = 1;
				}
				if (!hintsOn) {
					settings[1] = 0;
				}
				settings[2] = pieceStyle;
				settings[3] = boardStyle;
				saveState(settings, "rs3");
			}
			if (selection == 0) {
				if (optionNext) {
					optionNext = false;
					redraw = true;
				}
				if (optionPrev) {
					optionPrev = false;
					redraw = true;
				}
				// A sound toggle made on item 0 takes effect immediately.
				if (optionChanged) {
					optionChanged = false;
					playSound(soundOn);
				}
			}
			if (selection == 1) {
				if (optionNext) {
					optionNext = false;
					redraw = true;
				}
				if (optionPrev) {
					optionPrev = false;
					redraw = true;
				}
			}
			if (selection == 2) {
				if (optionNext) {
					optionNext = false;
					redraw = true;
				}
				if (optionPrev) {
					optionPrev = false;
					redraw = true;
				}
			}
			if (selection == 3) {
				if (optionNext) {
					optionNext = false;
					redraw = true;
				}
				if (optionPrev) {
					optionPrev = false;
					redraw = true;
				}
			}
			wait = menuDelay;
			break;
		case 23:
			goBack(0, 0, 20);
			if (selectPressed) {
				selectPressed = false;
			}
			wait = menuDelay;
			break;
		case 24:
			goBackSoft(0, 0, 20);
			wait = menuDelay;
			break;
		case 25:
			goBackSoft(0, 0, 20);
			wait = menuDelay;
			break;
		case 26:
			// Yes stops the music and clears gameThread, so later in this same run() call the
			// MIDlet is destroyed; no returns to the main menu.
			if (answered) {
				if (answerYes) {
					playSound(false);
					stopThread();
				}
				if (!answerYes) {
					backPressed = false;
					selectPressed = false;
					menu = 0;
					selection = 0;
					state = 20;
					redraw = true;
				}
				answered = false;
				answerYes = false;
				answerNo = false;
			}
			wait = dialogDelay;
			break;
		case 27:
			goBack(10, 0, 21);
			if (selectPressed) {
				selectPressed = false;
				// Item 0 starts a new tournament with totals and round zeroed; item 1 sets
				// loadSaved so startGame restores "rs1"; item 2 opens the statistics screen.
				if (selection == 0) {
					tournament = true;
					frameCount = 0;
					state = 2;
					round = 0;
					for (int i = 0; i <= 3; i++) {
						totalScores[i] = 0;
					}
					playSound(false);
					redraw = true;
				}
				if (selection == 1) {
					tournament = true;
					frameCount = 0;
					state = 2;
					loadSaved = true;
					playSound(false);
					redraw = true;
				}
				if (selection == 2) {
					state = 15;
					statsLoaded = false;
					redraw = true;
				}
			}
			wait = menuDelay;
			break;
		default:
			return;
		}
		delay = wait;
	}

	/**
	 * State 10 waits for fire, then resets players, bonus, turn counter and board. In a tournament
	 * it counts the round and ranks the totals. After the fifth round (round > maxRounds) it may
	 * store a new high score and deletes the tournament and statistics stores; otherwise it saves
	 * a between-rounds snapshot with resumeFlag 1. A single game returns to the main menu.
	 */
	private void roundOver() {
		showWait = false;
		if (firePressed) {
			firePressed = false;
			frameCount = 0;
			state = 2;
			gameOver = false;
			deathShown = false;
			watchAi = true;
			animate = true;
			playersLeft = 4;
			currentPlayer = 0;
			turn = 0;
			redraw = true;
			soundStarted = false;
			for (int i = 0; i <= 3; i++) {
				players[i].visible = true;
				players[i].moveCount = 0;
				players[i].jumpCount = 0;
			}
			bonus = 100;
			turnCount = 0;
			for (int col = 0; col < 10; col++) {
				for (int row = 0; row < 10; row++) {
					board[row][col] = 1;
				}
			}
			if (tournament) {
				round++;
				// rankTotals() uses only playerId and totalScores, so the player reset above does
				// not affect it.
				rankTotals();
				if (round > maxRounds) {
					// Only identity 0's total is compared, against the single stored best in
					// highScores[0].
					if (totalScores[0] > highScores[0]) {
						highScores[0] = totalScores[0];
						saveState(highScores, "rs2");
						newHighScore = true;
					}
					deleteStore(saveData, "rs1");
					deleteStore(statistics, "rs4");
				}
				state = 11;
				redraw = true;
				answered = false;
				answerYes = false;
				answerNo = false;
				if (round <= maxRounds) {
					resumeFlag = 1;
					saveGame();
				}
			}
			if (!tournament) {
				state = 20;
				backPressed = false;
				selectPressed = false;
				menu = 0;
				selection = 0;
			}
		}
		delay = gameDelay;
	}

	// stores the tournament state in "rs1"
	static void saveGame() {
		int index = 0;
		if (tournament) {
			saveData[0] = resumeFlag;
			index++;
			for (int i = 0; i <= 3; i++) {
				if (players[i].visible) {
					saveData[index] = 1;
				}
				if (!players[i].visible) {
					saveData[index] = 0;
				}
				saveData[index + 1] = players[i].turnSlot;
				saveData[index + 2] = players[i].playerId;
				saveData[index + 3] = players[i].mark;
				saveData[index + 4] = players[i].row;
				saveData[index + 5] = players[i].col;
				saveData[index + 6] = players[i].moveCount;
				saveData[index + 7] = players[i].undoCount;
				saveData[index + 8] = players[i].jumpCount;
				saveData[index + 9] = 0;
				saveData[index + 10] = players[i].pieceIndex;
				saveData[index + 11] = players[i].hintCount;
				index += 12;
			}
			index++;
			for (int col = 0; col < 10; col++) {
				for (int row = 0; row < 10; row++) {
					saveData[index] = board[row][col];
					index++;
				}
			}
			index++;
			for (int i = 0; i <= 15; i++) {
				saveData[index] = players[0].knightOffsets[i];
				index++;
			}
			index++;
			saveData[index] = turnCount;
			saveData[index + 1] = turn;
			saveData[index + 2] = bonus;
			saveData[index + 3] = round;
			saveData[index + 4] = playersLeft;
			// Adding 4 and then 1 steps past the five values to index 173.
			index += 4;
			index++;
			for (int i = 0; i <= 3; i++) {
				saveData[index] = totalScores[i];
				index++;
			}
			saveState(saveData, "rs1");
		}
	}

	/**
	 * State 11 waits for a yes or no. Yes starts the next round while round < 5, or after the
	 * fifth round clears the totals and returns to the main menu. No before the end asks whether
	 * to quit (state 12).
	 */
	private static void resultsScreen() {
		if (answered) {
			if (answerYes) {
				firePressed = false;
				if (round < 5) {
					frameCount = 0;
					fire = false;
					state = 2;
					redraw = true;
				}
				if (round >= 5) {
					for (int i = 0; i <= 3; i++) {
						totalScores[i] = 0;
					}
					gameOver = false;
					deathShown = false;
					watchAi = true;
					animate = true;
					playersLeft = 4;
					turn = 0;
					currentPlayer = 0;
					round = 0;
					redraw = true;
					state = 20;
					menu = 0;
					selection = 0;
				}
			}
			if (round < 5 && !answerYes) {
				state = 12;
				redraw = true;
			}
			answered = false;
			answerYes = false;
			answerNo = false;
		}
		delay = gameDelay;
	}

	/**
	 * Yes goes to the main menu, leaving the between-rounds snapshot that roundOver saved in
	 * "rs1"; no returns to the results (state 11).
	 */
	private static void quitConfirm() {
		if (answered) {
			if (answerYes) {
				state = 20;
				menu = 0;
				selection = 0;
				redraw = true;
			}
			if (!answerYes) {
				state = 11;
				redraw = true;
			}
			answered = false;
			answerYes = false;
			answerNo = false;
		}
		delay = gameDelay;
	}

	/**
	 * Loads "rs4" once per visit, because the tournament menu clears statsLoaded on entry; a no
	 * answer returns to the tournament menu.
	 */
	private void statsScreen() {
		if (!statsLoaded) {
			statsLoaded = true;
			redraw = true;
			loadState(statistics, "rs4");
		}
		if (answered) {
			if (answerNo) {
				state = 27;
				menu = 70;
				selection = 0;
				redraw = true;
			}
			answered = false;
			answerYes = false;
			answerNo = false;
		}
		delay = gameDelay;
	}

	/**
	 * Called every play frame. Back during play (pauseRequested) opens menu 80, whose items resume
	 * with a full redraw, open the help text (menu 40, pauseSubmenu 1) or ask to quit (state 28).
	 * In help, soft back returns to the pause menu and select is ignored.
	 */
	private static void pauseMenu() {
		if (pauseRequested) {
			pauseRequested = false;
			paused = true;
			menu = 80;
			selection = 0;
			pauseSubmenu = 0;
			redraw = true;
		}
		if (paused) {
			if (softBack && pauseSubmenu == 1) {
				softBack = false;
				backPressed = false;
				paused = true;
				selection = 0;
				pauseSubmenu = 0;
				menu = 80;
				redraw = true;
			}
			if (selectPressed && pauseSubmenu != 1) {
				selectPressed = false;
				if (selection == 0) {
					backPressed = false;
					paused = false;
					selection = 0;
					redraw = true;
					fullRedraw = true;
				}
				if (selection == 1) {
					backPressed = false;
					selection = 0;
					scroll = 0;
					menu = 40;
					pauseSubmenu = 1;
					redraw = true;
				}
				if (selection == 2) {
					backPressed = false;
					selection = 0;
					menu = 0;
					redraw = true;
					pauseSubmenu = 5;
				}
			}
			if (pauseSubmenu == 5) {
				state = 28;
				redraw = true;
			}
		}
	}

	/**
	 * Yes saves a mid-round snapshot (resumeFlag 0) before players, board and counters are reset,
	 * so continuing later resumes this round in play; saveGame writes only in a tournament. No
	 * returns to the pause menu in play.
	 */
	private static void quitToMenu() {
		if (answered) {
			if (answerYes) {
				pauseSubmenu = 0;
				paused = false;
				firePressed = false;
				redraw = true;
				state = 20;
				soundStarted = false;
				resumeFlag = 0;
				saveGame();
				gameOver = false;
				deathShown = false;
				watchAi = true;
				animate = true;
				playersLeft = 4;
				currentPlayer = 0;
				turn = 0;
				round = 0;
				for (int i = 0; i <= 3; i++) {
					players[i].visible = true;
					players[i].moveCount = 0;
					players[i].jumpCount = 0;
					players[i].undoCount = 0;
				}
				bonus = 100;
				turnCount = 0;
				for (int col = 0; col < 10; col++) {
					for (int row = 0; row < 10; row++) {
						board[row][col] = 1;
					}
				}
			}
			if (answerNo) {
				pauseRequested = false;
				paused = true;
				state = 3;
				menu = 80;
				selection = 0;
				pauseSubmenu = 0;
				redraw = true;
			}
			answered = false;
			answerYes = false;
			answerNo = false;
			delay = dialogDelay;
		}
	}

	// asks whether to keep watching once the human knight is out
	private static void checkPlayerDeath() {
		delay += dialogDelay;
		animate = false;
		if (watchAi || players[0].visible) {
			animate = true;
		}
		if (!players[0].visible && !deathShown) {
			deathDialog = true;
			deathShown = true;
			redraw = true;
		}
		if (deathDialog) {
			redraw = true;
			delay = dialogDelay;
			if (answered) {
				if (answerYes) {
					watchAi = true;
				}
				if (!answerYes) {
					watchAi = false;
					showWait = true;
					fullRedraw = true;
					redraw = true;
				}
				deathDialog = false;
				answered = false;
				answerYes = false;
				answerNo = false;
			}
		}
	}

	/**
	 * One frame of play in state 3: pause handling, finding the seat for turn, knocking out a
	 * knight that has no move, the computer's blink-then-move cycle, the human's move from the
	 * cursor, and the end of the round. While the death dialog is open and the game is not paused,
	 * the turn logic is skipped.
	 */
	private void gameTurn() {
		if (fullRedraw) {
			redraw = true;
			redrawPiece = false;
			cursorMoved = false;
			repaint();
		}
		checkPlayerDeath();
		pauseMenu();
		if (!deathDialog || paused) {
			// After slot 3 the order wraps back to slot 0.
			if (turn > 3) {
				currentPlayer = 0;
				turn = 0;
				redraw = true;
			}
			int index;
			// turn is a slot 0..3 and turnSlot holds a permutation of those slots, so a player is
			// always found once turn > 3 has been reset above.
			for (index = 0; index <= 3 && players[index].turnSlot != turn; index++) {
			}
			currentPlayer = index;
			if (firePressed) {
				moveRequested = true;
				firePressed = false;
			}
			if (players[currentPlayer].visible) {
				// A knight with no move is knocked out: its mark rises by 4 (for example 3 becomes
				// 7) and is written to its cell, which stays taken with a value no live mark
				// matches.
				if (!players[currentPlayer].canMove(board)) {
					players[currentPlayer].visible = false;
					lastPlayer = currentPlayer;
					players[currentPlayer].mark += 4;
					board[players[currentPlayer].row][players[currentPlayer].col] = players[currentPlayer].mark;
					playersLeft--;
				}
				if (players[currentPlayer].visible) {
					// The computer moves only on its sixth frame (aiStep 5), after four blink
					// frames and one more, and the lookahead picks the cell.
					if (!paused && currentPlayer != 0 && aiStep == 5) {
						if (animate) {
							delay += aiDelay;
						}
						nextMove = chooseComputerMove(currentPlayer, players, board);
						players[currentPlayer].moveTo(nextMove[0], nextMove[1], board);
						redraw = true;
						aiMoves++;
					}
					// The human's knight switches between images 2 and 4 with blink; hints are
					// refreshed only in single games with hints on.
					if (currentPlayer == 0) {
						if (blink) {
							pieceImage = 2;
						}
						if (!blink) {
							pieceImage = 4;
						}
						piecePlayer = 0;
						if (!paused) {
							redrawPiece = true;
						}
						aiMoves = 0;
						if (!tournament && hintsOn) {
							players[currentPlayer].findHints(board, hints);
						}
						// The cursor cell is the target; a nonzero checkMove rejects it and sets
						// invalidMove, and the turn then does not advance.
						if (moveRequested) {
							nextMove[0] = cursorCol;
							nextMove[1] = cursorRow;
							if (players[currentPlayer].checkMove(nextMove[0], nextMove[1], board) != 0) {
								invalidMove = true;
							} else {
								players[currentPlayer].moveTo(nextMove[0], nextMove[1], board);
							}
							redraw = true;
						}
					}
				}
				if (animate) {
					delay += gameDelay;
				}
				if (paused) {
					delay = menuDelay;
				}
			}
			// The round ends when at most one knight can still move.
			if (playersLeft <= 1) {
				gameOver = true;
				System.out.println("KONIEC GRY!!!!");
			}
			// Every path below leaves state 3 in this frame, so scoring runs once: bonus, ranking,
			// then totals by identity in a tournament. With watching on, play goes to the final
			// results (50), otherwise straight to round over (10).
			if (gameOver) {
				addBonus(players);
				rankRound();
				newHighScore = false;
				if (tournament) {
					for (int i = 0; i <= 3; i++) {
						// totalScores is indexed by identity (playerId), not by seat, and gets the
						// round points including the bonus.
						totalScores[players[i].playerId] += players[i].moveCount;
					}
					if (!watchAi) {
						state = 10;
					} else {
						state = 50;
						resultsPage = 0;
					}
					redraw = true;
				}
				if (!tournament) {
					if (!watchAi) {
						state = 10;
					} else {
						state = 50;
						resultsPage = 0;
					}
					redraw = true;
				}
			}
			// aiStep counts the current computer seat's frames; a knocked-out seat jumps straight
			// to 6 and passes its turn.
			if (!paused && currentPlayer > 0) {
				aiStep++;
				if (!players[currentPlayer].visible) {
					aiStep = 6;
				}
				// blink the computer knight before it moves
				if (aiStep < 5) {
					if (aiBlink) {
						pieceImage = 2;
					}
					if (!aiBlink) {
						// pieceIndex is the identity 0..3, so this picks images 4..7, the four
						// knight images.
						pieceImage = 4 + players[currentPlayer].pieceIndex;
					}
					piecePlayer = currentPlayer;
					if (animate) {
						redrawPiece = true;
					}
					if (animate) {
						redraw = true;
					}
					if (animate) {
						delay = 100;
					}
					aiBlink = !aiBlink;
				}
				if (aiStep == 6) {
					turn++;
					aiStep = 0;
					aiBlink = false;
				}
			}
			// The human's slot passes on after a valid move, or at once when the human is out.
			if (currentPlayer == 0) {
				if (!players[0].visible) {
					turn++;
				}
				if (moveRequested && !invalidMove) {
					turn++;
				}
			}
			moveRequested = false;
		}
		// With watching off, the rest of the round runs without pauses.
		if (!watchAi) {
			delay = 0;
		}
		repaint();
		fullRedraw = false;
	}

	/**
	 * State 50 shows the round's results until fire, then moves to round over (10).
	 */
	private static void finalResults() {
		if (firePressed) {
			state = 10;
			redraw = true;
			firePressed = false;
		}
		delay = gameDelay;
		redraw = true;
	}

	/**
	 * Any key after the splashes opens the main menu; ClearOnce then stops keyPressed from raising
	 * anyKey and lets clearHeldKeys act. titleBlink flips every frame, with a 200 ms sleep between
	 * frames.
	 */
	private void titleScreen() {
		if (anyKey) {
			state = 20;
			ClearOnce = true;
			firePressed = false;
		}
		titleBlink = !titleBlink;
		delay = 200;
		redraw = true;
	}

	/**
	 * Shows the first splash for splash1Length frames of 200 ms sleep each (12 frames, 2.4 s),
	 * then moves to the second; splashTicks is reset in between.
	 */
	private void splash1() {
		if (splash1Done) {
			state = 101;
			firePressed = false;
			splashTicks = 0;
			clearHeldKeys();
		}
		delay = 200;
		redraw = true;
		fullRedraw = true;
		splashTicks++;
		if (splashTicks >= splash1Length) {
			splash1Done = true;
		}
	}

	/**
	 * Shows the second splash for splash2Length frames (8, 1.6 s of sleep), then moves to the
	 * title (state 99).
	 */
	private void splash2() {
		if (splash2Done) {
			state = 99;
			firePressed = false;
			clearHeldKeys();
		}
		delay = 200;
		redraw = true;
		fullRedraw = true;
		splashTicks++;
		if (splashTicks >= splash2Length) {
			splash2Done = true;
		}
	}
}
