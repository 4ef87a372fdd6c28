/*
 * Runs the game's screen and keys as a state machine over the MIDlet's nGameState. run repaints
 * about every 100 ms. paint redraws menu and text pages only when bMenuRedraw is set; in play
 * states it counts down the timer, ends the bomb and exit animations and draws the city.
 * keyPressed turns a key into a move or a GET IN action and changes state through setState, which
 * also sets the redraw flag and runs each state's tune and setup once. Pausing snapshots the play
 * screen into imgSemiMenuBack and keeps the play state in nBack for RESUME.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The screen: a frame about every 100 ms draws the MIDlet's nGameState, and keys act on it.
 */
public class GameCanvas extends Canvas implements Runnable {
	final static String[] INTRO_TEXT = {"The lot is jammed!", "Get into the cars,", "drive them along", "their lanes or blow", "them up, and get your", "car out before the", "time runs out."};
	final static String[] HELP_TEXT = {"Arrows/2468: move", "5/GET IN: get in,", "get in again: out", "BLOW UP: a bomb", "*: pause", "Drive your car out", "through the exit."};
	final static String[] CREDITS_TEXT = {"ParKingWar", "", "a parking lot game"};
	ParKingWar midlet;
	/**
	 * destroy clears this, and run's loop then ends after the frame in progress.
	 */
	boolean bRun = true;
	int nLoad = 0;
	/**
	 * Counts play frames; every tenth one takes a second off nTimeLeft.
	 */
	int nTick = 0;
	int nBack; //the play state the pause menu returns to
	public GameCanvas(ParKingWar par, Display display) {
		midlet = par;
		setFullScreenMode(true); //the game draws its own soft key labels
		midlet.mainPNG.loadPNG("0toz"); //the small letters of the LOADING label
	}
	public void run() {
		while (bRun) {
			long lStart = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			try {
				// Sleeps what is left of 100 ms, but at least 10 ms: a 30 ms frame sleeps 70, and
				// a 120 ms frame sleeps 10.
				Thread.sleep(Math.max(10, 100 - (System.currentTimeMillis() - lStart)));
			} catch (InterruptedException e) {
			}
		}
	}
	/**
	 * MAIN_DESTROY and WIN_ANI are left out, so '*' and pause() do nothing during the bomb or exit
	 * animation.
	 */
	boolean inPlay() {
		int n = midlet.nGameState;
		return n == ParKingWar.GAME_MAIN_WAIT || n == ParKingWar.GAME_SELECT || n == ParKingWar.GAME_MAIN;
	}
	public void pause() {
		midlet.stopMIDI();
		if (inPlay()) {
			nBack = midlet.nGameState;
			// The snapshot is taken before the state changes, so drawPlay still shows the stage
			// label when pausing from MAIN_WAIT; drawPage later uses it as the pause menu's
			// backdrop.
			drawPlay(midlet.imgSemiMenuBack.getGraphics());
			midlet.nMenu = 0;
			setState(ParKingWar.GAME_SEMI_MENU);
		}
	}
	public void destroy() {
		bRun = false;
		midlet.stopMIDI();
	}
	/**
	 * Enters a state: the screen is drawn anew, and the state's tune and setup run once.
	 */
	void setState(int n) {
		midlet.nGameState = n;
		midlet.bMenuRedraw = true;
		switch (n) {
		case ParKingWar.GAME_MENU:
			midlet.playMIDI("m_open", 0);
			break;
		case ParKingWar.GAME_CONTINUE:
			midlet.GetLastStage();
			// A save made after the last stage holds STAGE_COUNT; with the five stages in Lot, a
			// saved 5 becomes 4.
			midlet.nGameStage = Math.min(midlet.nGameStage, Lot.STAGE_COUNT - 1);
			setState(ParKingWar.GAME_MAIN_WAIT);
			break;
		case ParKingWar.GAME_MAIN_WAIT:
			// On a resume from pause bNewMap is false, so the cars stay where they were, though
			// the timer still restarts at 60.
			if (midlet.bNewMap) midlet.mainLot.loadStage(midlet.nGameStage);
			midlet.bNewMap = false;
			midlet.nTimeLeft = 60;
			midlet.playMIDI("m_start", 0);
			break;
		case ParKingWar.GAME_WIN:
			midlet.nGameStage++;
			midlet.StoreStage();
			midlet.playMIDI("m_win", 0);
			break;
		case ParKingWar.GAME_LOSE:
			midlet.nLife--;
			midlet.playMIDI("m_lose", 0);
			break;
		}
	}
	String[] menuItems() {
		if (midlet.nGameState == ParKingWar.GAME_SEMI_MENU) return new String[] {"RESUME", "HELP", "MENU"};
		return new String[] {"NEW GAME", "CONTINUE", midlet.nMusic == 1 ? "SOUND ON" : "SOUND OFF", "HELP", "CREDITS", "EXIT"};
	}
	void chooseMenu() {
		int n = midlet.nMenu;
		if (midlet.nGameState == ParKingWar.GAME_SEMI_MENU) {
			// Remembers that help came from the pause menu, so leaving help returns there.
			midlet.bHelp = n == 1;
			if (n == 2) midlet.nMenu = 0;
			setState(n == 0 ? nBack : n == 1 ? ParKingWar.GAME_HELP : ParKingWar.GAME_MENU);
		} else if (n < 2) { //NEW GAME, CONTINUE
			// Both choices reset stage, lives and bombs; for CONTINUE, setState then replaces the
			// stage with the saved one.
			midlet.nGameStage = 0;
			midlet.nLife = 3;
			midlet.nBomb = 3;
			midlet.bNewMap = true;
			setState(n == 0 ? ParKingWar.GAME_MAIN_WAIT : ParKingWar.GAME_CONTINUE);
		} else if (n == 2) {
			midlet.nMusic = 1 - midlet.nMusic;
			midlet.StoreGameData();
			if (midlet.nMusic == 0) midlet.stopMIDI();
			// The state does not change, so the redraw is requested here to show the new sound
			// label.
			midlet.bMenuRedraw = true;
		} else if (n < 5) {
			setState(n == 3 ? ParKingWar.GAME_HELP : ParKingWar.GAME_CREDITS);
		} else {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}
	protected void keyPressed(int keyCode) {
		// Codes below -5 and '*' get no game action, so they never move anything; -6 is read below
		// as GET IN and -7 as BLOW UP.
		int nAction = keyCode < -5 || keyCode == '*' ? 0 : getGameAction(keyCode);
		int nNum = "24685".indexOf(keyCode); //the number keys, where the phone gives them no game action
		if (nNum >= 0) nAction = new int[] {UP, LEFT, RIGHT, DOWN, FIRE}[nNum];
		boolean bGetIn = keyCode == -6 || nAction == FIRE;
		int dx = nAction == LEFT ? -1 : nAction == RIGHT ? 1 : 0;
		int dy = nAction == UP ? -1 : nAction == DOWN ? 1 : 0;
		if (keyCode == '*' && inPlay()) {
			pause();
			return;
		}
		switch (midlet.nGameState) {
		case ParKingWar.GAME_INTRO:
			setState(ParKingWar.GAME_INTRO1);
			break;
		case ParKingWar.GAME_INTRO1:
		case ParKingWar.GAME_CREDITS:
			setState(ParKingWar.GAME_MENU);
			break;
		case ParKingWar.GAME_HELP:
			setState(midlet.bHelp ? ParKingWar.GAME_SEMI_MENU : ParKingWar.GAME_MENU);
			break;
		case ParKingWar.GAME_MENU:
		case ParKingWar.GAME_SEMI_MENU:
			int nItems = menuItems().length;
			if (dy != 0) {
				// Adding nItems keeps the sum positive: UP on item 0 of 6 gives (0 - 1 + 6) % 6 =
				// 5.
				midlet.nMenu = (midlet.nMenu + dy + nItems) % nItems;
				midlet.bMenuRedraw = true;
			} else if (bGetIn) {
				chooseMenu();
			}
			break;
		case ParKingWar.GAME_MAIN_WAIT:
			setState(ParKingWar.GAME_SELECT);
			break;
		case ParKingWar.GAME_SELECT:
			if (bGetIn && midlet.mainLot.getIn()) {
				midlet.playMIDI("s_grip", 0);
				setState(ParKingWar.GAME_MAIN);
			} else if (keyCode == -7 && midlet.mainLot.blowUp()) {
				midlet.nScene = 0;
				midlet.playMIDI("s_bomb", 0);
				setState(ParKingWar.GAME_MAIN_DESTROY);
			} else {
				midlet.mainLot.moveCursor(dx, dy);
			}
			break;
		case ParKingWar.GAME_MAIN:
			if (bGetIn) {
				midlet.mainLot.nCar = -1;
				midlet.playMIDI("jump", 0);
				setState(ParKingWar.GAME_SELECT);
			} else if (midlet.mainLot.drive(dx, dy) == 2) {
				midlet.playMIDI("away", 0);
				setState(ParKingWar.GAME_WIN_ANI);
			}
			break;
		case ParKingWar.GAME_WIN:
		case ParKingWar.GAME_LOSE:
			midlet.bNewMap = true;
			// After a win the stage is already raised, and after a loss the same stage is retried;
			// the game ends with no lives left or once past the last stage.
			setState(midlet.nLife < 1 || midlet.nGameStage >= Lot.STAGE_COUNT ? ParKingWar.GAME_END : ParKingWar.GAME_MAIN_WAIT);
			break;
		case ParKingWar.GAME_END:
			setState(ParKingWar.GAME_MENU);
			break;
		}
	}
	void drawPlay(Graphics g) {
		midlet.displayCity(g);
		if (midlet.nGameState == ParKingWar.GAME_MAIN_WAIT) {
			midlet.mainPNG.drawPNGImage("stage", g, 32, 50);
			midlet.mainPNG.drawPNGImage("n" + (midlet.nGameStage + 1), g, 76, 50);
		}
		midlet.mainPNG.drawPNGImage("sw" + midlet.nTimeLeft%4, g, 106, 76);
		midlet.drawDigit2(g, midlet.nTimeLeft, 3, 101, 86);
	}
	protected void paint(Graphics g) {
		// The flag is cleared before drawing, so a state change during this paint sets it again
		// for the next frame.
		boolean bDraw = midlet.bMenuRedraw;
		midlet.bMenuRedraw = false;
		midlet.nScene++;
		int n = midlet.nGameState;
		g.setClip(0, 0, getWidth(), getHeight());
		switch (n) {
		case ParKingWar.GAME_LOGO:
			if (midlet.LoadImages(g, nLoad++)) setState(ParKingWar.GAME_INTRO);
			return;
		case ParKingWar.GAME_INTRO:
			if (bDraw) {
				midlet.clearScreen(g, 0x0);
				PNGList.drawPNGImageRaw("fp0", g, 0, 0);
				PNGList.drawPNGImageRaw("fp1", g, 60, 0);
				midlet.removeSoft(g);
			}
			return;
		case ParKingWar.GAME_INTRO1:
		case ParKingWar.GAME_HELP:
		case ParKingWar.GAME_CREDITS:
		case ParKingWar.GAME_MENU:
		case ParKingWar.GAME_SEMI_MENU:
			if (bDraw) drawPage(g, n);
			return;
		case ParKingWar.GAME_WIN:
		case ParKingWar.GAME_LOSE:
		case ParKingWar.GAME_END:
			if (bDraw) {
				midlet.displayCity(g);
				midlet.displayTitle(g, n == ParKingWar.GAME_WIN ? "STAGE CLEAR" : n == ParKingWar.GAME_LOSE ? "TIME OVER"
					: midlet.nGameStage >= Lot.STAGE_COUNT ? "ALL CLEAR" : "GAME OVER");
			}
			return;
		}
		// Only SELECT, MAIN and MAIN_DESTROY reach the countdown; the other states returned above
		// or are excluded here. At a second per ten frames, 60 lasts about 60 s, and the pause
		// menu freezes it.
		if (n != ParKingWar.GAME_MAIN_WAIT && n != ParKingWar.GAME_WIN_ANI && ++nTick % 10 == 0 && --midlet.nTimeLeft <= 0) {
			setState(ParKingWar.GAME_LOSE);
		} else if (n == ParKingWar.GAME_MAIN_DESTROY && midlet.nScene >= 9) {
			midlet.mainLot.removeCar();
			setState(ParKingWar.GAME_SELECT);
		} else if (n == ParKingWar.GAME_WIN_ANI && midlet.mainLot.drive(1, 0) == 2 && midlet.mainLot.nCarX[0] > Lot.SIZE) {
			setState(ParKingWar.GAME_WIN);
		}
		drawPlay(g);
	}
	void drawPage(Graphics g, int n) {
		String[] strLine = n == ParKingWar.GAME_INTRO1 ? INTRO_TEXT : n == ParKingWar.GAME_HELP ? HELP_TEXT
			: n == ParKingWar.GAME_CREDITS ? CREDITS_TEXT : menuItems();
		boolean bMenu = n == ParKingWar.GAME_MENU || n == ParKingWar.GAME_SEMI_MENU;
		int y = 8;
		if (n == ParKingWar.GAME_SEMI_MENU) {
			g.drawImage(midlet.imgSemiMenuBack, 0, 0, Graphics.TOP|Graphics.LEFT);
			midlet.drawHalfToneRect(g, 20, 28, 80, 56);
			y = 34;
		} else {
			midlet.clearScreen(g, 0xFFFFFF);
		}
		g.setColor(0x0);
		for (int i = 0; i < strLine.length; i++) {
			midlet.drawStringCenter(g, bMenu && i == midlet.nMenu ? "> " + strLine[i] + " <" : strLine[i], 60, y + i*(bMenu ? 16 : 14));
		}
		midlet.removeSoft(g);
		if (bMenu) midlet.setSoft(g, "SELECT", true);
	}
}
