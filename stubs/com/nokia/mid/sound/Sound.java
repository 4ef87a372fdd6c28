// Stand-in for the phone's Nokia sound (com.nokia.mid.sound.Sound), which no registry serves:
// it keeps the tune it is given and prints a line where the phone would play or stop it.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	private byte[] data;
	public Sound(byte[] data, int type) {
		init(data, type);
	}
	public void init(byte[] data, int type) {
		this.data = data;
	}
	public void setGain(int gain) {
	}
	public void play(int loop) {
		System.out.println("Sound: play " + data.length + " bytes, loop " + loop);
	}
	public void stop() {
		System.out.println("Sound: stop");
	}
}
