import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The high-score tables, one for each matchLength 0, 1 and 2, five places each, fewest shots
 * first, and the screen that shows the table of matchLength. The tables and the last player's name
 * live in the "Scores" record store. A pending score waits here from the end of a single game
 * until it is entered or dropped.
 */
public final class HighScores extends MenuScreen{
	public static final int PLACES = 5;
	public int matchLength = 0;
	/**
	 * An empty place has 0 shots.
	 */
	public int[][] shots = new int[3][PLACES];
	public String[][] names = new String[3][PLACES];
	public String playerName = "PLAYER";
	public int pendingShots = -1;
	public boolean error = false;
	/**
	 * The table the rows show, or -1 when they must be made again.
	 */
	public int shownTable = -1;

	public HighScores(Main main){
		super("High Scores", false);
		addCommand(Main.okCommand);
		setCommandListener(main);
		RecordStore store = null;
		try{
			store = RecordStore.openRecordStore("Scores", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if(enumeration.hasNextElement()){
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(enumeration.nextRecord()));
				playerName = in.readUTF();
				for(int t = 0; t < shots.length; t++)
					for(int i = 0; i < PLACES; i++){
						names[t][i] = in.readUTF();
						shots[t][i] = in.readInt();
					}
			}
		}
		catch(Exception x){
			error = true;
		}
		try{store.closeRecordStore();}catch(Exception x){}
	}

	public final boolean hasError(){ return error; }
	public final void setPendingScore(int shots){ pendingShots = shots; }
	public final void reset(){ clearPendingScore(); }
	public final void leave(){ clearPendingScore(); }
	public final void clearPendingScore(){ pendingShots = -1; }
	public final int getShots(){ return pendingShots; }
	public final String getPlayerName(){ return playerName; }
	public final void setPlayerName(String name){ playerName = name; }

	/**
	 * The place the pending score would take in the table of matchLength: after every score that is
	 * as good or better.
	 */
	public final int getRank(){
		int rank = 0;
		while(rank < PLACES && shots[matchLength][rank] != 0 && shots[matchLength][rank] <= pendingShots)
			rank++;
		return rank;
	}

	public final boolean isHighScore(){
		return pendingShots >= 0 && getRank() < PLACES;
	}

	/**
	 * Enters the pending score under the player's name and writes the store. The score is entered
	 * once: it is no longer pending afterwards.
	 */
	public final void saveScores(){
		int rank = getRank();
		if(pendingShots >= 0 && rank < PLACES){
			System.arraycopy(shots[matchLength], rank, shots[matchLength], rank + 1, PLACES - rank - 1);
			System.arraycopy(names[matchLength], rank, names[matchLength], rank + 1, PLACES - rank - 1);
			shots[matchLength][rank] = pendingShots;
			names[matchLength][rank] = playerName;
			shownTable = -1;
		}
		clearPendingScore();
		RecordStore store = null;
		error = false;
		try{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeUTF(playerName);
			for(int t = 0; t < shots.length; t++)
				for(int i = 0; i < PLACES; i++){
					out.writeUTF(names[t][i] == null ? "" : names[t][i]);
					out.writeInt(shots[t][i]);
				}
			byte[] data = buffer.toByteArray();
			store = RecordStore.openRecordStore("Scores", true);
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if(enumeration.hasNextElement())
				store.setRecord(enumeration.nextRecordId(), data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		}
		catch(Exception x){
			error = true;
		}
		try{store.closeRecordStore();}catch(Exception x){}
	}

	/**
	 * Makes the rows again only when the table to show has changed.
	 */
	public final void refresh(){
		if(shownTable == matchLength)
			return;
		shownTable = matchLength;
		StringBuffer text = new StringBuffer((matchLength + 1) + (matchLength == 0 ? " Rack" : " Racks"));
		for(int i = 0; i < PLACES; i++){
			text.append('\n').append(i + 1).append(". ");
			if(shots[matchLength][i] == 0)
				text.append("-");
			else
				text.append(names[matchLength][i]).append("  ").append(shots[matchLength][i]);
		}
		setText(text.toString());
	}

	public final void showNotify(){ refresh(); }
}
