/**
 * The game's texts. Each line fits the 176-pixel message box in the small font. endTurn and
 * keyPressed overwrite the last two lines of a matchMessages entry with the result.
 */
public final class Strings {
  public static final String[][] messageLists = {
      { "Sink all 15 object balls", "in as few strokes", "as possible.", "",
          "<4> <6>: angle of the cue", "Hold <3> or <5>: pull back",
          "the cue stick, release", "to shoot.", "", "Press any key." },
      { "On a scratch, the cue ball", "is placed along the line.",
          "<2> <8>: move the cue ball", "<1> <3> <5> <7> <9>: place it.",
          "Release and press quickly", "any key to cancel a shot.", "",
          "Press any key." },
      { "Your turn continues as long", "as you sink an object ball.",
          "The first player to sink", "8 balls wins the game.", "",
          "<4> <6>: angle of the cue", "Hold <3> or <5>: pull back",
          "the cue stick, release", "to shoot.", "", "Press any key." } };
  public static final String[] introLines = { "Rack them up!", "",
      "Press any key." };
  public static final String[][] modeLabels = { { "Player", "Player" },
      { "Player 1", "Player 2" }, { "Player", "Computer" } };
  /**
   * [player][matchType][side]: the left name is player 1's and the right one player 2's, whoever
   * is to play.
   */
  public static final String[][][] playerLabels = {
      { {}, { "Player 1", "Player 2" }, { "Player", "Computer" } },
      { {}, { "Player 1", "Player 2" }, { "Player", "Computer" } } };
  public static final String[] breakBanner = { "On the break, shoot",
      "the cue ball across", "the line first." };
  public static final String[] openBanner = { "After a scratch, shoot",
      "the cue ball across", "the line first." };
  public static final String[][] matchMessages = { { "You won", "", "" },
      { "The computer won", "", "" }, { "Player 1 won", "", "" },
      { "Player 2 won", "", "" } };
  public static final String[] rackNames = { "first", "second", "third" };
  /**
   * Only index 6 is read: the words before "<n> shots" on the game-over image.
   */
  public static final String[] messages = { "", "", "", "", "", "",
      "You finished in " };
  public static final String[] ranks = { "Top", "2nd", "3rd", "4th", "5th" };
}
