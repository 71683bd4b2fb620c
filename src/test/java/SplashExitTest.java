import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SplashExitTest {
	@Test
	public void exitOnTheSplashEndsTheProgram(){
		Main main = Phone.launch();
		SplashScreen splash = main.splashScreen;
		// A paused splash holds the hand-over, so it stays up after loading.
		main.pauseApp();
		Phone.waitFor(() -> splash.loaded, "the loading");
		assertSame(splash, Phone.current());
		Phone.command(Main.exitCommand);
		assertNotSame(main, MIDletBridge.getCurrentMIDlet());
	}
}
