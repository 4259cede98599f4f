/*
 * Checks what happens after day 31's night. A save taken on day 30 is first checked to carry the
 * day into day 31. Then three sets of stats are each slept through the last night, and the test
 * checks the chosen ending in subState, that the save's day record is reset to -1, and that the
 * menu again hides Continue.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EndingTest extends Emulator {

	static void sleepTheNight() {
		pick(2);
		press(RIGHT_SOFT);
	}

	@Test
	void afterDay31sNightTheEndingCountsTheStatsReaching85AndClearsTheSave() {
		startToMenu();
		newGame();
		game.day = 30;
		game.period = 2;
		press(LEFT_SOFT);
		waitFor(() -> current() == main.gameScreen);
		assertEquals(30, record(3));
		press(SELECT);
		waitFor(() -> current() == game);
		sleepTheNight();
		assertEquals(31, game.day);
		assertEquals(2, game.state);

		// the night lowers each stat by 1 first: two reach 85, only 娜娜 does, none does
		int[][] stats = { { 86, 86, 0, 0 }, { 84, 0, 0, 86 }, { 85, 0, 0, 0 } };
		int[] endings = { 1, 2, 0 };
		for (int i = 0; i < stats.length; i++) {
			if (i > 0) {
				newGame();
			}
			game.day = 31;
			game.period = 2;
			// Writing savedStats directly skips playing up to the last night; with the night's
			// drop of 1, 86 becomes 85 and 85 becomes 84.
			System.arraycopy(stats[i], 0, main.savedStats, 0, 4);
			sleepTheNight();
			assertEquals(20, game.state);
			assertEquals(32, game.day);
			assertEquals(endings[i], game.subState);
			if (endings[i] == 2) {
				assertEquals(3, game.girlIndex);
			}
			confirmUntil(() -> current() == main.gameScreen);
			assertEquals(-1, record(3));
			assertTrue(main.gameScreen.skipFirstItem);
			assertEquals(1, main.gameScreen.selectedIndex);
		}
	}
}
