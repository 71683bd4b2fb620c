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

		Phone.press(-6);
		Phone.choose(1);
		Phone.choose(1);
		Phone.choose(0);
		Phone.choose(0);
		assertEquals(2, table.messageIndex);
		Phone.press(-6);
		Phone.choose(1);
		Phone.choose(0);
		Phone.choose(0);
		Phone.choose(0);
		assertEquals(0, table.messageIndex);
		Phone.press(-6);
		Phone.choose(1);
		Phone.choose(0);
		Phone.choose(0);
		Phone.choose(0);
		assertEquals(-1, table.messageIndex);
	}
}
