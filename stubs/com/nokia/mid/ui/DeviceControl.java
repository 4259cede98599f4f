// Device stand-in for the Nokia UI API's DeviceControl: there are no lights or vibrator here, so
// each call prints one line saying what the phone would do.
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
		System.out.println("DeviceControl: lights " + num + " set to level " + level);
	}

	public static void startVibra(int freq, long duration) {
		System.out.println("DeviceControl: vibra at frequency " + freq + " for " + duration + " ms");
	}
}
