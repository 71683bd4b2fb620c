/**
 * The player's aim, run on the UI thread through callSerially by keyPressed. While a key is held
 * it turns the cue, moves the cue ball in hand or draws the cue back, one step a frame; after a
 * charged release it counts chargeState up to 0 and shoots. Only one chain of frames runs at a
 * time: a key pressed while one runs only changes what that chain does.
 */
public final class AimTask implements Runnable {
  /**
   * The most the cue is drawn back, in pixels: a full charge shoots with power 7 << 8.
   */
  public static final int MAX_CHARGE = 36;
  private final PoolCanvas canvas;
  private boolean running;
  private final Runnable frame = new Runnable() {
    public void run() {
      step();
    }
  };

  public AimTask(PoolCanvas canvas) {
    this.canvas = canvas;
  }

  public void run() {
    if (!running) {
      running = true;
      step();
    }
  }

  private void step() {
    PoolCanvas c = canvas;
    c.throttle.waitFrame();
    c.aimAngle = (c.aimAngle + c.aimDirection + 360) % 360;
    if (c.cueInHand && c.handStep != 0) {
      int y = c.balls[0].y + c.handStep;
      int limit = 11904 - Ball.RADIUS;
      c.balls[0].y = (y > limit) ? limit : (y < -limit) ? -limit : y;
    }
    if (c.chargeState > 0) {
      if (c.chargeTicks < MAX_CHARGE)
        ++c.chargeTicks;
    } else if (c.chargeState < 0 && ++c.chargeState == 0) {
      c.shoot(c.powerLevel);
      c.chargeTicks = 0;
    }
    c.repaint();
    running = c.aimDirection != 0 || c.handStep != 0 || c.chargeState != 0;
    if (running)
      c.main.display.callSerially(frame);
  }
}
