/*
 * Runs a pool table on a full-screen canvas: it loads the table, cue and ball images, keeps every
 * ball in fixed-point table units (256 per pixel, centred on pixel 88,87) and paints balls,
 * scores, banners and message boxes. Key presses set the aim, the cue placement and the charge
 * state and then queue aimTask, while shoot gives the cue ball its speed and starts run. run
 * re-queues itself through callSerially once per frame until all motion stops, and then calls
 * endTurn to score, switch players or close a rack. In mode 2, aiTask plays player 1 on its own
 * Thread and drives frames through aimAt and showFrame, which stop as soon as the thread field
 * names another thread. saveState and restoreState write and read the same field order, so a game
 * can be resumed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PoolCanvas extends FullCanvas implements Runnable {
  /**
   * Per skill level, the x distance from the centre line within which a ball at the long rail
   * falls into a middle pocket. Level 0 gives 3072, which is 12 pixels either side.
   */
  public static final int[] leftLimitByLevel = { 3 * 1024, 256 * 11, 10 * 256 };
  /**
   * Per skill level, how far the corner jaws sit in from the corner. rightLimit and bottomLimit
   * are 20736 and 11904 minus this value, so level 0 (3584) gives 17152 and 8320.
   */
  public static final int[] insetByLevel = { 14 * 256, 13 * 256, 12 * 256 };
  public Main main;
  public boolean visible = false;
  /**
   * Read once at construction and used to centre text and the message boxes.
   */
  public final int w = getWidth();
  public int leftLimit;
  public int inset;
  public int rightLimit;
  public int bottomLimit;
  public final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public Random random = new Random();
  /**
   * Balls still on the table. Slot 0 is where shoot, paint and the key handling look for the cue
   * ball, and placePendingBalls puts a returned cue ball back at the front.
   */
  public Ball[] balls;
  /**
   * Balls pocketed during the current shot, newest first. shoot empties it, updateBallStates
   * scores it, and endTurn reads its length to decide the result of the turn.
   */
  public Ball[] pendingBalls;
  public boolean moving;
  public int contactFlags;
  public int frameCount = 0;
  /**
   * Reset to 0 by each key press that reaches the aim handling, just before aimTask is queued.
   */
  public int aimFrames = 0;
  public boolean paused;
  public boolean cueInHand;
  public int handStep;
  /**
   * Cue direction in degrees; aimAt keeps it within 0 to 359.
   */
  public int aimAngle;
  public int aimDirection;
  /**
   * Grows while a shot is charged. keyReleased turns it into powerLevel, and paint uses it to pull
   * the aim line back from the ball.
   */
  public int chargeTicks;
  /**
   * Is 0 when idle, 2 while 5 or 3 is held, and -10 once the release has fixed powerLevel. Any key
   * pressed while it is negative cancels the charge.
   */
  public int chargeState;
  public int[] scores = new int[2];
  public int[] rackWins = new int[2];
  public int currentPlayer;
  /**
   * Mode 0 is single player with a shot count. In mode 2 the aiTask thread plays player 1. Any
   * other value has two players taking turns at the keys.
   */
  public int matchType;
  public int skillLevel;
  public boolean firstShot = true;
  public boolean scratched;
  public boolean breakShot;
  public boolean showingTurnBanner;
  public boolean showingFoulBanner;
  public int matchLength;
  public int rackNumber;
  public int powerLevel;
  public int lastBallValue;
  public int shots;
  public int bestShots;
  /**
   * The only thread allowed to drive showFrame. Replacing it or setting it to null makes the old
   * thread's next showFrame throw, which ends that thread's work.
   */
  public Thread thread = null;
  public int currentShots;
  /**
   * Is -1 when no tip box is shown. Values 0 and 1 are the two single-player tip pages and 2 is
   * the two-player page; keyPressed steps through them.
   */
  public int messageIndex;
  public int singleGamesPlayed = 0;
  public int multiGamesPlayed = 0;
  public String[] rackMessages = null;
  public String[] messages = null;
  /**
   * Is -1 outside a replay. endTurn sets it to 0 and starts aiTask, and keys are ignored while it
   * is 0 or more.
   */
  public int replayState;
  public boolean showingIntro;

  public boolean breakingNow;
  public AudioControl sound = new AudioControl();
  public Runnable aimTask = new AimTask(this);
  public Throttle throttle = new Throttle();
  public Runnable renderTask = new RenderTask(this);
  public Runnable aiTask = new AiTask(this);
  /**
   * These images are static, so every canvas shares them; loadResources fills them.
   */
  public static Image tableImage;
  public static Image cueImage;
  public static Image[][] ballImages;
  public static Image backgroundImage;
  public static final byte[] pngTransparencyChunk;
  public static final byte[] pngTrailer;
  public static final int[][] rackLayout;
  public static final int rackSize;
  /**
   * Pocket centres: the four corners at ±20736, ±11904 come first, then the middle pockets at
   * index 4 (positive y) and index 5 (negative y). simulateCollisions picks its pocket index to
   * match this order.
   */
  public static final int[][] pockets;
  public static final byte[] sinTable;
  /**
   * The launch count stored before this launch, so it is 0 on the first run. startLevel shows the
   * tips only while it is below 5.
   */
  public static int launchCount;
  public static Image scoreIcon;
  /**
   * There is one flash counter for each pocket, drawn at its pockets entry; 0 means idle.
   */
  public int[] pocketFlashFrames = new int[pockets.length];

  static {
    // the transparency chunk spliced into each ball image right after its palette
    pngTransparencyChunk = new byte[] { 0, 0, 0, 1, 116, 82, 78, 83, 0, 64,
        -26, -40, 102 };
    // PNG end chunk
    pngTrailer = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
    // x, y and image index of each ball at the start of a rack
    rackLayout = new int[][] { { 10368, 0, 0 }, { -7680, 0, 2 },
        { -9472, 1280, 3 }, { -9472, -1280, 5 }, { -11264, 2560, 6 },
        { -11264, 0, 1 }, { -11264, -2560, 8 }, { -13056, 3840, 7 },
        { -13056, 1280, 5 }, { -13056, -1280, 2 }, { -13056, -3840, 4 },
        { -14848, 5120, 4 }, { -14848, 2560, 8 }, { -14848, 0, 6 },
        { -14848, -2560, 7 }, { -14848, -5120, 3 } };
    // Sixteen entries including the cue ball. endTurn treats rackSize - 1 (15) as a cleared rack
    // and rackSize / 2 (8) as a won two-player rack.
    rackSize = rackLayout.length;
    pockets = new int[][] { { 20736, 11904 }, { -20736, 11904 },
        { 20736, -11904 }, { -20736, -11904 }, { 0, 11904 }, { 0, -11904 } };
    // sine of 0..89 degrees scaled to 256, read as unsigned bytes
    sinTable = new byte[] { 0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44, 48, 53,
        57, 61, 65, 70, 74, 78, 83, 87, 91, 95, 99, 103, 107, 111, 115, 119,
        123, 127, -125, -121, -118, -114, -110, -107, -103, -100, -96, -93, -89,
        -86, -83, -79, -76, -73, -70, -67, -64, -61, -58, -56, -53, -50, -48,
        -45, -43, -40, -38, -36, -33, -31, -29, -27, -25, -24, -22, -20, -18,
        -17, -15, -14, -13, -11, -10, -9, -8, -7, -6, -5, -5, -4, -3, -3, -2,
        -2, -2, -2, -2 };
  }

  public PoolCanvas(Main parent) {
    this.main = parent;
  }

  /**
   * Each step advances the loader once, and loadImages adds five more steps. The two single images
   * load only while still null, but the ball images and the launch counter are redone on every
   * call.
   */
  public static void loadResources(SplashScreen loader) throws Throwable {
    if (tableImage == null)
      tableImage = Image.createImage("/a.png");
    loader.advanceProgress();
    if (cueImage == null)
      cueImage = Image.createImage("/b.png");
    loader.advanceProgress();
    loadImages(loader);
    launchCount = incrementLaunchCounter();
  }

  // every ball image shares one PNG body and gets one of nine palettes
  public static void loadImages(SplashScreen loader) throws Throwable {
    // The stream holds nine 60-byte palettes followed by four images, each prefixed by a short
    // length.
    DataInputStream in = new DataInputStream(loader.getClass()
        .getResourceAsStream("c"));
    byte[][] palettes = new byte[9][];
    for (int i = 0; i < palettes.length; ++i) {
      palettes[i] = new byte[60];
      in.readFully(palettes[i]);
    }
    loader.advanceProgress();
    ballImages = new Image[4][];
    for (int c = 0; c < 4; ++c) {
      int l = in.readShort();
      // The buffer holds the first 33 image bytes, then a 60-byte palette slot at 33, the
      // transparency chunk at 93, the remaining l - 33 image bytes at 106, and the trailer at 73 +
      // l. That is 85 + l bytes in all.
      byte[] buf = new byte[palettes[0].length + pngTransparencyChunk.length
          + pngTrailer.length + l];
      in.readFully(buf, 0, 33);
      in.readFully(buf, 33 + palettes[0].length + pngTransparencyChunk.length,
          l - 33);
      System.arraycopy(pngTransparencyChunk, 0, buf, 33 + palettes[0].length,
          pngTransparencyChunk.length);
      System.arraycopy(pngTrailer, 0, buf, palettes[0].length + l
          + pngTransparencyChunk.length, pngTrailer.length);
      ballImages[c] = new Image[palettes.length];
      for (int i = 0; i < palettes.length; ++i) {
        // Only the palette slot changes between images, so each of the nine palettes yields one
        // image from the same body.
        System.arraycopy(palettes[i], 0, buf, 33, palettes[0].length);
        ballImages[c][i] = Image.createImage(buf, 0, buf.length);
      }
      loader.advanceProgress();
    }
    in.close();
    scoreIcon = Image.createImage("/sb.png");
    backgroundImage = Image.createImage("/sc.png");
  }

  /**
   * Sizes the box to the widest line plus 3 pixels of padding on each side and centres it on x = w
   * / 2, y = 87. For example, two lines of height 12 give a 30-pixel-high box from y 72 to 102,
   * with the text starting at 75.
   */
  private void drawMessageBox(Graphics g, String[] s, boolean resultBox) {
    Font f = smallFont;
    int textHeight = s.length * f.getHeight();
    int maxWidth = 0;
    for (int i = 0; i < s.length; ++i) {
      int width = f.stringWidth(s[i]);
      if (width > maxWidth)
        maxWidth = width;
    }
    g.setColor(161 << 16 | 237 << 8 | 251);
    g.fillRect((w - (maxWidth + 6)) / 2, 87 - (textHeight + 6) / 2,
        maxWidth + 6, textHeight + 6);
    g.setColor(0);
    g.drawRect((w - (maxWidth + 6)) / 2, 87 - (textHeight + 6) / 2,
        maxWidth + 6, textHeight + 6);
    g.setColor(255);
    g.setFont(f);
    int y = 87 - textHeight / 2;
    for (int i = 0; i < s.length; ++i) {
      g.drawString(s[i], w / 2, y, Graphics.HCENTER | Graphics.TOP);
      y += f.getHeight();
    }
  }

  /**
   * Returns a new array one shorter with the first reference equal to a left out. If a is absent,
   * the same array comes back unchanged.
   */
  private Ball[] removeBall(Ball[] b, Ball a) {
    for (int i = 0; i < b.length; ++i) {
      if (b[i] == a) {
        Ball[] c = new Ball[b.length - 1];
        System.arraycopy(b, 0, c, 0, i);
        System.arraycopy(b, i + 1, c, i, b.length - i - 1);
        return c;
      }
    }
    return b;
  }

  /**
   * Returns a new array with a at index t and later entries shifted up by one. t must be between 0
   * and b.length.
   */
  private Ball[] insertBall(Ball[] b, Ball a, int t) {
    Ball[] c = new Ball[b.length + 1];
    System.arraycopy(b, 0, c, 0, t);
    System.arraycopy(b, t, c, t + 1, b.length - t);
    c[t] = a;
    return c;
  }

  // puts pocketed balls of a foul shot back on the table at a free spot
  private void placePendingBalls() {
    // Every pending ball goes back on the table, not only the cue ball. endTurn has already taken
    // back the points for the object balls.
    for (int i = 0; i < pendingBalls.length; ++i) {
      if (pendingBalls[i].number == 0) {
        // The cue ball returns at x = 10368, the same spot as in rackLayout, and at index 0 so
        // that balls[0] is the cue again.
        balls = insertBall(balls, new Ball(10368, 0, 0), 0);
        for (;;) {
          // Steps upward from y = 0 by one pixel (256) until the ball is clear or passes 10623.
          for (balls[0].y = 0; overlapsBall(balls[0]) && balls[0].y <= 10623;
              balls[0].y += 256)
            ;
          if (balls[0].y > 10623) {
            // If the upper half is full, the search goes downward instead. If that fails too, x
            // moves 5 pixels (1280) toward positive x and both searches start again.
            for (balls[0].y = 0; overlapsBall(balls[0]) && balls[0].y >= -10624;
                balls[0].y -= 256)
              ;
            if (balls[0].y < -10624)
              balls[0].x += 5 * 256;
            else
              break;
          } else
            break;
        }
      } else {
        // Object balls start at x = -7680, which is the rack apex in rackLayout, with y = 0. They
        // slide toward negative x in 16-unit steps; below -19456 they return to -7680 and slide
        // the other way until they are clear.
        Ball b = new Ball(0, 0, pendingBalls[i].number);
        int step = -16;
        for (b.x = -7680; b.x < 19456;) {
          if (b.x < -19456) {
            b.x = -7680;
            step = -step;
          }
          if (overlapsBall(b))
            b.x += step;
          else
            break;
        }
        // Object balls are appended at the end, so slot 0 stays whatever it was.
        balls = insertBall(balls, b, balls.length);
      }
    }
    // Emptied here so that saveState and the next endTurn do not see the returned balls again.
    pendingBalls = new Ball[0];
  }

  public void keyPressed(int keyCode) {
    // Codes -6 and -7 are passed to Main as its pause and help commands before any game handling.
    if (keyCode == -6) {
      main.commandAction(Main.pauseCommand, this);
      return;
    }
    if (keyCode == -7) {
      main.commandAction(Main.helpCommand, this);
      return;
    }
    repaint();
    // Code -14 only repaints, and keyReleased ignores it in the same way.
    if (keyCode == -14)
      return;
    // While paused, any other key just resumes. The frame loop is requeued only if balls were
    // moving, because run stops queuing itself when the canvas is hidden.
    if (paused) {
      paused = false;
      sound.player.setPlaying(true);
      if (moving)
        main.display.callSerially(this);
      return;
    }
    try {
      // FIRE acts like key 5. getGameAction throws for codes that have no game action, and that is
      // ignored.
      if (getGameAction(keyCode) == Canvas.FIRE)
        keyCode = '5';
    } catch (Exception e) {
    }
    // A negative chargeState means a release already set powerLevel, and this key cancels that
    // shot instead of acting.
    if (chargeState < 0) {
      chargeState = chargeTicks = 0;
      repaint();
      return;
    }
    // The ball movement and replays own the game state, so keys are ignored until they finish.
    if (moving || replayState >= 0)
      return;
    // Any key other than 5 or 3 cancels a charge that is in progress.
    if (keyCode != '5' && keyCode != '3') {
      chargeState = chargeTicks = 0;
    }
    aimDirection = handStep = 0;
    // While any box or banner is up, a key only closes the top one. The order below follows
    // paint's order for the boxes, except that the match-end box comes first here.
    if (showingTurnBanner || showingFoulBanner || messageIndex >= 0
        || showingIntro || messages != null || rackMessages != null) {
      // Closing the match-end box leaves the game. Single player hands the shot count to
      // scoreTracker and uses menu code 6; two-player modes pass 2 or 4 plus the current player.
      if (messages != null) {
        messages = null;
        if (matchType == 0) {
          main.scoreTracker.setPendingScore(shots);
          main.returnToMenu(6);
        } else
          main.returnToMenu(((matchType == 2) ? 2 : 4) + currentPlayer);
        return;
      } else if (rackMessages != null) {
        rackMessages = null;
        // After two rack wins the match-end box replaces the rack box. Otherwise the next rack is
        // set up.
        if (rackWins[currentPlayer] == 2) {
          messages = Strings.matchMessages[((matchType == 2) ? 0 : 2)
              + currentPlayer];
          messages[messages.length - 2] = "the match!";
          messages[messages.length - 1] = rackWins[0] + ":" + rackWins[1];
        } else
          resetTable();
      } else if (messageIndex >= 0) {
        // Starting from 0, the first key moves to page 1 and the next closes the box. Starting
        // from 2, one key closes it.
        if (messageIndex > 0)
          messageIndex = -1;
        else
          ++messageIndex;
      } else if (showingIntro)
        showingIntro = false;
      else if (showingTurnBanner) {
        showingTurnBanner = false;
        // Closing the turn banner is what lets the computer start its turn in mode 2.
        if (matchType == 2 && currentPlayer == 1) {
          thread = new Thread(aiTask);
          thread.start();
        }
      } else if (showingFoulBanner)
        showingFoulBanner = false;
      repaint();
      return;
    }
    // Keys do nothing during the computer's turn.
    if (matchType == 2 && currentPlayer != 0)
      return;
    if (cueInHand)
      switch (keyCode) {
      case '1':
      case '3':
      case '5':
      case '7':
      case '9':
        // Any odd digit places the cue ball, but only where it touches no other ball. Otherwise
        // the key is consumed without effect.
        if (!overlapsBall(balls[0])) {
          cueInHand = false;
          repaint();
        }
        return;
      }
    // Keys 4 and 6 turn the aim and keys 2 and 8 move the cue ball in hand by one pixel per step.
    // Each pair only works in its own state.
    if (keyCode == '4') {
      if (!cueInHand)
        aimDirection = 1;
    } else if (keyCode == '6') {
      if (!cueInHand)
        aimDirection = -1;
    } else if (keyCode == '2') {
      if (cueInHand)
        handStep = -256;
    } else if (keyCode == '8') {
      if (cueInHand)
        handStep = 256;
    } else if (keyCode != '5' && keyCode != '3') {
      // Other keys go through their game action. UP and DOWN with no cue in hand, and unmapped
      // keys, return before aimTask is queued.
      try {
        switch (getGameAction(keyCode)) {
        case Canvas.UP:
          if (cueInHand) {
            handStep = -256;
            break;
          }
          return;
        case Canvas.LEFT:
          if (!cueInHand)
            aimDirection = 1;
          break;
        case Canvas.RIGHT:
          if (!cueInHand)
            aimDirection = -1;
          break;
        case Canvas.DOWN:
          if (cueInHand) {
            handStep = 256;
            break;
          }
          return;
        default:
          return;
        }
      } catch (Throwable t) {
      }
    } else
      chargeState = 2;
    // Every key that reaches here, including the 5 or 3 that sets chargeState to 2, restarts
    // aimTask from frame 0.
    aimFrames = 0;
    main.display.callSerially(aimTask);
  }

  /**
   * Reads fields in exactly the order saveState writes them, so the two methods must change
   * together.
   */
  public void restoreState(byte[] data) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    moving = in.readBoolean();
    contactFlags = in.readInt();
    cueInHand = in.readBoolean();
    aimAngle = in.readInt();
    scores[0] = in.readInt();
    scores[1] = in.readInt();
    rackWins[0] = in.readInt();
    rackWins[1] = in.readInt();
    currentPlayer = in.readInt();
    matchType = in.readInt();
    scratched = in.readBoolean();
    skillLevel = in.readInt();
    firstShot = in.readBoolean();
    breakShot = in.readBoolean();
    showingTurnBanner = in.readBoolean();
    breakingNow = in.readBoolean();
    showingFoulBanner = in.readBoolean();
    lastBallValue = in.readInt();
    matchLength = in.readInt();
    rackNumber = in.readInt();
    powerLevel = in.readInt();
    shots = in.readInt();
    bestShots = in.readInt();
    currentShots = in.readInt();
    messageIndex = in.readInt();
    replayState = in.readInt();
    showingIntro = in.readBoolean();
    rackMessages = null;
    // Each string is stored as its length followed by that many chars. A count of 0 leaves the
    // array null.
    int c = in.readInt();
    if (c > 0)
      rackMessages = new String[c];
    for (int i = 0; i < c; ++i) {
      int l = in.readInt();
      rackMessages[i] = "";
      while (l-- > 0)
        rackMessages[i] += in.readChar();
    }
    messages = null;
    c = in.readInt();
    if (c > 0)
      messages = new String[c];
    for (int i = 0; i < c; ++i) {
      int l = in.readInt();
      messages[i] = "";
      while (l-- > 0)
        messages[i] += in.readChar();
    }
    // Balls are rebuilt with the number read as a single byte, then their speed and pocket timer
    // are restored.
    balls = new Ball[in.readInt()];
    for (int i = 0; i < balls.length; ++i) {
      balls[i] = new Ball(in.readInt(), in.readInt(), in.readByte());
      balls[i].vx = in.readInt();
      balls[i].vy = in.readInt();
      balls[i].pocketTimer = in.readInt();
    }
    pendingBalls = new Ball[in.readInt()];
    for (int i = 0; i < pendingBalls.length; ++i) {
      pendingBalls[i] = new Ball(in.readInt(), in.readInt(), in.readByte());
      pendingBalls[i].vx = in.readInt();
      pendingBalls[i].vy = in.readInt();
      pendingBalls[i].pocketTimer = in.readInt();
    }
    // Flashes, input and charge state are not saved, so they restart empty.
    for (int i = 0; i < pocketFlashFrames.length; ++i)
      pocketFlashFrames[i] = 0;
    aimDirection = handStep = 0;
    chargeTicks = 0;
    chargeState = 0;
    thread = null;
    // The saved tip page is read but dropped here, so a restored game never reopens a tip box.
    messageIndex = -1;
    // These limits are derived values, so they are rebuilt from skillLevel the same way startLevel
    // builds them.
    leftLimit = leftLimitByLevel[skillLevel];
    inset = insetByLevel[skillLevel];
    rightLimit = 20736 - inset;
    bottomLimit = 11904 - inset;
    // The computer's thread restarts if it was to move and no banner or box is up (the key that
    // closes them starts it), or if a replay was running. Play in motion resumes through showNotify.
    if (!moving && !showingTurnBanner && messages == null && rackMessages == null
        && matchType == 2 && currentPlayer == 1) {
      thread = new Thread(aiTask);
      thread.start();
    } else if (replayState >= 0) {
      (new Thread(aiTask)).start();
    }
  }

  /**
   * Writes the booleans and ints, then both string arrays as a count plus length-prefixed chars,
   * then the table balls and the pending balls as x, y, number byte, vx, vy and pocket timer.
   */
  public byte[] saveState() throws IOException {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buf);
    out.writeBoolean(moving);
    out.writeInt(contactFlags);
    out.writeBoolean(cueInHand);
    out.writeInt(aimAngle);
    out.writeInt(scores[0]);
    out.writeInt(scores[1]);
    out.writeInt(rackWins[0]);
    out.writeInt(rackWins[1]);
    out.writeInt(currentPlayer);
    out.writeInt(matchType);
    out.writeBoolean(scratched);
    out.writeInt(skillLevel);
    out.writeBoolean(firstShot);
    out.writeBoolean(breakShot);
    out.writeBoolean(showingTurnBanner);
    out.writeBoolean(breakingNow);
    out.writeBoolean(showingFoulBanner);
    out.writeInt(lastBallValue);
    out.writeInt(matchLength);
    out.writeInt(rackNumber);
    out.writeInt(powerLevel);
    out.writeInt(shots);
    out.writeInt(bestShots);
    out.writeInt(currentShots);
    out.writeInt(messageIndex);
    out.writeInt(replayState);
    out.writeBoolean(showingIntro);
    // A null array is written as count 0, which restoreState reads back as null.
    int c = (rackMessages == null) ? 0 : rackMessages.length;
    out.writeInt(c);
    for (int i = 0; i < c; ++i) {
      out.writeInt(rackMessages[i].length());
      out.writeChars(rackMessages[i]);
    }
    c = (messages == null) ? 0 : messages.length;
    out.writeInt(c);
    for (int i = 0; i < c; ++i) {
      out.writeInt(messages[i].length());
      out.writeChars(messages[i]);
    }
    out.writeInt(balls.length);
    for (int i = 0; i < balls.length; ++i) {
      Ball b = balls[i];
      out.writeInt(b.x);
      out.writeInt(b.y);
      out.writeByte(b.number);
      out.writeInt(b.vx);
      out.writeInt(b.vy);
      out.writeInt(b.pocketTimer);
    }
    out.writeInt(pendingBalls.length);
    for (int i = 0; i < pendingBalls.length; ++i) {
      Ball b = pendingBalls[i];
      out.writeInt(b.x);
      out.writeInt(b.y);
      out.writeByte(b.number);
      out.writeInt(b.vx);
      out.writeInt(b.vy);
      out.writeInt(b.pocketTimer);
    }
    return buf.toByteArray();
  }

  /**
   * Keeps one int in the first record of the store named Counter and writes back that value plus
   * 1, adding the record on first use. The value before the increment is returned, so it is 0 if
   * reading fails.
   */
  private static int incrementLaunchCounter() {
    RecordStore store = null;
    RecordEnumeration r = null;
    int counter = 0;
    try {
      store = RecordStore.openRecordStore("Counter", true);
      r = store.enumerateRecords(null, null, false);
      if (r.hasNextElement()) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(r
            .nextRecord()));
        counter = in.readInt();
      }
      // The enumeration is reset so that the same first record is found again and its id can be
      // used for the update.
      r.reset();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buf);
      out.writeInt(counter + 1);
      byte[] data = buf.toByteArray();
      if (r.hasNextElement())
        store.setRecord(r.nextRecordId(), data, 0, data.length);
      else
        store.addRecord(data, 0, data.length);
    } catch (Exception e) {
    }
    // If opening the store failed, store is still null and this close throws, which the catch
    // absorbs.
    try {
      store.closeRecordStore();
    } catch (Exception e) {}
    return counter;
  }

  /**
   * Runs once the balls stop. With nothing pocketed the turn passes in two-player modes. A scratch
   * takes points back and returns the balls. A cleared rack or a winning score ends the rack or
   * the match. Otherwise the same player shoots again.
   */
  private void endTurn() {
    breakingNow = false;
    if (pendingBalls.length == 0) {
      if (matchType != 0) {
        currentPlayer ^= 1;
        showingTurnBanner = true;
      }
      return;
    }
    if (scratched) {
      // Motion only ends after every pocket timer has expired, so each object ball in pendingBalls
      // has been scored already. Subtracting the count minus the cue ball cancels them: a scratch
      // with two object balls removes 2.
      scores[currentPlayer] -= pendingBalls.length - 1;
      placePendingBalls();
      cueInHand = true;
      breakShot = true;
      if (matchType != 0) {
        currentPlayer ^= 1;
        showingTurnBanner = true;
      }
      return;
    }
    if (matchType == 0) {
      // Fifteen object balls on player 0's score clears the rack. bestShots keeps the lowest
      // currentShots.
      if (scores[0] == rackSize - 1) {
        if (bestShots > currentShots)
          bestShots = currentShots;
        ++rackNumber;
        if (matchLength > 0) {
          // With several racks, a replay runs on aiTask instead of ending the game. This path
          // leaves thread unchanged.
          replayState = 0;
          (new Thread(aiTask)).start();
          return;
        }
        main.scoreTracker.setPendingScore(shots);
        messages = new String[1];
        messages[0] = "Final score: " + shots;
        repaint();
        return;
      }
    } else if (scores[currentPlayer] >= rackSize / 2) {
      // Eight or more balls wins the rack. A single-rack match ends at once, and longer matches
      // show a rack box that keyPressed turns into the next rack or the match end.
      if (matchLength == 0) {
        messages = Strings.matchMessages[((matchType == 2) ? 0 : 2)
            + currentPlayer];
        messages[messages.length - 2] = "the match!";
        messages[messages.length - 1] = scores[0] + ":" + scores[1];
      } else {
        ++rackWins[currentPlayer];
        rackMessages = Strings.matchMessages[((matchType == 2) ? 0 : 2)
            + currentPlayer];
        rackMessages[rackMessages.length - 2] = "the " + Strings.rackNames[rackNumber] + " rack!";
        rackMessages[rackMessages.length - 1] = scores[0] + ":" + scores[1];
      }
      ++rackNumber;
      return;
    }
    // A clean pocket keeps the turn, so the computer's thread is restarted to take its next shot.
    if (matchType == 2 && currentPlayer == 1) {
      thread = new Thread(aiTask);
      thread.start();
    }
  }

  /**
   * Returns true while any flash or pocket timer still runs, which keeps run looping after the
   * balls stop.
   */
  private boolean updateBallStates() {
    boolean active = false;
    for (int i = 0; i < pocketFlashFrames.length; ++i) {
      if (pocketFlashFrames[i] == 0)
        continue;
      int flash = pocketFlashFrames[i];
      // Flash values count from number * 14 + 1 up through number * 14 + 14 and then drop to 0.
      // For ball 3 that is 43 up to 56.
      if ((flash - 1) % 14 == 13) {
        flash = 0;
      } else {
        ++flash;
        active = true;
      }
      pocketFlashFrames[i] = flash;
    }
    // Recomputed every frame: it holds the number of the last pending ball still animating, or -1,
    // and paint shows that ball under the score.
    lastBallValue = -1;
    for (int i = 0; i < pendingBalls.length; ++i)
      if (pendingBalls[i].pocketTimer > 0) {
        // A ball scores for the current player when its timer reaches 0. The cue ball never
        // scores.
        if (--pendingBalls[i].pocketTimer == 0) {
          if (pendingBalls[i].number != 0)
            ++scores[currentPlayer];
        } else {
          active = true;
          lastBallValue = pendingBalls[i].number;
        }
      }
    return active;
  }

  // shoots with a small random change of the power
  public final void jitterShot(int power) {
    // nextInt() >> 25 keeps the top 7 bits signed, so the power changes by -64 to 63.
    shoot(power + (random.nextInt() >> 25));
  }

  /**
   * Hiding also stops run, because run returns while visible is false. showNotify requeues it.
   */
  public final void hideNotify() {
    visible = false;
    sound.player.setPlaying(false);
    aimDirection = handStep = 0;
    paused = true;
    repaint();
  }

  private final void stepFrame() {
    simulateCollisions();
    // The non-short-circuit | makes updateBallStates run even on frames where friction still
    // reports movement.
    moving = applyFriction() | updateBallStates();
  }

  public final int sinDegrees(int angle) {
    angle %= 360;
    if (angle < 0)
      angle += 360;
    // Angles 0 to 359 fold onto the 90-entry table: rem 90..179 mirrors to 180 - rem (90 stays at
    // 89), and angles 180..359 are negated. For example, 270 gives rem 90, index 89 and a negative
    // result.
    int rem = angle % (90 * 2);
    if (rem > 90 - 1)
      rem = Math.min(90 - 1, 90 * 2 - rem);
    int result = sinTable[rem];
    result &= 0xFF;
    if (angle > 90 * 2 - 1)
      result = -result;
    return result;
  }

  /**
   * Shifting by 90 degrees reuses the sine table; for example, 0 becomes sin(90).
   */
  public final int cosDegrees(int angle) {
    return sinDegrees(angle + 90);
  }

  public final String scoreText() {
    return "" + scores[0] + ":" + scores[1];
  }

  /**
   * The draw order sets what overlaps: table, break line, object balls, pocket flashes, score
   * text, aim line, cue ball, cue image, one message box, and finally the pause box on top of
   * everything.
   */
  public void paint(Graphics g) {
    g.setClip(0, 0, getWidth(), getHeight());
    g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    g.drawImage(tableImage, 0, 30, Graphics.LEFT | Graphics.TOP);

    // Drawn whenever breakShot is set, which is after a rack reset or a scratch.
    if (breakShot)
      g.drawLine(123, 45, 123, 128);

    // Table units become pixels by shifting right 8 and adding 88 and 87. The cue ball is skipped
    // here so it can be drawn over the aim line.
    for (int i = 0; i < balls.length; ++i) {
      Ball b = balls[i];
      if (b.number != 0)
        g.drawImage(ballImages[0][b.number], 88 + (b.x >> 8), 87
            + (b.y >> 8), Graphics.HCENTER | Graphics.VCENTER);
    }

    for (int i = 0; i < pocketFlashFrames.length; ++i) {
      int flash = pocketFlashFrames[i];
      if (flash > 0) {
        // The phase goes 0,0,1,1,2,2,3,3,2,2,1,1,0,0 over the 14 frames and selects the image set.
        // The ball number, (flash - 1) / 14, selects the palette.
        int phase = (flash - 1) % 14;
        phase /= 2;
        if (phase > 3)
          phase = 6 - phase;
        g.drawImage(ballImages[phase][(flash - 1) / 14], 88
            + (pockets[i][0] >> 8), 87 + (pockets[i][1] >> 8),
            Graphics.HCENTER | Graphics.VCENTER);
      }
    }

    g.setColor(255);
    g.setFont(smallFont);

    if (matchType == 0) {
      main.scoreTracker.refresh();
      g.setFont(smallFont);
      g.drawString(shots + " shots", 2, 168, Graphics.LEFT | Graphics.TOP);
      if (matchLength > 0) {
        if (bestShots < Integer.MAX_VALUE)
          g.drawString("Best: " + bestShots, 2, 152,
              Graphics.LEFT | Graphics.TOP);
        // During a replay the current count is drawn only when replayState is odd.
        if (replayState < 0 || (replayState & 1) == 1)
          g.drawString("Current: " + currentShots, w - 2, 152,
              Graphics.RIGHT | Graphics.TOP);
      }
    } else {
      String text = scoreText();
      Image ball = scoreIcon;
      g.drawString(text, w / 2, 168, Graphics.HCENTER | Graphics.TOP);
      if (lastBallValue != -1)
        g.drawImage(ballImages[0][lastBallValue], w / 2, 166,
            Graphics.HCENTER | Graphics.BOTTOM);
      // The rack-win icons sit 8 pixels outside each end of the score text. One win draws one icon
      // at y 173, and two wins draw icons at 170 and 176.
      int bw = (w - smallFont.stringWidth(text)) / 2 - 8;
      if (rackWins[0] == 1)
        g.drawImage(ball, bw, 173, Graphics.HCENTER | Graphics.VCENTER);
      else if (rackWins[0] == 2) {
        g.drawImage(ball, bw, 170, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(ball, bw, 176, Graphics.HCENTER | Graphics.VCENTER);
      }
      if (rackWins[1] == 1)
        g.drawImage(ball, w - bw - 1, 173,
            Graphics.HCENTER | Graphics.VCENTER);
      else if (rackWins[1] == 2) {
        g.drawImage(ball, w - bw - 1, 170,
            Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(ball, w - bw - 1, 176,
            Graphics.HCENTER | Graphics.VCENTER);
      }
      String text2 = Strings.playerLabels[currentPlayer ^ 1][matchType][0];
      g.setFont((currentPlayer == 0) ? boldFont : smallFont);
      // In mode 2 the left label is hidden only while player 1 is up with the balls still after
      // the first shot.
      if (matchType != 2 || moving || currentPlayer == 0 || firstShot)
        g.drawString(text2, 2, 152, Graphics.LEFT | Graphics.TOP);
      text2 = Strings.playerLabels[currentPlayer][matchType][1];
      g.setFont((currentPlayer == 1) ? boldFont : smallFont);
      g.drawString(text2, w - 2, 152, Graphics.RIGHT | Graphics.TOP);
    }

    if (scratched) {
      g.setColor(255);
      g.setFont(smallFont);
      g.drawString("Scratch", w - 2, 168, Graphics.RIGHT | Graphics.TOP);
    }

    // The aim line starts chargeTicks pixels from the cue ball along aimAngle and runs 80 pixels
    // further. shoot sends the ball the opposite way, so the line sits behind the ball and slides
    // back as the charge grows.
    if (!moving && !cueInHand && balls.length > 0) {
      g.setGrayScale(0);
      int cos = Trig.cos(aimAngle);
      int sin = Trig.sin(aimAngle);
      int x = 88 + (balls[0].x >> 8) + (cos * chargeTicks >> 8);
      int y = 87 + (balls[0].y >> 8) + (sin * chargeTicks >> 8);
      g.drawLine(x, y, x + (cos * 80 >> 8), y + (sin * 80 >> 8));
    }
    // Checks the number because balls[0] is not the cue ball while the cue ball is pocketed.
    if (balls.length > 0 && balls[0].number == 0)
      g.drawImage(ballImages[0][0], 88 + (balls[0].x >> 8), 87
          + (balls[0].y >> 8), Graphics.HCENTER | Graphics.VCENTER);

    if (cueInHand)
      g.drawImage(cueImage, 88 + (balls[0].x >> 8) - 9, 87
          + (balls[0].y >> 8) - 18, Graphics.LEFT | Graphics.TOP);

    // Only the first box that applies is drawn, starting with the tip pages and ending with the
    // foul banner.
    if (messageIndex >= 0)
      drawMessageBox(g, Strings.messageLists[messageIndex], false);
    else if (showingIntro)
      drawMessageBox(g, Strings.introLines, false);
    else if (rackMessages != null)
      drawMessageBox(g, rackMessages, true);
    else if (messages != null)
      drawMessageBox(g, messages, true);
    else if (showingTurnBanner)
      drawMessageBox(g, new String[] { Strings.modeLabels[matchType][currentPlayer] }, false);
    else if (showingFoulBanner)
      drawMessageBox(g, breakingNow ? Strings.breakBanner : Strings.openBanner, false);

    if (paused)
      drawMessageBox(g, new String[] { "", "            Paused            ",
          "", " Press any key to continue. ", "" }, false);
  }

  /**
   * Releasing after a charge converts ticks to power in steps of 6. For example, 13 ticks gives (2
   * + 1) << 8 = 768. chargeState -10 then marks the shot as ready.
   */
  public void keyReleased(int keyCode) {
    repaint();
    if (keyCode == -14)
      return;
    aimDirection = handStep = 0;
    if (chargeState > 0) {
      powerLevel = (chargeTicks / 6 + 1) << 8;
      chargeState = -10;
      return;
    }
    chargeState = chargeTicks = 0;
    repaint();
  }

  public final void resumeGame() {
    paused = false;
  }

  /**
   * Clears input that may have been held when the canvas was hidden, and restarts the frame loop
   * only if balls were moving and no pause is pending.
   */
  public void showNotify() {
    visible = true;
    chargeTicks = chargeState = 0;
    aimDirection = handStep = 0;
    if (!paused)
      sound.player.setPlaying(true);
    throttle.setActive(true);
    if (moving && !paused)
      main.display.callSerially(this);
  }

  /**
   * Tests the given ball against every other table ball by reference, so a ball already in balls
   * is never compared with itself.
   */
  public boolean overlapsBall(Ball a) {
    for (int i = 0; i < balls.length; ++i)
      if (balls[i] != a && balls[i].overlaps(a.x, a.y))
        return true;
    return false;
  }

  /**
   * Synchronized so that two queued calls cannot step the same frame at once. Each moving frame
   * queues the next one, and the chain ends when the balls stop or the canvas is hidden.
   */
  public final synchronized void run() {
    if (!visible)
      return;
    if (moving) {
      throttle.waitFrame();
      stepFrame();
      if (!moving)
        endTurn();
      repaint();
      serviceRepaints();
      main.display.callSerially(this);
    }
  }

  /**
   * Sets the pocket limits for the level and clears the match totals. The tip pages appear only in
   * the first five launches and the first two games of each kind. Both input values index arrays
   * of length 3 or less without a check.
   */
  public void startLevel(int mode, int level, int length) {
    leftLimit = leftLimitByLevel[level];
    inset = insetByLevel[level];
    rightLimit = 20736 - inset;
    bottomLimit = 11904 - inset;
    matchLength = length;
    main.scoreTracker.reset();
    visible = false;
    matchType = mode;
    skillLevel = level;
    moving = false;
    bestShots = Integer.MAX_VALUE;
    rackNumber = 0;
    rackWins[1] = rackWins[0] = 0;
    shots = 0;
    messageIndex = -1;
    currentPlayer = 0;
    showingTurnBanner = (matchType != 0);
    if (launchCount < 5) {
      if (matchType == 0) {
        if (singleGamesPlayed < 2)
          messageIndex = 0;
        ++singleGamesPlayed;
      } else {
        if (multiGamesPlayed < 2)
          messageIndex = 2;
        ++multiGamesPlayed;
      }
    }
    resetTable();
  }

  /**
   * Racks all sixteen balls from rackLayout with the cue ball in hand. Setting thread to null ends
   * any running computer thread at its next showFrame.
   */
  public void resetTable() {
    breakingNow = true;
    rackMessages = null;
    messages = null;
    thread = null;
    balls = new Ball[rackSize];
    for (int i = 0; i < rackSize; ++i) {
      balls[i] = new Ball(rackLayout[i][0], rackLayout[i][1], rackLayout[i][2]);
    }
    pendingBalls = new Ball[0];
    for (int i = 0; i < pocketFlashFrames.length; ++i)
      pocketFlashFrames[i] = 0;
    aimAngle = 0;
    cueInHand = true;
    breakShot = true;
    scratched = showingFoulBanner = false;
    lastBallValue = -1;
    scores[1] = scores[0] = 0;
    firstShot = true;
    currentShots = 0;
    replayState = -1;
    showingIntro = (matchLength > 0);
    showingTurnBanner = (matchType != 0);
    repaint();
  }

  // turns the cue towards the target angle, halving the remaining turn each step
  public void aimAt(int targetAngle) throws Exception {
    int sx;
    while (targetAngle != aimAngle) {
      // Takes the shorter way round the circle. For example, from 0 to 100 the steps are 50, 25,
      // 12, 6, 3, 2, 1, 1; from 10 to 350 the turn is -20, so the first step goes to 0.
      sx = (targetAngle - aimAngle + 360) % 360;
      if (sx > 180)
        sx -= 360;
      if (Math.abs(sx) > 1)
        sx /= 2;
      aimAngle = (aimAngle + sx + 360) % 360;
      // showFrame throws once this thread is no longer the canvas's thread, which ends the
      // aim.
      showFrame();
    }
  }

  /**
   * Called from the computer's thread. It paints through renderTask on the display thread and
   * waits one frame, or throws if this thread has been replaced.
   */
  public void showFrame() throws Exception {
    sound.player.update();
    if (thread != Thread.currentThread())
      throw new Exception();
    throttle.setActive(false);
    repaint();
    main.display.callSerially(renderTask);
    throttle.waitFrame();
  }

  private final void pocketBall(Ball a, int pocket) {
    if (a.number == 0)
      scratched = true;
    // The 14-frame timer delays scoring and keeps run going until the pocket animation ends.
    a.pocketTimer = 7 * 2;
    pendingBalls = insertBall(pendingBalls, a, 0);
    balls = removeBall(balls, a);
    // Starts the flash for this ball at number * 14 + 1; a value of 0 would mean idle, so the + 1
    // is needed for the cue ball.
    pocketFlashFrames[pocket] = a.number * (7 * 2) + 1;
    // The contactFlags bits are 1 for a ball contact, 2 for a rail and 4 for a pocket; shoot
    // clears them.
    contactFlags |= 4;
  }

  /**
   * Runs four substeps per frame, each moving every ball by a quarter of its speed, then checking
   * pockets and rails, then resolving ball contacts.
   */
  private final void simulateCollisions() {
    int frame = 0;
    do {
      // a only advances when the ball stays on the table, because pocketBall removes it from the
      // array.
      for (int a = 0; a < balls.length;) {
        Ball ab = balls[a];
        ab.x += ab.vx / 4;
        ab.y += ab.vy / 4;
        // The pocket and rail tests between fold and unfold compare only against positive limits.
        ab.fold();
        // A ball inside leftLimit of the centre at the long rail heads into a middle pocket.
        // Beyond y 11904 it drops into pocket 4 or 5, chosen by bit 1 of ab.pocket; before that it
        // bounces off the jaw.
        if (ab.x < leftLimit && ab.y >= 10624) {
          if (ab.y > 11904) {
            // the ball left the array, so the index stays
            pocketBall(ab, 4 + ((ab.pocket & 2) / 2));
            continue;
          }
          ab.bounceOffJaw(leftLimit, 11904);
          contactFlags |= 2;
        } else if (ab.x >= rightLimit && ab.y >= bottomLimit) {
          // In the corner region the ball drops once x + y passes 32640 - inset. At level 0 that
          // is 29056. Otherwise it bounces off whichever jaw it meets.
          if (ab.x + ab.y > 32640 - inset) {
            pocketBall(ab, ab.pocket);
            continue;
          }
          if (!ab.bounceOffJaw(rightLimit, 11904)) {
            ab.bounceOffJaw(20736, bottomLimit);
            contactFlags |= 2;
          }
        } else if (ab.x >= 19456 && ab.vx > 0) {
          ab.vx = -ab.vx;
          contactFlags |= 2;
        } else if (ab.y >= 10624 && ab.vy > 0) {
          ab.vy = -ab.vy;
          contactFlags |= 2;
        }
        ab.unfold();
        ++a;
      }
      int c = balls.length;
      for (int a = 0; a < c; ++a) {
        Ball ab = balls[a];
        for (int b = a + 1; b < c; ++b) {
          Ball bb = balls[b];
          // Contact distance is 2560, the ball diameter of 10 pixels. The box tests skip far pairs
          // before squaring, and 0x640000 is 2560 squared.
          int abx = ab.x - bb.x;
          if ((abx > 10 * 256) || abx < -(10 * 256))
            continue;
          int aby = ab.y - bb.y;
          if ((aby > 10 * 256) || aby < -(10 * 256))
            continue;
          int abxSq = abx * abx;
          int abySq = aby * aby;
          int dSq = abxSq + abySq;
          if ((dSq > 0x640000) || dSq == 0)
            continue;
          // The average speed of the two balls is the centre of mass for equal masses, and av is
          // ball a's speed relative to it.
          int acx = (ab.vx + bb.vx) / 2;
          int acy = (ab.vy + bb.vy) / 2;
          int avx = ab.vx - acx;
          int avy = ab.vy - acy;
          // Pairs already separating are skipped, so touching balls are not pushed together again.
          if ((avx == 0 && avy == 0) || abx * avx + aby * avy > 0)
            continue;
          // reverse the part of the relative velocity along the line
          // between the centres
          long cosTerm = abySq - abxSq;
          long sinTerm = -2 * abx * aby;
          // Reflecting the relative speed across the line between the centres keeps the sideways
          // part. In a head-on hit with a at 512 and b at rest, with abx = -2560, this gives rvx =
          // -256, so a ends at 0 and b at 512.
          int rvx = (int) ((avx * cosTerm + avy * sinTerm) / dSq);
          int rvy = (int) ((avx * sinTerm - avy * cosTerm) / dSq);
          bb.vx = acx - rvx;
          bb.vy = acy - rvy;
          ab.vx = rvx + acx;
          ab.vy = rvy + acy;
          contactFlags |= 1;
        }
      }
      ++frame;
    } while (frame < 4);
  }

  // slows every ball by a fixed amount along its direction of motion
  private final boolean applyFriction() {
    // Returns true if any ball still has speed afterwards.
    boolean moved = false;
    int c = balls.length;
    for (int a = 0; a < c; ++a) {
      int dx, dy, k, dSq, uSq, dv, du, u;
      Ball b = balls[a];
      dx = b.vx;
      dy = b.vy;
      dSq = dx * dx + dy * dy;
      u = dx >= 0 ? dx : -dx;
      // dx is reused here to hold |vy|. uSq holds the larger component, the lower bound of the
      // search.
      uSq = (dx = dy >= 0 ? dy : -dy);
      if (uSq < u)
        uSq = u;
      // The search keeps dv as the smallest value whose square exceeds the squared speed. For vx
      // 300 and vy 400 it ends with k = 501.
      dv = u + dx;
      du = uSq;
      // binary search for the speed between max(|vx|, |vy|) and |vx| + |vy|
      while (dv - du > 1) {
        k = (du + dv) / 2;
        if (k * k > dSq)
          dv = k;
        else
          du = k;
      }
      k = dv;
      // Each frame removes about 32 units of speed. A ball at 32 or below stops at once; otherwise
      // each component shrinks in proportion, so the direction is kept. For 300, 400 and k 501 the
      // new speed is 281, 375.
      int mu = 256 / 8;
      if (k <= mu)
        b.vx = b.vy = 0;
      else {
        b.vx -= dx = b.vx * mu / k;
        b.vy -= dx = b.vy * mu / k;
      }
      if (b.vx != 0 || b.vy != 0)
        moved = true;
    }
    return moved;
  }

  public void shoot(int power) {
    // On a break or after a scratch, aims from 90 to 270 degrees are refused with a foul banner,
    // and no shot is taken.
    if (breakShot && aimAngle >= 90 && aimAngle <= 270) {
      showingFoulBanner = true;
      repaint();
      return;
    }
    // The minus sign sends the ball opposite to aimAngle, and >> 8 removes the 256 scale of Trig.
    balls[0].vx = -(power * Trig.cos(aimAngle)) >> 8;
    balls[0].vy = -(power * Trig.sin(aimAngle)) >> 8;
    moving = true;
    contactFlags = 0;
    pendingBalls = new Ball[0];
    scratched = breakShot = false;
    ++shots;
    ++currentShots;
    repaint();
    // Starts the frame loop in run, which continues until stepFrame reports that nothing moves.
    main.display.callSerially(this);
  }
}
