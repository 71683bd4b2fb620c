/*
 * Plays single-player racks on one emulated phone, started once for the whole class. Each rack is
 * cleared by potting its last ball with a chosen shot count. The tests check that the rack number
 * advances, that the replay runs between racks, what the final message and score table show for
 * length row 2, and that length row 3 shows no final message after four racks.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RacksTest {
	static Main main;

	@BeforeClass
	public static void start(){ main = Phone.start(); }

	/** Clears a rack; the replay between racks blinks its count and racks the balls again. */
	static void clearARack(PoolCanvas table, int shots){
		int rack = table.rackNumber;
		Phone.potTheLastBall(shots);
		assertEquals(rack + 1, table.rackNumber);
		boolean odd = false;
		// The replay runs while replayState is non-negative. Sampling it every 20 ms and seeing an
		// odd value at least once shows that its count changed while the replay ran.
		while(table.replayState >= 0){
			odd |= (table.replayState & 1) == 1;
			Phone.sleep(20);
		}
		assertTrue(odd);
	}

	@Test
	public void theLastRackOfAThreeRackMatchEndsItWithThatLengthsTable(){
		PoolCanvas table = Phone.newGame(0, 2);
		clearARack(table, 30);
		assertTrue(table.showingIntro);
		assertEquals(PoolCanvas.rackSize, table.balls.length);
		assertEquals(0, table.currentShots);
		assertEquals(1, table.bestShots);
		// The table object is main.gameTable again, so this starts the match over on the same
		// table.
		Phone.newGame(0, 2);
		clearARack(table, 30);
		Phone.press('1');
		clearARack(table, 40);
		Phone.press('1');
		clearARack(table, 50);
		// The count was set to 50 before the last shot, and the pot makes it 51.
		assertArrayEquals(new String[]{"Final score: 51"}, table.messages);
		Phone.press('1');
		assertSame(main.gameOverForm, Phone.current());
		Phone.command(Main.okCommand);
		assertSame(main.scoreTracker, Phone.current());
		assertEquals(2, main.scoreTracker.matchLength);
		assertEquals("1. PLAYER  51", main.scoreTracker.rows[1]);
	}

	@Test
	public void unlimitedGoesOnUntilThePlayerLeaves(){
		PoolCanvas table = Phone.newGame(0, 3);
		for(int rack = 1; rack <= 4; rack++){
			// Each rack is given a higher count: 10, 20, 30, then 40.
			clearARack(table, 10 * rack);
			assertFalse(table.messages != null);
			Phone.press('1');
		}
		// -6 opens the pause menu, and row 7 of it returns to the main menu.
		Phone.press(-6);
		Phone.choose(7);
		assertSame(main.mainMenu, Phone.current());
	}
}
