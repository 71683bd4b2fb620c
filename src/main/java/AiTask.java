/**
 * Runs on a thread of its own: the computer's turn against the player, or the replay between the
 * racks of a single-play match (replayState >= 0). Every frame goes through showFrame, which
 * throws once the table was reset, restored or left, and that ends the task quietly.
 */
public final class AiTask implements Runnable {
  /**
   * replayState counts up to this, one step every BLINK_FRAMES frames; paint shows the current
   * count while it is odd.
   */
  public static final int BLINKS = 8;
  public static final int BLINK_FRAMES = 5;
  public static final int MAX_POWER = 10 << 8;
  private final PoolCanvas canvas;

  public AiTask(PoolCanvas canvas) {
    this.canvas = canvas;
  }

  public void run() {
    try {
      if (canvas.replayState >= 0)
        replay(canvas);
      else
        takeTurn(canvas);
    } catch (Exception e) {
      // a turn that is out of date ends here
    }
  }

  private void replay(PoolCanvas c) throws Exception {
    // endTurn and restoreState start this thread without setting it as the canvas's thread.
    c.thread = Thread.currentThread();
    for (int frame = 1; c.replayState < BLINKS; ++frame) {
      c.showFrame();
      if (frame % BLINK_FRAMES == 0)
        ++c.replayState;
    }
    c.replayState = -1;
    // Unlimited (matchLength 3) never ends.
    if (c.matchLength < 3 && c.rackNumber > c.matchLength) {
      c.main.scoreTracker.setPendingScore(c.shots);
      c.messages = new String[] { "Final score: " + c.shots };
      c.repaint();
    } else
      c.resetTable();
  }

  private void takeTurn(PoolCanvas c) throws Exception {
    c.showFrame();
    if (c.cueInHand) {
      c.cueInHand = false;
      c.showFrame();
    }
    Ball cue = c.balls[0];
    int angle = -1;
    int power = 0;
    long bestCost = Long.MAX_VALUE;
    for (int i = 1; i < c.balls.length && !c.breakingNow; ++i) {
      Ball b = c.balls[i];
      for (int p = 0; p < PoolCanvas.pockets.length; ++p) {
        long bpx = PoolCanvas.pockets[p][0] - b.x;
        long bpy = PoolCanvas.pockets[p][1] - b.y;
        // A middle pocket only takes a ball that comes in steeply.
        if (p >= 4 && Math.abs(bpy) <= Math.abs(bpx))
          continue;
        long dBP = (long) Math.sqrt(bpx * bpx + bpy * bpy);
        // the cue ball's centre where it touches b on the line from the pocket
        long gx = b.x - bpx * 2 * Ball.RADIUS / dBP;
        long gy = b.y - bpy * 2 * Ball.RADIUS / dBP;
        if (Math.abs(gx) > 20736 - Ball.RADIUS
            || Math.abs(gy) > 11904 - Ball.RADIUS)
          continue;
        long cgx = gx - cue.x;
        long cgy = gy - cue.y;
        long dCG = (long) Math.sqrt(cgx * cgx + cgy * cgy);
        if (dCG == 0)
          continue;
        // cos256 is the cosine of the cut, scaled to 256; cuts past about 75 degrees are left.
        long cos256 = (cgx * bpx + cgy * bpy) * 256 / (dCG * dBP);
        if (cos256 < 64)
          continue;
        long cost = dCG + dBP * 256 / cos256;
        if (cost >= bestCost || blocked(c.balls, cue, b, cue.x, cue.y, gx, gy)
            || blocked(c.balls, cue, b, b.x, b.y, bpx + b.x, bpy + b.y))
          continue;
        int a = angleTo(cgx, cgy);
        if (c.breakShot && a >= 90 && a <= 270)
          continue;
        bestCost = cost;
        angle = a;
        // A ball slows by 32 each frame, so speed v carries it about v * v / 64: the cue ball to
        // b, then b, with cos of the cue ball's speed, to the pocket, and a third more.
        power = 128 + (int) Math.sqrt((64 * dCG + 64 * dBP * 65536 / (cos256 * cos256)) * 4 / 3);
      }
    }
    if (angle < 0) {
      // No clear pot, or the opening break: straight at the nearest ball that may be hit.
      long nearest = Long.MAX_VALUE;
      angle = 0;
      power = MAX_POWER;
      for (int i = 1; i < c.balls.length; ++i) {
        long dx = c.balls[i].x - cue.x;
        long dy = c.balls[i].y - cue.y;
        int a = angleTo(dx, dy);
        if (dx * dx + dy * dy < nearest && !(c.breakShot && a >= 90 && a <= 270)) {
          nearest = dx * dx + dy * dy;
          angle = a;
          // enough to carry the cue ball to it, and more
          if (!c.breakingNow)
            power = 512 + (int) Math.sqrt(64 * Math.sqrt(nearest));
        }
      }
    }
    if (power > MAX_POWER)
      power = MAX_POWER;
    c.aimAt(angle);
    // the cue is drawn back as a person's charge of that power shows it
    for (c.chargeTicks = 0; c.chargeTicks < AimTask.MAX_CHARGE * power / MAX_POWER; c.chargeTicks += 2)
      c.showFrame();
    c.chargeTicks = 0;
    c.jitterShot(power);
  }

  // the angle whose shot, along (-cos, -sin) as PoolCanvas.shoot takes it, goes nearest to (dx, dy)
  private static int angleTo(long dx, long dy) {
    int best = 0;
    long bestDot = Long.MIN_VALUE;
    for (int a = 0; a < 360; ++a) {
      long dot = -(Trig.cos(a) * dx + Trig.sin(a) * dy);
      if (dot > bestDot) {
        bestDot = dot;
        best = a;
      }
    }
    return best;
  }

  // whether a ball other than a and b lies within a ball's width of the way from s to e
  private static boolean blocked(Ball[] balls, Ball a, Ball b, long sx, long sy, long ex, long ey) {
    long dx = ex - sx;
    long dy = ey - sy;
    long len = dx * dx + dy * dy;
    for (int i = 0; i < balls.length; ++i) {
      if (balls[i] == a || balls[i] == b)
        continue;
      long ox = balls[i].x - sx;
      long oy = balls[i].y - sy;
      long t = (len == 0) ? 0 : Math.max(0, Math.min(len, ox * dx + oy * dy));
      if (len != 0) {
        ox -= dx * t / len;
        oy -= dy * t / len;
      }
      if (ox * ox + oy * oy < 4L * Ball.RADIUS * Ball.RADIUS)
        return true;
    }
    return false;
  }
}
