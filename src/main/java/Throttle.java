/**
 * Paces the game's frames at one steady rate. The computer's thread marks it inactive before it
 * queues a frame and waits here until RenderTask has drawn it; the UI thread's loops only wait for
 * the frame time, since nothing marks the throttle inactive while they run.
 */
public final class Throttle {
  public static final int FRAME_MILLIS = 50;
  private boolean active = true;
  private long nextFrame;

  public synchronized void setActive(boolean active) {
    this.active = active;
    notifyAll();
  }

  public synchronized void waitFrame() {
    long now = System.currentTimeMillis();
    try {
      while (!active || now < nextFrame) {
        wait(active ? nextFrame - now : 0);
        now = System.currentTimeMillis();
      }
    } catch (InterruptedException e) {
    }
    nextFrame = now + FRAME_MILLIS;
  }
}
