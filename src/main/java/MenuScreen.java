/*
 * Draws a full-screen menu or text page on a Canvas. setText word-wraps the text into rows that
 * fit the width, and paint draws a red title bar, the visible slice of rows starting at
 * scrollOffset, and scroll arrows. keyPressed moves the selection or scrolls. Selectable screens
 * highlight selectedIndex and pass FIRE to Main's commandAction as the Select command; other
 * screens only scroll.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Canvas{
	public int backgroundColor, titleBarColor;
	public int titleTextColor;	//Title bar text color
	public int itemColor;		//Color of unselected items
	public String title;
	/**
	 * Wrapped rows built by setText; its length always equals rowCount.
	 */
	public String[] rows;
	public int rowCount = 0;
	/**
	 * Number of rows that fit between the title bar and the 6-pixel arrow strip.
	 */
	public int visibleRows = 0;
	public int scrollOffset = 0;
	public int selectedIndex = 0;
	public boolean selectable;


	public Font titleFont, itemFont;
	public int width, height;

	/**
	 * Where the screen returns on OK; Main reads it only for the help screen.
	 */
	public Displayable returnScreen;

	/**
	 * Splits the text at '\n' into paragraphs, then adds space-separated words to a row until the
	 * row would exceed width - 8. For example, on a 176-pixel screen rows wrap before 168 pixels.
	 * A single word wider than that stays alone on its row, and empty text gives no rows.
	 * Selection and scrolling are reset.
	 */
	public final void setText(String text){
		rowCount = 0;
		scrollOffset = 0;
		selectedIndex = 0;
		Vector vector = new Vector();
        int i = 0, 
            wordStart = 0;
        for (; wordStart < text.length(); wordStart = i) {
            int lineEnd;
            // A missing '\n' makes the paragraph run to the end of the text.
            for (lineEnd = text.indexOf('\n', wordStart); 0 > lineEnd; lineEnd = text.length());
            int rowStart = wordStart;
            for (; wordStart < lineEnd; wordStart = i + 1) {
                for (i = text.indexOf(' ', wordStart); 0 > i; i = text.length());

                if (lineEnd < i)
                    i = lineEnd;
                // The check measures the row including the current word. When that is too wide,
                // the row ends before the word, keeping the trailing space, and the word starts
                // the next row.
                if (wordStart > rowStart && itemFont.stringWidth(text.substring(rowStart, i)) > width - 8) {
                    vector.addElement(text.substring(rowStart, wordStart));
                    rowStart = wordStart;
                }
            }

            vector.addElement(text.substring(rowStart, lineEnd));
            // Skips the '\n'; a trailing newline adds no empty row, because the outer loop stops
            // at the text length.
            i = lineEnd + 1;
        }

        rowCount = vector.size();
        rows = new String[rowCount];
        for (i = 0; i < rowCount; i++)
            rows[i] = (String)vector.elementAt(i);
	}

	public MenuScreen(String title, boolean selectable){
		this.title = title;
		titleTextColor = 0xFFFFFF;
		titleBarColor = 0xFF0000;
		itemColor = 0x0000FF;
		backgroundColor = 0xA1EDFB;
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		itemFont = selectable ? titleFont : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.selectable = selectable;
		width = getWidth();
		height = getHeight();
		// Example: a height of 208 and 15-pixel fonts give (208 - 15 - 6) / 15 = 12 rows.
		visibleRows = (height - titleFont.getHeight() - 6) / itemFont.getHeight();
	}

	public final void paint(Graphics g){
		int top = titleFont.getHeight() + 1;

		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(titleBarColor);
		g.fillRect(0, 0, width, top);
		// OR-ing gives a lighter edge and AND-ing a darker one, so 0xFF0000 becomes 0xFFAAAA and
		// 0x550000.
		g.setColor(titleBarColor | 0xAAAAAA);
		g.drawRect(0, 0, width, top - 1);
		g.setColor(titleBarColor & 0x555555);
		g.drawLine(0, top - 1, width, top - 1);
		g.drawLine(width - 1, top - 1, width - 1, 0);

		g.setFont(titleFont);
		g.setColor(titleTextColor);
		g.drawString(title, width / 2, 2, Graphics.TOP | Graphics.HCENTER);

		top++; //one-pixel gap between title bar and first item
		g.setFont(itemFont);
		int i = 0;
		for(; i < visibleRows && i < rowCount; i++){
			// Only the row at selectedIndex is drawn white on dark red.
			if(selectable && scrollOffset + i == selectedIndex){
				g.setColor(0x400000);
				g.fillRect(0, top, width, itemFont.getHeight());
				g.setColor(0xFFFFFF);
			}
			else
				g.setColor(itemColor);
			g.drawString(rows[scrollOffset + i], 4, top, Graphics.TOP | Graphics.LEFT);
			top += itemFont.getHeight();
		}
		
		g.setColor(0xFFFFFF);
		g.fillRect(0, height - 6, width, 6);
		g.setColor(0);
		// The left triangle points up when rows are hidden above; the right one points down when
		// rows remain below.
		if(scrollOffset > 0)
			for(i = 0; i < 4; i++)
				g.drawLine(width / 2 - 7 + i, height - 1 - i, width / 2 - i, height - 1 - i);
		if(scrollOffset + visibleRows < rowCount)
			for(i = 0; i < 4; i++)
				g.drawLine(width / 2 + i, height - 5 + i, width / 2 + 7 - i, height - 5 + i);
	}

	public final void keyPressed(int key){
		int action;
		try{	// getGameAction throws for key codes that are not valid
			action = getGameAction(key);
		}
		catch(IllegalArgumentException x){
			return;
		}
		switch(action){
			case Canvas.UP:
				if(selectable){
					if(selectedIndex > 0)
						selectedIndex--;
					// Scrolls up just enough to keep the selected row visible.
					scrollOffset = (scrollOffset > selectedIndex) ? selectedIndex : scrollOffset;
				}
				else{
					if(scrollOffset > 0)
						scrollOffset--;
				}
				break;
			case Canvas.DOWN:
				if(selectable){
					if(selectedIndex < rowCount - 1)
						selectedIndex++;
					// Example: with 5 visible rows, offset 0 and the selection moving to 5, the
					// offset becomes 1, so the selection is the last visible row.
					scrollOffset = (scrollOffset + visibleRows <= selectedIndex) ? selectedIndex - visibleRows + 1 : scrollOffset;
				}
				else{
					if(scrollOffset + visibleRows < rowCount)
						scrollOffset++;
				}
				break;
			case Canvas.FIRE:
				if(selectable)
					Main.instance.commandAction(Main.selectCommand, this);
				break;
			default:
				// Other keys change nothing and skip the repaint.
				return;
		}
		repaint();
		// serviceRepaints paints before the method returns, so each quick key press shows its
		// step.
		serviceRepaints();
	}
}
