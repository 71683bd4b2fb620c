/*
 * Launches the program without waiting for it. Once the main menu shows, the test checks that the
 * splash reached its last step, the menu's title and rows, and the About screen's version line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
	@Test
	public void theSplashFillsItsBarThenHandsOverToTheMainMenu(){
		Main main = Phone.launch();
		SplashScreen splash = main.splashScreen;
		Phone.waitFor(() -> Phone.current() == main.mainMenu, "the main menu");
		assertEquals(SplashScreen.STEPS, splash.progress);
		assertEquals("Billiards", main.mainMenu.title);
		assertArrayEquals(new String[]{"Start", "Load Game", "High Scores", "Credits", "Help", "About", "Exit"}, main.mainMenu.rows);
		Phone.choose(5);
		assertSame(main.aboutScreen, Phone.current());
		// The expected text comes from the version system property.
		assertEquals("Version " + System.getProperty("version"), main.aboutScreen.rows[1]);
	}
}
