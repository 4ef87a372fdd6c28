/*
 * Runs the game as a MIDlet: startApp builds the GameCanvas, initializes both lots, starts the
 * canvas thread and reads saved settings. Shared fields such as nGameState, nGameStage, nLife,
 * nBomb and music are public or package-visible for the canvas. LoadImages is stepped by index to
 * load music through FileRead and images through PNGList while drawing a progress bar. Stage and
 * music settings persist as two-byte records in two record stores, and the remaining methods draw
 * the soft-key bar, gradients, text and score panel.
 */
import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ParKingWar extends MIDlet {
	//Game States.
	public final static byte GAME_LOGO = 80;
	public final static byte GAME_INTRO = 0;
	public final static byte GAME_MENU = 1;
	public final static byte GAME_HELP = 17;
	public final static byte GAME_SELECT = 2;
	public final static byte GAME_CONTINUE = 18;
	public final static byte GAME_MAIN_WAIT = 35;
	public final static byte GAME_MAIN = 3;
	public final static byte GAME_MAIN_DESTROY = 19;
	public final static byte GAME_END = 4;
	public final static byte GAME_WIN = 5;
	public final static byte GAME_LOSE = 6;
	public final static byte GAME_WIN_ANI = 21;
	public final static byte GAME_SEMI_MENU = 32;
	public final static byte GAME_CREDITS = 33;
	public final static byte GAME_INTRO1 = 49;
	/**
	 * Play starts in the logo state; the state constants are distinct codes held in this field.
	 */
	public int nGameState =GAME_LOGO;
	public int nGameStage = 0;
	public int nScene = 0;
	public boolean bNewGame = true;
	public boolean bNewMap = true;
	boolean bImageLoaded = false;
	boolean bIntroLoaded = false;
	public Lot mainLot = new Lot(this);
	public PNGList mainPNG = new PNGList();
	public Lot backLot = new Lot(this);
	public FileRead file = new FileRead(this);
	public int nLife = 3;
	public int nBomb = 0;
	public int nTimeLeft;
	private Command leftCommand = null;
	private Command rightCommand = null;
	boolean bMenuRedraw;
	int nMenu;
	int nMusic = 0;
	public boolean bFX = true;
	public boolean bContinue = false;
	public boolean bHelp = false;
	/**
	 * Filled by FileRead.copyMusic and handed to the Sound object by playSound.
	 */
	public byte[] music;
	private Sound sound = null;
	public Image imgBack = Image.createImage(120, 122);
	public Image imgSemiMenuBack = Image.createImage(120, 122);
	//Game.
	GameCanvas gcMain;
	Thread gctMain = null;
	/**
	 * An nMusic of 0 means sound is off, so nothing is copied or played.
	 */
	public void playMIDI(String strfile, int loopCount) {
		if (nMusic == 0) //no sound
			return;
		try {
			//copy music.
			file.copyMusic(strfile);
            playSound(loopCount);
		} catch (Exception e) { //could not play it
			System.out.println("no play midi");
		}
	}
    /**
     * The first call creates the Sound object, and later calls stop it and re-init it with the
     * current bytes. If copyMusic found no cached name, the previous music bytes play again.
     */
    void playSound(int loopCount) {
        if(music != null ) {
            try {
                if (sound ==null) {
				sound = new Sound(music,Sound.FORMAT_TONE);
                } else {
                    sound.stop();
                    sound.init(music,Sound.FORMAT_TONE);
                }
                sound.setGain(255);
                sound.play(loopCount);
            } catch(Exception e) {
                System.out.println("no play sound");

            }
        }
    }
	/**
	 * If nothing has played yet, sound is null and the resulting exception is caught and printed.
	 */
	public void stopMIDI() {
		try {
			sound.stop();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}
	/**
	 * Reads record 1 of "pwDB" as little-endian: bytes 44 and 1 give 44 + 256 = 300. If the store
	 * is absent, opening without create throws, and nGameStage keeps its value.
	 */
	public void GetLastStage() { //2byte
		byte[] b = new byte[2];
		String recordStoreName = "pwDB";
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
			recordStore.getRecord(1, b, 0);
			nGameStage = (b[0] & 0xFF) + (b[1] << 8);
			recordStore.closeRecordStore();
		} catch (RecordStoreException rse) {
			System.out.println("GetLastStage():"+rse.toString());
		}
	}
	/**
	 * Same two-byte layout as GetLastStage, but any store failure sets music on (1).
	 */
	public void GetGameData() { //2byte
		byte[] b = new byte[2];
		String recordStoreName = "pwgDB";
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
			recordStore.getRecord(1, b, 0);
			nMusic = (b[0] & 0xFF) + (b[1] << 8);
			recordStore.closeRecordStore();
		} catch (RecordStoreException rse) {
			System.out.println("GetGameData():"+rse.toString());
			nMusic = 1; //default on.
		}
	}
	/**
	 * Deleting the store first makes the new record the only one, with id 1, which is the id
	 * GetLastStage reads. Stage 300 is written as 44 (low) and 1 (high).
	 */
	public void StoreStage() { //2byte
		byte[] b = new byte[2];
		String recordStoreName = "pwDB";
		RecordStore recordStore = null;
		try {
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (Exception e) {
		}
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			b[0] = (byte)(nGameStage & 0xFF); //low byte
			b[1] = (byte)(nGameStage >> 8); //high byte
			recordStore.addRecord(b, 0, 2);
			recordStore.closeRecordStore();
		} catch (RecordStoreException rse) {
			System.out.println("StoreStage():"+rse.toString());
		}
	}
	public void StoreGameData() { //2byte
		byte[] b = new byte[2];
		String recordStoreName = "pwgDB";
		RecordStore recordStore = null;
		try {
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (Exception e) {
		}
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			b[0] = (byte)(nMusic & 0xFF); //low byte
			b[1] = (byte)(nMusic >> 8); //high byte
			recordStore.addRecord(b, 0, 2);
			recordStore.closeRecordStore();
		} catch (RecordStoreException rse) {
			System.out.println("StoreGameData():"+rse.toString());
		}
	}
	/**
	 * Blacks out everything below y=122, including 16 rows past the canvas height, then draws four
	 * stripes two rows apart and the "10logo" image at y=133.
	 */
	public void removeSoft(Graphics g) {
		g.setClip(0, 0, gcMain.getWidth(), gcMain.getHeight()+16);
		g.setColor(0x0);
		g.fillRect(0, 122, 120, gcMain.getHeight()+16-122);
		g.setColor(0x00B0B750);
		for (int i=0; i<4; i++) g.drawLine(0, 122+i*2, 120, 122+i*2);
		PNGList.drawPNGImageRaw("10logo", g, 0, 133);
	}
	/**
	 * Each character is 5 pixels wide. A left label's box starts at x=0, and a right label's box
	 * ends at x=120: "BLOW UP" is 35 px, so its box spans 81 to 120 and its text starts at 83. The
	 * final clip drops the extra 16 rows again.
	 */
	public void setSoft(Graphics g, String str, boolean leftSoft) {
		int nStrSz = str.length()*5;
		g.setColor(0x00B0B750);
		g.setClip(0, 0, gcMain.getWidth(), gcMain.getHeight()+16);
		if (leftSoft) {
			g.fillRect(0, 122, nStrSz+4, 8);
			mainPNG.drawSmallString(g, 2, 122, str);
		} else {
			g.fillRect(116-nStrSz, 122, nStrSz+4, 8);
			mainPNG.drawSmallString(g, 118-nStrSz, 122, str);
		}
		g.setClip(0, 0, gcMain.getWidth(), gcMain.getHeight());
	}
	/**
	 * Draws rows outward from yMid, blending from c1 at the middle toward c2 at the edges. With
	 * height 7, y2 runs 0..2, covering rows yMid-2..yMid+2, and row offset 2 gets c1 + (c2-c1)*2/3
	 * per channel. A height below 2 draws nothing, which also avoids dividing by zero.
	 */
	public void drawGradientHLine(Graphics g, int xStart, int yStart, int len, int height, int c1, int c2) {
		int r1 = (c1 & 0x00FF0000) >> 16;
		int g1 = (c1 & 0x0000FF00) >> 8;
		int b1 = (c1 & 0x000000FF);
		int r2 = (c2 & 0x00FF0000) >> 16;
		int g2 = (c2 & 0x0000FF00) >> 8;
		int b2 = (c2 & 0x000000FF);
		int yMid = yStart + height/2;
		// Lowered so each line spans exactly len pixels, since drawLine includes both end points.
		len--;
		for (int y2=0; y2<height/2; y2++) {
			g.setColor((((r2-r1)*y2 / (height/2) + r1) << 16) +
				   (((g2-g1)*y2 / (height/2) + g1) << 8) +
				   (((b2-b1)*y2 / (height/2) + b1)));
			g.drawLine(xStart, yMid+y2, xStart+len, yMid+y2);
			g.drawLine(xStart, yMid-y2, xStart+len, yMid-y2);
		}
	}
	public void drawHalfToneRect(Graphics g, int xBox, int yBox, int nBoxWidth, int nBoxHeight) {
		g.setColor(0x00808080);
		g.setClip(xBox, yBox, nBoxWidth, nBoxHeight);
		// Starting nBoxHeight to the left lets the diagonals also cover the box's lower-left
		// corner, and the clip trims every line to the box.
		for (int i = xBox-nBoxHeight; i < xBox+nBoxWidth; i += 2) {
			g.drawLine(i, yBox, i+nBoxHeight, yBox+nBoxHeight);
		}
		g.setClip(0, 0, 128, 120);
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(0x000);
		g.drawRect(xBox, yBox, nBoxWidth, nBoxHeight);
	}
	public void drawStringCenter(Graphics g, String str, int x, int y) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(str, x - g.getFont().stringWidth(str)/2, y, Graphics.TOP | Graphics.LEFT); //draw string in center
	}
	public void clearScreen(Graphics g, int color) {
		int orig_col = g.getColor();
		g.setColor(color);
		// Fills the current clip size starting at x=-4, then restores the caller's colour.
		g.fillRect(-4, 0, g.getClipWidth()+4, g.getClipHeight());
		g.setColor(orig_col);
	} 
	public void startApp() {
		if (gcMain != null) return; //resumed after pauseApp: the game goes on
		gcMain = new GameCanvas(this, Display.getDisplay(this));
		mainLot.Initialize();
		backLot.Initialize();
		Display.getDisplay(this).setCurrent(gcMain);
		gctMain = new Thread(gcMain);
		gctMain.start();
		
		GetGameData();
		file.load("away");
		file.load("jump");
	}

	public void pauseApp() {
		gcMain.pause();
	}
	
	public void destroyApp(boolean unc) {
		gcMain.destroy();
	}
	
	/**
	 * nIndex 0 draws the loading screen. Indices 1..35 each load image nIndex-1 and advance the
	 * bar. Indices 0..6 also load one music file, and index 1 plays "m_intro", which index 0
	 * cached. It returns true only when nIndex exceeds the image count.
	 */
	public boolean LoadImages(Graphics g, int nIndex) {
		String strImg[] = {"ui", "bb0", "stage", "sw0", "sw1", "sw2", "sw3", 
				"car1","car2","car3","car4","car5",
				"bb1", "n0","n1","n2","n3","n4","n5","n6","n7","n8","n9",
				"handle", "key0", "key1", "key2", "key3", "key4",
				"bomb0", "bomb1", "bomb2","bomb3", "bb2","0toz"};
		String strMusic[] = {"m_intro", "m_open", "m_lose", "s_bomb", "m_win", "s_grip", "m_start"};
		if (nIndex < strMusic.length) {
			file.load(strMusic[nIndex]);
		}
		if (nIndex == 1)
			playMIDI(strMusic[0], 0);
		if (nIndex == 0) {
			clearScreen(g, 0x0);
			PNGList.drawPNGImageRaw("fp0", g, 0, 0);
			PNGList.drawPNGImageRaw("fp1", g, 60, 0);
			removeSoft(g);
			setSoft(g, "LOADING", true);
			setProgress(g, 0, strImg.length);
		} else if (nIndex <= strImg.length) { //img
			mainPNG.loadPNG(strImg[nIndex-1]);
			setProgress(g, nIndex, strImg.length);
		} else {
			return true;
		}
		return false;
	}
	/**
	 * nNum/nDenum picks the bar colour and the remainder sets its length out of 80 px: with 35
	 * images, nNum 7 gives 16 px. An exact multiple such as 35 gives remainder 0, so it drops back
	 * to the previous colour at full length instead of an empty bar.
	 */
	public void setProgress(Graphics g, int nNum, int nDenum) {
		g.setClip(0, 0, 120, 133);
		int[] nColor = {0x000080, 0x00800000, 0x8000, 0x808000, 0x0};
		int nColorIndex = nNum/nDenum;
		int n = nNum % nDenum;
		if (n ==0 && nNum!=0) {
			nColorIndex--;
			n = nDenum;
		}
		drawGradientHLine(g, 40, 122, n*80/nDenum, 7, 0xffffff, nColor[nColorIndex%5]);
		g.setColor(0x0);
		g.drawRect(39, 122, n*80/nDenum, 7);
	}
	/**
	 * Pads with leading zeros to nTotalDigit digits (7 with 3 gives "007"); longer numbers are
	 * drawn unpadded. Its white box covers the previous digits.
	 */
	public void drawDigit2(Graphics g, int nDigit, int nTotalDigit, int x, int y) {
		String strDigit = "" + nDigit;
		int nLeftDigit = nTotalDigit - strDigit.length();
		for (int i=0; i<nLeftDigit; i++) {
			strDigit = "0" + strDigit;
		}
		int w = g.getFont().stringWidth(strDigit);
		int h = g.getFont().getHeight();
		//Clear to background.
		g.setColor(0xffffff);
		g.fillRect(x, y, w, h);
		g.setColor(0x402000);
		g.drawString(strDigit, x, y, Graphics.TOP|Graphics.LEFT);
	}
	public void displayCity(Graphics g) {
		mainLot.drawLot(g, mainPNG);
		displayScore(g);
	}
	public void displayScore(Graphics g) {
		// The clip limits the full-screen "ui" image to the score strip at y 110..124.
		g.setClip(0, 110, 120, 15);
		mainPNG.drawPNGImage("ui", g, 0, 0);
		g.setClip(0, 0, 120, 135);
		g.setColor(0);
		// The stage is shown 1-based, and the bomb icon is "bomb" plus nBomb, matching the
		// bomb0..bomb3 images loaded by LoadImages.
		drawStringCenter(g, ""+(nGameStage+1), 67, 114);
		drawStringCenter(g, ""+nLife, 31, 114);
		mainPNG.drawPNGImage("bomb" + nBomb, g, 103, 110);
		removeSoft(g);
		setSoft(g, "GET IN", true);
		setSoft(g, "BLOW UP", false);
	}
	public void displayTitle(Graphics g, String title) {
		int w = gcMain.getWidth();
		// Centres the title on the canvas and frames it with a 5-pixel margin on each side.
		int y = (gcMain.getHeight() - g.getFont().getHeight()) / 2;
		int x = (w - g.getFont().stringWidth(title)) / 2;
		g.setColor(0xffffff);
		g.fillRect(x-5, y-5, g.getFont().stringWidth(title) + 10, g.getFont().getHeight() + 10);
		g.setColor(0x000000);
		g.drawRect(x-5, y-5, g.getFont().stringWidth(title) + 10, g.getFont().getHeight() + 10);
		g.drawString(title, x, y, Graphics.TOP|Graphics.LEFT);
	}
}
