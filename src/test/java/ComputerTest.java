/*
 * Drives games against the computer through the Phone helpers and checks that its thread pots,
 * keeps the turn and goes on after the game is saved and resumed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ComputerTest {
	static Main main;
	static PoolCanvas table;

	@BeforeClass
	public static void start(){ main = Phone.start(); }

	/** A new game against the computer in which the player has missed and the banner shows. */
	static void missAgainstTheComputer(){
		// matchType 2 is the player against the computer, as Strings.modeLabels lists.
		table = Phone.newGame(2, 0);
		Phone.press('5');
		Phone.shoot(100);
		assertEquals(1, table.currentPlayer);
		assertTrue(table.showingTurnBanner);
	}

	@Test
	public void theComputerPotsBallsStraightBeforeAPocketAndKeepsTheTurnToWin(){
		missAgainstTheComputer();
		Phone.onUi(() -> {
			// Both object balls sit on x = 0 with the cue ball between them, so each pot is
			// straight along that line; scores[1] at 6 leaves two pots to reach the winning 8.
			table.balls = new Ball[]{new Ball(0, 3000, 0), new Ball(0, -8000, 2), new Ball(0, 8000, 6)};
			table.scores[1] = 6;
		});
		Phone.press('1');
		Phone.waitFor(() -> table.scores[1] == 7, "the computer's first pot");
		assertEquals(1, table.currentPlayer);
		Phone.waitFor(() -> table.messages != null, "the end of the match");
		assertArrayEquals(new String[]{"The computer won", "the match!", "0:8"}, table.messages);
		// The player's miss and the computer's two pots make 3 shots.
		assertEquals(3, table.shots);
		Phone.press('1');
		assertSame(main.mainMenu, Phone.current());
	}

	@Test
	public void aGameSavedOnTheComputersTurnGoesOnWithItsShot(){
		missAgainstTheComputer();
		// Pausing, saving and resuming must leave the computer's turn pending: one shot before,
		// the second only once its thread shoots again.
		Phone.press('1');
		Phone.press(-6);
		Phone.choose(2);
		Phone.dismissAlert();
		Phone.choose(3);
		assertSame(table, Phone.current());
		assertEquals(1, table.shots);
		Phone.waitFor(() -> table.shots == 2, "the computer's shot");
		Phone.waitFor(() -> !table.moving, "the balls to stop");
	}
}
