/*
 * The tests run in order on one MIDlet, each starting from the screen the last one left. They
 * cover the splash and store seeding, the menu's wrapping, settings writing record 1, help and
 * about scrolling, help's bottom limit, and exit.
 */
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
		assertEquals(1, main.gameScreen.state);
		// The countdown is read before any key, so the wait shows that the splash counts down on
		// its own.
		int countdown = main.splashCountdown;
		waitFor(() -> main.splashCountdown < countdown);
		press(SELECT); // a key jumps to the last splash stage
		assertTrue(main.splashCountdown <= 5);
		waitFor(() -> main.gameScreen.state == 2);
		assertSame(main.gameScreen, current());
		// Record 3 holds -1 and skipFirstItem is true, the same pairing EndingTest sees after
		// clearing a save, so selection starts at 1; the 32 zero records from 10 on hold the grid.
		assertArrayEquals(new int[] { 1, 1, -1, -1, -1, -2, -3, -4, -5 }, records(1, 9));
		assertArrayEquals(new int[32], records(10, 32));
		assertTrue(main.gameScreen.skipFirstItem);
		assertEquals(1, main.gameScreen.selectedIndex);
	}

	@Test
	@Order(2)
	void menuWrapsAndPassesOverTheHiddenContinue() {
		// From item 1, UP wraps to the last item, 5, and DOWN from 5 passes over the hidden item
		// 0.
		press(UP);
		assertEquals(5, main.gameScreen.selectedIndex);
		press(DOWN);
		assertEquals(1, main.gameScreen.selectedIndex);
		press(DOWN);
		assertEquals(2, main.gameScreen.selectedIndex);
		press(UP);
		assertEquals(1, main.gameScreen.selectedIndex);
	}

	@Test
	@Order(3)
	void settingsWriteTheSoundToRecordOneAndReadItBack() {
		// Leaving settings puts the selection back on 1, which is why each later DOWN, SELECT
		// reopens settings; RIGHT then SELECT stores 0 in record 1 and leaves record 2 at 1.
		press(DOWN, SELECT);
		assertEquals(7, main.gameScreen.state);
		assertTrue(main.soundEnabled);
		press(RIGHT, SELECT);
		assertEquals(2, main.gameScreen.state);
		assertEquals(0, record(1));
		assertEquals(1, record(2));
		press(DOWN, SELECT);
		assertFalse(main.soundEnabled);
		press(LEFT, SELECT);
		assertEquals(1, record(1));
		assertTrue(main.soundEnabled);
	}

	@Test
	@Order(4)
	void helpAndAboutScrollAndReturnToTheMenu() {
		press(DOWN, DOWN, SELECT);
		assertEquals(4, main.gameScreen.state);
		// Each DOWN lowers scrollOffset by scrollStep and UP raises it again; about's first DOWN
		// lands on the same top minus scrollStep, so both pages start at the same offset.
		int top = main.gameScreen.scrollOffset;
		press(DOWN);
		assertEquals(top - main.gameScreen.scrollStep, main.gameScreen.scrollOffset);
		press(UP);
		assertEquals(top, main.gameScreen.scrollOffset);
		press(RIGHT_SOFT);
		assertEquals(2, main.gameScreen.state);
		assertEquals(1, main.gameScreen.selectedIndex);

		press(DOWN, DOWN, DOWN, SELECT);
		assertEquals(5, main.gameScreen.state);
		press(DOWN);
		assertEquals(top - main.gameScreen.scrollStep, main.gameScreen.scrollOffset);
		press(RIGHT_SOFT);
		assertEquals(2, main.gameScreen.state);
	}

	@Test
	@Order(5)
	void helpStopsScrollingDownWhereItsTextEnds() {
		press(DOWN, DOWN, SELECT);
		// moreBelow stays 1 while text remains below, and the bound of 40 stops the loop if it
		// never clears.
		for (int i = 0; i < 40 && main.gameScreen.moreBelow == 1; i++) {
			press(DOWN);
		}
		assertEquals(0, main.gameScreen.moreBelow);
		int end = main.gameScreen.scrollOffset;
		// A negative offset shows that at least one scroll happened before the limit was reached.
		assertTrue(end < 0);
		press(DOWN);
		assertEquals(end, main.gameScreen.scrollOffset);
		press(RIGHT_SOFT);
	}

	@Test
	@Order(6)
	void exitTurnsTheLightsOffAndEndsTheMidlet() {
		// From 1, UP wraps to item 5, exit.
		press(UP);
		assertEquals(5, main.gameScreen.selectedIndex);
		// the MIDlet ends while this key is handled, so there is no display left to wait on
		MIDletBridge.getMIDletAccess(main).getDisplayAccess().keyPressed(SELECT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != main);
		assertTrue(printed.toString().contains("DeviceControl: lights 0 set to level 0"));
	}
}
