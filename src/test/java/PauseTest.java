import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
	@Test
	public void pauseAndHelpReturnToTheTableAsItWas(){
		Main main = Phone.start();
		PoolCanvas table = Phone.play(0, 0, 0);
		// The first two games of each kind open with the help pages.
		assertEquals(0, table.messageIndex);
		Phone.press('1');
		assertEquals(1, table.messageIndex);
		Phone.press('1');
		assertEquals(-1, table.messageIndex);
		Phone.press('1');
		assertFalse(table.cueInHand);
		Phone.hold('4', 300);
		int angle = table.aimAngle;
		assertTrue(angle > 0);
		Phone.press(-6);
		assertSame(main.pauseMenu, Phone.current());
		Phone.choose(0);
		assertSame(table, Phone.current());
		assertFalse(table.paused);
		Phone.press(-6);
		Phone.command(Main.backCommand);
		assertSame(table, Phone.current());
		Phone.press(-7);
		assertSame(main.helpScreen, Phone.current());
		Phone.command(Main.okCommand);
		assertSame(table, Phone.current());
		assertEquals(angle, table.aimAngle);
		assertFalse(table.cueInHand);

		// Started from the pause menu: the first duel opens with its page, the third single game with none.
		int[][] games = {{1, 2}, {0, 0}, {0, -1}};
		for(int i = 0; i < games.length; i++){
			Phone.press(-6);
			Phone.choose(1);
			Phone.choose(games[i][0]);
			Phone.choose(0);
			Phone.choose(0);
			assertEquals(games[i][1], table.messageIndex);
		}
	}
}
