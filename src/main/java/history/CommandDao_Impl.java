/*
 * Stores and reads HistoryItem rows of the history table through Room's SQLite connection API. The
 * constructor builds one insert adapter and one delete adapter, which bind a HistoryItem's fields
 * by position. insert and delete hand an item to these adapters. getLatest and getOutdated share
 * the private query helper, which binds one int and turns each result row back into a HistoryItem.
 * Rows come back newest first because ids grow with each insert.
 */
package history;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of CommandDao backed by the history table. Each call runs through
 * DBUtil.performBlocking and blocks the calling thread until it is done, so callers run it off the
 * main thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommandDao_Impl implements CommandDao {
    private final RoomDatabase __db;

    private final EntityInsertAdapter<HistoryItem> __insertAdapterOfHistoryItem;

    private final EntityDeleteOrUpdateAdapter<HistoryItem> __deleteAdapterOfHistoryItem;

    public CommandDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The five columns named in the SQL must keep the same order as the bind indices below;
        // reordering one without the other writes fields into the wrong columns.
        this.__insertAdapterOfHistoryItem = new EntityInsertAdapter<HistoryItem>() {
            @Override
            protected String createQuery() {
                // An id of 0 is written as NULL, so the table chooses the key.
                return "INSERT OR ABORT INTO `history` (`id`,`command`,`codePage`,`mode`,`lineEnd`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement stmt, HistoryItem value) {
                // A new HistoryItem keeps Java's default id of 0, so 0 is bound here and nullif
                // turns it into NULL.
                stmt.bindLong(1, value.id);
                if (value.command == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindText(2, value.command);
                }
                if (value.codePage == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindText(3, value.codePage);
                }
                stmt.bindLong(4, value.mode);
                stmt.bindLong(5, value.lineEnd);
            }
        };
        // Matches by id alone. An item whose id is still 0 matches no row, because an insert never
        // stores 0, so the delete then changes nothing.
        this.__deleteAdapterOfHistoryItem = new EntityDeleteOrUpdateAdapter<HistoryItem>() {
            @Override
            protected String createQuery() {
                return "DELETE FROM `history` WHERE `id` = ?";
            }

            @Override
            protected void bind(SQLiteStatement stmt, HistoryItem value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public void insert(final HistoryItem item) {
        // The flags ask for a writable connection inside a transaction.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            __insertAdapterOfHistoryItem.insert(_connection, item);
            return null;
        });
    }

    @Override
    public void delete(final HistoryItem item) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            __deleteAdapterOfHistoryItem.handle(_connection, item);
            return null;
        });
    }

    @Override
    public List<HistoryItem> getLatest(final int limit) {
        // Example with ids 1 to 5 stored: limit 3 returns 5, 4, 3, and limit 0 returns an empty
        // list. As in SQLite, a negative limit returns every row.
        return query("SELECT * FROM history ORDER BY id DESC LIMIT ?", limit);
    }

    // Example with ids 1 to 5 and keep 3: the first three rows by id descending are skipped, which
    // leaves 2 and 1.
    @Override
    public List<HistoryItem> getOutdated(final int keep) {
        // LIMIT -1 means no limit: every row after the first keep ones.
        return query("SELECT * FROM history ORDER BY id DESC LIMIT -1 OFFSET ?", keep);
    }

    // the rows of a query with one int argument
    private List<HistoryItem> query(final String _sql, final int arg) {
        // Read-only and outside a transaction, unlike insert and delete.
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, arg);
                // Columns are looked up by name because the SQL selects *; a missing column throws
                // instead of reading the wrong one.
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "command");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mode");
                final int _columnIndexOfLineEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lineEnd");
                // A new ArrayList, so the caller may add to it.
                final List<HistoryItem> _result = new ArrayList<HistoryItem>();
                while (_stmt.step()) {
                    final HistoryItem _item;
                    final String _tmpCommand;
                    // command and codePage may be NULL in the table, so they are checked before
                    // getText. mode and lineEnd are read as longs and narrowed to int.
                    if (_stmt.isNull(_columnIndexOfCommand)) {
                        _tmpCommand = null;
                    } else {
                        _tmpCommand = _stmt.getText(_columnIndexOfCommand);
                    }
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    final int _tmpMode;
                    _tmpMode = (int) (_stmt.getLong(_columnIndexOfMode));
                    final int _tmpLineEnd;
                    _tmpLineEnd = (int) (_stmt.getLong(_columnIndexOfLineEnd));
                    _item = new HistoryItem(_tmpCommand,_tmpCodePage,_tmpMode,_tmpLineEnd);
                    // The constructor takes no id, so it is set afterwards from the row.
                    _item.id = (int) (_stmt.getLong(_columnIndexOfId));
                    _result.add(_item);
                }
                return _result;
            } finally {
                // Runs even when binding or reading throws, so the statement is not left open.
                _stmt.close();
            }
        });
    }

    // Empty, since every HistoryItem column is an int or a String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
