/*
 * Checks Ball's mirroring into the positive quarter and back, the bounce off a pocket jaw and the
 * overlap test, using hand-worked positions in 1/256 pixel where a ball is 2560 across.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BallTest {
	@Test
	public void aFoldMirrorsIntoThePositiveQuarterAndUnfoldUndoesIt(){
		Ball ball = new Ball(-5000, -3000, 1);
		ball.vx = 100;
		ball.vy = 200;
		ball.fold();
		// Both coordinates were negative, so fold sets bit 0 for x and bit 1 for y, giving 3, and
		// flips each position and speed.
		assertEquals(3, ball.pocket);
		assertEquals(5000, ball.x);
		assertEquals(3000, ball.y);
		assertEquals(-100, ball.vx);
		assertEquals(-200, ball.vy);
		ball.unfold();
		assertEquals(-5000, ball.x);
		assertEquals(-3000, ball.y);
		assertEquals(100, ball.vx);
		assertEquals(200, ball.vy);
		// Only y is negative here, so only bit 1 is set and x keeps its 5000.
		ball = new Ball(5000, -3000, 1);
		ball.fold();
		assertEquals(2, ball.pocket);
		assertEquals(5000, ball.x);
	}

	@Test
	public void aJawTurnsBackOnlyTheVelocityTowardsIt(){
		// The ball is 1000 right of the jaw at its height: dSq is 1,000,000, under RADIUS squared
		// 1,638,400; the dot product -300 * 1000 is negative, so vx flips to 300, vy stays since
		// dy is 0, and x is pushed out to 0 + 1000 * 1280 / 1000 = 1280.
		Ball ball = new Ball(1000, 11904, 1);
		ball.vx = -300;
		ball.vy = 50;
		assertTrue(ball.bounceOffJaw(0, 11904));
		assertEquals(300, ball.vx);
		assertEquals(50, ball.vy);
		assertEquals(Ball.RADIUS, ball.x);
		// moving away: only the distance is kept
		ball.x = 1200;
		assertTrue(ball.bounceOffJaw(0, 11904));
		assertEquals(300, ball.vx);
		assertEquals(Ball.RADIUS, ball.x);
		// At 1281 the box test dx >= RADIUS already fails, so nothing moves.
		ball.x = 1281;
		assertFalse(ball.bounceOffJaw(0, 11904));
		assertEquals(1281, ball.x);
		assertEquals(300, ball.vx);
	}

	@Test
	public void ballsOverlapWhenCloserThanADiameterAnywhereOnTheTable(){
		Ball ball = new Ball(1000, 1000, 1);
		// 2559 is under the 2560 bound; 1800 by 1800 gives 6,480,000, under 4 * RADIUS squared
		// 6,553,600, while 1900 by 1900 gives 7,220,000.
		assertTrue(ball.overlaps(1000 + 2559, 1000));
		assertTrue(ball.overlaps(1000 + 1800, 1000 + 1800));
		assertFalse(ball.overlaps(1000 + 1900, 1000 + 1900));
		assertFalse(ball.overlaps(1000 + 2560, 1000));
		// across the whole table the squares would pass the int range
		ball = new Ball(-20736, -11904, 1);
		assertFalse(ball.overlaps(20736, 11904));
	}
}
