/*
 * The app's database: the saved printers and the terminal's command history. RawPrinterApp opens
 * it once, with builtInPrinters as its callback, so a new database starts with printers 1 and 2.
 */
package ru.a402d.rawbtprinter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import history.CommandDao;
import history.HistoryItem;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.dao.PrintersModel;
import jalvivia.sdk.transport.Constant;

@Database(entities = {PrinterEntity.class, HistoryItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract PrintersModel printerDao();

    public abstract CommandDao commandDao();

    public PrintersModel getPrinterDao() {
        return printerDao();
    }

    /**
     * Inserts the built-in printers when the database is created: 1, the virtual printer (print
     * to file) that is the default and that the prn viewer previews with, and 2, print to
     * gallery.
     */
    static final RoomDatabase.Callback builtInPrinters = new RoomDatabase.Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            db.insert("printers", SQLiteDatabase.CONFLICT_ABORT,
                    builtInPrinter(1, "virtual", "Virtual printer", Constant.PROTOCOL_PRN, true));
            db.insert("printers", SQLiteDatabase.CONFLICT_ABORT,
                    builtInPrinter(2, "gallery", "Print to gallery", Constant.PROTOCOL_IMAGE, false));
        }
    };

    // A row with the values of a new PrinterEntity, except the ones given.
    private static ContentValues builtInPrinter(int id, String name, String description, int protocol, boolean current) {
        PrinterEntity p = new PrinterEntity();
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("name", name);
        v.put("description", description);
        v.put("current", current);
        v.put("protocol", protocol);
        v.put("mac", p.getMac());
        v.put("host", p.getHost());
        v.put("port", p.getPort());
        v.put("vid", p.getVid());
        v.put("pid", p.getPid());
        v.put("baud", p.getBaud());
        v.put("serialComDriver", p.getSerialComDriver());
        v.put("profileClass", p.getProfileClass());
        v.put("dots", p.getDots_per_line());
        v.put("dpi", p.getDensity());
        v.put("printLanguageType", p.getPrintLanguageType());
        v.put("printLanguage", p.getPrintLanguage());
        v.put("codePage", p.getCodePage());
        v.put("graphicsCommand", p.getGraphicsCommand());
        v.put("skipLinesAfterJob", p.getSkipLinesAfterJob());
        v.put("cutCommand", p.getCutCommand());
        v.put("pulseCommand", p.pulseCommand);
        v.put("addFrame", p.isAddFrame());
        v.put("sleepAfter", p.getSleepAfter());
        v.put("lan_delayMS", p.get_lan_delay());
        v.put("abs", p.get_abs_mode());
        v.put("darkness", p.getDarkness());
        v.put("bytes_init", p.getBytes_init());
        v.put("bytes_finish", p.getBytes_finish());
        v.put("pageName", p.getPageName());
        v.put("useDithering", p.isUseDithering());
        return v;
    }
}
