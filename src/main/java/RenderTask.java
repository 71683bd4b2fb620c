/**
 * Draws a frame of the computer's turn on the UI thread, then lets the computer's thread go on
 * while the table is shown.
 */
public final class RenderTask implements Runnable {
  private final PoolCanvas canvas;

  public RenderTask(PoolCanvas canvas) {
    this.canvas = canvas;
  }

  public void run() {
    canvas.serviceRepaints();
    if (canvas.visible)
      canvas.throttle.setActive(true);
  }
}
