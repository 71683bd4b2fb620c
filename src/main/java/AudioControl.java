import javax.microedition.media.Manager;

/**
 * The game's sound: player is on while the table is shown and not paused, and sounds a short tone
 * for each frame of the computer's turn.
 */
public final class AudioControl {
  public final Player player = new Player();

  public static final class Player {
    private boolean playing;

    public void setPlaying(boolean playing) {
      this.playing = playing;
    }

    public void update() {
      if (!playing)
        return;
      try {
        Manager.playTone(72, 20, 40);
      } catch (Exception e) {
        // a tone that cannot play stays silent
      }
    }
  }
}
