import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** The splash and the menu's own pages, in one started MIDlet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest extends Emulator {

	@Test
	@Order(1)
	void startCountsDownTheSplashSeedsTheStoreAndOpensTheMenuWithoutContinue() {
		start();
		assertEquals(1, main.gameCanvas.state);
		int countdown = main.boxHeight;
		waitFor(() -> main.boxHeight < countdown);
		press(SELECT); // a key jumps to the last splash stage
		assertTrue(main.boxHeight <= 5);
		waitFor(() -> main.gameCanvas.state == 2);
		assertSame(main.gameCanvas, current());
		assertArrayEquals(new int[] { 1, 1, -1, -1, -1, -2, -3, -4, -5 }, records(1, 9));
		assertArrayEquals(new int[32], records(10, 32));
		assertTrue(main.gameCanvas.skipFirstItem);
		assertEquals(1, main.gameCanvas.selectedIndex);
	}

	@Test
	@Order(2)
	void menuWrapsAndPassesOverTheHiddenContinue() {
		press(UP);
		assertEquals(5, main.gameCanvas.selectedIndex);
		press(DOWN);
		assertEquals(1, main.gameCanvas.selectedIndex);
		press(DOWN);
		assertEquals(2, main.gameCanvas.selectedIndex);
		press(UP);
		assertEquals(1, main.gameCanvas.selectedIndex);
	}

	@Test
	@Order(3)
	void settingsWriteTheSoundToRecordOneAndReadItBack() {
		press(DOWN, SELECT);
		assertEquals(7, main.gameCanvas.state);
		assertTrue(main.recordEnabled);
		press(RIGHT, SELECT);
		assertEquals(2, main.gameCanvas.state);
		assertEquals(0, record(1));
		assertEquals(1, record(2));
		press(DOWN, SELECT);
		assertFalse(main.recordEnabled);
		press(LEFT, SELECT);
		assertEquals(1, record(1));
		assertTrue(main.recordEnabled);
	}

	@Test
	@Order(4)
	void helpAndAboutScrollAndReturnToTheMenu() {
		press(DOWN, DOWN, SELECT);
		assertEquals(4, main.gameCanvas.state);
		int top = main.gameCanvas.scrollOffset;
		press(DOWN);
		assertEquals(top - main.gameCanvas.scrollStep, main.gameCanvas.scrollOffset);
		press(UP);
		assertEquals(top, main.gameCanvas.scrollOffset);
		press(RIGHT_SOFT);
		assertEquals(2, main.gameCanvas.state);
		assertEquals(1, main.gameCanvas.selectedIndex);

		press(DOWN, DOWN, DOWN, SELECT);
		assertEquals(5, main.gameCanvas.state);
		press(DOWN);
		assertEquals(top - main.gameCanvas.scrollStep, main.gameCanvas.scrollOffset);
		press(RIGHT_SOFT);
		assertEquals(2, main.gameCanvas.state);
	}

	@Test
	@Order(5)
	void helpStopsScrollingDownWhereItsTextEnds() {
		press(DOWN, DOWN, SELECT);
		for (int i = 0; i < 40 && main.gameCanvas.scrollLock == 1; i++) {
			press(DOWN);
		}
		assertEquals(0, main.gameCanvas.scrollLock);
		int end = main.gameCanvas.scrollOffset;
		assertTrue(end < 0);
		press(DOWN);
		assertEquals(end, main.gameCanvas.scrollOffset);
		press(RIGHT_SOFT);
	}

	@Test
	@Order(6)
	void exitTurnsTheLightsOffAndEndsTheMidlet() {
		press(UP);
		assertEquals(5, main.gameCanvas.selectedIndex);
		press(SELECT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != main);
		assertTrue(printed.toString().contains("DeviceControl: lights 0 set to level 0"));
	}
}
