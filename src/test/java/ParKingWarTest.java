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
	static ParKingWar mia;
	static int nAfterLoading;

	static void start() throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "ParKingWar"});
		mia = (ParKingWar) MIDletBridge.getCurrentMIDlet();
		for (int i = 0; i < 200 && mia.nGameState == ParKingWar.GAME_LOGO; i++) Thread.sleep(50);
		nAfterLoading = mia.nGameState;
	}
	@BeforeClass
	public static void startOnce() throws Exception {
		start();
	}
	static void key(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess(mia).getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(120);
	}
	static void keys(int keyCode, int nTimes) throws Exception {
		for (int i = 0; i < nTimes; i++) key(keyCode);
	}
	static void waitFor(int nState) throws Exception {
		for (int i = 0; i < 100 && mia.nGameState != nState; i++) Thread.sleep(50);
		assertEquals(nState, mia.nGameState);
	}
	/** Brings the game to its menu, choice on NEW GAME, as a user would. */
	static void toMenu() throws Exception {
		for (int i = 0; i < 20 && mia.nGameState != ParKingWar.GAME_MENU; i++) {
			if (mia.gcMain.inPlay()) key('*');
			if (mia.nGameState == ParKingWar.GAME_SEMI_MENU) {
				keys(DOWN, 2 - mia.nMenu);
				key(FIRE);
			} else {
				key(Canvas.KEY_NUM1);
			}
		}
		keys(UP, mia.nMenu);
		assertEquals(ParKingWar.GAME_MENU, mia.nGameState);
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
		assertNotNull(mia.mainPNG.getImage("0toz"));
	}
	@Test
	public void menuMovesAndPicks() throws Exception {
		toMenu();
		key(DOWN);
		assertEquals(1, mia.nMenu);
		keys(UP, 2);
		assertEquals(5, mia.nMenu);
		key(DOWN);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN_WAIT, mia.nGameState);
		assertEquals(0, mia.nGameStage);
		assertEquals(3, mia.nLife);
		assertEquals(3, mia.nBomb);
	}
	@Test
	public void soundSettingIsSavedAndReadBack() throws Exception {
		toMenu();
		keys(DOWN, 2);
		int nMusic = mia.nMusic;
		key(FIRE);
		assertEquals(1 - nMusic, mia.nMusic);
		mia.nMusic = nMusic;
		mia.GetGameData();
		assertEquals(1 - nMusic, mia.nMusic);
	}
	@Test
	public void helpAndCreditsReturnToTheMenu() throws Exception {
		toMenu();
		keys(DOWN, 3);
		key(FIRE);
		assertEquals(ParKingWar.GAME_HELP, mia.nGameState);
		key(Canvas.KEY_NUM1);
		assertEquals(ParKingWar.GAME_MENU, mia.nGameState);
		key(DOWN);
		key(SOFT_LEFT);
		assertEquals(ParKingWar.GAME_CREDITS, mia.nGameState);
		key(Canvas.KEY_NUM1);
		assertEquals(ParKingWar.GAME_MENU, mia.nGameState);
	}
	@Test
	public void exitEndsTheMIDlet() throws Exception {
		toMenu();
		key(UP);
		key(FIRE);
		mia.gctMain.join(2000);
		assertFalse(mia.gctMain.isAlive());
		assertNotSame(mia, MIDletBridge.getCurrentMIDlet());
		start();
	}
	@Test
	public void driveAndWinStage1() throws Exception {
		newGame();
		keys(RIGHT, 3);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN, mia.nGameState);
		key(DOWN);
		key(Canvas.KEY_NUM5);
		assertEquals(ParKingWar.GAME_SELECT, mia.nGameState);
		key(UP);
		keys(LEFT, 3);
		key(SOFT_LEFT);
		keys(RIGHT, 5);
		waitFor(ParKingWar.GAME_WIN);
		key(FIRE);
		waitFor(ParKingWar.GAME_MAIN_WAIT);
		assertEquals(1, mia.nGameStage);
	}
	@Test
	public void blowUpACar() throws Exception {
		newGame();
		keys(RIGHT, 3);
		key(SOFT_RIGHT);
		assertEquals(ParKingWar.GAME_MAIN_DESTROY, mia.nGameState);
		waitFor(ParKingWar.GAME_SELECT);
		assertEquals(-1, mia.mainLot.carAt(3, 2));
		assertEquals(2, mia.nBomb);
	}
	@Test
	public void timeOutLosesALifeUntilGameOver() throws Exception {
		newGame();
		mia.nTimeLeft = 1;
		waitFor(ParKingWar.GAME_LOSE);
		assertEquals(2, mia.nLife);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN_WAIT, mia.nGameState);
		assertEquals(60, mia.nTimeLeft);
		key(FIRE);
		mia.nLife = 1;
		mia.nTimeLeft = 1;
		waitFor(ParKingWar.GAME_LOSE);
		key(FIRE);
		assertEquals(ParKingWar.GAME_END, mia.nGameState);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MENU, mia.nGameState);
	}
	@Test
	public void continueStartsFromTheSavedStage() throws Exception {
		toMenu();
		mia.nGameStage = 2;
		mia.StoreStage();
		key(DOWN);
		key(FIRE);
		assertEquals(ParKingWar.GAME_MAIN_WAIT, mia.nGameState);
		assertEquals(2, mia.nGameStage);
		assertEquals(3, mia.nBomb);
		toMenu();
		mia.nGameStage = Lot.STAGE_COUNT; //saved after the last stage
		mia.StoreStage();
		key(DOWN);
		key(FIRE);
		assertEquals(Lot.STAGE_COUNT - 1, mia.nGameStage);
	}
	@Test
	public void pauseFreezesTheTimeAndResumes() throws Exception {
		newGame();
		key('*');
		assertEquals(ParKingWar.GAME_SEMI_MENU, mia.nGameState);
		int nTimeLeft = mia.nTimeLeft;
		Thread.sleep(1500);
		assertEquals(nTimeLeft, mia.nTimeLeft);
		key(DOWN);
		key(FIRE);
		assertEquals(ParKingWar.GAME_HELP, mia.nGameState);
		key(FIRE);
		assertEquals(ParKingWar.GAME_SEMI_MENU, mia.nGameState);
		key(UP);
		key(FIRE);
		assertEquals(ParKingWar.GAME_SELECT, mia.nGameState);
		MIDletBridge.getMIDletAccess(mia).pauseApp();
		assertEquals(ParKingWar.GAME_SEMI_MENU, mia.nGameState);
		MIDletBridge.getMIDletAccess(mia).startApp();
		key(FIRE);
		assertEquals(ParKingWar.GAME_SELECT, mia.nGameState);
	}
	@Test
	public void wallsAndCarsBlockTheWay() {
		Lot lot = new Lot(mia);
		lot.loadStage(0);
		assertTrue(lot.getIn());
		assertEquals(0, lot.drive(-1, 0));
		assertEquals(0, lot.drive(0, 1));
		assertEquals(1, lot.drive(1, 0));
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
		Lot lot = new Lot(mia);
		lot.loadStage(0);
		lot.nCarX[1] = 4; //the other car lies across the exit row
		lot.bCarV[1] = false;
		lot.nCurX = 5;
		assertTrue(lot.getIn());
		assertEquals(0, lot.drive(1, 0));
		lot.nCarY[1] = 0;
		lot.nCarX[0] = 4;
		assertTrue(lot.getIn());
		assertEquals(2, lot.drive(1, 0));
	}
	@Test
	public void noBombOnYourCarOrWithNoneLeft() {
		Lot lot = new Lot(mia);
		lot.loadStage(0);
		mia.nBomb = 1;
		assertFalse(lot.blowUp());
		lot.nCurX = 3;
		assertTrue(lot.blowUp());
		lot.removeCar();
		assertEquals(0, mia.nBomb);
		assertEquals(-1, lot.carAt(3, 2));
		lot.loadStage(0);
		lot.nCurX = 3;
		assertFalse(lot.blowUp());
	}
}
