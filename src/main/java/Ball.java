/**
 * A ball on the table. Positions and speeds are in 1/256 pixel from the table's centre, and a
 * ball is 2560 across. simulateCollisions folds each ball into the quarter x >= 0, y >= 0, tests
 * it there and unfolds it.
 */
public final class Ball {
  public static final int RADIUS = 1280;
  public int x;
  public int y;
  public int vx;
  public int vy;
  public int number;
  public int pocketTimer;
  /**
   * The mirroring of the last fold: bit 0 for x, bit 1 for y, the order of pockets.
   */
  public int pocket;

  public Ball(int x, int y, int number) {
    this.x = x;
    this.y = y;
    this.number = number;
  }

  public void fold() {
    pocket = 0;
    if (x < 0) {
      x = -x;
      vx = -vx;
      pocket |= 1;
    }
    if (y < 0) {
      y = -y;
      vy = -vy;
      pocket |= 2;
    }
  }

  public void unfold() {
    if ((pocket & 1) != 0) {
      x = -x;
      vx = -vx;
    }
    if ((pocket & 2) != 0) {
      y = -y;
      vy = -vy;
    }
  }

  // bounces off the jaw at (px, py) when the ball touches it
  public boolean bounceOffJaw(int px, int py) {
    int dx = x - px;
    int dy = y - py;
    if (dx >= RADIUS || dx <= -RADIUS || dy >= RADIUS || dy <= -RADIUS)
      return false;
    int dSq = dx * dx + dy * dy;
    if (dSq >= RADIUS * RADIUS)
      return false;
    if (dSq == 0)
      return true;
    // The part of the velocity along the line from the jaw to the centre is reversed when the
    // ball moves towards the jaw.
    long dot = (long) vx * dx + (long) vy * dy;
    if (dot < 0) {
      vx -= (int) (2 * dot * dx / dSq);
      vy -= (int) (2 * dot * dy / dSq);
    }
    int d = (int) Math.sqrt(dSq);
    x = px + dx * RADIUS / d;
    y = py + dy * RADIUS / d;
    return true;
  }

  public boolean overlaps(int ox, int oy) {
    int dx = ox - x;
    int dy = oy - y;
    // The box test keeps the squares below int overflow.
    if (dx >= 2 * RADIUS || dx <= -2 * RADIUS || dy >= 2 * RADIUS
        || dy <= -2 * RADIUS)
      return false;
    return dx * dx + dy * dy < 4 * RADIUS * RADIUS;
  }
}
