/*
 * Tests one-player play on a shared emulator. They cover moving and putting down the cue ball in
 * hand, turning the aim, charging and cancelling shots, a refused backward break, a scratch, and
 * the end of a rack through the game-over form and the score table. Each test starts a new game
 * and stores it in the static table, so lambdas run on the UI thread can reach it without a final
 * local.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class SinglePlayTest {
	static Main main;
	static PoolCanvas table;

	@BeforeClass
	public static void start(){ main = Phone.start(); }

	@Test
	public void theCueBallInHandMovesAlongItsLineAndIsPutDownOnlyWhereFree(){
		table = Phone.newGame(0, 0);
		assertTrue(table.cueInHand);
		Ball cue = table.balls[0];
		int y = cue.y;
		Phone.hold('2', 300);
		assertTrue(cue.y < y);
		y = cue.y;
		Phone.gameKey(Canvas.DOWN);
		// A single DOWN game key moves the ball by exactly 256.
		assertEquals(y + 256, cue.y);
		// Ball 1 is placed just below the cue ball, so pressing 5 leaves the cue ball in hand.
		Phone.onUi(() -> { table.balls[1].x = cue.x; table.balls[1].y = cue.y + 1000; });
		Phone.press('5');
		assertTrue(table.cueInHand);
		Phone.hold('2', 3000);
		// After a long hold the ball stops at this limit, which is the bound less the ball's
		// radius.
		assertEquals(-(11904 - Ball.RADIUS), cue.y);
		Phone.press('7');
		assertFalse(table.cueInHand);
	}

	@Test
	public void theAimTurnsAndAHeldChargeShootsWithItsPower(){
		table = Phone.newGame(0, 0);
		Phone.press('5');
		Phone.hold('4', 500);
		int angle = table.aimAngle;
		assertTrue(angle > 3);
		// One chain of the aim runs, however many keys are pressed.
		Phone.access().keyPressed('6');
		for(int i = 0; i < 5; i++)
			Phone.access().keyPressed('6');
		Phone.sleep(500);
		Phone.access().keyReleased('6');
		Phone.idle();
		// For example, with angle 10 and a new aim of 355, (355 - 10 + 360) % 360 is 345. The aim
		// turned back by less than 20 degrees, as a single chain of turning would.
		assertTrue(table.aimAngle > 340 || table.aimAngle < angle - 3);
		assertTrue((table.aimAngle - angle + 360) % 360 > 340);
		Phone.onUi(() -> table.aimAngle = 0);
		// A key straight after the release cancels the shot.
		Phone.hold('5', 300);
		Phone.press('1');
		Phone.sleep(700);
		assertEquals(0, table.shots);
		assertEquals(0, table.chargeTicks);
		Phone.access().keyPressed('5');
		Phone.sleep(700);
		int ticks = table.chargeTicks;
		Phone.access().keyReleased('5');
		Phone.waitFor(() -> table.moving, "the shot");
		// Power counts the charge ticks in steps of six, plus one, shifted left by eight. For
		// example, 25 ticks give (4 + 1) << 8 = 1280.
		assertEquals((ticks / 6 + 1) << 8, table.powerLevel);
		assertEquals(1, table.shots);
		int x = table.balls[0].x;
		Phone.sleep(200);
		assertTrue(table.moving);
		// With aim 0 the cue ball moves toward smaller x.
		assertTrue(table.balls[0].x < x);
		Phone.waitFor(() -> !table.moving, "the balls to stop");
	}

	@Test
	public void aShotAimedBackOnTheBreakIsRefused(){
		table = Phone.newGame(0, 0);
		Phone.press('5');
		// Angle 180 on the break is refused: the foul banner shows, the break is still pending and
		// no shot is counted.
		Phone.onUi(() -> table.aimAngle = 180);
		Phone.shoot(300);
		assertTrue(table.showingFoulBanner);
		assertTrue(table.breakingNow);
		assertEquals(0, table.shots);
		Phone.press('1');
		assertFalse(table.showingFoulBanner);
	}

	@Test
	public void aScratchReturnsTheShotsBallsAndGivesTheCueBallInHand(){
		table = Phone.newGame(0, 0);
		// Ball 4 is already rolling before the shot.
		Ball rolling = new Ball(15000, -8000, 4);
		rolling.vx = 700;
		rolling.vy = -476;
		Ball still = new Ball(-15000, 5000, 5);
		Phone.layOut(90, new Ball(0, -6000, 0), rolling, still);
		Phone.onUi(() -> table.scores[0] = 3);
		Phone.shoot(1000);
		// The score stays at 3. The cue ball is back in hand at x 10368 with a break shot. Ball 4
		// is back at the end of the array and clear of every other ball.
		assertTrue(table.scratched);
		assertEquals(3, table.scores[0]);
		assertEquals(3, table.balls.length);
		assertEquals(0, table.balls[0].number);
		assertEquals(10368, table.balls[0].x);
		assertTrue(table.cueInHand);
		assertTrue(table.breakShot);
		assertSame(still, table.balls[1]);
		assertEquals(4, table.balls[2].number);
		assertFalse(table.overlapsBall(table.balls[2]));
	}

	@Test
	public void aClearedRackEndsInTheGameOverFormAndTheScoreTable(){
		// A fresh array of HighScores.PLACES entries replaces the first table, so 21 takes the top
		// place.
		Phone.onUi(() -> main.scoreTracker.shots[0] = new int[HighScores.PLACES]);
		table = Phone.newGame(0, 0);
		Phone.potTheLastBall(20);
		assertArrayEquals(new String[]{"Final score: 21"}, table.messages);
		Phone.press('1');
		assertSame(main.gameOverForm, Phone.current());
		assertEquals("PLAYER", main.nameField.getString());
		// The first backspace clears the whole name.
		Phone.onUi(() -> { main.nameField.setString("PLAYE"); main.itemStateChanged(main.nameField); });
		assertEquals("", main.nameField.getString());
		// OK with an empty name keeps the form up.
		Phone.command(Main.okCommand);
		assertSame(main.gameOverForm, Phone.current());
		Phone.onUi(() -> main.nameField.setString("ANN"));
		Phone.command(Main.okCommand);
		assertSame(main.scoreTracker, Phone.current());
		assertEquals("1. ANN  21", main.scoreTracker.rows[1]);
		Phone.command(Main.okCommand);
		assertSame(main.mainMenu, Phone.current());
		// A restart reads the tables and the name back.
		HighScores scores = new HighScores(main);
		assertEquals("ANN", scores.getPlayerName());
		assertEquals(21, scores.shots[0][0]);

		table = Phone.newGame(0, 0);
		Phone.potTheLastBall(17);
		Phone.press('1');
		assertEquals("ANN", main.nameField.getString());
		// 17 before the shot makes 18, which ranks first. Cancel leaves the table unchanged, with
		// 21 still at its top.
		assertEquals(0, main.scoreTracker.getRank());
		Phone.command(Main.cancelCommand);
		assertSame(main.mainMenu, Phone.current());
		assertEquals(21, main.scoreTracker.shots[0][0]);
	}

	@Test
	public void aScoreThatPlacesNowhereShowsTryAgain(){
		// The table is full of five counts. 19 before the shot makes 20, which places nowhere, so
		// the form has no name field, and the last entry stays 19.
		Phone.onUi(() -> main.scoreTracker.shots[0] = new int[]{15, 16, 17, 18, 19});
		table = Phone.newGame(0, 0);
		Phone.potTheLastBall(19);
		Phone.press('1');
		assertSame(main.gameOverForm, Phone.current());
		assertNull(main.nameField);
		Phone.command(Main.okCommand);
		assertSame(main.scoreTracker, Phone.current());
		assertEquals(19, main.scoreTracker.shots[0][4]);
		Phone.command(Main.okCommand);
		assertSame(main.mainMenu, Phone.current());
	}
}
