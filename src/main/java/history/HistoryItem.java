/*
 * One command sent from the terminal (DebugActivity): the text, the code page it was sent with,
 * the mode (0 hex, 1 ASCII) and the line ending. A row of the history table.
 */
package history;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "history")
public class HistoryItem {

    // Grows with each insert, so the highest id is the newest command.
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String command;
    public String codePage;
    public int mode;
    public int lineEnd;

    public HistoryItem(String command, String codePage, int mode, int lineEnd) {
        this.command = command;
        this.codePage = codePage;
        this.mode = mode;
        this.lineEnd = lineEnd;
    }
}
