import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: starts Main in MicroEmulator's headless mode with the built JAD's
 * properties, and presses its keys and commands through the emulator's display as a person would.
 */
public final class Phone {
	static Main main;

	/** Starts the MIDlet; the splash is up and loading when this returns. */
	static Main launch(){
		Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", System.getProperty("jad"), "Main"});
		return main = Main.instance;
	}

	/** Starts the MIDlet and waits for the main menu. */
	static Main start(){
		launch();
		waitFor(() -> current() == main.mainMenu, "the main menu");
		return main;
	}

	static DisplayAccess access(){ return MIDletBridge.getMIDletAccess(main).getDisplayAccess(); }

	static Displayable current(){ idle(); return main.display.getCurrent(); }

	/**
	 * Runs r on the UI thread and waits for it; everything queued before it has run then too. Once
	 * the program has ended its UI thread is gone, and this gives up after a while.
	 */
	static void onUi(Runnable r){
		CountDownLatch done = new CountDownLatch(1);
		main.display.callSerially(() -> { try{ r.run(); }finally{ done.countDown(); } });
		try{ done.await(5, TimeUnit.SECONDS); }catch(InterruptedException x){ throw new RuntimeException(x); }
	}

	static void idle(){ onUi(() -> {}); }

	static void hold(int key, long millis){
		DisplayAccess keys = access();
		keys.keyPressed(key);
		idle();
		sleep(millis);
		keys.keyReleased(key);
		idle();
	}

	static void press(int key){ hold(key, 0); }

	static void press(char key){ press((int) key); }

	static void gameKey(int action){ press(((Canvas) current()).getKeyCode(action)); }

	/** Moves the highlight of the current menu to row and presses FIRE. */
	static void choose(int row){
		MenuScreen menu = (MenuScreen) current();
		while(menu.selectedIndex > row)
			gameKey(Canvas.UP);
		while(menu.selectedIndex < row)
			gameKey(Canvas.DOWN);
		gameKey(Canvas.FIRE);
	}

	/** Gives command to the current screen, as its soft key does. */
	static void command(Command command){
		onUi(() -> access().commandAction(command, main.display.getCurrent()));
		idle();
	}

	static void dismissAlert(){
		assertTrue(current() instanceof Alert);
		command(Alert.DISMISS_COMMAND);
	}

	static void waitFor(BooleanSupplier condition, String what){
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()){
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long millis){
		try{ Thread.sleep(millis); }catch(InterruptedException x){ throw new RuntimeException(x); }
	}

	/** Starts a game from the main menu: game 0..2, skill 0..2, then a row of the length menu. */
	static PoolCanvas play(int game, int skill, int length){
		choose(0);
		choose(game);
		choose(skill);
		choose(length);
		assertTrue(current() == main.gameTable);
		return main.gameTable;
	}

	/** A new game from the main menu, past its help pages, intro and turn banner. */
	static PoolCanvas newGame(int game, int length){
		onUi(() -> main.showScreen(main.mainMenu));
		PoolCanvas table = play(game, 0, length);
		while(table.messageIndex >= 0 || table.showingIntro || table.showingTurnBanner)
			press('1');
		return table;
	}

	/** Lays out the table: the cue ball (put down) at balls[0], aimed at angle, then the others. */
	static void layOut(int angle, Ball... balls){
		onUi(() -> {
			main.gameTable.balls = balls;
			main.gameTable.aimAngle = angle;
			main.gameTable.cueInHand = main.gameTable.breakShot = false;
		});
	}

	/** Holds 5 to draw the cue back, shoots on release and waits for the balls to stop. */
	static void shoot(long millis){
		PoolCanvas table = main.gameTable;
		hold('5', millis);
		waitFor(() -> table.chargeState == 0 && !table.moving, "the shot to end");
	}

	/**
	 * The player to move pots a ball into the top middle pocket, with the given score before the
	 * shot; a ball at the left stays on the table.
	 */
	static void pot(int scored){
		layOut(90, new Ball(0, -2000, 0), new Ball(0, -4600, 3), new Ball(-15000, 5000, 5));
		onUi(() -> main.gameTable.scores[main.gameTable.currentPlayer] = scored);
		shoot(1000);
	}

	/** Pots the last object ball of a single-play rack; shots is the count before the shot. */
	static void potTheLastBall(int shots){
		onUi(() -> main.gameTable.shots = shots);
		pot(PoolCanvas.rackSize - 2);
	}
}
