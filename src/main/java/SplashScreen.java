import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shown from startApp while the game loads. The first resume starts a thread that runs
 * Main.initialize, whose advanceProgress calls fill the bar one step each. When it has returned,
 * OK is sent to Main on the UI thread, unless the splash is paused; resume sends it then.
 */
public final class SplashScreen extends Canvas implements Runnable{
	/**
	 * The advanceProgress calls of Main.initialize and PoolCanvas.loadResources.
	 */
	public static final int STEPS = 12;
	public Main main;
	public int progress = 0;
	public Thread loader = null;
	public boolean loaded, paused, stopped;

	public SplashScreen(Main main){
		this.main = main;
		addCommand(Main.exitCommand);
		setCommandListener(main);
	}

	public final void advanceProgress(){
		progress++;
		repaint();
	}

	public final void pause(){ paused = true; }

	public final void resume(){
		paused = false;
		if(loader == null){
			loader = new Thread(this);
			loader.start();
		}
		else if(loaded)
			main.display.callSerially(this);
	}

	/**
	 * Called from destroyApp while the splash is up: the hand-over is dropped.
	 */
	public final void stop(){ stopped = true; }

	/**
	 * On the loading thread this runs initialize; queued on the UI thread afterwards, it hands over.
	 */
	public final void run(){
		if(loaded){
			if(!paused && !stopped && main.splashScreen == this)
				main.commandAction(Main.okCommand, this);
			return;
		}
		try{
			main.initialize(this);
		}
		catch(Throwable x){
			x.printStackTrace();
			return;
		}
		loaded = true;
		main.display.callSerially(this);
	}

	public final void paint(Graphics g){
		int width = getWidth(), height = getHeight();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		g.setColor(0xA1EDFB);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFF0000);
		g.setFont(font);
		g.drawString("Billiards", width / 2, height / 2 - font.getHeight(), Graphics.TOP|Graphics.HCENTER);
		int barWidth = width - 40, y = height / 2 + 8;
		g.setColor(0x0000FF);
		g.drawRect(20, y, barWidth, 8);
		g.fillRect(20, y, barWidth * Math.min(progress, STEPS) / STEPS, 8);
	}
}
