/*
 * Plays one game in order, each test starting where the last one stopped. It goes through the
 * intro to day 1, a date that is accepted and then one that is refused, a night call, running
 * short of money, work and sleep, and a call to the friend that lists the stats. It ends by saving
 * with back and restoring through Continue. Each stat and money figure follows on from the
 * previous test's values.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** One game played from New Game to a save and Continue, in one started MIDlet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest extends Emulator {

	@Test
	@Order(1)
	void newGamePagesThroughTheIntroToDayOneMorning() {
		startToMenu();
		press(SELECT);
		waitFor(() -> current() == game);
		assertEquals(1, game.state);
		assertEquals(1, game.day);
		assertEquals(0, game.period);
		assertEquals(100, game.money);
		assertArrayEquals(new int[] { 60, -10, 0, -10 }, main.savedStats);
		assertArrayEquals(new int[] { -5, 5, 5, -10, 0, -10, 0, 10 }, main.savedGrid[2]);
		// More than one press shows that the intro has several pages.
		assertTrue(confirmUntil(() -> game.state == 2) > 1);
		assertEquals(1, game.waitCounter);
	}

	@Test
	@Order(2)
	void anAcceptedDatePaysAndRaisesTheStatButARefusedOneCostsNothing() {
		pick(4); // drawing, -50
		assertEquals(4, game.state);
		invite(2); // her stat 0 is not negative: she accepts
		assertEquals(5, game.state);
		confirmUntil(() -> game.subState == 2);
		// The drawing costs 50 of the 100, and grid row 2's third value falls from 5 to 4.
		assertEquals(50, game.money);
		assertEquals(4, main.savedGrid[2][2]);
		press(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(7, game.state);
		// Her stat goes from 0 to 5 while every other stat drops by 1, from 60 to 59 and from -10
		// to -11.
		assertArrayEquals(new int[] { 59, -11, 5, -11 }, main.savedStats);
		press(RIGHT_SOFT);
		assertEquals(1, game.period);

		pick(4);
		invite(1); // her stat -11 is negative: she refuses
		confirmUntil(() -> game.state == 2);
		assertEquals(50, game.money);
		// The refusal leaves money at 50 and grid[1][2] at -5, and each stat still drops by 1, so
		// 5 becomes 4.
		assertEquals(-5, main.savedGrid[1][2]);
		assertArrayEquals(new int[] { 58, -11, 4, -12 }, main.savedStats);
		assertEquals(2, game.period);
	}

	@Test
	@Order(3)
	void aNightCallRaisesHerStatByOne() {
		pick(1);
		invite(0);
		confirmUntil(() -> game.state == 6);
		press(RIGHT_SOFT);
		// She goes from 58 to 59 while the others each drop by 1, and the night moves the game on
		// to day 2's morning.
		assertArrayEquals(new int[] { 59, -12, 3, -13 }, main.savedStats);
		assertEquals(2, game.day);
		assertEquals(0, game.period);
		assertEquals(2, game.state);
	}

	@Test
	@Order(4)
	void notEnoughMoneyGoesBackToThePickListOnWork() {
		pick(3); // cinema, -100, with 50
		assertEquals(8, game.state);
		press(RIGHT_SOFT);
		assertEquals(3, game.state);
		// The cursor stays on entry 1, work, which is why the next test can confirm it directly.
		assertEquals(1, game.pickIndex);
		assertFalse(game.showingMenu);
		assertEquals(50, game.money);
	}

	@Test
	@Order(5)
	void workEarnsAndEverySoloActivityLowersEveryStatAndMovesThePeriodOn() {
		press(RIGHT_SOFT, RIGHT_SOFT); // work, still picked
		// Work adds 100 to the 50; the next confirm lowers each stat by 1, from 59, -12, 3, -13.
		assertEquals(150, game.money);
		press(RIGHT_SOFT);
		assertArrayEquals(new int[] { 58, -13, 2, -14 }, main.savedStats);
		assertEquals(1, game.period);

		press(RIGHT_SOFT, UP); // the list wraps from work to sleep
		// Entry 10 is sleep; it leaves money at 150 and still lowers each stat by 1.
		assertEquals(10, game.pickIndex);
		press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
		assertArrayEquals(new int[] { 57, -14, 1, -15 }, main.savedStats);
		assertEquals(150, game.money);
		assertEquals(2, game.period);
	}

	@Test
	@Order(6)
	void callingTheFriendGivesInfoAndTheStatsAndHangsUp() {
		press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
		waitFor(() -> game.faceLoaded);
		press(UP); // the call list wraps to the friend
		invite(4);
		assertEquals(9, game.state);
		// Calling the friend leaves every stat unchanged.
		assertArrayEquals(new int[] { 57, -14, 1, -15 }, main.savedStats);
		press(RIGHT_SOFT);
		confirmUntil(() -> game.subState == 2);
		press(RIGHT_SOFT);
		assertEquals(3, game.subState);
		confirmUntil(() -> game.subState == 2);
		press(DOWN, DOWN, DOWN, DOWN, RIGHT_SOFT);
		// Each line pairs a girl with her current value from savedStats.
		assertArrayEquals(new String[] { "小洁:  57", "琦琦:  -14", "阿琳:  1", "娜娜:  -15" }, game.summaryLines);
		press(RIGHT_SOFT, DOWN, RIGHT_SOFT);
		assertEquals(4, game.state);
		assertEquals(0, game.girlIndex);
	}

	@Test
	@Order(7)
	void backSavesTheGameAndContinueRestoresIt() {
		press(LEFT_SOFT);
		waitFor(() -> current() == main.gameScreen);
		assertEquals(2, main.gameScreen.state);
		// After a save, Continue is shown and selected at index 0.
		assertFalse(main.gameScreen.skipFirstItem);
		assertEquals(0, main.gameScreen.selectedIndex);
		// day, period, money, then the stats and the grid row by row
		assertArrayEquals(new int[] { 2, 2, 150, 57, -14, 1, -15 }, records(3, 7));
		// Grid row 2 starts at record 10 + 2 * 8 = 26.
		assertArrayEquals(new int[] { -5, 5, 4, -10, 0, -10, 0, 10 }, records(10 + 2 * 8, 8));
		// With Continue shown, UP wraps from 0 to 5 and DOWN wraps back to 0.
		press(UP);
		assertEquals(5, main.gameScreen.selectedIndex);
		press(DOWN);
		assertEquals(0, main.gameScreen.selectedIndex);

		// With the in-memory copies cleared, the values below can only come from the store.
		main.savedStats = null;
		main.savedGrid = null;
		press(SELECT);
		waitFor(() -> current() == game);
		assertEquals(2, game.state);
		assertEquals(2, game.day);
		assertEquals(2, game.period);
		assertEquals(150, game.money);
		assertArrayEquals(new int[] { 57, -14, 1, -15 }, main.savedStats);
		assertArrayEquals(new int[] { -5, 5, 4, -10, 0, -10, 0, 10 }, main.savedGrid[2]);
	}
}
