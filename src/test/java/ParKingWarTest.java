/*
 * Starts the MIDlet once and shares it across all tests, which send keys through its display and
 * read its fields directly. Each key is followed by 120 ms, more than one frame, so states changed
 * in paint have usually moved on before an assert; waitFor polls for slower changes. Tests run in
 * no fixed order and leave the game in any state, so the play tests begin with toMenu, and the Lot
 * tests build their own Lot on the shared MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet under MicroEmulator's headless launcher and plays it with keys sent to
 * its GameCanvas.
 */
public class ParKingWarTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static ParKingWar midlet;
	static int nAfterLoading;

	static void start() throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "ParKingWar"});
		midlet = (ParKingWar) MIDletBridge.getCurrentMIDlet();
		// Waits up to 200 × 50 ms = 10 s for loading to leave LOGO.
		for (int i = 0; i < 200 && midlet.nGameState == ParKingWar.GAME_LOGO; i++) Thread.sleep(50);
		nAfterLoading = midlet.nGameState;
	}
	@BeforeClass
	public static void startOnce() throws Exception {
		start();
	}
	static void key(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(120);
	}
	static void keys(int keyCode, int nTimes) throws Exception {
		for (int i = 0; i < nTimes; i++) key(keyCode);
	}
	static void waitFor(int nState) throws Exception {
		// Polls for up to 5 s; a timeout shows up as a failed state assertion.
		for (int i = 0; i < 100 && midlet.nGameState != nState; i++) Thread.sleep(50);
		assertEquals(nState, midlet.nGameState);
	}
	/** Brings the game to its menu, choice on NEW GAME, as a user would. */
	static void toMenu() throws Exception {
		for (int i = 0; i < 20 && midlet.nGameState != ParKingWar.GAME_MENU; i++) {
			// Play states are paused first; in the pause menu the cursor moves down to MENU (item
			// 2), and any other page is left with key 1.
			if (midlet.gcMain.inPlay()) key('*');
			if (midlet.nGameState == ParKingWar.GAME_SEMI_MENU) {
				keys(DOWN, 2 - midlet.nMenu);
				key(FIRE);
			} else {
				key(Canvas.KEY_NUM1);
			}
		}
		keys(UP, midlet.nMenu);
		assertEquals(ParKingWar.GAME_MENU, midlet.nGameState);
	}
	static void newGame() throws Exception {
		toMenu();
		key(FIRE);
		waitFor(ParKingWar.GAME_MAIN_WAIT);
		key(FIRE);
		waitFor(ParKingWar.GAME_SELECT);
	}

	@Test
	public void loadingReachesTheFrontPage() {
		assertEquals(ParKingWar.GAME_INTRO, nAfterLoading);
		assertNotNull(midlet.mainPNG.getImage("0toz"));
	}
	@Test
	public void menuMovesAndPicks() throws Exception {
		toMenu();
		key(DOWN);
		assertEquals(1, midlet.nMenu);
		// From item 1, two UPs wrap past 0 to EXIT at 5; the DOWN below wraps back to NEW GAME.
		keys(UP, 2);
		assertEquals(5, midlet.nMenu);
		key(DOWN);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN_WAIT, midlet.nGameState);
		assertEquals(0, midlet.nGameStage);
		assertEquals(3, midlet.nLife);
		assertEquals(3, midlet.nBomb);
	}
	@Test
	public void soundSettingIsSavedAndReadBack() throws Exception {
		toMenu();
		keys(DOWN, 2);
		int nMusic = midlet.nMusic;
		key(FIRE);
		assertEquals(1 - nMusic, midlet.nMusic);
		// The field is put back by hand, so the assert passes only if GetGameData reads the
		// toggled value from storage.
		midlet.nMusic = nMusic;
		midlet.GetGameData();
		assertEquals(1 - nMusic, midlet.nMusic);
	}
	@Test
	public void helpAndCreditsReturnToTheMenu() throws Exception {
		toMenu();
		keys(DOWN, 3);
		key(FIRE);
		assertEquals(ParKingWar.GAME_HELP, midlet.nGameState);
		key(Canvas.KEY_NUM1);
		assertEquals(ParKingWar.GAME_MENU, midlet.nGameState);
		key(DOWN);
		// Help kept the cursor on item 3, so DOWN points at CREDITS, and soft key -6 selects like
		// FIRE.
		key(SOFT_LEFT);
		assertEquals(ParKingWar.GAME_CREDITS, midlet.nGameState);
		key(Canvas.KEY_NUM1);
		assertEquals(ParKingWar.GAME_MENU, midlet.nGameState);
	}
	@Test
	public void exitEndsTheMIDlet() throws Exception {
		toMenu();
		key(UP);
		key(FIRE);
		midlet.gctMain.join(2000);
		assertFalse(midlet.gctMain.isAlive());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		// Restarts the MIDlet so tests run after this one still have a game to play.
		start();
	}
	@Test
	public void driveAndWinStage1() throws Exception {
		newGame();
		// Stage 0 starts the cursor on your car at (0, 2); three steps right reach car A at (3,
		// 2), which stands across the exit row.
		keys(RIGHT, 3);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN, midlet.nGameState);
		// A moves down to rows 3 and 4, clearing the row; 5 gets out again.
		key(DOWN);
		key(Canvas.KEY_NUM5);
		assertEquals(ParKingWar.GAME_SELECT, midlet.nGameState);
		key(UP);
		keys(LEFT, 3);
		key(SOFT_LEFT);
		// The fifth move puts the car's front past the edge and starts the exit animation.
		keys(RIGHT, 5);
		waitFor(ParKingWar.GAME_WIN);
		key(FIRE);
		waitFor(ParKingWar.GAME_MAIN_WAIT);
		assertEquals(1, midlet.nGameStage);
	}
	@Test
	public void blowUpACar() throws Exception {
		newGame();
		keys(RIGHT, 3);
		key(SOFT_RIGHT);
		assertEquals(ParKingWar.GAME_MAIN_DESTROY, midlet.nGameState);
		waitFor(ParKingWar.GAME_SELECT);
		assertEquals(-1, midlet.mainLot.carAt(3, 2));
		assertEquals(2, midlet.nBomb);
	}
	@Test
	public void timeOutLosesALifeUntilGameOver() throws Exception {
		newGame();
		midlet.nTimeLeft = 1;
		waitFor(ParKingWar.GAME_LOSE);
		assertEquals(2, midlet.nLife);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN_WAIT, midlet.nGameState);
		assertEquals(60, midlet.nTimeLeft);
		key(FIRE);
		midlet.nLife = 1;
		midlet.nTimeLeft = 1;
		waitFor(ParKingWar.GAME_LOSE);
		key(FIRE);
		// With no lives left, the game ends instead of retrying.
		assertEquals(ParKingWar.GAME_END, midlet.nGameState);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MENU, midlet.nGameState);
	}
	@Test
	public void continueStartsFromTheSavedStage() throws Exception {
		toMenu();
		midlet.nGameStage = 2;
		midlet.StoreStage();
		key(DOWN);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN_WAIT, midlet.nGameState);
		// Stage 2 comes from storage, although picking the item first resets the stage to 0.
		assertEquals(2, midlet.nGameStage);
		assertEquals(3, midlet.nBomb);
		toMenu();
		midlet.nGameStage = Lot.STAGE_COUNT; //saved after the last stage
		midlet.StoreStage();
		key(DOWN);
		key(FIRE);
		assertEquals(Lot.STAGE_COUNT - 1, midlet.nGameStage);
	}
	@Test
	public void pauseFreezesTheTimeAndResumes() throws Exception {
		newGame();
		key('*');
		assertEquals(ParKingWar.GAME_SEMI_MENU, midlet.nGameState);
		int nTimeLeft = midlet.nTimeLeft;
		// About fifteen frames, enough for a tick if the clock were running.
		Thread.sleep(1500);
		assertEquals(nTimeLeft, midlet.nTimeLeft);
		key(DOWN);
		key(FIRE);
		assertEquals(ParKingWar.GAME_HELP, midlet.nGameState);
		key(FIRE);
		assertEquals(ParKingWar.GAME_SEMI_MENU, midlet.nGameState);
		// From HELP (item 1), UP returns to RESUME, which goes back to the saved SELECT state.
		key(UP);
		key(FIRE);
		assertEquals(ParKingWar.GAME_SELECT, midlet.nGameState);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals(ParKingWar.GAME_SEMI_MENU, midlet.nGameState);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		key(FIRE);
		assertEquals(ParKingWar.GAME_SELECT, midlet.nGameState);
	}
	@Test
	public void wallsAndCarsBlockTheWay() {
		Lot lot = new Lot(midlet);
		lot.loadStage(0);
		assertTrue(lot.getIn());
		// Your car touches the left wall, and it cannot move across its lane.
		assertEquals(0, lot.drive(-1, 0));
		assertEquals(0, lot.drive(0, 1));
		assertEquals(1, lot.drive(1, 0));
		// The front would enter A's cell at (3, 2).
		assertEquals(0, lot.drive(1, 0));
		lot.nCurX = 3;
		assertTrue(lot.getIn());
		assertEquals(1, lot.drive(0, 1));
		assertEquals(1, lot.drive(0, 1));
		assertEquals(0, lot.drive(0, 1));
		lot.nCurX = 5;
		assertFalse(lot.getIn());
	}
	@Test
	public void onlyYourCarLeavesByTheExit() {
		Lot lot = new Lot(midlet);
		lot.loadStage(0);
		lot.nCarX[1] = 4; //the other car lies across the exit row
		lot.bCarV[1] = false;
		lot.nCurX = 5;
		assertTrue(lot.getIn());
		// The front would leave the lot, which only car 0 may do.
		assertEquals(0, lot.drive(1, 0));
		lot.nCarY[1] = 0;
		lot.nCarX[0] = 4;
		assertTrue(lot.getIn());
		// Car 0 now fills cells 4 and 5, and moving its front to 6 in the exit row returns 2.
		assertEquals(2, lot.drive(1, 0));
	}
	@Test
	public void noBombOnYourCarOrWithNoneLeft() {
		Lot lot = new Lot(midlet);
		lot.loadStage(0);
		midlet.nBomb = 1;
		assertFalse(lot.blowUp());
		lot.nCurX = 3;
		assertTrue(lot.blowUp());
		lot.removeCar();
		assertEquals(0, midlet.nBomb);
		assertEquals(-1, lot.carAt(3, 2));
		lot.loadStage(0);
		lot.nCurX = 3;
		// Reloading the stage keeps nBomb at 0, so no bomb is allowed.
		assertFalse(lot.blowUp());
	}
}
