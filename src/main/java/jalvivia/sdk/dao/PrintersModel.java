/*
 * The saved printers: the queries and writes on the printers table. PrintersModel_Impl carries
 * them out; AppDatabase hands it out.
 */
package jalvivia.sdk.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PrintersModel {

    /**
     * Returns the id of the new row.
     */
    @Insert
    long insert(PrinterEntity dbPrinter);

    @Delete
    void delete(PrinterEntity printerEntity);

    @Update
    void update(PrinterEntity printerEntity);

    @Query("UPDATE printers SET pageName = :pageName, useDithering = :useDithering  WHERE name = :name")
    void storeLastPrintParam(String name, String pageName, boolean useDithering);

    /**
     * Makes the row with this id the only current one.
     */
    @Query("UPDATE printers SET current = CASE WHEN id = :id THEN 1 ELSE 0 END ")
    void setDefault(int id);

    /**
     * The saved printers, without the built-in rows 1 and 2, newest first.
     */
    @Query("SELECT * from printers WHERE id>2 ORDER BY id DESC")
    List<PrinterEntity> getReal();

    @Query("SELECT * from printers ORDER BY id DESC")
    List<PrinterEntity> getAll();

    @Query("SELECT * from printers ORDER BY id DESC")
    LiveData<List<PrinterEntity>> getAllLive();

    @Query("SELECT * from printers where id =:id ")
    PrinterEntity getById(int id);

    @Query("SELECT * from printers where name =:name ")
    PrinterEntity getByName(String name);

    @Query("SELECT * from printers where current = 1")
    PrinterEntity getDefault();

    @Query("SELECT * from printers where pid = :pid and vid = :vid")
    PrinterEntity getByUsbParam(String pid, String vid);
}
