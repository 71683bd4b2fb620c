import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;

/**
 * The credits, which scroll up a row at a time on a timer while they are shown. Blank rows before
 * and after the text let it come in from the bottom and leave at the top.
 */
public final class CreditsScreen extends MenuScreen{
	public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int SCROLL_MILLIS = 400;
	public Timer timer = null;

	public CreditsScreen(Main main){
		super("Credits", false);
		StringBuffer blank = new StringBuffer();
		for(int i = 0; i < visibleRows; i++)
			blank.append('\n');
		setText(
			blank + "Billiards\n\n" +
			"Published by\nAcme Inc.\n\n" +
			"Acme Mobile Support:\nsupport@acme.example" + blank
		);
	}

	public final void restart(){
		scrollOffset = 0;
		repaint();
	}

	public final void showNotify(){
		hideNotify();
		timer = new Timer();
		timer.schedule(new TimerTask(){
			public void run(){
				scrollOffset = (scrollOffset + visibleRows < rowCount) ? scrollOffset + 1 : 0;
				repaint();
			}
		}, SCROLL_MILLIS, SCROLL_MILLIS);
	}

	public final void hideNotify(){
		if(timer != null)
			timer.cancel();
		timer = null;
	}
}
