/*
 * Plays a two-player, two-rack match to its end and checks who holds the turn, the per-rack result
 * and the match result.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DuelTest {
	@Test
	public void theTurnPassesOnAMissTheFirstToEightWinsAndTwoRacksWinTheMatch(){
		Main main = Phone.start();
		// matchType 1 names the sides Player 1 and Player 2 in Strings.modeLabels; matchLength 1
		// is the two-rack table.
		PoolCanvas table = Phone.newGame(1, 1);
		Phone.press('5');
		// A miss passes the turn.
		Phone.onUi(() -> table.aimAngle = 0);
		Phone.shoot(100);
		assertEquals(1, table.currentPlayer);
		assertTrue(table.showingTurnBanner);
		Phone.press('1');
		// A pot keeps it.
		Phone.pot(0);
		assertEquals(1, table.currentPlayer);
		assertEquals(1, table.scores[1]);
		assertTrue(!table.showingTurnBanner);
		Phone.pot(7);
		// "0:8" is the rack score, player 1 none and player 2 eight.
		assertArrayEquals(new String[]{"Player 2 won", "the first rack!", "0:8"}, table.rackMessages);
		assertEquals(1, table.rackWins[1]);
		Phone.press('1');
		assertNull(table.rackMessages);
		// Dismissing the rack result lays a fresh rack of rackSize balls.
		assertEquals(PoolCanvas.rackSize, table.balls.length);
		while(table.showingIntro || table.showingTurnBanner)
			Phone.press('1');
		Phone.pot(7);
		assertEquals("the second rack!", table.rackMessages[1]);
		Phone.press('1');
		// The match score counts racks won, so two racks to none ends a two-rack match.
		assertArrayEquals(new String[]{"Player 2 won", "the match!", "0:2"}, table.messages);
		Phone.press('1');
		assertSame(main.mainMenu, Phone.current());
	}
}
