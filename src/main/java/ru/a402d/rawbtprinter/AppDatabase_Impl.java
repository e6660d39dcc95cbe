/*
 * Builds the pieces Room needs to run AppDatabase: an open delegate, an invalidation tracker and
 * the two DAO instances. When the file is opened, the delegate either creates both tables and
 * records the identity hash, or reads the existing tables and compares them column by column,
 * refusing the file on the first mismatch. onOpen then starts the invalidation tracker on that
 * connection. The DAO fields are shared by all callers and filled lazily under the database's own
 * lock. The table names printers and history recur in the SQL, the checks, the tracker and
 * clearAllTables, and must stay the same in each.
 */
package ru.a402d.rawbtprinter;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import history.CommandDao;
import history.CommandDao_Impl;
import jalvivia.sdk.dao.PrintersModel;
import jalvivia.sdk.dao.PrintersModel_Impl;

/**
 * Implementation of AppDatabase: creates the printers and history tables (version 1), checks an
 * existing file against them when it is opened, and hands out one PrintersModel_Impl and one
 * CommandDao_Impl. Room.databaseBuilder finds this class by the name AppDatabase_Impl. The table
 * SQL, the column checks and the identity hash must change together with PrinterEntity and
 * HistoryItem.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Cached DAO. It is volatile so that a thread reading it outside the synchronized block sees
    // the instance another thread assigned.
    private volatile PrintersModel _printersModel;

    // Cached history DAO, published the same way as the printers DAO.
    private volatile CommandDao _commandDao;

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // The first string is the same identity hash that createAllTables writes into
        // room_master_table, so the two copies must change together.
        final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "938782a87443bb310cf1954076d0a010", "0973b2625f47271f54198b1e5a6380dd") {
            // Run once, when the file is new. The callback added in RawPrinterApp then inserts the
            // built-in printers.
            @Override
            public void createAllTables(SQLiteConnection connection) {
                // The column names, types and NOT NULL flags here must agree with the checks in
                // onValidateSchema. Otherwise a file created by this statement would fail its own
                // validation on the next open.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `printers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `description` TEXT, `current` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `mac` TEXT, `host` TEXT, `port` INTEGER NOT NULL, `vid` TEXT, `pid` TEXT, `baud` INTEGER NOT NULL, `serialComDriver` TEXT, `profileClass` TEXT, `dots` INTEGER NOT NULL, `dpi` INTEGER NOT NULL, `printLanguageType` INTEGER NOT NULL, `printLanguage` TEXT, `codePage` TEXT, `graphicsCommand` INTEGER NOT NULL, `skipLinesAfterJob` INTEGER NOT NULL, `cutCommand` INTEGER NOT NULL, `pulseCommand` INTEGER NOT NULL, `addFrame` INTEGER NOT NULL, `sleepAfter` INTEGER NOT NULL, `lan_delayMS` INTEGER NOT NULL, `abs` INTEGER NOT NULL, `darkness` INTEGER NOT NULL, `bytes_init` TEXT, `bytes_finish` TEXT, `pageName` TEXT, `useDithering` INTEGER NOT NULL)");
                // With AUTOINCREMENT, SQLite does not reuse the id of a deleted history row for a
                // new one.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `command` TEXT, `codePage` TEXT, `mode` INTEGER NOT NULL, `lineEnd` INTEGER NOT NULL)");
                // IF NOT EXISTS and INSERT OR REPLACE let these two statements run again without
                // error; the single row keyed 42 is overwritten rather than duplicated.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '938782a87443bb310cf1954076d0a010')");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                // Only the two entity tables are dropped; room_master_table stays, and
                // createAllTables replaces its row.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `printers`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `history`");
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                // Runs on every open, not only on create, so that writes to printers and history
                // reach observers of those tables from the first query.
                internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
                // Removes any FTS sync triggers before a migration changes tables.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            // An existing file whose tables differ from these columns is refused when opened.
            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(
                    SQLiteConnection connection) {
                // The capacity of 31 matches the 31 columns of printers that follow.
                final Map<String, TableInfo.Column> _columnsPrinters = new HashMap<String, TableInfo.Column>(31);
                // The arguments are the name, the declared type, NOT NULL, the position in the
                // primary key (1 for id, 0 otherwise), the default value (none), and the source of
                // the definition. A column whose type or NOT NULL flag differs from the CREATE
                // TABLE above makes validation fail.
                _columnsPrinters.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("current", new TableInfo.Column("current", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("protocol", new TableInfo.Column("protocol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("mac", new TableInfo.Column("mac", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("host", new TableInfo.Column("host", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("vid", new TableInfo.Column("vid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("pid", new TableInfo.Column("pid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("baud", new TableInfo.Column("baud", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("serialComDriver", new TableInfo.Column("serialComDriver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("profileClass", new TableInfo.Column("profileClass", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("dots", new TableInfo.Column("dots", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("dpi", new TableInfo.Column("dpi", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("printLanguageType", new TableInfo.Column("printLanguageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("printLanguage", new TableInfo.Column("printLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("codePage", new TableInfo.Column("codePage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("graphicsCommand", new TableInfo.Column("graphicsCommand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("skipLinesAfterJob", new TableInfo.Column("skipLinesAfterJob", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("cutCommand", new TableInfo.Column("cutCommand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("pulseCommand", new TableInfo.Column("pulseCommand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("addFrame", new TableInfo.Column("addFrame", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("sleepAfter", new TableInfo.Column("sleepAfter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("lan_delayMS", new TableInfo.Column("lan_delayMS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("abs", new TableInfo.Column("abs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("darkness", new TableInfo.Column("darkness", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("bytes_init", new TableInfo.Column("bytes_init", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("bytes_finish", new TableInfo.Column("bytes_finish", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("pageName", new TableInfo.Column("pageName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPrinters.put("useDithering", new TableInfo.Column("useDithering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Empty sets: the expected table declares no foreign keys and no indices.
                final Set<TableInfo.ForeignKey> _foreignKeysPrinters = new HashSet<TableInfo.ForeignKey>(0);
                final Set<TableInfo.Index> _indicesPrinters = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPrinters = new TableInfo("printers", _columnsPrinters, _foreignKeysPrinters, _indicesPrinters);
                // Reads the columns, keys and indices of the table as they exist in the opened
                // file.
                final TableInfo _existingPrinters = TableInfo.read(connection, "printers");
                // Returns on the first table that differs, so history is not checked in that case.
                // The message holds both descriptions, expected first, so that the differing
                // column can be found.
                if (!_infoPrinters.equals(_existingPrinters)) {
                    return new RoomOpenDelegate.ValidationResult(false, "printers(jalvivia.sdk.dao.PrinterEntity).\n"
                                    + " Expected:\n" + _infoPrinters + "\n"
                                    + " Found:\n" + _existingPrinters);
                }
                // The capacity of 5 matches the five columns of history.
                final Map<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(5);
                _columnsHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("command", new TableInfo.Column("command", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("codePage", new TableInfo.Column("codePage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("mode", new TableInfo.Column("mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsHistory.put("lineEnd", new TableInfo.Column("lineEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final Set<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
                final Set<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
                // The expected history table has no foreign keys or indices, as with printers.
                final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
                final TableInfo _existingHistory = TableInfo.read(connection, "history");
                // The same refusal as for printers, naming history and its entity.
                if (!_infoHistory.equals(_existingHistory)) {
                    return new RoomOpenDelegate.ValidationResult(false, "history(history.HistoryItem).\n"
                                    + " Expected:\n" + _infoHistory + "\n"
                                    + " Found:\n" + _existingHistory);
                }
                // Both tables match, so the file is accepted with no message.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
        return _openDelegate;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty and only the two
        // named tables are tracked.
        final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "printers", "history");
    }

    @Override
    public void clearAllTables() {
        // false means neither table has foreign keys, in line with the empty sets checked above.
        // The rows of both tables are deleted; the tables themselves remain.
        super.performClear(false, "printers", "history");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO reports the type converter classes it needs, keyed by its interface.
        final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(PrintersModel.class, PrintersModel_Impl.getRequiredConverters());
        _typeConvertersMap.put(CommandDao.class, CommandDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty: the database declares no auto-migration specs.
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are listed, so none run between versions.
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    // Each DAO is made on first use and then shared.
    @Override
    public PrintersModel printerDao() {
        // Fast path without the lock once the field is set.
        if (_printersModel != null) {
            return _printersModel;
        } else {
            // Locked on the database itself. The second null check stops two threads that both
            // missed the fast path from each creating an instance.
            synchronized(this) {
                if(_printersModel == null) {
                    _printersModel = new PrintersModel_Impl(this);
                }
                return _printersModel;
            }
        }
    }

    @Override
    public CommandDao commandDao() {
        // The same lazy, locked creation as printerDao, for the history DAO.
        if (_commandDao != null) {
            return _commandDao;
        } else {
            synchronized(this) {
                // The field is checked again under the lock for the same reason as in printerDao.
                if(_commandDao == null) {
                    _commandDao = new CommandDao_Impl(this);
                }
                return _commandDao;
            }
        }
    }
}
