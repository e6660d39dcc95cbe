/*
 * The terminal's command history. CommandDao_Impl carries it out; AppDatabase hands it out.
 */
package history;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CommandDao {

    @Insert
    void insert(HistoryItem item);

    /**
     * The newest limit commands, newest first.
     */
    @Query("SELECT * FROM history ORDER BY id DESC LIMIT :limit")
    List<HistoryItem> getLatest(int limit);

    /**
     * Every command older than the newest keep ones.
     */
    @Query("SELECT * FROM history ORDER BY id DESC LIMIT -1 OFFSET :keep")
    List<HistoryItem> getOutdated(int keep);

    @Delete
    void delete(HistoryItem item);
}
