import javax.microedition.lcdui.Graphics;

/**
 * The parking lot: 6x6 cells of 16 pixels with the exit on the right edge of the third row. A car
 * stands on 2 or 3 cells, left-right or up-down; car 0 is your car.
 */
public class Lot {
	public final static int X0 = 4, Y0 = 7, SIZE = 6, EXIT_ROW = 2;
	//A stage's six rows, '.' bare ground, X your car, a letter each other car.
	final static String[] STAGES = {
		"......" + "......" + "XX.A.." + "...A.." + "......" + "......",
		"GGD.BB" + "..D.F." + "XXDEFC" + ".A.E.C" + ".A.EHH" + "......",
		"CBHAAA" + "CBH.KF" + "XXH.KF" + "..DDDE" + "JJ..IE" + ".GG.I.",
		"H.E.GG" + "H.E.IB" + "H.XXIB" + "DDD..B" + "CC.FFF" + "...AAA",
		"E.AJJJ" + "E.ABII" + "XX.B.." + ".KCBDD" + ".KC..F" + "GGHH.F"};
	public final static int STAGE_COUNT = STAGES.length;
	ParKingWar midlet;
	public int nCars;
	public int[] nCarX = new int[16];
	public int[] nCarY = new int[16];
	public int[] nCarLen = new int[16];
	public boolean[] bCarV = new boolean[16];
	public int nCurX, nCurY;
	public int nCar = -1; //the car you are in
	public int nBlow = -1; //the car being blown up
	public Lot(ParKingWar par) {
		midlet = par;
	}
	public void Initialize() {
		nCars = 0;
		nCar = -1;
		nBlow = -1;
	}
	public void loadStage(int nStage) {
		Initialize();
		String strMap = STAGES[nStage];
		nCars = 1;
		for (int i = 0; i < SIZE*SIZE; i++) {
			char c = strMap.charAt(i);
			if (c == '.' || strMap.indexOf(c) < i) continue; //a car is read at its top left cell
			int n = (c == 'X') ? 0 : nCars++;
			nCarX[n] = i % SIZE;
			nCarY[n] = i / SIZE;
			bCarV[n] = i + SIZE < SIZE*SIZE && strMap.charAt(i + SIZE) == c;
			nCarLen[n] = 0;
			for (int j = i; j < SIZE*SIZE; j++) if (strMap.charAt(j) == c) nCarLen[n]++;
		}
		nCurX = nCarX[0];
		nCurY = nCarY[0];
	}
	public int carAt(int x, int y) {
		for (int i = 0; i < nCars; i++) {
			int dx = x - nCarX[i], dy = y - nCarY[i];
			if (bCarV[i] ? dx == 0 && dy >= 0 && dy < nCarLen[i] : dy == 0 && dx >= 0 && dx < nCarLen[i]) return i;
		}
		return -1;
	}
	public void moveCursor(int dx, int dy) {
		nCurX = Math.min(SIZE-1, Math.max(0, nCurX + dx));
		nCurY = Math.min(SIZE-1, Math.max(0, nCurY + dy));
	}
	public boolean getIn() {
		nCar = carAt(nCurX, nCurY);
		return nCar >= 0;
	}
	/**
	 * Moves the car you are in a cell along its lane, the cursor with it. Returns 0 when blocked,
	 * 1 when moved, 2 when your car drives through the exit.
	 */
	public int drive(int dx, int dy) {
		int n = nCar;
		if (n < 0 || (bCarV[n] ? dx : dy) != 0) return 0;
		//the cell the car's front moves into
		int x = nCarX[n] + (dx > 0 ? nCarLen[n] : dx);
		int y = nCarY[n] + (dy > 0 ? nCarLen[n] : dy);
		boolean bOut = n == 0 && y == EXIT_ROW && x >= SIZE;
		if (!bOut && (x < 0 || y < 0 || x >= SIZE || y >= SIZE || carAt(x, y) >= 0)) return 0;
		nCarX[n] += dx;
		nCarY[n] += dy;
		nCurX += dx;
		nCurY += dy;
		return bOut ? 2 : 1;
	}
	/**
	 * Marks the car under the cursor for a bomb, unless it is your car or no bomb is left.
	 */
	public boolean blowUp() {
		int n = carAt(nCurX, nCurY);
		if (n < 1 || midlet.nBomb < 1) return false;
		nBlow = n;
		return true;
	}
	public void removeCar() {
		nCars--;
		nCarX[nBlow] = nCarX[nCars];
		nCarY[nBlow] = nCarY[nCars];
		nCarLen[nBlow] = nCarLen[nCars];
		bCarV[nBlow] = bCarV[nCars];
		nBlow = -1;
		midlet.nBomb--;
	}
	public void drawLot(Graphics g, PNGList png) {
		g.setClip(0, 0, 120, 110);
		g.setColor(0x505050);
		g.fillRect(0, 0, 120, 110);
		g.setColor(0xFFFFFF);
		g.drawRect(X0-1, Y0-1, SIZE*16+1, SIZE*16+1);
		g.setColor(0xA0A0A0);
		g.fillRect(X0, Y0, SIZE*16, SIZE*16);
		g.fillRect(X0, Y0 + EXIT_ROW*16, 120, 16); //the exit
		for (int i = 0; i < nCars; i++) {
			int x = X0 + nCarX[i]*16, y = Y0 + nCarY[i]*16;
			png.drawPNGImage(i == 0 ? "car5" : "car" + (nCarLen[i]*2 - 3 + (bCarV[i] ? 1 : 0)), g, x, y);
			if (i == nCar) png.drawPNGImage("handle", g, x+4, y+4);
			for (int j = 0; i == nBlow && j < nCarLen[i]; j++) {
				png.drawPNGImage("bb" + midlet.nScene/3%3, g, bCarV[i] ? x : x + j*16, bCarV[i] ? y + j*16 : y);
			}
		}
		png.drawPNGImage("key" + midlet.nScene%5, g, X0 + nCurX*16, Y0 + nCurY*16);
	}
}
