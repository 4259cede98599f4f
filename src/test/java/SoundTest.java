import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SoundTest extends Emulator {

	static void assertOneRingtonePlayed() {
		String lines = printed.toString();
		printed.reset();
		// The limit of -1 keeps trailing empty pieces, so the count of pieces minus one equals the
		// number of matches, and the whole output serves as the failure message.
		assertEquals(1, lines.split("Sound: \\d+ bytes, format 1, 1 time", -1).length - 1, lines);
	}

	@Test
	void withSoundOnTheWinLoseAndEndRingtonesPlayThroughSoundPlayer() {
		startToMenu(); // a fresh store: sound on, as seeded
		newGame();
		printed.reset();
		pick(4);
		invite(2); // accepts: win
		confirmUntil(() -> game.subState == 2);
		assertOneRingtonePlayed();
		press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
		pick(4);
		invite(1); // refuses: lose
		confirmUntil(() -> game.subState == 2);
		assertOneRingtonePlayed();
		press(RIGHT_SOFT);
		// Setting day 31 before sleeping the night reaches the ending.
		game.day = 31;
		pick(2);
		press(RIGHT_SOFT); // the ending: end
		assertEquals(20, game.state);
		assertOneRingtonePlayed();
	}
}
