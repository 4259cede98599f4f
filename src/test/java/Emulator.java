import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet as MicroEmulator does, headless (one per JVM, so each test class
 * forks its own), presses layout 1's keys through the emulator's event queue like a player, and
 * reads the game's record store.
 */
class Emulator {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** what the MIDlet and the Nokia stand-ins print */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static Main main;
	static DatingCanvas game;

	static void start() {
		System.setOut(new PrintStream(printed, true));
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
		main = (Main) MIDletBridge.getCurrentMIDlet();
	}

	static void startToMenu() {
		start();
		waitFor(() -> main.gameScreen.state == 2);
		game = main.datingCanvas;
	}

	static Object current() {
		return Display.getDisplay(main).getCurrent();
	}

	static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Each key is handled on the event thread; the canvases' loops then repaint within 50 ms. */
	static void press(int... keys) {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(main).getDisplayAccess().keyPressed(key);
			CountDownLatch handled = new CountDownLatch(1);
			Display.getDisplay(main).callSerially(handled::countDown);
			try {
				handled.await(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			pause(120);
		}
	}

	/** Presses confirm until the condition holds, as a player pages through text; returns the presses. */
	static int confirmUntil(BooleanSupplier condition) {
		int presses = 0;
		while (!condition.getAsBoolean()) {
			if (++presses > 40) {
				fail("confirm never got there");
			}
			press(RIGHT_SOFT);
		}
		return presses;
	}

	/** From the period's question: opens the list, moves to the 1-based entry and confirms it. */
	static void pick(int entry) {
		if (game.state == 2) {
			press(RIGHT_SOFT);
		}
		while (game.pickIndex != entry) {
			press(DOWN);
		}
		press(RIGHT_SOFT, RIGHT_SOFT);
	}

	/** On the invite or call list: moves to the girl and confirms her. */
	static void invite(int girl) {
		waitFor(() -> game.faceLoaded);
		while (game.girlIndex != girl) {
			press(DOWN);
			waitFor(() -> game.faceLoaded);
		}
		press(RIGHT_SOFT, RIGHT_SOFT);
	}

	/** New Game from the menu, through the intro to day 1's morning question. */
	static void newGame() {
		press(SELECT);
		waitFor(() -> current() == game && game.state == 1);
		confirmUntil(() -> game.state == 2);
	}

	static int[] records(int first, int count) {
		int[] values = new int[count];
		try {
			RecordStore store = RecordStore.openRecordStore(main.gameName, false);
			for (int i = 0; i < count; i++) {
				values[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(first + i))).readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	static int record(int id) {
		return records(id, 1)[0];
	}
}
