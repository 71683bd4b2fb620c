/*
 * Walks the menus: help, about and credits return to the menu they came from, high scores show the
 * chosen table, the game setup goes forward and back, and saved games load from both menus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest {
	static Main main;

	@BeforeClass
	public static void start(){ main = Phone.start(); }

	@Before
	public void atTheMainMenu(){
		// Tests may end on any screen, so each starts again from the main menu.
		if(Phone.current() != main.mainMenu)
			Phone.onUi(() -> main.showScreen(main.mainMenu));
	}

	@Test
	public void helpAboutAndCreditsReturnWhereTheyCameFrom(){
		Phone.choose(4);
		assertSame(main.helpScreen, Phone.current());
		Phone.command(Main.okCommand);
		assertSame(main.mainMenu, Phone.current());
		Phone.choose(3);
		assertSame(main.creditsScreen, Phone.current());
		// The credits move a row every 400 ms, so an offset above 1 means the timer has fired at
		// least twice.
		Phone.waitFor(() -> main.creditsScreen.scrollOffset > 1, "the credits to scroll");
		Phone.command(Main.okCommand);
		assertSame(main.mainMenu, Phone.current());
		Phone.play(0, 0, 0);
		Phone.press(-6);
		assertSame(main.pauseMenu, Phone.current());
		Phone.choose(5);
		// Opened again from the pause menu, the credits start from the top, offset 0.
		assertEquals(0, main.creditsScreen.scrollOffset);
		Phone.command(Main.okCommand);
		assertSame(main.pauseMenu, Phone.current());
		Phone.choose(6);
		assertSame(main.aboutScreen, Phone.current());
		Phone.command(Main.okCommand);
		assertSame(main.pauseMenu, Phone.current());
	}

	@Test
	public void highScoresAskForALengthThenShowThatTable(){
		Phone.choose(2);
		assertSame(main.rackMenu, Phone.current());
		Phone.choose(2);
		assertSame(main.scoreTracker, Phone.current());
		// The header shows matchLength + 1, so the third length, matchLength 2, reads "3 Racks".
		assertEquals("3 Racks", main.scoreTracker.rows[0]);
		Phone.command(Main.okCommand);
		assertSame(main.rackMenu, Phone.current());
		Phone.command(Main.backCommand);
		assertSame(main.mainMenu, Phone.current());
		Phone.play(0, 0, 0);
		Phone.press(-6);
		Phone.choose(4);
		Phone.choose(1);
		// From the pause menu the second length, matchLength 1, shows "2 Racks".
		assertEquals("2 Racks", main.scoreTracker.rows[0]);
		Phone.command(Main.okCommand);
		Phone.command(Main.backCommand);
		assertSame(main.pauseMenu, Phone.current());
	}

	@Test
	public void startingAGameGoesThroughGameSkillAndLengthAndBackAgain(){
		Phone.choose(0);
		assertSame(main.gameSelectMenu, Phone.current());
		Phone.command(Main.backCommand);
		assertSame(main.mainMenu, Phone.current());
		Phone.choose(0);
		Phone.choose(1);
		assertSame(main.skillMenu, Phone.current());
		Phone.command(Main.backCommand);
		assertSame(main.gameSelectMenu, Phone.current());
		Phone.choose(1);
		Phone.choose(2);
		assertSame(main.bestOfMenu, Phone.current());
		// The best-of path offers two lengths, while the other path below offers four, the last
		// being Unlimited.
		assertEquals(2, main.bestOfMenu.rowCount);
		Phone.command(Main.backCommand);
		assertSame(main.skillMenu, Phone.current());
		Phone.command(Main.backCommand);
		Phone.choose(0);
		Phone.choose(1);
		assertSame(main.unlimitedRackMenu, Phone.current());
		assertEquals(4, main.unlimitedRackMenu.rowCount);
		Phone.choose(2);
		PoolCanvas table = main.gameTable;
		assertSame(table, Phone.current());
		assertEquals(0, table.matchType);
		assertEquals(1, table.skillLevel);
		assertEquals(2, table.matchLength);
		// The table's inset comes from insetByLevel at the chosen skill level.
		assertEquals(PoolCanvas.insetByLevel[1], table.inset);
	}

	@Test
	public void aSavedGameLoadsFromBothMenus(){
		Phone.choose(1);
		assertSame(main.savedGameAlert, Phone.current());
		// Before any save the alert reports that none exists.
		assertEquals("No game was saved.", main.savedGameAlert.rows[0]);
		Phone.command(Main.okCommand);
		assertSame(main.mainMenu, Phone.current());
		PoolCanvas table = Phone.newGame(2, 1);
		Phone.press('8');
		int saved = table.balls[0].y;
		Phone.press(-6);
		Phone.choose(2);
		assertEquals("Game saved.", ((Alert) Phone.current()).getString());
		Phone.dismissAlert();
		assertSame(main.pauseMenu, Phone.current());
		Phone.choose(0);
		Phone.press('8');
		Phone.press(-6);
		Phone.choose(2);
		// With a save already stored, saving again asks first; Cancel keeps the earlier save and
		// returns to the pause menu.
		assertSame(main.overwriteScreen, Phone.current());
		Phone.command(Main.cancelCommand);
		assertSame(main.pauseMenu, Phone.current());
		Phone.choose(3);
		assertSame(table, Phone.current());
		// The cue ball's y equals the one recorded at the first save.
		assertEquals(saved, table.balls[0].y);
		Phone.press('2');
		saved = table.balls[0].y;
		Phone.press(-6);
		Phone.choose(2);
		// OK on the overwrite screen confirms, and the new save replaces the old.
		Phone.command(Main.okCommand);
		assertEquals("Game saved.", ((Alert) Phone.current()).getString());
		Phone.dismissAlert();
		Phone.choose(7);
		Phone.play(0, 0, 0);
		Phone.press(-6);
		Phone.choose(7);
		Phone.choose(1);
		assertSame(table, Phone.current());
		// Loading from the main menu brings back the saved table with its type 2 and length 1.
		assertEquals(saved, table.balls[0].y);
		assertEquals(2, table.matchType);
		assertEquals(1, table.matchLength);

		// Load Game from the pause menu scores the left game under its own length before the save
		// (here Unlimited, which keeps no score) is loaded.
		Phone.newGame(0, 3);
		Phone.press(-6);
		Phone.choose(2);
		Phone.command(Main.okCommand);
		Phone.dismissAlert();
		Phone.newGame(0, 0);
		Phone.potTheLastBall(20);
		Phone.press(-6);
		Phone.choose(3);
		// The one-rack game that just ended is scored before the load, so the game-over form comes
		// first.
		assertSame(main.gameOverForm, Phone.current());
		Phone.command(Main.okCommand);
		// Its OK enters 21 shots at the top of the one-rack table.
		assertEquals(21, main.scoreTracker.shots[0][0]);
		Phone.command(Main.okCommand);
		assertSame(table, Phone.current());
		// The save loaded afterwards is the Unlimited game, matchLength 3.
		assertEquals(3, table.matchLength);
	}
}
