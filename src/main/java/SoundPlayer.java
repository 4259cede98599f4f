/*
 * Plays Nokia Sound data from either a resource path, read fully into a clip once at construction,
 * or a hex string turned into bytes and wrapped in a new Sound on each play call. The type set in
 * the constructor picks which of clip or data is filled and which play branch runs. Static helpers
 * switch the lights through DeviceControl, and vibrate starts a short vibration, each ignoring
 * exceptions.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SoundPlayer {

	private Sound clip;

	private byte[] data;

	public int type; // 0: resource file, 1: hex string

	public SoundPlayer(int soundType, String resId) {
		this.type = soundType;

		if (type == 0) {
			// load from resource
			clip = loadSound(resId);
		} else if (this.type == 1) {
			// hex-encoded tone data to binary
			data = hexToBytes(resId);
		}
	}

	public void play() {
		if (type == 0) {
			if (clip != null) {
				try {
					clip.play(1); // 1 = play once
				} catch (Exception e) {
				}
			}
		} else if (type == 1) {
			Sound s = new Sound(data, 1);
			s.init(data, 1); // set tone data
			s.play(1); // play
		}
	}

	private byte[] hexToBytes(String hexStr) {
		byte[] mem = new byte[0];

		// An odd length returns an empty array, so "ABC" gives zero bytes while "0A1F" gives 0x0A,
		// 0x1F.
		if (hexStr.length() % 2 != 0) {
			// invalid length -> no data
			return mem;
		}

		mem = new byte[hexStr.length() / 2];
		for (int i = 0; i < mem.length; i++) {
			// The byte cast wraps values above 0x7F, so "FF" is stored as -1.
			mem[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
		}
		return mem;
	}

	private Sound loadSound(String resName) {
		byte[] snd = new byte[100];
		Sound sound = null;

		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resName));
		try {
			// Reads through the 100-byte buffer until the end of the resource.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while ((len = dis.read(snd)) > 0)
				bos.write(snd, 0, len);
			dis.close();

			sound = new Sound(bos.toByteArray(), 1);
		} catch (IOException e) {
			System.out.println("loadSound for " + resName + " failed: " + e.toString());

			// If reading fails, a fallback tone is built and played three times, so a Sound is
			// still returned.
			sound = new Sound(1000, 500);
			sound.play(3);
		}

		return sound;
	}

	public static void lightsOn() {
		try {
			DeviceControl.setLights(0, 100);
		} catch (Exception e) {
		}
	}

	public static void lightsOff() {
		try {
			DeviceControl.setLights(0, 0);
		} catch (Exception e) {
		}
	}

	public void vibrate() {
		try {
			DeviceControl.startVibra(100, 300);
		} catch (Exception e) {
		}
	}
}
