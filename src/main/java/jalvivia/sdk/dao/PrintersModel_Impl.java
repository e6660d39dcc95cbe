/*
 * Stores and loads printer settings in the SQLite table printers through Room, one PrinterEntity
 * per row across 31 columns. The five writing methods (insert, update, delete, storeLastPrintParam
 * and setDefault) each run as a blocking write inside a transaction on the shared RoomDatabase.
 * The reads run blocking and read-only, except getAllLive, which hands its query to the database's
 * invalidation tracker so the list reloads when the table changes. The three entity adapters are
 * built once in the constructor and reused by every insert, update and delete call. Every read
 * prepares a statement, looks up column positions by name, copies each row into a fresh
 * PrinterEntity and closes the statement in a finally block.
 */
package jalvivia.sdk.dao;

import androidx.lifecycle.LiveData;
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
 * Implements PrintersModel by running fixed SQL against the database passed to the constructor. It
 * keeps no cache of rows, so every call goes to the database, and two calls can see different data
 * if something writes in between. Every field is final and set in the constructor, so the object
 * does not change after construction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PrintersModel_Impl implements PrintersModel {
    // The database handle that every method goes through. performBlocking takes connections from
    // it, and getAllLive uses its invalidation tracker.
    private final RoomDatabase __db;

    // Writes all 31 columns of one entity. insert uses it to get back the row id that SQLite
    // assigned.
    private final EntityInsertAdapter<PrinterEntity> __insertAdapterOfPrinterEntity;

    // Deletes by primary key only. Every other field of the entity passed in is ignored.
    private final EntityDeleteOrUpdateAdapter<PrinterEntity> __deleteAdapterOfPrinterEntity;

    // Rewrites every column of the row whose id matches the entity's id. Fields the caller left at
    // their defaults overwrite the stored values as well.
    private final EntityDeleteOrUpdateAdapter<PrinterEntity> __updateAdapterOfPrinterEntity;

    // Stores the database and builds the three statement adapters. No SQL runs here; each
    // adapter's query is only prepared when a write method uses it.
    public PrintersModel_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Each adapter pairs a fixed SQL string from createQuery with a bind method that fills its
        // placeholders from one entity. The placeholder positions in createQuery and the index
        // numbers in bind must stay in step; if they drift, values land in the wrong columns
        // without any error.
        this.__insertAdapterOfPrinterEntity = new EntityInsertAdapter<PrinterEntity>() {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id was never set
                // gets a key chosen by SQLite when id is the table's integer primary key; any
                // other id is inserted as given. With OR ABORT, a constraint failure such as a
                // duplicate id throws and undoes this statement's changes. Example: id 0 inserts
                // NULL and SQLite picks the next rowid; id 5 inserts 5, and this fails if a row
                // with id 5 already exists and id is the key.
                return "INSERT OR ABORT INTO `printers` (`id`,`name`,`description`,`current`,`protocol`,`mac`,`host`,`port`,`vid`,`pid`,`baud`,`serialComDriver`,`profileClass`,`dots`,`dpi`,`printLanguageType`,`printLanguage`,`codePage`,`graphicsCommand`,`skipLinesAfterJob`,`cutCommand`,`pulseCommand`,`addFrame`,`sleepAfter`,`lan_delayMS`,`abs`,`darkness`,`bytes_init`,`bytes_finish`,`pageName`,`useDithering`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SQLiteStatement stmt, PrinterEntity value) {
                // Position 1 feeds the nullif in the SQL, so binding 0 here is what asks for a
                // generated id.
                stmt.bindLong(1, value.getId());
                // A Java null is bound as SQL NULL rather than being passed to bindText. Every
                // String field below follows the same pattern, and the readers reverse it with
                // isNull.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindText(2, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindText(3, value.getDescription());
                }
                final int _tmp;
                // Booleans are stored as the integers 1 and 0. The readers turn any non-zero value
                // back into true.
                _tmp = value.isCurrent() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                // Integer getters bind directly, because an int widens to a long without loss.
                stmt.bindLong(5, value.getProtocol());
                if (value.getMac() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindText(6, value.getMac());
                }
                // host, like mac, is plain text and is written exactly as the entity holds it,
                // with no trimming or validation.
                if (value.getHost() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindText(7, value.getHost());
                }
                stmt.bindLong(8, value.getPort());
                // vid and pid are bound as text, not numbers. getByUsbParam compares them as text,
                // so a later lookup must pass exactly the same string that was stored here.
                if (value.getVid() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindText(9, value.getVid());
                }
                if (value.getPid() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindText(10, value.getPid());
                }
                stmt.bindLong(11, value.getBaud());
                // serialComDriver and profileClass are stored as text just as the entity holds
                // them. This class does not interpret them.
                if (value.getSerialComDriver() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindText(12, value.getSerialComDriver());
                }
                if (value.getProfileClass() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindText(13, value.getProfileClass());
                }
                // dots, dpi, pulseCommand, sleepAfter, lan_delayMS and abs are read as fields
                // rather than through getters. The readers also assign dots, dpi, pulseCommand and
                // abs directly, so renaming or hiding those fields in PrinterEntity breaks this
                // binder and every reader below.
                stmt.bindLong(14, value.dots);
                stmt.bindLong(15, value.dpi);
                stmt.bindLong(16, value.getPrintLanguageType());
                // printLanguage and codePage are text columns. A null in the entity is stored as
                // SQL NULL, not as an empty string.
                if (value.getPrintLanguage() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindText(17, value.getPrintLanguage());
                }
                if (value.getCodePage() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindText(18, value.getCodePage());
                }
                // Three int settings in a row fill positions 19 to 21. Their order must follow the
                // column list in the SQL above: graphicsCommand, skipLinesAfterJob, cutCommand.
                stmt.bindLong(19, value.getGraphicsCommand());
                stmt.bindLong(20, value.getSkipLinesAfterJob());
                stmt.bindLong(21, value.getCutCommand());
                stmt.bindLong(22, value.pulseCommand);
                final int _tmp_1;
                // addFrame uses the same 1/0 encoding as current.
                _tmp_1 = value.isAddFrame() ? 1 : 0;
                stmt.bindLong(23, _tmp_1);
                stmt.bindLong(24, value.sleepAfter);
                stmt.bindLong(25, value.lan_delayMS);
                stmt.bindLong(26, value.abs);
                stmt.bindLong(27, value.getDarkness());
                // bytes_init and bytes_finish are text columns, not blobs. The string the entity
                // holds is written unchanged.
                if (value.getBytes_init() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindText(28, value.getBytes_init());
                }
                if (value.getBytes_finish() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindText(29, value.getBytes_finish());
                }
                // pageName and useDithering are also the two columns that storeLastPrintParam
                // rewrites on their own, without the rest of the row.
                if (value.getPageName() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindText(30, value.getPageName());
                }
                final int _tmp_2;
                _tmp_2 = value.isUseDithering() ? 1 : 0;
                // Position 31 is the last placeholder, and the insert SQL has exactly 31. Adding a
                // column means extending the column list, the VALUES list, this binder, the update
                // binder and every reader together.
                stmt.bindLong(31, _tmp_2);
            }
        };
        // handle prepares this delete, binds one entity and runs it. It returns the number of
        // affected rows, which delete() discards.
        this.__deleteAdapterOfPrinterEntity = new EntityDeleteOrUpdateAdapter<PrinterEntity>() {
            @Override
            protected String createQuery() {
                // A missing id simply deletes nothing, and no error is raised.
                return "DELETE FROM `printers` WHERE `id` = ?";
            }

            @Override
            protected void bind(SQLiteStatement stmt, PrinterEntity value) {
                // Only the id is bound, so an entity with just its id set is enough to delete a
                // row.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfPrinterEntity = new EntityDeleteOrUpdateAdapter<PrinterEntity>() {
            @Override
            protected String createQuery() {
                // The SET list writes all 31 columns, including id itself, and a 32nd placeholder
                // in WHERE selects the row. Both come from getId, so id is rewritten with the same
                // value and the key never changes through update. OR ABORT makes a constraint
                // failure throw and undo the statement. If no row has that id, nothing changes and
                // no error is raised.
                return "UPDATE OR ABORT `printers` SET `id` = ?,`name` = ?,`description` = ?,`current` = ?,`protocol` = ?,`mac` = ?,`host` = ?,`port` = ?,`vid` = ?,`pid` = ?,`baud` = ?,`serialComDriver` = ?,`profileClass` = ?,`dots` = ?,`dpi` = ?,`printLanguageType` = ?,`printLanguage` = ?,`codePage` = ?,`graphicsCommand` = ?,`skipLinesAfterJob` = ?,`cutCommand` = ?,`pulseCommand` = ?,`addFrame` = ?,`sleepAfter` = ?,`lan_delayMS` = ?,`abs` = ?,`darkness` = ?,`bytes_init` = ?,`bytes_finish` = ?,`pageName` = ?,`useDithering` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SQLiteStatement stmt, PrinterEntity value) {
                // Positions 1 to 31 mirror the insert binder, but here position 1 is a plain id =
                // ? without nullif. An entity with id 0 therefore writes 0 into the row that has
                // id 0, if there is one.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindText(2, value.getName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindText(3, value.getDescription());
                }
                // current is written from the entity too, so updating a copy read before a later
                // setDefault call puts its old current value back.
                final int _tmp;
                _tmp = value.isCurrent() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getProtocol());
                if (value.getMac() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindText(6, value.getMac());
                }
                if (value.getHost() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindText(7, value.getHost());
                }
                stmt.bindLong(8, value.getPort());
                if (value.getVid() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindText(9, value.getVid());
                }
                if (value.getPid() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindText(10, value.getPid());
                }
                stmt.bindLong(11, value.getBaud());
                if (value.getSerialComDriver() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindText(12, value.getSerialComDriver());
                }
                if (value.getProfileClass() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindText(13, value.getProfileClass());
                }
                // The same direct field reads as in the insert binder. Both binders must change
                // together with PrinterEntity's fields.
                stmt.bindLong(14, value.dots);
                stmt.bindLong(15, value.dpi);
                stmt.bindLong(16, value.getPrintLanguageType());
                if (value.getPrintLanguage() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindText(17, value.getPrintLanguage());
                }
                if (value.getCodePage() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindText(18, value.getCodePage());
                }
                stmt.bindLong(19, value.getGraphicsCommand());
                stmt.bindLong(20, value.getSkipLinesAfterJob());
                stmt.bindLong(21, value.getCutCommand());
                stmt.bindLong(22, value.pulseCommand);
                final int _tmp_1;
                _tmp_1 = value.isAddFrame() ? 1 : 0;
                stmt.bindLong(23, _tmp_1);
                stmt.bindLong(24, value.sleepAfter);
                stmt.bindLong(25, value.lan_delayMS);
                stmt.bindLong(26, value.abs);
                // darkness is read through its getter, unlike abs just above, which is read as a
                // field.
                stmt.bindLong(27, value.getDarkness());
                if (value.getBytes_init() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindText(28, value.getBytes_init());
                }
                if (value.getBytes_finish() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindText(29, value.getBytes_finish());
                }
                if (value.getPageName() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindText(30, value.getPageName());
                }
                final int _tmp_2;
                _tmp_2 = value.isUseDithering() ? 1 : 0;
                // Position 31 closes the SET list. The WHERE value follows as position 32.
                stmt.bindLong(31, _tmp_2);
                // Binds the WHERE id. An unbound parameter is NULL in SQLite, and id = NULL
                // matches no row, so leaving this out would make every update silently change
                // nothing.
                stmt.bindLong(32, value.getId());
            }
        };
    }

    // Runs the insert as a blocking write transaction and returns the row id SQLite assigned,
    // which equals the id column when id is the integer primary key. Example: inserting an entity
    // with id 0 into a table whose largest id is 6 normally returns 7. The entity's own id field
    // is not changed here, so callers that need the new key must use the return value.
    @Override
    public long insert(final PrinterEntity dbPrinter) {
        // false marks the work as a write and true wraps it in a transaction, so a failed insert
        // rolls back and the exception reaches the caller. The calling thread waits until the work
        // finishes.
        return DBUtil.performBlocking(__db, false, true, (_connection) -> {
            long _result = __insertAdapterOfPrinterEntity.insertAndReturnId(_connection, dbPrinter);
            return _result;
        });
    }

    // Removes the row whose id equals printerEntity's id, inside a blocking write transaction.
    // Other fields need not match, and deleting an id that is absent does nothing.
    @Override
    public void delete(final PrinterEntity printerEntity) {
        // The lambda returns null because performBlocking expects a result value even for work
        // that produces none.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            __deleteAdapterOfPrinterEntity.handle(_connection, printerEntity);
            return null;
        });
    }

    // Overwrites the stored row with every field of printerEntity, matched by id. No row is
    // created here, so an entity that was never inserted changes nothing.
    @Override
    public void update(final PrinterEntity printerEntity) {
        // Like insert, this blocks the caller and runs in a write transaction, so a constraint
        // failure leaves the row as it was and throws.
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            __updateAdapterOfPrinterEntity.handle(_connection, printerEntity);
            return null;
        });
    }

    // Updates only pageName and useDithering on every row whose name equals name, leaving the
    // other 29 columns alone. Rows are matched by name, not id, so two printers with the same name
    // both change. A null name binds NULL, and name = NULL matches no row in SQL, so nothing is
    // written.
    @Override
    public void storeLastPrintParam(final String name, final String pageName,
            final boolean useDithering) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // The parameters are pageName, useDithering and name in that order, and the three bind
            // steps below follow it by index.
            final String _sql = "UPDATE printers SET pageName = ?, useDithering = ?  WHERE name = ?";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null pageName is stored as SQL NULL, and the readers turn that back into a
                // null pageName.
                if (pageName == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, pageName);
                }
                _argIndex = 2;
                final int _tmp;
                // Stored as 1 or 0, the same encoding the entity binders use, so the readers
                // decode it the same way.
                _tmp = useDithering ? 1 : 0;
                _stmt.bindLong(_argIndex, _tmp);
                _argIndex = 3;
                // name fills the WHERE placeholder. An exact text comparison decides which rows
                // change.
                if (name == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, name);
                }
                // A single step runs the UPDATE. An UPDATE yields no rows, so the result of step
                // is not needed.
                _stmt.step();
                return null;
            } finally {
                // Closing in finally releases the prepared statement even if binding or stepping
                // throws.
                _stmt.close();
            }
        });
    }

    // Makes the printer with this id the only current one, in one statement: the matching row gets
    // 1 and every other row gets 0. Example: rows 1, 2 and 3 with current 1, 0, 0 become 0, 1, 0
    // after setDefault(2). An id that matches no row leaves every row at 0, and getDefault then
    // returns null.
    @Override
    public void setDefault(final int id) {
        DBUtil.performBlocking(__db, false, true, (_connection) -> {
            // There is no WHERE clause, so every row is written. Clearing and setting in one
            // UPDATE means this method never leaves a state with zero or two rows marked current
            // between steps.
            final String _sql = "UPDATE printers SET current = CASE WHEN id = ? THEN 1 ELSE 0 END ";
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // id is the only parameter. It is bound as a long and compared with each row's id
                // inside the CASE.
                _stmt.bindLong(_argIndex, id);
                _stmt.step();
                return null;
            } finally {
                // The statement is closed whether the update succeeded or threw.
                _stmt.close();
            }
        });
    }

    // Returns every row whose id is greater than 2, highest id first, as a new list. Rows with ids
    // 1 and 2 are always left out. Example: a table with ids 1 to 5 gives entities with ids 5, 4
    // and 3. A table with no id above 2 gives an empty list, never null.
    @Override
    public List<PrinterEntity> getReal() {
        // The SQL is built outside the lambda because it has no parameters to bind.
        final String _sql = "SELECT * from printers WHERE id>2 ORDER BY id DESC";
        // true marks the work as read-only and false skips the transaction, since a single SELECT
        // needs none. The caller's thread waits for the list.
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Column positions are looked up by name once, before the loop, and reused for
                // every row. Each lookup throws if the result of SELECT * has no such column, so a
                // renamed table column fails here instead of filling the wrong field.
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfCurrent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current");
                final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
                final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final int _columnIndexOfVid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vid");
                final int _columnIndexOfPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pid");
                final int _columnIndexOfBaud = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baud");
                final int _columnIndexOfSerialComDriver = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialComDriver");
                final int _columnIndexOfProfileClass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileClass");
                final int _columnIndexOfDots = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dots");
                final int _columnIndexOfDpi = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dpi");
                final int _columnIndexOfPrintLanguageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguageType");
                final int _columnIndexOfPrintLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguage");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfGraphicsCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "graphicsCommand");
                final int _columnIndexOfSkipLinesAfterJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipLinesAfterJob");
                final int _columnIndexOfCutCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cutCommand");
                final int _columnIndexOfPulseCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pulseCommand");
                final int _columnIndexOfAddFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addFrame");
                final int _columnIndexOfSleepAfter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sleepAfter");
                final int _columnIndexOfLanDelayMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lan_delayMS");
                final int _columnIndexOfAbs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abs");
                final int _columnIndexOfDarkness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darkness");
                final int _columnIndexOfBytesInit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_init");
                final int _columnIndexOfBytesFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_finish");
                final int _columnIndexOfPageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageName");
                final int _columnIndexOfUseDithering = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useDithering");
                // The list is created before stepping, so a query with no rows still returns an
                // empty list.
                final List<PrinterEntity> _result = new ArrayList<PrinterEntity>();
                // step() moves to the next row and returns false once the rows run out, which ends
                // the loop.
                while (_stmt.step()) {
                    // A fresh entity for each row, so list entries never share state.
                    final PrinterEntity _item = new PrinterEntity();
                    final int _tmpId;
                    // id is read as a 64-bit value and narrowed to int. Values beyond the int
                    // range wrap; for example, 4294967297 becomes 1.
                    _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    _item.setId(_tmpId);
                    final String _tmpName;
                    // Checking isNull first keeps SQL NULL as a Java null for text columns instead
                    // of reading it as text.
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _item.setName(_tmpName);
                    final String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    _item.setDescription(_tmpDescription);
                    final boolean _tmpCurrent;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfCurrent));
                    // Any non-zero stored value decodes to true, so a stored 2 would read as
                    // current here.
                    _tmpCurrent = _tmp != 0;
                    _item.setCurrent(_tmpCurrent);
                    final int _tmpProtocol;
                    _tmpProtocol = (int) (_stmt.getLong(_columnIndexOfProtocol));
                    _item.setProtocol(_tmpProtocol);
                    final String _tmpMac;
                    if (_stmt.isNull(_columnIndexOfMac)) {
                        _tmpMac = null;
                    } else {
                        _tmpMac = _stmt.getText(_columnIndexOfMac);
                    }
                    _item.setMac(_tmpMac);
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    _item.setHost(_tmpHost);
                    final int _tmpPort;
                    // port is narrowed from long to int like the other integer columns. A stored
                    // value beyond int range wraps.
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _item.setPort(_tmpPort);
                    final String _tmpVid;
                    if (_stmt.isNull(_columnIndexOfVid)) {
                        _tmpVid = null;
                    } else {
                        _tmpVid = _stmt.getText(_columnIndexOfVid);
                    }
                    _item.setVid(_tmpVid);
                    final String _tmpPid;
                    if (_stmt.isNull(_columnIndexOfPid)) {
                        _tmpPid = null;
                    } else {
                        _tmpPid = _stmt.getText(_columnIndexOfPid);
                    }
                    _item.setPid(_tmpPid);
                    final int _tmpBaud;
                    _tmpBaud = (int) (_stmt.getLong(_columnIndexOfBaud));
                    _item.setBaud(_tmpBaud);
                    final String _tmpSerialComDriver;
                    if (_stmt.isNull(_columnIndexOfSerialComDriver)) {
                        _tmpSerialComDriver = null;
                    } else {
                        _tmpSerialComDriver = _stmt.getText(_columnIndexOfSerialComDriver);
                    }
                    _item.setSerialComDriver(_tmpSerialComDriver);
                    final String _tmpProfileClass;
                    if (_stmt.isNull(_columnIndexOfProfileClass)) {
                        _tmpProfileClass = null;
                    } else {
                        _tmpProfileClass = _stmt.getText(_columnIndexOfProfileClass);
                    }
                    _item.setProfileClass(_tmpProfileClass);
                    final int _tmpDots;
                    _tmpDots = (int) (_stmt.getLong(_columnIndexOfDots));
                    // Assigning the field directly mirrors the direct field reads in both binders.
                    _item.dots = _tmpDots;
                    final int _tmpDpi;
                    _tmpDpi = (int) (_stmt.getLong(_columnIndexOfDpi));
                    _item.dpi = _tmpDpi;
                    final int _tmpPrintLanguageType;
                    // printLanguageType is a plain int column with no mapping applied, so the
                    // entity gets exactly the stored number.
                    _tmpPrintLanguageType = (int) (_stmt.getLong(_columnIndexOfPrintLanguageType));
                    _item.setPrintLanguageType(_tmpPrintLanguageType);
                    final String _tmpPrintLanguage;
                    if (_stmt.isNull(_columnIndexOfPrintLanguage)) {
                        _tmpPrintLanguage = null;
                    } else {
                        _tmpPrintLanguage = _stmt.getText(_columnIndexOfPrintLanguage);
                    }
                    _item.setPrintLanguage(_tmpPrintLanguage);
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    _item.setCodePage(_tmpCodePage);
                    final int _tmpGraphicsCommand;
                    _tmpGraphicsCommand = (int) (_stmt.getLong(_columnIndexOfGraphicsCommand));
                    _item.setGraphicsCommand(_tmpGraphicsCommand);
                    final int _tmpSkipLinesAfterJob;
                    _tmpSkipLinesAfterJob = (int) (_stmt.getLong(_columnIndexOfSkipLinesAfterJob));
                    _item.setSkipLinesAfterJob(_tmpSkipLinesAfterJob);
                    final int _tmpCutCommand;
                    _tmpCutCommand = (int) (_stmt.getLong(_columnIndexOfCutCommand));
                    _item.setCutCommand(_tmpCutCommand);
                    final int _tmpPulseCommand;
                    _tmpPulseCommand = (int) (_stmt.getLong(_columnIndexOfPulseCommand));
                    _item.pulseCommand = _tmpPulseCommand;
                    final boolean _tmpAddFrame;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfAddFrame));
                    // addFrame follows the same non-zero-is-true rule as current.
                    _tmpAddFrame = _tmp_1 != 0;
                    _item.setAddFrame(_tmpAddFrame);
                    final int _tmpSleepAfter;
                    _tmpSleepAfter = (int) (_stmt.getLong(_columnIndexOfSleepAfter));
                    // sleepAfter is set through its setter here but bound from the field in the
                    // binders. Both access paths must keep pointing at the same value.
                    _item.setSleepAfter(_tmpSleepAfter);
                    final int _tmpLan_delayMS;
                    _tmpLan_delayMS = (int) (_stmt.getLong(_columnIndexOfLanDelayMS));
                    _item.setLan_delayMS(_tmpLan_delayMS);
                    final int _tmpAbs;
                    _tmpAbs = (int) (_stmt.getLong(_columnIndexOfAbs));
                    // abs is assigned as a field, matching how the binders read it.
                    _item.abs = _tmpAbs;
                    final int _tmpDarkness;
                    _tmpDarkness = (int) (_stmt.getLong(_columnIndexOfDarkness));
                    _item.setDarkness(_tmpDarkness);
                    final String _tmpBytes_init;
                    if (_stmt.isNull(_columnIndexOfBytesInit)) {
                        _tmpBytes_init = null;
                    } else {
                        // bytes_init comes back exactly as stored, with no conversion.
                        _tmpBytes_init = _stmt.getText(_columnIndexOfBytesInit);
                    }
                    _item.setBytes_init(_tmpBytes_init);
                    final String _tmpBytes_finish;
                    if (_stmt.isNull(_columnIndexOfBytesFinish)) {
                        _tmpBytes_finish = null;
                    } else {
                        _tmpBytes_finish = _stmt.getText(_columnIndexOfBytesFinish);
                    }
                    _item.setBytes_finish(_tmpBytes_finish);
                    final String _tmpPageName;
                    if (_stmt.isNull(_columnIndexOfPageName)) {
                        _tmpPageName = null;
                    } else {
                        // pageName here reflects the last storeLastPrintParam or full write for
                        // this row.
                        _tmpPageName = _stmt.getText(_columnIndexOfPageName);
                    }
                    _item.setPageName(_tmpPageName);
                    final boolean _tmpUseDithering;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfUseDithering));
                    // useDithering decodes 1/0 back to a boolean.
                    _tmpUseDithering = _tmp_2 != 0;
                    _item.setUseDithering(_tmpUseDithering);
                    // Rows are appended in the order the query returns them, which ORDER BY id
                    // DESC fixes.
                    _result.add(_item);
                }
                // The list is fully built before the statement closes, so nothing in it depends on
                // the statement staying open.
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    // Returns every row, highest id first, with the same column mapping as getReal but no id
    // filter. It blocks the calling thread; getAllLive runs the same SQL as an observable query.
    @Override
    public List<PrinterEntity> getAll() {
        // Descending id puts the most recently inserted printers first when ids come from SQLite's
        // rowid assignment.
        final String _sql = "SELECT * from printers ORDER BY id DESC";
        // A read-only blocking call with no transaction, the same mode as every other single read
        // here.
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // These lookups fail early with an exception if the table lacks any of the 31
                // columns the mapping below needs.
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfCurrent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current");
                final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
                final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final int _columnIndexOfVid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vid");
                final int _columnIndexOfPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pid");
                final int _columnIndexOfBaud = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baud");
                final int _columnIndexOfSerialComDriver = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialComDriver");
                final int _columnIndexOfProfileClass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileClass");
                final int _columnIndexOfDots = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dots");
                final int _columnIndexOfDpi = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dpi");
                final int _columnIndexOfPrintLanguageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguageType");
                final int _columnIndexOfPrintLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguage");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfGraphicsCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "graphicsCommand");
                final int _columnIndexOfSkipLinesAfterJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipLinesAfterJob");
                final int _columnIndexOfCutCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cutCommand");
                final int _columnIndexOfPulseCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pulseCommand");
                final int _columnIndexOfAddFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addFrame");
                final int _columnIndexOfSleepAfter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sleepAfter");
                final int _columnIndexOfLanDelayMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lan_delayMS");
                final int _columnIndexOfAbs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abs");
                final int _columnIndexOfDarkness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darkness");
                final int _columnIndexOfBytesInit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_init");
                final int _columnIndexOfBytesFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_finish");
                final int _columnIndexOfPageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageName");
                final int _columnIndexOfUseDithering = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useDithering");
                final List<PrinterEntity> _result = new ArrayList<PrinterEntity>();
                // One pass per row. With an empty table the loop body never runs and an empty list
                // comes back.
                while (_stmt.step()) {
                    final PrinterEntity _item = new PrinterEntity();
                    final int _tmpId;
                    _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    // Each entity keeps the row's id, so entities passed back to update or delete
                    // target the same row.
                    _item.setId(_tmpId);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _item.setName(_tmpName);
                    final String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    _item.setDescription(_tmpDescription);
                    final boolean _tmpCurrent;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfCurrent));
                    _tmpCurrent = _tmp != 0;
                    // Rows with current set appear alongside the rest; getAll does not single out
                    // the default printer.
                    _item.setCurrent(_tmpCurrent);
                    final int _tmpProtocol;
                    _tmpProtocol = (int) (_stmt.getLong(_columnIndexOfProtocol));
                    _item.setProtocol(_tmpProtocol);
                    final String _tmpMac;
                    if (_stmt.isNull(_columnIndexOfMac)) {
                        _tmpMac = null;
                    } else {
                        _tmpMac = _stmt.getText(_columnIndexOfMac);
                    }
                    // mac may be null when the row stores NULL, so callers must not assume every
                    // printer has one.
                    _item.setMac(_tmpMac);
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    _item.setHost(_tmpHost);
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _item.setPort(_tmpPort);
                    final String _tmpVid;
                    if (_stmt.isNull(_columnIndexOfVid)) {
                        _tmpVid = null;
                    } else {
                        _tmpVid = _stmt.getText(_columnIndexOfVid);
                    }
                    _item.setVid(_tmpVid);
                    final String _tmpPid;
                    if (_stmt.isNull(_columnIndexOfPid)) {
                        _tmpPid = null;
                    } else {
                        _tmpPid = _stmt.getText(_columnIndexOfPid);
                    }
                    _item.setPid(_tmpPid);
                    final int _tmpBaud;
                    _tmpBaud = (int) (_stmt.getLong(_columnIndexOfBaud));
                    _item.setBaud(_tmpBaud);
                    final String _tmpSerialComDriver;
                    if (_stmt.isNull(_columnIndexOfSerialComDriver)) {
                        _tmpSerialComDriver = null;
                    } else {
                        _tmpSerialComDriver = _stmt.getText(_columnIndexOfSerialComDriver);
                    }
                    _item.setSerialComDriver(_tmpSerialComDriver);
                    final String _tmpProfileClass;
                    if (_stmt.isNull(_columnIndexOfProfileClass)) {
                        _tmpProfileClass = null;
                    } else {
                        _tmpProfileClass = _stmt.getText(_columnIndexOfProfileClass);
                    }
                    _item.setProfileClass(_tmpProfileClass);
                    final int _tmpDots;
                    _tmpDots = (int) (_stmt.getLong(_columnIndexOfDots));
                    // dots and dpi below are copied as raw ints. No unit conversion happens in
                    // this class.
                    _item.dots = _tmpDots;
                    final int _tmpDpi;
                    _tmpDpi = (int) (_stmt.getLong(_columnIndexOfDpi));
                    _item.dpi = _tmpDpi;
                    final int _tmpPrintLanguageType;
                    _tmpPrintLanguageType = (int) (_stmt.getLong(_columnIndexOfPrintLanguageType));
                    _item.setPrintLanguageType(_tmpPrintLanguageType);
                    final String _tmpPrintLanguage;
                    if (_stmt.isNull(_columnIndexOfPrintLanguage)) {
                        _tmpPrintLanguage = null;
                    } else {
                        _tmpPrintLanguage = _stmt.getText(_columnIndexOfPrintLanguage);
                    }
                    _item.setPrintLanguage(_tmpPrintLanguage);
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    _item.setCodePage(_tmpCodePage);
                    final int _tmpGraphicsCommand;
                    _tmpGraphicsCommand = (int) (_stmt.getLong(_columnIndexOfGraphicsCommand));
                    _item.setGraphicsCommand(_tmpGraphicsCommand);
                    final int _tmpSkipLinesAfterJob;
                    _tmpSkipLinesAfterJob = (int) (_stmt.getLong(_columnIndexOfSkipLinesAfterJob));
                    _item.setSkipLinesAfterJob(_tmpSkipLinesAfterJob);
                    final int _tmpCutCommand;
                    _tmpCutCommand = (int) (_stmt.getLong(_columnIndexOfCutCommand));
                    _item.setCutCommand(_tmpCutCommand);
                    final int _tmpPulseCommand;
                    _tmpPulseCommand = (int) (_stmt.getLong(_columnIndexOfPulseCommand));
                    // pulseCommand is copied as a raw int, set directly on the field.
                    _item.pulseCommand = _tmpPulseCommand;
                    final boolean _tmpAddFrame;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfAddFrame));
                    _tmpAddFrame = _tmp_1 != 0;
                    _item.setAddFrame(_tmpAddFrame);
                    final int _tmpSleepAfter;
                    _tmpSleepAfter = (int) (_stmt.getLong(_columnIndexOfSleepAfter));
                    _item.setSleepAfter(_tmpSleepAfter);
                    final int _tmpLan_delayMS;
                    _tmpLan_delayMS = (int) (_stmt.getLong(_columnIndexOfLanDelayMS));
                    _item.setLan_delayMS(_tmpLan_delayMS);
                    final int _tmpAbs;
                    _tmpAbs = (int) (_stmt.getLong(_columnIndexOfAbs));
                    _item.abs = _tmpAbs;
                    final int _tmpDarkness;
                    _tmpDarkness = (int) (_stmt.getLong(_columnIndexOfDarkness));
                    // darkness goes through its setter, so any logic in setDarkness runs while
                    // each row is loaded.
                    _item.setDarkness(_tmpDarkness);
                    final String _tmpBytes_init;
                    if (_stmt.isNull(_columnIndexOfBytesInit)) {
                        _tmpBytes_init = null;
                    } else {
                        _tmpBytes_init = _stmt.getText(_columnIndexOfBytesInit);
                    }
                    _item.setBytes_init(_tmpBytes_init);
                    final String _tmpBytes_finish;
                    if (_stmt.isNull(_columnIndexOfBytesFinish)) {
                        _tmpBytes_finish = null;
                    } else {
                        _tmpBytes_finish = _stmt.getText(_columnIndexOfBytesFinish);
                    }
                    _item.setBytes_finish(_tmpBytes_finish);
                    final String _tmpPageName;
                    if (_stmt.isNull(_columnIndexOfPageName)) {
                        _tmpPageName = null;
                    } else {
                        _tmpPageName = _stmt.getText(_columnIndexOfPageName);
                    }
                    _item.setPageName(_tmpPageName);
                    final boolean _tmpUseDithering;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfUseDithering));
                    _tmpUseDithering = _tmp_2 != 0;
                    _item.setUseDithering(_tmpUseDithering);
                    _result.add(_item);
                }
                // Each call returns a new mutable ArrayList. Changes to it do not reach the
                // database.
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    // Returns a LiveData whose value is the list getAll would return, loaded in the background
    // once an observer is active and loaded again whenever the invalidation tracker reports writes
    // to printers. The query does not run during this call. Every write method in this class
    // changes printers, so any of them can trigger a reload for active observers.
    @Override
    public LiveData<List<PrinterEntity>> getAllLive() {
        // The same SQL as getAll, so the live list and the blocking list have the same order and
        // contents at any one moment.
        final String _sql = "SELECT * from printers ORDER BY id DESC";
        // The table array tells the tracker which tables invalidate this query, and false means
        // the query runs outside a transaction. The lambda is kept and run again on every refresh,
        // so it must not depend on state from the call that created it.
        return __db.getInvalidationTracker().createLiveData(new String[] {"printers"}, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // Column positions are looked up again on every refresh, because each refresh
                // prepares a new statement.
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfCurrent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current");
                final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
                final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final int _columnIndexOfVid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vid");
                final int _columnIndexOfPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pid");
                final int _columnIndexOfBaud = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baud");
                final int _columnIndexOfSerialComDriver = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialComDriver");
                final int _columnIndexOfProfileClass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileClass");
                final int _columnIndexOfDots = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dots");
                final int _columnIndexOfDpi = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dpi");
                final int _columnIndexOfPrintLanguageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguageType");
                final int _columnIndexOfPrintLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguage");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfGraphicsCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "graphicsCommand");
                final int _columnIndexOfSkipLinesAfterJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipLinesAfterJob");
                final int _columnIndexOfCutCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cutCommand");
                final int _columnIndexOfPulseCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pulseCommand");
                final int _columnIndexOfAddFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addFrame");
                final int _columnIndexOfSleepAfter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sleepAfter");
                final int _columnIndexOfLanDelayMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lan_delayMS");
                final int _columnIndexOfAbs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abs");
                final int _columnIndexOfDarkness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darkness");
                final int _columnIndexOfBytesInit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_init");
                final int _columnIndexOfBytesFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_finish");
                final int _columnIndexOfPageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageName");
                final int _columnIndexOfUseDithering = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useDithering");
                // A new list on each refresh, so observers receive a fresh object every time the
                // table changes rather than a mutated old one.
                final List<PrinterEntity> _result = new ArrayList<PrinterEntity>();
                // An empty table yields an empty list as the LiveData value, not null.
                while (_stmt.step()) {
                    final PrinterEntity _item = new PrinterEntity();
                    final int _tmpId;
                    _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    _item.setId(_tmpId);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _item.setName(_tmpName);
                    final String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    _item.setDescription(_tmpDescription);
                    final boolean _tmpCurrent;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfCurrent));
                    _tmpCurrent = _tmp != 0;
                    // current decodes the same way as in getAll, so observers can find the default
                    // printer by checking isCurrent on the delivered list.
                    _item.setCurrent(_tmpCurrent);
                    final int _tmpProtocol;
                    _tmpProtocol = (int) (_stmt.getLong(_columnIndexOfProtocol));
                    _item.setProtocol(_tmpProtocol);
                    final String _tmpMac;
                    if (_stmt.isNull(_columnIndexOfMac)) {
                        _tmpMac = null;
                    } else {
                        _tmpMac = _stmt.getText(_columnIndexOfMac);
                    }
                    _item.setMac(_tmpMac);
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    _item.setHost(_tmpHost);
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _item.setPort(_tmpPort);
                    final String _tmpVid;
                    if (_stmt.isNull(_columnIndexOfVid)) {
                        _tmpVid = null;
                    } else {
                        _tmpVid = _stmt.getText(_columnIndexOfVid);
                    }
                    _item.setVid(_tmpVid);
                    final String _tmpPid;
                    if (_stmt.isNull(_columnIndexOfPid)) {
                        _tmpPid = null;
                    } else {
                        _tmpPid = _stmt.getText(_columnIndexOfPid);
                    }
                    _item.setPid(_tmpPid);
                    final int _tmpBaud;
                    _tmpBaud = (int) (_stmt.getLong(_columnIndexOfBaud));
                    _item.setBaud(_tmpBaud);
                    final String _tmpSerialComDriver;
                    if (_stmt.isNull(_columnIndexOfSerialComDriver)) {
                        _tmpSerialComDriver = null;
                    } else {
                        _tmpSerialComDriver = _stmt.getText(_columnIndexOfSerialComDriver);
                    }
                    _item.setSerialComDriver(_tmpSerialComDriver);
                    final String _tmpProfileClass;
                    if (_stmt.isNull(_columnIndexOfProfileClass)) {
                        _tmpProfileClass = null;
                    } else {
                        _tmpProfileClass = _stmt.getText(_columnIndexOfProfileClass);
                    }
                    _item.setProfileClass(_tmpProfileClass);
                    final int _tmpDots;
                    _tmpDots = (int) (_stmt.getLong(_columnIndexOfDots));
                    _item.dots = _tmpDots;
                    final int _tmpDpi;
                    _tmpDpi = (int) (_stmt.getLong(_columnIndexOfDpi));
                    _item.dpi = _tmpDpi;
                    final int _tmpPrintLanguageType;
                    _tmpPrintLanguageType = (int) (_stmt.getLong(_columnIndexOfPrintLanguageType));
                    _item.setPrintLanguageType(_tmpPrintLanguageType);
                    final String _tmpPrintLanguage;
                    if (_stmt.isNull(_columnIndexOfPrintLanguage)) {
                        _tmpPrintLanguage = null;
                    } else {
                        _tmpPrintLanguage = _stmt.getText(_columnIndexOfPrintLanguage);
                    }
                    _item.setPrintLanguage(_tmpPrintLanguage);
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    _item.setCodePage(_tmpCodePage);
                    final int _tmpGraphicsCommand;
                    _tmpGraphicsCommand = (int) (_stmt.getLong(_columnIndexOfGraphicsCommand));
                    _item.setGraphicsCommand(_tmpGraphicsCommand);
                    final int _tmpSkipLinesAfterJob;
                    _tmpSkipLinesAfterJob = (int) (_stmt.getLong(_columnIndexOfSkipLinesAfterJob));
                    _item.setSkipLinesAfterJob(_tmpSkipLinesAfterJob);
                    final int _tmpCutCommand;
                    _tmpCutCommand = (int) (_stmt.getLong(_columnIndexOfCutCommand));
                    _item.setCutCommand(_tmpCutCommand);
                    final int _tmpPulseCommand;
                    _tmpPulseCommand = (int) (_stmt.getLong(_columnIndexOfPulseCommand));
                    _item.pulseCommand = _tmpPulseCommand;
                    final boolean _tmpAddFrame;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfAddFrame));
                    _tmpAddFrame = _tmp_1 != 0;
                    _item.setAddFrame(_tmpAddFrame);
                    final int _tmpSleepAfter;
                    _tmpSleepAfter = (int) (_stmt.getLong(_columnIndexOfSleepAfter));
                    _item.setSleepAfter(_tmpSleepAfter);
                    final int _tmpLan_delayMS;
                    _tmpLan_delayMS = (int) (_stmt.getLong(_columnIndexOfLanDelayMS));
                    _item.setLan_delayMS(_tmpLan_delayMS);
                    final int _tmpAbs;
                    _tmpAbs = (int) (_stmt.getLong(_columnIndexOfAbs));
                    _item.abs = _tmpAbs;
                    final int _tmpDarkness;
                    _tmpDarkness = (int) (_stmt.getLong(_columnIndexOfDarkness));
                    _item.setDarkness(_tmpDarkness);
                    final String _tmpBytes_init;
                    if (_stmt.isNull(_columnIndexOfBytesInit)) {
                        _tmpBytes_init = null;
                    } else {
                        _tmpBytes_init = _stmt.getText(_columnIndexOfBytesInit);
                    }
                    _item.setBytes_init(_tmpBytes_init);
                    final String _tmpBytes_finish;
                    if (_stmt.isNull(_columnIndexOfBytesFinish)) {
                        _tmpBytes_finish = null;
                    } else {
                        _tmpBytes_finish = _stmt.getText(_columnIndexOfBytesFinish);
                    }
                    _item.setBytes_finish(_tmpBytes_finish);
                    final String _tmpPageName;
                    if (_stmt.isNull(_columnIndexOfPageName)) {
                        _tmpPageName = null;
                    } else {
                        _tmpPageName = _stmt.getText(_columnIndexOfPageName);
                    }
                    _item.setPageName(_tmpPageName);
                    final boolean _tmpUseDithering;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfUseDithering));
                    _tmpUseDithering = _tmp_2 != 0;
                    // The last column mapped. Each row's entity is complete before it is added.
                    _item.setUseDithering(_tmpUseDithering);
                    _result.add(_item);
                }
                // This list becomes the value delivered to observers.
                return _result;
            } finally {
                // Closing here releases the statement after each refresh, even if mapping a row
                // throws.
                _stmt.close();
            }
        });
    }

    // Returns the row with this id as a new entity, or null if there is none. Because it uses if
    // rather than while, at most one entity is built.
    @Override
    public PrinterEntity getById(final int id) {
        // id is bound as a parameter, not pasted into the SQL string.
        final String _sql = "SELECT * from printers where id =? ";
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // The id is bound before the column lookups. Both need only the prepared
                // statement; the query itself runs on the first step.
                _stmt.bindLong(_argIndex, id);
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfCurrent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current");
                final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
                final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final int _columnIndexOfVid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vid");
                final int _columnIndexOfPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pid");
                final int _columnIndexOfBaud = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baud");
                final int _columnIndexOfSerialComDriver = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialComDriver");
                final int _columnIndexOfProfileClass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileClass");
                final int _columnIndexOfDots = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dots");
                final int _columnIndexOfDpi = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dpi");
                final int _columnIndexOfPrintLanguageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguageType");
                final int _columnIndexOfPrintLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguage");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfGraphicsCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "graphicsCommand");
                final int _columnIndexOfSkipLinesAfterJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipLinesAfterJob");
                final int _columnIndexOfCutCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cutCommand");
                final int _columnIndexOfPulseCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pulseCommand");
                final int _columnIndexOfAddFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addFrame");
                final int _columnIndexOfSleepAfter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sleepAfter");
                final int _columnIndexOfLanDelayMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lan_delayMS");
                final int _columnIndexOfAbs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abs");
                final int _columnIndexOfDarkness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darkness");
                final int _columnIndexOfBytesInit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_init");
                final int _columnIndexOfBytesFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_finish");
                final int _columnIndexOfPageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageName");
                final int _columnIndexOfUseDithering = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useDithering");
                // _result is final and assigned on both branches, so the compiler checks that
                // every path sets it.
                final PrinterEntity _result;
                // A single step: true means a row exists and is mapped, false means no match.
                if (_stmt.step()) {
                    _result = new PrinterEntity();
                    final int _tmpId;
                    _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    // The id is copied back from the row, so it equals the argument when the row
                    // is found, unless the stored value was out of int range and wrapped.
                    _result.setId(_tmpId);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _result.setName(_tmpName);
                    final String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    _result.setDescription(_tmpDescription);
                    final boolean _tmpCurrent;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfCurrent));
                    _tmpCurrent = _tmp != 0;
                    _result.setCurrent(_tmpCurrent);
                    final int _tmpProtocol;
                    _tmpProtocol = (int) (_stmt.getLong(_columnIndexOfProtocol));
                    _result.setProtocol(_tmpProtocol);
                    final String _tmpMac;
                    if (_stmt.isNull(_columnIndexOfMac)) {
                        _tmpMac = null;
                    } else {
                        _tmpMac = _stmt.getText(_columnIndexOfMac);
                    }
                    _result.setMac(_tmpMac);
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    _result.setHost(_tmpHost);
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.setPort(_tmpPort);
                    final String _tmpVid;
                    if (_stmt.isNull(_columnIndexOfVid)) {
                        _tmpVid = null;
                    } else {
                        _tmpVid = _stmt.getText(_columnIndexOfVid);
                    }
                    _result.setVid(_tmpVid);
                    final String _tmpPid;
                    if (_stmt.isNull(_columnIndexOfPid)) {
                        _tmpPid = null;
                    } else {
                        _tmpPid = _stmt.getText(_columnIndexOfPid);
                    }
                    _result.setPid(_tmpPid);
                    final int _tmpBaud;
                    _tmpBaud = (int) (_stmt.getLong(_columnIndexOfBaud));
                    _result.setBaud(_tmpBaud);
                    final String _tmpSerialComDriver;
                    if (_stmt.isNull(_columnIndexOfSerialComDriver)) {
                        _tmpSerialComDriver = null;
                    } else {
                        _tmpSerialComDriver = _stmt.getText(_columnIndexOfSerialComDriver);
                    }
                    _result.setSerialComDriver(_tmpSerialComDriver);
                    final String _tmpProfileClass;
                    if (_stmt.isNull(_columnIndexOfProfileClass)) {
                        _tmpProfileClass = null;
                    } else {
                        _tmpProfileClass = _stmt.getText(_columnIndexOfProfileClass);
                    }
                    _result.setProfileClass(_tmpProfileClass);
                    final int _tmpDots;
                    _tmpDots = (int) (_stmt.getLong(_columnIndexOfDots));
                    _result.dots = _tmpDots;
                    final int _tmpDpi;
                    _tmpDpi = (int) (_stmt.getLong(_columnIndexOfDpi));
                    _result.dpi = _tmpDpi;
                    final int _tmpPrintLanguageType;
                    _tmpPrintLanguageType = (int) (_stmt.getLong(_columnIndexOfPrintLanguageType));
                    _result.setPrintLanguageType(_tmpPrintLanguageType);
                    final String _tmpPrintLanguage;
                    if (_stmt.isNull(_columnIndexOfPrintLanguage)) {
                        _tmpPrintLanguage = null;
                    } else {
                        _tmpPrintLanguage = _stmt.getText(_columnIndexOfPrintLanguage);
                    }
                    _result.setPrintLanguage(_tmpPrintLanguage);
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    _result.setCodePage(_tmpCodePage);
                    final int _tmpGraphicsCommand;
                    _tmpGraphicsCommand = (int) (_stmt.getLong(_columnIndexOfGraphicsCommand));
                    _result.setGraphicsCommand(_tmpGraphicsCommand);
                    final int _tmpSkipLinesAfterJob;
                    _tmpSkipLinesAfterJob = (int) (_stmt.getLong(_columnIndexOfSkipLinesAfterJob));
                    _result.setSkipLinesAfterJob(_tmpSkipLinesAfterJob);
                    final int _tmpCutCommand;
                    _tmpCutCommand = (int) (_stmt.getLong(_columnIndexOfCutCommand));
                    _result.setCutCommand(_tmpCutCommand);
                    final int _tmpPulseCommand;
                    _tmpPulseCommand = (int) (_stmt.getLong(_columnIndexOfPulseCommand));
                    _result.pulseCommand = _tmpPulseCommand;
                    final boolean _tmpAddFrame;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfAddFrame));
                    _tmpAddFrame = _tmp_1 != 0;
                    _result.setAddFrame(_tmpAddFrame);
                    final int _tmpSleepAfter;
                    _tmpSleepAfter = (int) (_stmt.getLong(_columnIndexOfSleepAfter));
                    _result.setSleepAfter(_tmpSleepAfter);
                    final int _tmpLan_delayMS;
                    _tmpLan_delayMS = (int) (_stmt.getLong(_columnIndexOfLanDelayMS));
                    _result.setLan_delayMS(_tmpLan_delayMS);
                    final int _tmpAbs;
                    _tmpAbs = (int) (_stmt.getLong(_columnIndexOfAbs));
                    _result.abs = _tmpAbs;
                    final int _tmpDarkness;
                    _tmpDarkness = (int) (_stmt.getLong(_columnIndexOfDarkness));
                    _result.setDarkness(_tmpDarkness);
                    final String _tmpBytes_init;
                    if (_stmt.isNull(_columnIndexOfBytesInit)) {
                        _tmpBytes_init = null;
                    } else {
                        _tmpBytes_init = _stmt.getText(_columnIndexOfBytesInit);
                    }
                    _result.setBytes_init(_tmpBytes_init);
                    final String _tmpBytes_finish;
                    if (_stmt.isNull(_columnIndexOfBytesFinish)) {
                        _tmpBytes_finish = null;
                    } else {
                        _tmpBytes_finish = _stmt.getText(_columnIndexOfBytesFinish);
                    }
                    _result.setBytes_finish(_tmpBytes_finish);
                    final String _tmpPageName;
                    if (_stmt.isNull(_columnIndexOfPageName)) {
                        _tmpPageName = null;
                    } else {
                        _tmpPageName = _stmt.getText(_columnIndexOfPageName);
                    }
                    _result.setPageName(_tmpPageName);
                    final boolean _tmpUseDithering;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfUseDithering));
                    _tmpUseDithering = _tmp_2 != 0;
                    _result.setUseDithering(_tmpUseDithering);
                } else {
                    // No matching row gives null rather than an exception, so callers must check.
                    _result = null;
                }
                return _result;
            } finally {
                // The statement is released on both the found and the not-found paths.
                _stmt.close();
            }
        });
    }

    // Looks up a printer by name using =, which under SQLite's default collation is an exact,
    // case-sensitive comparison. If several rows share the name, only the first row SQLite returns
    // is mapped, and with no ORDER BY this query does not fix which one that is.
    @Override
    public PrinterEntity getByName(final String name) {
        final String _sql = "SELECT * from printers where name =? ";
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                int _argIndex = 1;
                // A null name binds NULL, and name = NULL is never true, so getByName(null)
                // returns null even if some row stores a null name.
                if (name == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, name);
                }
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfCurrent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current");
                final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
                final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final int _columnIndexOfVid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vid");
                final int _columnIndexOfPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pid");
                final int _columnIndexOfBaud = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baud");
                final int _columnIndexOfSerialComDriver = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialComDriver");
                final int _columnIndexOfProfileClass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileClass");
                final int _columnIndexOfDots = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dots");
                final int _columnIndexOfDpi = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dpi");
                final int _columnIndexOfPrintLanguageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguageType");
                final int _columnIndexOfPrintLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguage");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfGraphicsCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "graphicsCommand");
                final int _columnIndexOfSkipLinesAfterJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipLinesAfterJob");
                final int _columnIndexOfCutCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cutCommand");
                final int _columnIndexOfPulseCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pulseCommand");
                final int _columnIndexOfAddFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addFrame");
                final int _columnIndexOfSleepAfter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sleepAfter");
                final int _columnIndexOfLanDelayMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lan_delayMS");
                final int _columnIndexOfAbs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abs");
                final int _columnIndexOfDarkness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darkness");
                final int _columnIndexOfBytesInit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_init");
                final int _columnIndexOfBytesFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_finish");
                final int _columnIndexOfPageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageName");
                final int _columnIndexOfUseDithering = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useDithering");
                final PrinterEntity _result;
                // Only the first matching row is used. Any later duplicates are left unread and
                // discarded when the statement closes.
                if (_stmt.step()) {
                    _result = new PrinterEntity();
                    final int _tmpId;
                    _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    _result.setId(_tmpId);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    // The name is copied back from the row. It equals the argument whenever a row
                    // matched.
                    _result.setName(_tmpName);
                    final String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    _result.setDescription(_tmpDescription);
                    final boolean _tmpCurrent;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfCurrent));
                    _tmpCurrent = _tmp != 0;
                    _result.setCurrent(_tmpCurrent);
                    final int _tmpProtocol;
                    _tmpProtocol = (int) (_stmt.getLong(_columnIndexOfProtocol));
                    _result.setProtocol(_tmpProtocol);
                    final String _tmpMac;
                    if (_stmt.isNull(_columnIndexOfMac)) {
                        _tmpMac = null;
                    } else {
                        _tmpMac = _stmt.getText(_columnIndexOfMac);
                    }
                    _result.setMac(_tmpMac);
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    _result.setHost(_tmpHost);
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.setPort(_tmpPort);
                    final String _tmpVid;
                    if (_stmt.isNull(_columnIndexOfVid)) {
                        _tmpVid = null;
                    } else {
                        _tmpVid = _stmt.getText(_columnIndexOfVid);
                    }
                    _result.setVid(_tmpVid);
                    final String _tmpPid;
                    if (_stmt.isNull(_columnIndexOfPid)) {
                        _tmpPid = null;
                    } else {
                        _tmpPid = _stmt.getText(_columnIndexOfPid);
                    }
                    _result.setPid(_tmpPid);
                    final int _tmpBaud;
                    _tmpBaud = (int) (_stmt.getLong(_columnIndexOfBaud));
                    _result.setBaud(_tmpBaud);
                    final String _tmpSerialComDriver;
                    if (_stmt.isNull(_columnIndexOfSerialComDriver)) {
                        _tmpSerialComDriver = null;
                    } else {
                        _tmpSerialComDriver = _stmt.getText(_columnIndexOfSerialComDriver);
                    }
                    _result.setSerialComDriver(_tmpSerialComDriver);
                    final String _tmpProfileClass;
                    if (_stmt.isNull(_columnIndexOfProfileClass)) {
                        _tmpProfileClass = null;
                    } else {
                        _tmpProfileClass = _stmt.getText(_columnIndexOfProfileClass);
                    }
                    _result.setProfileClass(_tmpProfileClass);
                    final int _tmpDots;
                    _tmpDots = (int) (_stmt.getLong(_columnIndexOfDots));
                    _result.dots = _tmpDots;
                    final int _tmpDpi;
                    _tmpDpi = (int) (_stmt.getLong(_columnIndexOfDpi));
                    _result.dpi = _tmpDpi;
                    final int _tmpPrintLanguageType;
                    _tmpPrintLanguageType = (int) (_stmt.getLong(_columnIndexOfPrintLanguageType));
                    _result.setPrintLanguageType(_tmpPrintLanguageType);
                    final String _tmpPrintLanguage;
                    if (_stmt.isNull(_columnIndexOfPrintLanguage)) {
                        _tmpPrintLanguage = null;
                    } else {
                        _tmpPrintLanguage = _stmt.getText(_columnIndexOfPrintLanguage);
                    }
                    _result.setPrintLanguage(_tmpPrintLanguage);
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    _result.setCodePage(_tmpCodePage);
                    final int _tmpGraphicsCommand;
                    _tmpGraphicsCommand = (int) (_stmt.getLong(_columnIndexOfGraphicsCommand));
                    _result.setGraphicsCommand(_tmpGraphicsCommand);
                    final int _tmpSkipLinesAfterJob;
                    _tmpSkipLinesAfterJob = (int) (_stmt.getLong(_columnIndexOfSkipLinesAfterJob));
                    _result.setSkipLinesAfterJob(_tmpSkipLinesAfterJob);
                    final int _tmpCutCommand;
                    _tmpCutCommand = (int) (_stmt.getLong(_columnIndexOfCutCommand));
                    _result.setCutCommand(_tmpCutCommand);
                    final int _tmpPulseCommand;
                    _tmpPulseCommand = (int) (_stmt.getLong(_columnIndexOfPulseCommand));
                    _result.pulseCommand = _tmpPulseCommand;
                    final boolean _tmpAddFrame;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfAddFrame));
                    _tmpAddFrame = _tmp_1 != 0;
                    _result.setAddFrame(_tmpAddFrame);
                    final int _tmpSleepAfter;
                    _tmpSleepAfter = (int) (_stmt.getLong(_columnIndexOfSleepAfter));
                    _result.setSleepAfter(_tmpSleepAfter);
                    final int _tmpLan_delayMS;
                    _tmpLan_delayMS = (int) (_stmt.getLong(_columnIndexOfLanDelayMS));
                    _result.setLan_delayMS(_tmpLan_delayMS);
                    final int _tmpAbs;
                    _tmpAbs = (int) (_stmt.getLong(_columnIndexOfAbs));
                    _result.abs = _tmpAbs;
                    final int _tmpDarkness;
                    _tmpDarkness = (int) (_stmt.getLong(_columnIndexOfDarkness));
                    _result.setDarkness(_tmpDarkness);
                    final String _tmpBytes_init;
                    if (_stmt.isNull(_columnIndexOfBytesInit)) {
                        _tmpBytes_init = null;
                    } else {
                        _tmpBytes_init = _stmt.getText(_columnIndexOfBytesInit);
                    }
                    _result.setBytes_init(_tmpBytes_init);
                    final String _tmpBytes_finish;
                    if (_stmt.isNull(_columnIndexOfBytesFinish)) {
                        _tmpBytes_finish = null;
                    } else {
                        _tmpBytes_finish = _stmt.getText(_columnIndexOfBytesFinish);
                    }
                    _result.setBytes_finish(_tmpBytes_finish);
                    final String _tmpPageName;
                    if (_stmt.isNull(_columnIndexOfPageName)) {
                        _tmpPageName = null;
                    } else {
                        _tmpPageName = _stmt.getText(_columnIndexOfPageName);
                    }
                    _result.setPageName(_tmpPageName);
                    final boolean _tmpUseDithering;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfUseDithering));
                    _tmpUseDithering = _tmp_2 != 0;
                    _result.setUseDithering(_tmpUseDithering);
                } else {
                    // No printer with that name gives null.
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    // Returns the row marked current, or null if no row is. setDefault leaves at most one such
    // row, but insert and update write current straight from the entity, so more than one can
    // carry the flag; in that case only the first row SQLite returns is mapped.
    @Override
    public PrinterEntity getDefault() {
        // Compares with exactly 1, the value setDefault and both binders write for true.
        final String _sql = "SELECT * from printers where current = 1";
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfCurrent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current");
                final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
                final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final int _columnIndexOfVid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vid");
                final int _columnIndexOfPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pid");
                final int _columnIndexOfBaud = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baud");
                final int _columnIndexOfSerialComDriver = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialComDriver");
                final int _columnIndexOfProfileClass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileClass");
                final int _columnIndexOfDots = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dots");
                final int _columnIndexOfDpi = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dpi");
                final int _columnIndexOfPrintLanguageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguageType");
                final int _columnIndexOfPrintLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguage");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfGraphicsCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "graphicsCommand");
                final int _columnIndexOfSkipLinesAfterJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipLinesAfterJob");
                final int _columnIndexOfCutCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cutCommand");
                final int _columnIndexOfPulseCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pulseCommand");
                final int _columnIndexOfAddFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addFrame");
                final int _columnIndexOfSleepAfter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sleepAfter");
                final int _columnIndexOfLanDelayMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lan_delayMS");
                final int _columnIndexOfAbs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abs");
                final int _columnIndexOfDarkness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darkness");
                final int _columnIndexOfBytesInit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_init");
                final int _columnIndexOfBytesFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_finish");
                final int _columnIndexOfPageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageName");
                final int _columnIndexOfUseDithering = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useDithering");
                final PrinterEntity _result;
                // false here means no printer is current, for example after setDefault was given
                // an id that matches no row.
                if (_stmt.step()) {
                    _result = new PrinterEntity();
                    final int _tmpId;
                    _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    _result.setId(_tmpId);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _result.setName(_tmpName);
                    final String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    _result.setDescription(_tmpDescription);
                    final boolean _tmpCurrent;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfCurrent));
                    // On a found row this is true, because the query selected current = 1.
                    _tmpCurrent = _tmp != 0;
                    _result.setCurrent(_tmpCurrent);
                    final int _tmpProtocol;
                    _tmpProtocol = (int) (_stmt.getLong(_columnIndexOfProtocol));
                    _result.setProtocol(_tmpProtocol);
                    final String _tmpMac;
                    if (_stmt.isNull(_columnIndexOfMac)) {
                        _tmpMac = null;
                    } else {
                        _tmpMac = _stmt.getText(_columnIndexOfMac);
                    }
                    _result.setMac(_tmpMac);
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    _result.setHost(_tmpHost);
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.setPort(_tmpPort);
                    final String _tmpVid;
                    if (_stmt.isNull(_columnIndexOfVid)) {
                        _tmpVid = null;
                    } else {
                        _tmpVid = _stmt.getText(_columnIndexOfVid);
                    }
                    _result.setVid(_tmpVid);
                    final String _tmpPid;
                    if (_stmt.isNull(_columnIndexOfPid)) {
                        _tmpPid = null;
                    } else {
                        _tmpPid = _stmt.getText(_columnIndexOfPid);
                    }
                    _result.setPid(_tmpPid);
                    final int _tmpBaud;
                    _tmpBaud = (int) (_stmt.getLong(_columnIndexOfBaud));
                    _result.setBaud(_tmpBaud);
                    final String _tmpSerialComDriver;
                    if (_stmt.isNull(_columnIndexOfSerialComDriver)) {
                        _tmpSerialComDriver = null;
                    } else {
                        _tmpSerialComDriver = _stmt.getText(_columnIndexOfSerialComDriver);
                    }
                    _result.setSerialComDriver(_tmpSerialComDriver);
                    final String _tmpProfileClass;
                    if (_stmt.isNull(_columnIndexOfProfileClass)) {
                        _tmpProfileClass = null;
                    } else {
                        _tmpProfileClass = _stmt.getText(_columnIndexOfProfileClass);
                    }
                    _result.setProfileClass(_tmpProfileClass);
                    final int _tmpDots;
                    _tmpDots = (int) (_stmt.getLong(_columnIndexOfDots));
                    _result.dots = _tmpDots;
                    final int _tmpDpi;
                    _tmpDpi = (int) (_stmt.getLong(_columnIndexOfDpi));
                    _result.dpi = _tmpDpi;
                    final int _tmpPrintLanguageType;
                    _tmpPrintLanguageType = (int) (_stmt.getLong(_columnIndexOfPrintLanguageType));
                    _result.setPrintLanguageType(_tmpPrintLanguageType);
                    final String _tmpPrintLanguage;
                    if (_stmt.isNull(_columnIndexOfPrintLanguage)) {
                        _tmpPrintLanguage = null;
                    } else {
                        _tmpPrintLanguage = _stmt.getText(_columnIndexOfPrintLanguage);
                    }
                    _result.setPrintLanguage(_tmpPrintLanguage);
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    _result.setCodePage(_tmpCodePage);
                    final int _tmpGraphicsCommand;
                    _tmpGraphicsCommand = (int) (_stmt.getLong(_columnIndexOfGraphicsCommand));
                    _result.setGraphicsCommand(_tmpGraphicsCommand);
                    final int _tmpSkipLinesAfterJob;
                    _tmpSkipLinesAfterJob = (int) (_stmt.getLong(_columnIndexOfSkipLinesAfterJob));
                    _result.setSkipLinesAfterJob(_tmpSkipLinesAfterJob);
                    final int _tmpCutCommand;
                    _tmpCutCommand = (int) (_stmt.getLong(_columnIndexOfCutCommand));
                    _result.setCutCommand(_tmpCutCommand);
                    final int _tmpPulseCommand;
                    _tmpPulseCommand = (int) (_stmt.getLong(_columnIndexOfPulseCommand));
                    _result.pulseCommand = _tmpPulseCommand;
                    final boolean _tmpAddFrame;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfAddFrame));
                    _tmpAddFrame = _tmp_1 != 0;
                    _result.setAddFrame(_tmpAddFrame);
                    final int _tmpSleepAfter;
                    _tmpSleepAfter = (int) (_stmt.getLong(_columnIndexOfSleepAfter));
                    _result.setSleepAfter(_tmpSleepAfter);
                    final int _tmpLan_delayMS;
                    _tmpLan_delayMS = (int) (_stmt.getLong(_columnIndexOfLanDelayMS));
                    _result.setLan_delayMS(_tmpLan_delayMS);
                    final int _tmpAbs;
                    _tmpAbs = (int) (_stmt.getLong(_columnIndexOfAbs));
                    _result.abs = _tmpAbs;
                    final int _tmpDarkness;
                    _tmpDarkness = (int) (_stmt.getLong(_columnIndexOfDarkness));
                    _result.setDarkness(_tmpDarkness);
                    final String _tmpBytes_init;
                    if (_stmt.isNull(_columnIndexOfBytesInit)) {
                        _tmpBytes_init = null;
                    } else {
                        _tmpBytes_init = _stmt.getText(_columnIndexOfBytesInit);
                    }
                    _result.setBytes_init(_tmpBytes_init);
                    final String _tmpBytes_finish;
                    if (_stmt.isNull(_columnIndexOfBytesFinish)) {
                        _tmpBytes_finish = null;
                    } else {
                        _tmpBytes_finish = _stmt.getText(_columnIndexOfBytesFinish);
                    }
                    _result.setBytes_finish(_tmpBytes_finish);
                    final String _tmpPageName;
                    if (_stmt.isNull(_columnIndexOfPageName)) {
                        _tmpPageName = null;
                    } else {
                        _tmpPageName = _stmt.getText(_columnIndexOfPageName);
                    }
                    _result.setPageName(_tmpPageName);
                    final boolean _tmpUseDithering;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfUseDithering));
                    _tmpUseDithering = _tmp_2 != 0;
                    _result.setUseDithering(_tmpUseDithering);
                } else {
                    // No current printer gives null rather than a default entity.
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    // Finds a printer whose pid and vid both equal the stored text exactly. The arguments come pid
    // first, then vid, matching the SQL, which is the reverse of the column order in the table. A
    // null for either binds NULL, which matches nothing, so the result is null.
    @Override
    public PrinterEntity getByUsbParam(final String pid, final String vid) {
        final String _sql = "SELECT * from printers where pid = ? and vid = ?";
        return DBUtil.performBlocking(__db, true, false, (_connection) -> {
            final SQLiteStatement _stmt = _connection.prepare(_sql);
            try {
                // pid fills the first placeholder and vid the second. Swapping the arguments at a
                // call site finds no row, or a different one, without any error.
                int _argIndex = 1;
                if (pid == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, pid);
                }
                // vid is bound independently of pid; both conditions must hold for a row to match.
                _argIndex = 2;
                if (vid == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindText(_argIndex, vid);
                }
                final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
                final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
                final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
                final int _columnIndexOfCurrent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "current");
                final int _columnIndexOfProtocol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "protocol");
                final int _columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mac");
                final int _columnIndexOfHost = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "host");
                final int _columnIndexOfPort = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "port");
                final int _columnIndexOfVid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vid");
                final int _columnIndexOfPid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pid");
                final int _columnIndexOfBaud = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "baud");
                final int _columnIndexOfSerialComDriver = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "serialComDriver");
                final int _columnIndexOfProfileClass = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profileClass");
                final int _columnIndexOfDots = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dots");
                final int _columnIndexOfDpi = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dpi");
                final int _columnIndexOfPrintLanguageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguageType");
                final int _columnIndexOfPrintLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "printLanguage");
                final int _columnIndexOfCodePage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "codePage");
                final int _columnIndexOfGraphicsCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "graphicsCommand");
                final int _columnIndexOfSkipLinesAfterJob = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "skipLinesAfterJob");
                final int _columnIndexOfCutCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cutCommand");
                final int _columnIndexOfPulseCommand = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pulseCommand");
                final int _columnIndexOfAddFrame = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addFrame");
                final int _columnIndexOfSleepAfter = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sleepAfter");
                final int _columnIndexOfLanDelayMS = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lan_delayMS");
                final int _columnIndexOfAbs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "abs");
                final int _columnIndexOfDarkness = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "darkness");
                final int _columnIndexOfBytesInit = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_init");
                final int _columnIndexOfBytesFinish = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bytes_finish");
                final int _columnIndexOfPageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pageName");
                final int _columnIndexOfUseDithering = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "useDithering");
                final PrinterEntity _result;
                // When several printers share the same pid and vid, only the first row SQLite
                // returns is mapped.
                if (_stmt.step()) {
                    _result = new PrinterEntity();
                    final int _tmpId;
                    _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
                    _result.setId(_tmpId);
                    final String _tmpName;
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null;
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName);
                    }
                    _result.setName(_tmpName);
                    final String _tmpDescription;
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null;
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription);
                    }
                    _result.setDescription(_tmpDescription);
                    final boolean _tmpCurrent;
                    final int _tmp;
                    _tmp = (int) (_stmt.getLong(_columnIndexOfCurrent));
                    _tmpCurrent = _tmp != 0;
                    _result.setCurrent(_tmpCurrent);
                    final int _tmpProtocol;
                    _tmpProtocol = (int) (_stmt.getLong(_columnIndexOfProtocol));
                    _result.setProtocol(_tmpProtocol);
                    final String _tmpMac;
                    if (_stmt.isNull(_columnIndexOfMac)) {
                        _tmpMac = null;
                    } else {
                        _tmpMac = _stmt.getText(_columnIndexOfMac);
                    }
                    _result.setMac(_tmpMac);
                    final String _tmpHost;
                    if (_stmt.isNull(_columnIndexOfHost)) {
                        _tmpHost = null;
                    } else {
                        _tmpHost = _stmt.getText(_columnIndexOfHost);
                    }
                    _result.setHost(_tmpHost);
                    final int _tmpPort;
                    _tmpPort = (int) (_stmt.getLong(_columnIndexOfPort));
                    _result.setPort(_tmpPort);
                    final String _tmpVid;
                    if (_stmt.isNull(_columnIndexOfVid)) {
                        _tmpVid = null;
                    } else {
                        _tmpVid = _stmt.getText(_columnIndexOfVid);
                    }
                    // The stored vid and pid are copied back, so on a match they equal the
                    // arguments.
                    _result.setVid(_tmpVid);
                    final String _tmpPid;
                    if (_stmt.isNull(_columnIndexOfPid)) {
                        _tmpPid = null;
                    } else {
                        _tmpPid = _stmt.getText(_columnIndexOfPid);
                    }
                    _result.setPid(_tmpPid);
                    final int _tmpBaud;
                    _tmpBaud = (int) (_stmt.getLong(_columnIndexOfBaud));
                    _result.setBaud(_tmpBaud);
                    final String _tmpSerialComDriver;
                    if (_stmt.isNull(_columnIndexOfSerialComDriver)) {
                        _tmpSerialComDriver = null;
                    } else {
                        _tmpSerialComDriver = _stmt.getText(_columnIndexOfSerialComDriver);
                    }
                    _result.setSerialComDriver(_tmpSerialComDriver);
                    final String _tmpProfileClass;
                    if (_stmt.isNull(_columnIndexOfProfileClass)) {
                        _tmpProfileClass = null;
                    } else {
                        _tmpProfileClass = _stmt.getText(_columnIndexOfProfileClass);
                    }
                    _result.setProfileClass(_tmpProfileClass);
                    final int _tmpDots;
                    _tmpDots = (int) (_stmt.getLong(_columnIndexOfDots));
                    _result.dots = _tmpDots;
                    final int _tmpDpi;
                    _tmpDpi = (int) (_stmt.getLong(_columnIndexOfDpi));
                    _result.dpi = _tmpDpi;
                    final int _tmpPrintLanguageType;
                    _tmpPrintLanguageType = (int) (_stmt.getLong(_columnIndexOfPrintLanguageType));
                    _result.setPrintLanguageType(_tmpPrintLanguageType);
                    final String _tmpPrintLanguage;
                    if (_stmt.isNull(_columnIndexOfPrintLanguage)) {
                        _tmpPrintLanguage = null;
                    } else {
                        _tmpPrintLanguage = _stmt.getText(_columnIndexOfPrintLanguage);
                    }
                    _result.setPrintLanguage(_tmpPrintLanguage);
                    final String _tmpCodePage;
                    if (_stmt.isNull(_columnIndexOfCodePage)) {
                        _tmpCodePage = null;
                    } else {
                        _tmpCodePage = _stmt.getText(_columnIndexOfCodePage);
                    }
                    _result.setCodePage(_tmpCodePage);
                    final int _tmpGraphicsCommand;
                    _tmpGraphicsCommand = (int) (_stmt.getLong(_columnIndexOfGraphicsCommand));
                    _result.setGraphicsCommand(_tmpGraphicsCommand);
                    final int _tmpSkipLinesAfterJob;
                    _tmpSkipLinesAfterJob = (int) (_stmt.getLong(_columnIndexOfSkipLinesAfterJob));
                    _result.setSkipLinesAfterJob(_tmpSkipLinesAfterJob);
                    final int _tmpCutCommand;
                    _tmpCutCommand = (int) (_stmt.getLong(_columnIndexOfCutCommand));
                    _result.setCutCommand(_tmpCutCommand);
                    final int _tmpPulseCommand;
                    _tmpPulseCommand = (int) (_stmt.getLong(_columnIndexOfPulseCommand));
                    _result.pulseCommand = _tmpPulseCommand;
                    final boolean _tmpAddFrame;
                    final int _tmp_1;
                    _tmp_1 = (int) (_stmt.getLong(_columnIndexOfAddFrame));
                    _tmpAddFrame = _tmp_1 != 0;
                    _result.setAddFrame(_tmpAddFrame);
                    final int _tmpSleepAfter;
                    _tmpSleepAfter = (int) (_stmt.getLong(_columnIndexOfSleepAfter));
                    _result.setSleepAfter(_tmpSleepAfter);
                    final int _tmpLan_delayMS;
                    _tmpLan_delayMS = (int) (_stmt.getLong(_columnIndexOfLanDelayMS));
                    _result.setLan_delayMS(_tmpLan_delayMS);
                    final int _tmpAbs;
                    _tmpAbs = (int) (_stmt.getLong(_columnIndexOfAbs));
                    _result.abs = _tmpAbs;
                    final int _tmpDarkness;
                    _tmpDarkness = (int) (_stmt.getLong(_columnIndexOfDarkness));
                    _result.setDarkness(_tmpDarkness);
                    final String _tmpBytes_init;
                    if (_stmt.isNull(_columnIndexOfBytesInit)) {
                        _tmpBytes_init = null;
                    } else {
                        _tmpBytes_init = _stmt.getText(_columnIndexOfBytesInit);
                    }
                    _result.setBytes_init(_tmpBytes_init);
                    final String _tmpBytes_finish;
                    if (_stmt.isNull(_columnIndexOfBytesFinish)) {
                        _tmpBytes_finish = null;
                    } else {
                        _tmpBytes_finish = _stmt.getText(_columnIndexOfBytesFinish);
                    }
                    _result.setBytes_finish(_tmpBytes_finish);
                    final String _tmpPageName;
                    if (_stmt.isNull(_columnIndexOfPageName)) {
                        _tmpPageName = null;
                    } else {
                        _tmpPageName = _stmt.getText(_columnIndexOfPageName);
                    }
                    _result.setPageName(_tmpPageName);
                    final boolean _tmpUseDithering;
                    final int _tmp_2;
                    _tmp_2 = (int) (_stmt.getLong(_columnIndexOfUseDithering));
                    _tmpUseDithering = _tmp_2 != 0;
                    _result.setUseDithering(_tmpUseDithering);
                } else {
                    // No printer with that pid and vid gives null.
                    _result = null;
                }
                return _result;
            } finally {
                _stmt.close();
            }
        });
    }

    // Returns an empty list because every column maps to an int, boolean or String that the
    // binders and readers handle themselves, so no type converters are needed. The list from
    // Collections.emptyList cannot be modified by callers.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
