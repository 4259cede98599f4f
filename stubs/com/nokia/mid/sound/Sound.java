// Device stand-in for the Nokia UI API's Sound: there is no speaker here, so play prints one line
// with what it was given.
package com.nokia.mid.sound;

public class Sound {

	private byte[] data;
	private int type;
	private int freq;
	private long duration;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public Sound(int freq, long duration) {
		this.freq = freq;
		this.duration = duration;
	}

	public void init(byte[] data, int type) {
		this.data = data;
		this.type = type;
	}

	public void play(int loop) {
		if (data != null) {
			System.out.println("Sound: " + data.length + " bytes, format " + type + ", " + loop + " time(s)");
		} else {
			System.out.println("Sound: " + freq + " Hz for " + duration + " ms, " + loop + " time(s)");
		}
	}
}
