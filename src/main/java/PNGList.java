/*
 * Keeps up to 36 PNG images from /images/ in fixed slots. Each slot pairs an Image with its name
 * in two static arrays, so every instance shares one table. An empty name marks a free slot:
 * loadPNG fills the first free one, findKey maps a name to its slot for drawing and getImage, and
 * remove frees it again. drawSmallString needs the "0toz" strip loaded.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PNGList {
	public final static int MAX_PIC = 36;
	private final static String ImagePath = "/images/";
	private static Image source[] = new Image[MAX_PIC];
	private static String strName[] = new String[MAX_PIC];
	/**
	 * Resets every shared name to empty, so all slots count as free for any instance.
	 */
	public PNGList() {
		for (int i=0; i<MAX_PIC; i++) {
			strName[i] = "";
		}
	}
	public void loadPNG(String imageName) {
		if (findKey(imageName) >= 0) { //already loaded
			return;
		}
		int nSpace = findSpace();
		String route = ImagePath + imageName + ".png";
		try {
			source[nSpace] = Image.createImage(route);
			strName[nSpace] = imageName;
		}catch (Exception e){
			System.out.println("Ooops .. Error reading file " + imageName);
		}
	}
	/**
	 * Reads the resource anew on each call without caching it, and ignores any failure.
	 */
	public static void drawPNGImageRaw(String imageName, Graphics g, int x, int y){
		String route = ImagePath + imageName + ".png";
		try {
			Image img = Image.createImage(route);
			g.drawImage(img, x, y, Graphics.TOP|Graphics.LEFT);
		}catch (Exception e){
		}
	}
	public void drawPNGImage(String imageName, Graphics g, int x, int y) {
		int nKey = findKey(imageName);
		if (nKey >= 0) {
			g.drawImage(source[nKey], x, y, Graphics.TOP|Graphics.LEFT);
		}else{
			System.out.println("Ooops .. Error reading file " + imageName);
		}
	}
	/**
	 * Returns null when the name has not been loaded.
	 */
	public Image getImage(String imageName) {
		Image img = null;
		int nKey = findKey(imageName);
		if (nKey >= 0) {
			img = source[nKey];
		}
		return img;
	}
	public int findKey(String imageName) {
		for (int i=0; i<MAX_PIC; i++) {
			if (imageName.compareTo(strName[i]) == 0) return i;
		}
		return -1;
	}
	public int findSpace() {
		for (int i=0; i<MAX_PIC; i++) {
			if (strName[i].compareTo("") == 0) return i;
		}
		return -1;
	}
	public void remove(String imageName) {
		int nKey = findKey(imageName);
		if (nKey == -1) return; //Not Found
		strName[nKey] = "";
		source[nKey] = null; //clear
	}
	/**
	 * Each character from '0' to 'Z' picks a 5-pixel-wide glyph at offset c-'0' in the strip. A
	 * 5x7 clip over the character's cell shows only that glyph; e.g. 'A' at i=0 draws the strip at
	 * x-85. Other characters are skipped but still take up a cell.
	 */
	public void drawSmallString(Graphics g, int x, int y, String str) {
		for (int i=0; i<str.length(); i++) {
			char c = str.charAt(i);
			if (c >= '0' && c <= 'Z') {
				c = (char)(c - '0');
			} else {
				continue;
			}
			g.setClip(x+i*5, y, 5, 7);
			drawPNGImage("0toz", g, x+i*5 - c*5, y);
		}
	}
}
