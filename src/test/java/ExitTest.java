/*
 * Checks that leaving from the main menu enters a pending single-game score into the stored table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitFromTheMainMenuSavesAPendingQualifyingScoreAndEnds(){
		Main main = Phone.start();
		// a single game's end leaves its score pending, as endTurn does
		Phone.onUi(() -> main.scoreTracker.setPendingScore(40));
		Phone.choose(6);
		assertNotSame(main, MIDletBridge.getCurrentMIDlet());
		// A new HighScores reads the store back, and 40 takes the top place because every place
		// held 0 shots, which means empty.
		HighScores scores = new HighScores(main);
		assertEquals(40, scores.shots[0][0]);
		assertEquals("PLAYER", scores.names[0][0]);
	}
}
