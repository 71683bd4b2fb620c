/*
 * Runs the MIDlet's screen flow: initialize builds the score table, the pool table and every menu,
 * and the splash screen's OK hands control to the main menu. Every screen reports to
 * commandAction, which picks the next screen from the source and command. Return targets are kept
 * in fields, so shared screens (rack menu, credits, help, about, load error) go back to wherever
 * they were opened from. Leaving a game goes through showEndScreen, which may show a game-over
 * form before the scores table; that table's OK then goes on to previousScreen. Saved games are
 * kept in the first record of the "Save" record store.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Main extends MIDlet implements CommandListener, ItemStateListener {
	/**
	 * Set in the constructor; MenuScreen uses it to send FIRE presses to commandAction.
	 */
	public static Main instance;
	
	/**
	 * commandAction compares commands by identity, so every screen must carry these same
	 * instances.
	 */
	public static final Command pauseCommand = new Command("Pause", Command.OK, 1);
	public static final Command selectCommand = new Command("Select", Command.OK, 1);
	public static final Command okCommand = new Command("OK", Command.OK, 1);
	public static final Command exitCommand = new Command("Exit", Command.EXIT, 2);
	public static final Command helpCommand = new Command("Help", Command.HELP, 2);
	public static final Command backCommand = new Command("Back", Command.BACK, 2);
	public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	
	public Display display;
	/**
	 * Stays non-null until the splash's OK is pressed; while it is set, showEndScreen does nothing
	 * and startApp and pauseApp forward to the splash.
	 */
	public SplashScreen splashScreen;
	public MenuScreen mainMenu = null;
	public MenuScreen pauseMenu = null;
	public MenuScreen gameSelectMenu = null;
	public MenuScreen skillMenu = null;
	public MenuScreen rackMenu = null;
	public MenuScreen unlimitedRackMenu = null;
	public MenuScreen bestOfMenu = null;
	public CreditsScreen creditsScreen = null;
	public HighScores scoreTracker = null;
	public PoolCanvas gameTable = null;
	public Form gameOverForm;
	public TextField nameField;
	public MenuScreen helpScreen = null;
	public MenuScreen aboutScreen = null;
	public MenuScreen savedGameAlert = null;
	public MenuScreen overwriteScreen = null;
	/**
	 * Where the scores table's OK leads; a value of gameTable there means load the saved game
	 * rather than show the current table.
	 */
	public Displayable previousScreen = null;
	public Displayable creditsReturnScreen;
	public Displayable aboutReturnScreen;
	public Displayable rackReturnScreen;
	/**
	 * Serves two purposes: it is the failure flag of both load methods (null means the load
	 * succeeded) and the screen that savedGameAlert's OK goes to.
	 */
	public Displayable loadErrorReturnScreen;
	public int matchType;	//0 = single player, 1 = duel, 2 = vs. computer
	/**
	 * Row chosen in skillMenu (0 Regular, 1 Advanced, 2 Expert), passed on to startLevel.
	 */
	public int skillLevel;
	/**
	 * Name text as it was when the game-over form opened; it is cleared after the first edit so
	 * the backspace check in itemStateChanged runs only once.
	 */
	public String lastFieldText;
	
	
	public final void returnToMenu(int code){ showEndScreen(mainMenu, code); }
	public Main(){
		instance = this;
		display = Display.getDisplay(this);
		splashScreen = new SplashScreen(this);
	}

	/**
	 * Wipes the prefilled name when the first edit is a single deletion at the end. For example,
	 * "PLAYER" becoming "PLAYE" with the caret at 5 clears the field, so one backspace starts a
	 * new name instead of editing the old one. Any other first edit is kept.
	 */
	public final void itemStateChanged(Item item){
		if(item instanceof TextField){
			if(lastFieldText == null)
				return;
			TextField field = (TextField) item;
			int newLength = field.getString().length();
			if(newLength + 1 == lastFieldText.length())
				if(field.getCaretPosition() == newLength)
					field.setString("");
			lastFieldText = null;
		}
	}

	/**
	 * Only the splash screen is paused here; once it has been dismissed this does nothing.
	 */
	public final void pauseApp(){
		if(splashScreen != null)
			splashScreen.pause();
	}
		
	/**
	 * Restores the game from the first record and shows the table; an empty or failing store shows
	 * savedGameAlert, whose OK returns to the main menu.
	 */
	public final void loadSavedGame(){
		RecordStore store = null;
		loadErrorReturnScreen = null;
		try{
			byte[] data;
			// Opening with create set to true gives an empty store on a first run, and the check
			// below sends that case down the same error path.
			store = RecordStore.openRecordStore("Save", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if(!enumeration.hasNextElement())
				throw new Exception();
			data = enumeration.nextRecord();
			gameTable.restoreState(data);
		}
		catch(Exception x){
			loadErrorReturnScreen = mainMenu;
			showScreen(savedGameAlert);
		}
		try{store.closeRecordStore();}catch(Exception x){}
		// The table is shown only after the store is closed, and only when no error path has set
		// the return screen.
		if(loadErrorReturnScreen == null)
			showScreen(gameTable);
	}
	
	/**
	 * Any exception, including a failure to open the store, reports false.
	 */
	public final boolean hasSavedGame(){
		RecordStore store = null;
		boolean returnValue = false;
		try{
			store = RecordStore.openRecordStore("Save", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			returnValue = enumeration.hasNextElement();
		}
		catch(Exception x){}
		try{store.closeRecordStore();}catch(Exception x){}
		return returnValue;
	}
	
	public final void destroyApp(boolean unconditional){
		// Code 1 makes showEndScreen save a qualifying score without showing anything, because the
		// app is closing.
		showEndScreen(null, 1);
		if(splashScreen != null)
			splashScreen.stop();
	}

	/**
	 * nextScreen is stored in previousScreen, where the scores table's OK eventually leads. Code 1
	 * only saves a qualifying score. The form is shown for code 6 (even without a high score) or
	 * for code 0 with a high score. Any other case goes straight on as if OK was pressed on
	 * the scores table. A gameTable.matchLength of 3 skips the score handling entirely.
	 */
	public final void showEndScreen(Displayable nextScreen, int code){
		// Nothing happens while the splash is still active, for example when the app is destroyed
		// from the splash.
		if(splashScreen != null)
			return;
		previousScreen = nextScreen;
		if(gameTable.matchLength != 3) {
			// The score table uses the played game's length when checking and saving the score.
			scoreTracker.matchLength = gameTable.matchLength;
			if(code == 1){
				if(scoreTracker.isHighScore())
					scoreTracker.saveScores();
				return;
			}
			// For example, code 0 with no high score skips the form and acts like OK on the scores
			// table, going straight on to previousScreen.
			if((code != 0 || !scoreTracker.isHighScore()) && code != 6){
				commandAction(okCommand, scoreTracker);
				return;
			}
			
			// Show the game over screen
			int width = 176, height = 58;
			// The image is 176x58 pixels. Its title bar copies MenuScreen's look: red 0xFF0000
			// with a 0xFFAAAA highlight (red | 0xAAAAAA) and a 0x550000 shadow (red & 0x555555).
			Image mutableImage = Image.createImage(width, height);
			Graphics g = mutableImage.getGraphics();
			int barHeight = CreditsScreen.titleFont.getHeight() + 1;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, width, height);
			g.setColor(0xFF0000);
			g.fillRect(0, 0, width, barHeight);
			g.setColor(0xFFAAAA);
			g.drawRect(0, 0, width, barHeight - 1);
			g.setColor(0x550000);
			g.drawLine(0, barHeight - 1, width, barHeight - 1);
			g.drawLine(width - 1, barHeight - 1, width - 1, 0);
			g.setFont(CreditsScreen.titleFont);
			g.setColor(0xFFFFFF);
			g.drawString("GAME OVER", width / 2, 2, Graphics.TOP|Graphics.HCENTER);
			int y = barHeight + 1;
			g.setColor(0x0000FF);
			g.setFont(CreditsScreen.textFont);
			g.drawString(Strings.messages[6] + scoreTracker.getShots() + " shots", 1, y, Graphics.TOP|Graphics.LEFT);
			y += CreditsScreen.textFont.getHeight();
			if(scoreTracker.isHighScore()){
				g.drawString(Strings.ranks[scoreTracker.getRank()] + " score!", 1, y, Graphics.TOP|Graphics.LEFT);
				y += CreditsScreen.textFont.getHeight();
				g.drawString("Enter your name", 1, y, Graphics.TOP|Graphics.LEFT);
			}
			else
				g.drawString("Try again!", 1, y, Graphics.TOP|Graphics.LEFT);				
			
			//Create the game over form
			gameOverForm = new Form(null);
			gameOverForm.addCommand(okCommand);
			gameOverForm.setCommandListener(this);
			// MIDP forms take only immutable images, so an immutable copy of the drawing is
			// appended.
			gameOverForm.append(Image.createImage(mutableImage));
			gameOverForm.setItemStateListener(this);
			if(scoreTracker.isHighScore()){
				gameOverForm.addCommand(cancelCommand);
				// Holds at most 6 characters, uses constraint 0 (ANY), and is prefilled with
				// scoreTracker's player name.
				nameField = new TextField(null, scoreTracker.getPlayerName(), 6, 0);
				gameOverForm.append(nameField);
				lastFieldText = nameField.getString(); //for dealing with backspace
			}
			else
				nameField = null;
			showScreen(gameOverForm);
		}else commandAction(okCommand, scoreTracker);
	}
	
	public final void startApp(){
		// Each start while the splash is active shows and resumes it again, which covers a restart
		// after pauseApp.
		if(splashScreen != null){
			showScreen(splashScreen);
			splashScreen.resume();
		}
		// setCurrent may take effect later, so getCurrent can still be null while creditsScreen is.
		if(creditsScreen != null && display.getCurrent() == creditsScreen)
			creditsScreen.showNotify();
	}

	/**
	 * source is the screen the command came from. Menu cases use selectedIndex, so they must
	 * follow the setText order in initialize. Calling this with okCommand on scoreTracker is also
	 * used internally to leave the score flow.
	 */
	public final void commandAction(Command command, Displayable source){
		if(source == splashScreen){
			if(command == exitCommand){
				destroyApp(true);
				notifyDestroyed();
				return;
			}
			if(command == okCommand){
				// Clearing splashScreen lets showEndScreen act from now on and leaves the splash
				// for good.
				splashScreen = null;
				// A score-loading error is reported once; when the alert is dismissed, the main
				// menu follows.
				if(scoreTracker.hasError()){
					Alert alert = new Alert(
						"Error",
						"Unable to load scores.\nScores will be lost.",
						null,
						AlertType.ERROR
					);
					alert.setTimeout(Alert.FOREVER);
					showAlert(alert, mainMenu);
					return;
				}
				showScreen(mainMenu);
				return;
			}
		}
		else if(source == mainMenu){
			if(command == exitCommand){
				destroyApp(true);
				notifyDestroyed();
				return;
			}
			if(command == selectCommand){
				// The cases follow mainMenu's setText order: Start, Load Game, High Scores,
				// Credits, Help, About, Exit.
				switch(mainMenu.selectedIndex){
					case 0: 
						showScreen(gameSelectMenu);
						return;
					case 1: 
						loadSavedGame();
						return;
					case 2: 
						// High Scores first asks for a match length, because the scores table
						// depends on matchLength.
						rackReturnScreen = mainMenu;
						showScreen(rackMenu); 
						return;
					case 3: 
						creditsReturnScreen = mainMenu;
						creditsScreen.restart();
						showScreen(creditsScreen); 
						return;
					case 4: 
						helpScreen.returnScreen = mainMenu;
						showScreen(helpScreen);
						return;
					case 5: 
						aboutReturnScreen = mainMenu;
						showScreen(aboutScreen); 
						return;
					case 6: 
						destroyApp(true);
						notifyDestroyed();
						return;
				}
			}
		}
		else 
		if(source == gameSelectMenu){
			if(command == backCommand){
				showScreen(mainMenu);
				return;
			}
			if(command == selectCommand)
				switch(gameSelectMenu.selectedIndex){
					// matchType is the chosen row: 0 single player, 1 duel, 2 vs. computer.
					case 0: matchType = 0; showScreen(skillMenu); return;
					case 1: matchType = 1; showScreen(skillMenu); return;
					case 2: matchType = 2; showScreen(skillMenu); return;
				}
		}
		else if(source == rackMenu){
			if(command == backCommand){
				showScreen(rackReturnScreen);
				return;
			}
			if(command == selectCommand){
				// Row 0..2 (1 to 3 racks) becomes matchLength, and previousScreen is set to
				// rackMenu so the scores table's OK comes back here.
				scoreTracker.matchLength = rackMenu.selectedIndex;
				previousScreen = rackMenu;
				showScreen(scoreTracker);
				return;
			}
		}
		else 
		if(source == unlimitedRackMenu){
			if(command == backCommand){
				showScreen(skillMenu);
				return;
			}
			if(command == selectCommand){
				// Resetting the main menu's row makes a later return there highlight Start.
				mainMenu.selectedIndex = 0;
				// The row, 0..3 with 3 meaning Unlimited, is passed to startLevel.
				gameTable.startLevel(matchType, skillLevel, unlimitedRackMenu.selectedIndex);
				// matchLength is reset to 0 here; showEndScreen later copies in the played game's
				// length.
				scoreTracker.matchLength = 0;
				showScreen(gameTable);
				return;
			}
		}
		else 
		if(source == bestOfMenu){
			if(command == backCommand){
				showScreen(skillMenu);
				return;
			}
			if(command == selectCommand){
				mainMenu.selectedIndex = 0;
				// Row 0 is one rack, row 1 is best 2 of 3.
				gameTable.startLevel(matchType, skillLevel, bestOfMenu.selectedIndex);
				scoreTracker.matchLength = 0;
				showScreen(gameTable);
				return;
			}
		}
		else 
		if(source == creditsScreen){
			if(command == okCommand){
				showScreen(creditsReturnScreen);
				return;
			}
		}
		else 
		if(source == skillMenu){
			if(command == backCommand){
				showScreen(gameSelectMenu);
				return;
			}
			if(command == selectCommand){
				skillLevel = skillMenu.selectedIndex;
				// Single player gets the four-choice menu that includes Unlimited; duel and vs.
				// computer get one rack or best of three.
				showScreen((matchType == 0) ? unlimitedRackMenu : bestOfMenu);
				return;
			}
		}
		else 
		if(source == scoreTracker){
			if(command == okCommand){
				// leave runs before any navigation. A previousScreen of gameTable comes from the
				// pause menu's Load Game and means the save is loaded now instead of showing the
				// current table.
				scoreTracker.leave();
				if(previousScreen == gameTable){
					loadSavedGame();
					return;
				}
				showScreen(previousScreen);
				return;
			}
		}
		else 
		if(source == gameTable){
			if(command == pauseCommand){
				// The pause menu always opens with Continue selected.
				pauseMenu.selectedIndex = 0;
				showScreen(pauseMenu);
				return;
			}
			if(command == helpCommand){
				helpScreen.returnScreen = gameTable;
				showScreen(helpScreen);
				return;
			}
		}
		else 
		if(source == overwriteScreen){
			if(command == okCommand){
				saveGame();
				return;
			}
			// Cancel, or any command other than OK, keeps the saved game and returns to the pause
			// menu.
			showScreen(pauseMenu);
			return;
		}
		else 
		if(source == pauseMenu){
			if(command == selectCommand){
				// The cases follow pauseMenu's setText order: Continue, Start, Save Game, Load
				// Game, High Scores, Credits, About, Main Menu.
				switch(pauseMenu.selectedIndex){
					case 0: showScreen(gameTable); return;
					// Starting a new game first scores the running one, then goes to game
					// selection.
					case 1: showEndScreen(gameSelectMenu, 0); return;
					case 2:
						// An existing record is overwritten only after OK on the confirm screen.
						if(hasSavedGame()){
							showScreen(overwriteScreen);
							return;
						}
						saveGame();
						return;
					// The left game is scored first and the save is loaded after the scores. Without
					// a save the load-error alert stays current and its OK returns to the pause menu.
					case 3: if(hasSavedGame()){showEndScreen(gameTable, 0); return;} tryLoadSavedGame(); break;
					case 4:
						rackReturnScreen = pauseMenu;
						showScreen(rackMenu);
						return;
					case 5:
						creditsScreen.restart();
						creditsReturnScreen = pauseMenu;
						showScreen(creditsScreen);
						return;
					case 6:
						aboutReturnScreen = pauseMenu;
						showScreen(aboutScreen);
						return;
					// Going to the main menu scores the running game the same way before leaving.
					case 7: showEndScreen(mainMenu, 0); return;
				}
			}
			else
			if(command == backCommand){
				showScreen(gameTable);
				return;
			}
			
		}
		else 
		if(source == gameOverForm){
			if( command == okCommand){
				if(nameField != null){
					// A name that is blank after turning newlines into spaces and trimming keeps
					// the form open; the raw field text, not the trimmed one, is what gets stored.
					String name = nameField.getString().replace('\n', ' ').trim();
					if(name.length() == 0)
						return;
					scoreTracker.setPlayerName(nameField.getString());
					scoreTracker.saveScores();
					if(scoreTracker.hasError()){
						Alert alert = new Alert(
							"Error", 
							"Unable to save scores.\nYour current score will be lost.", 
							null, 
							AlertType.ERROR
						);
						alert.setTimeout(Alert.FOREVER);
						// After the error alert the scores table is shown, whatever the match
						// type.
						showAlert(alert, scoreTracker);
						return;
					}
				}else scoreTracker.clearPendingScore();
				// Only matchType 0 (single play) shows the scores table; other modes drop the pending
				// score and continue straight on.
				if(gameTable.matchType==0)
					showScreen(scoreTracker);
				else {
					scoreTracker.clearPendingScore();
					commandAction(okCommand, scoreTracker);
				}
				return;
			}
			if(command == cancelCommand){
				// Cancel discards the score and leaves the score flow straight to previousScreen.
				scoreTracker.clearPendingScore();
				commandAction(okCommand, scoreTracker);
				return;
			}
		}
		else 
		if(source == helpScreen){
			if(command == okCommand){
				// helpScreen keeps its own return target, set by the main menu or by the table's
				// Help command.
				showScreen(helpScreen.returnScreen);
				return;
			}
		}
		else 
		if(source == aboutScreen){
			if(command == okCommand){
				showScreen(aboutReturnScreen);
				return;
			}
		}
		else if(source == savedGameAlert && command == okCommand){
			// Goes to the main menu or the pause menu, depending on which load method failed.
			showScreen(loadErrorReturnScreen);
			return;
		}
	}
	
	/**
	 * Writes gameTable.saveState into the store's first record, replacing it if one exists and
	 * adding one otherwise. In both cases an alert reports the outcome and then gives way to the
	 * pause menu.
	 */
	public final void saveGame(){
		RecordStore store = null;
		Alert alert = null;
		try{
			store = RecordStore.openRecordStore("Save", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			
			byte[] data = gameTable.saveState();
			if(enumeration.hasNextElement())
				store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		catch(Exception x){
			alert = new Alert(
				"Error",
				"Cannot save the game.",
				null,
				AlertType.ERROR
			);
			alert.setTimeout(Alert.FOREVER);
			showAlert(alert, pauseMenu);
		}
		try{store.closeRecordStore();}catch(Exception x){}
		// alert is still null only when the write succeeded, so a success alert never follows the
		// error alert.
		if(alert == null){
			alert = new Alert(
				"Save Game",
				"Game saved.",
				null,
				AlertType.INFO
			);
			alert.setTimeout(Alert.FOREVER);
			showAlert(alert, pauseMenu);
		}
	}
	
	/**
	 * Performs the same load as loadSavedGame but does not show the table, and its failure alert
	 * leads back to the pause menu. Returns true when the state was restored.
	 */
	public final boolean tryLoadSavedGame(){
		loadErrorReturnScreen = null;
		RecordStore store = null;
		try{
			byte[] data;
			store = RecordStore.openRecordStore("Save", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if(!enumeration.hasNextElement())
				throw new Exception();
			data = enumeration.nextRecord();
			gameTable.restoreState(data);
		}
		catch(Exception x){
			loadErrorReturnScreen = pauseMenu;
			showScreen(savedGameAlert);
		}
		try{store.closeRecordStore();}catch(Exception x){}
		if(loadErrorReturnScreen != null)
			return false;
		return true;
	}

	/**
	 * Builds the score table, the pool table and every menu, calling advanceProgress between
	 * groups. Each menu's setText order fixes the selectedIndex values that commandAction switches
	 * on, so reordering rows requires changing those cases too.
	 */
	public final void initialize(SplashScreen g) throws Throwable{
		scoreTracker = new HighScores(this);

		g.advanceProgress();
		gameTable = new PoolCanvas(this);
		PoolCanvas.loadResources(g);
		
		mainMenu = new MenuScreen("Billiards", true);
			mainMenu.setText("Start\nLoad Game\nHigh Scores\nCredits\nHelp\nAbout\nExit");
			mainMenu.addCommand(selectCommand);
			mainMenu.addCommand(exitCommand);
			mainMenu.setCommandListener(this);
		
		gameSelectMenu = new MenuScreen("Select Game", true);
			gameSelectMenu.setText("Single Player\nDuel\nVS. Computer");
			gameSelectMenu.addCommand(selectCommand);
			gameSelectMenu.addCommand(backCommand);
			gameSelectMenu.setCommandListener(this);

		g.advanceProgress();
		pauseMenu = new MenuScreen("Billiards", true);
			pauseMenu.setText("Continue\nStart\nSave Game\nLoad Game\nHigh Scores\nCredits\nAbout\nMain Menu");
			pauseMenu.addCommand(selectCommand);
			pauseMenu.addCommand(backCommand);
			pauseMenu.setCommandListener(this);

		skillMenu = new MenuScreen("Select Skill", true);
			skillMenu.setText("Regular\nAdvanced\nExpert");
			skillMenu.addCommand(selectCommand);
			skillMenu.addCommand(backCommand);
			skillMenu.setCommandListener(this);
			
		g.advanceProgress();
		// Non-selectable screens use a small plain font and scroll by whole rows instead of moving
		// a selection.
		helpScreen = new MenuScreen("Help", false);
			helpScreen.setText(
				"In this traditional game of billiards you must " +
				"sink the 15 object balls into any of the 6 pockets. " +
				"To do this, you must strike the white cue ball " +
				"with the cue stick. You can play alone, compete " +
				"against a friend (Duel), or compete against " +
				"a computer opponent.\n" +
				"Press <4> and <6> or use joystick  " +
				"to select the angle of the cue.\n" +
				"Hold <3> or <5> or push joystick " +
				"to pull back the cue stick. " +
				"The longer you hold the stronger the shot. " +
				"Release to shoot. " +
				"Release and press quickly any Key to cancel the shot.\n" +
				"In either multi-player game, your turn " +
				"continues as long as you sink at least one " +
				"object ball. If you miss, or SCRATCH " +
				"(sink the cue ball), your opponent " +
				"takes over.\n" +
				"On a scratch, the cue ball is placed " +
				"anywhere along a line near the bottom of " +
				"the table. If any object ball was sunk, " +
				"it goes back out on the table at the " +
				"\"break spot\" (the dot directly below " +
				"the center on the front ball when in " +
				"break formation). The next player must " +
				"shoot the cue ball across the line before " +
				"hitting an object ball. The first player " +
				"to sink 8 balls wins the game. In a " +
				"single player game, you hone your skills " +
				"by trying to sink all 15 object balls " +
				"in as few strokes as possible.\n" +
				"Contact Acme Mobile Support at: support@acme.example"
			);
			helpScreen.addCommand(okCommand);
			helpScreen.setCommandListener(this);

		aboutScreen = new MenuScreen("About", false);
			aboutScreen.setText(
				"Billiards\nVersion " + getAppProperty("MIDlet-Version") + "\n" +
				"\u00A92002 Exclusively licensed to and published by Acme Inc. " +
				"Acme, Acme Mobile and the respective logos are " +
				"trademarks and/or registered trademarks of Acme Inc. " +
				"All Rights Reserved.\n\n" +
				"7-19575-73044-0"
			);
			aboutScreen.addCommand(okCommand);
			aboutScreen.setCommandListener(this);

		// OK overwrites the saved game; Cancel returns to the pause menu.
		overwriteScreen = new MenuScreen("Save Game", false);
			overwriteScreen.setText(
				"Do you want to overwrite the saved game?"
			);
			overwriteScreen.addCommand(okCommand);
			overwriteScreen.addCommand(cancelCommand);
			overwriteScreen.setCommandListener(this);

		creditsScreen = new CreditsScreen(this);
			creditsScreen.addCommand(okCommand);
			creditsScreen.setCommandListener(this);

		g.advanceProgress();
		rackMenu = new MenuScreen("Length of match", true);
			rackMenu.setText("1 Rack\n2 Racks\n3 Racks");
			rackMenu.addCommand(selectCommand);
			rackMenu.addCommand(backCommand);
			rackMenu.setCommandListener(this);

		unlimitedRackMenu = new MenuScreen("Length of match", true);
			unlimitedRackMenu.setText("1 Rack\n2 Racks\n3 Racks\nUnlimited");
			unlimitedRackMenu.addCommand(selectCommand);
			unlimitedRackMenu.addCommand(backCommand);
			unlimitedRackMenu.setCommandListener(this);

		g.advanceProgress();
		bestOfMenu = new MenuScreen("Length of match", true);
			bestOfMenu.setText("1 Rack\nBest 2 of 3");
			bestOfMenu.addCommand(selectCommand);
			bestOfMenu.addCommand(backCommand);
			bestOfMenu.setCommandListener(this);
			
		// Shown by both load methods when they fail; its OK goes to loadErrorReturnScreen.
		savedGameAlert = new MenuScreen("SAVED GAME", false);
			savedGameAlert.setText(
				"No game was saved."
			);
			savedGameAlert.addCommand(okCommand);
			savedGameAlert.setCommandListener(this);
	}

	public final void showScreen(Displayable screen){
		// Every way onto the table resumes the game before the table becomes current.
		if(screen == gameTable)
			gameTable.resumeGame();
		display.setCurrent(screen);
	}
	
	/**
	 * An alert with a FOREVER timeout stays until it is dismissed, and then nextScreen becomes
	 * current.
	 */
	public final void showAlert(Alert alert, Displayable nextScreen){ display.setCurrent(alert, nextScreen); }
}
