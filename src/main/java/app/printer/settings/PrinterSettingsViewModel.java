/*
 * Holds the editing state of one printer profile for a settings screen and saves each field change
 * to the database. The field setters read the PrinterEntity in currentPrinterLive and stop if it
 * is null or already holds the value. Otherwise they change that same object, set it again so
 * observers are told, and queue a database update on a single-thread executor, so writes run off
 * the main thread in the order they were submitted. Loading and deleting also run on that executor
 * and pass their results back through mainHandler. The selected Bluetooth or USB device, the
 * connection flag and the driver are kept separately, and the device and protocol setters
 * recompute printReadyLive from them.
 */
package app.printer.settings;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.dao.PrintersModel;
import jalvivia.sdk.drivers.PosDriverInterface;

import ru.a402d.rawbtprinter.RawPrinterApp;

/**
 * ViewModel that holds the state of the printer being edited.
 */
public class PrinterSettingsViewModel extends ViewModel {

    /**
     * The chosen Bluetooth device. Null means none is chosen, which updatePrintReady treats as not
     * ready for protocols 1 and 6.
     */
    private final MutableLiveData<BluetoothDevice> bluetoothDeviceLive = new MutableLiveData<>();
    /**
     * Starts as FALSE so isConnected has a value before any call to setConnected, although
     * setConnected may later store null.
     */
    private final MutableLiveData<Boolean> connectedLive = new MutableLiveData<>(Boolean.FALSE);
    /**
     * Starts as FALSE and is recomputed only by setProtocol, setBluetoothDevice and setUsbDevice.
     * Changing the profile alone does not refresh it.
     */
    private final MutableLiveData<Boolean> printReadyLive = new MutableLiveData<>(Boolean.FALSE);
    private final MutableLiveData<UsbDevice> usbDeviceLive = new MutableLiveData<>();
    /**
     * Declared with a raw type. getDriver casts its value, and setDriver accepts only
     * PosDriverInterface, so the cast matches anything stored through this class.
     */
    private final MutableLiveData driverLive = new MutableLiveData();
    /**
     * Holds null after deleteCurrentPrinter. While it is null, every field setter returns without
     * doing anything until loadPrinterById sets a new entity.
     */
    private MutableLiveData<PrinterEntity> currentPrinterLive;
    private final PrintersModel printersModel;

    // background executor for db operations
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    // main thread handler
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PrinterSettingsViewModel() {
        // requireNonNull makes construction fail with a NullPointerException if the app database
        // is not available. The dao is fetched once and reused by every background task.
        printersModel = Objects.requireNonNull(RawPrinterApp.getDatabase()).printerDao();

        // currentPrinterLive starts with a fresh entity set up with the app's encoding
        var printerEntity = new PrinterEntity();
        printerEntity.initEncoding(RawPrinterApp.getAppContext());
        // The initial value is a non-null entity, so the setters work even before loadPrinterById
        // has finished.
        currentPrinterLive = new MutableLiveData<>(printerEntity);
    }

    /**
     * Updates {@link #printReadyLive} based on device Bluetooth/USB readiness
     */
    private void updatePrintReady() {
        var printerEntity = currentPrinterLive.getValue();
        int currentProtocol = printerEntity.getProtocol();
        // For example, protocol 6 with no Bluetooth device gives false, protocol 3 with a USB
        // device gives true, and any protocol outside 1, 3, 6 and 8 is always ready.
        switch (currentProtocol) {
            // protocols that need a Bluetooth device
            case 1:
            case 6:
                // Uses setValue, not postValue, so this method and its callers must run on the
                // main thread.
                printReadyLive.setValue(bluetoothDeviceLive.getValue() != null);
                break;
            // protocols that need a USB device
            case 3:
            case 8:
                printReadyLive.setValue(usbDeviceLive.getValue() != null);
                break;
            default:
                printReadyLive.setValue(Boolean.TRUE);
        }
    }

    /**
     * Deletes current {@link PrinterEntity} from the db.
     * Profiles with an id below 3 can't be deleted.
     */
    public void deleteCurrentPrinter() {
        PrinterEntity existingEntity = currentPrinterLive.getValue();
        // The id check runs on the calling thread before anything is queued. For ids 1 and 2 the
        // method does nothing, and the profile is not cleared.
        if (existingEntity.getId() < 3) return;
        // Queued behind any pending updates, so edits made earlier are written before the delete.
        executor.execute(() -> {
            // The check and the delete act on existingEntity, the printer checked above, even if
            // another printer is current by the time the task runs.
            if (existingEntity.isCurrent())
                // fall back to profile 1 as current if the deleted one is current
                printersModel.setDefault(1);
            // The delete runs in the same task after setDefault(1), so the current flag moves to
            // profile 1 before this row is removed.
            printersModel.delete(existingEntity);
            // LiveData.setValue must run on the main thread, so the null is sent back through
            // mainHandler. Observers then see no current printer.
            mainHandler.post(() -> {
                currentPrinterLive.setValue(null);
            });
        });
    }

    public MutableLiveData<BluetoothDevice> getBluetoothDeviceLive() {
        return bluetoothDeviceLive;
    }

    public MutableLiveData<Boolean> getConnectedLive() {
        return connectedLive;
    }

    public MutableLiveData<Boolean> getPrintReadyLive() {
        return printReadyLive;
    }

    public PosDriverInterface getDriver() {
        // Returns null until setDriver has been called.
        return (PosDriverInterface) driverLive.getValue();
    }

    public LiveData getAllPrinters() {
        // Passes the dao's live query straight through. The database keeps it up to date, not this
        // ViewModel.
        return printersModel.getAllLive();
    }

    public MutableLiveData<PrinterEntity> getCurrentPrinterLive() {
        return currentPrinterLive;
    }

    public MutableLiveData<UsbDevice> getUsbDeviceLive() {
        return usbDeviceLive;
    }

    public Boolean isConnected() {
        // Can return null if setConnected was given null.
        return connectedLive.getValue();
    }

    public void loadPrinterById(final int id) {
        // The read waits behind any queued updates, so it sees every write submitted before it.
        executor.execute(() -> {
            final var printerById = printersModel.getById(id);
            mainHandler.post(() -> {
                // Replaces the edited object. Later setters change the loaded instance, while
                // tasks already queued still hold the previous one.
                currentPrinterLive.setValue(printerById);
            });
        });
    }

    public void setAbsMode(final int mode) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        // An unchanged value skips both the observer notification and the database write. The
        // other field setters follow the same pattern.
        if (entity.get_abs_mode() == mode) return;
        entity.setAbs_mode(mode);
        // The same instance is set again after the in-place change, so observers are notified even
        // though the reference has not changed.
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            // The task captured the entity object, not a copy of it, so the row gets whatever
            // fields the object holds when the task runs, including edits made after this call.
            printersModel.update(entity);
        });
    }

    public void setAddFrame(final boolean addFrame) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.isAddFrame() == addFrame) return;
        entity.setAddFrame(addFrame);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void makeDefault() {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.isCurrent()) return;
        // Only the in-memory flag is set here. The stored flag is changed by setDefault in the
        // background task.
        entity.setCurrent(true);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            // Reads currentPrinterLive when the task runs, not the captured entity, so the id is
            // that of whichever printer is current at that moment. It fetches the dao again from
            // the app database instead of using printersModel.
            RawPrinterApp.getDatabase().printerDao().setDefault(currentPrinterLive.getValue().getId());
        });
    }

    public void setBaud(final int baud) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getBaud() == baud) return;
        entity.setBaud(baud);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setBluetoothDevice(final BluetoothDevice device) {
        bluetoothDeviceLive.setValue(device);
        // The stored device is recomputed against the current protocol. For example, choosing null
        // while protocol 1 is set makes printReadyLive false.
        updatePrintReady();
    }

    public void setBytesInitAndFinish(final String initAndFinish, final String finish) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        // The method skips only when both strings match. If either differs, both are stored.
        if (initAndFinish.equals(entity.getBytes_init()) && finish.equals(entity.getBytes_finish()))
            return;
        entity.setBytes_init(initAndFinish);
        entity.setBytes_finish(finish);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setCodePage(final String codePage) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getCodePage().equals(codePage)) return;
        entity.setCodePage(codePage);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setConnected(final Boolean connected) {
        // Only the LiveData changes. Nothing is written to the entity or the database.
        connectedLive.setValue(connected);
    }

    public void setCutCommand(final int cutCommand) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getCutCommand() == cutCommand) return;
        entity.setCutCommand(cutCommand);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setDarkness(final int darkness) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getDarkness() == darkness) return;
        entity.setDarkness(darkness);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setDensity(final int density) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getDensity() == density) return;
        entity.setDensity(density);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setDescription(final String desc) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getDescription().equals(desc)) return;
        entity.setDescription(desc);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setDotsPerLine(final int size) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getDots_per_line() == size) return;
        entity.setDots_per_line(size);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setDriver(final PosDriverInterface driver) {
        // Kept only in memory and never saved with the profile.
        driverLive.setValue(driver);
    }

    public void setGraphicsCommand(final int graphicsCommand) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getGraphicsCommand() == graphicsCommand) return;
        entity.setGraphicsCommand(graphicsCommand);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setHost(final String host) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getHost().equals(host)) return;
        entity.setHost(host);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setLanDelay(final int delayMS) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.get_lan_delay() == delayMS) return;
        entity.setLan_delayMS(delayMS);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setMac(final String mac) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getMac().equals(mac)) return;
        entity.setMac(mac);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setName(final String name) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getName().equals(name)) return;
        entity.setName(name);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setPort(final int port) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getPort() == port) return;
        entity.setPort(port);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setPrintLanguage(final String lang) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getPrintLanguage().equals(lang)) return;
        entity.setPrintLanguage(lang);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setPrintLanguageType(final int type) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getPrintLanguageType() == type) return;
        entity.setPrintLanguageType(type);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setProfileClass(final String profileClass) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getProfileClass().equals(profileClass)) return;
        entity.setProfileClass(profileClass);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setProtocol(final int protocol) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        // Unlike the other field setters, this one does not return early on an unchanged value, so
        // readiness is still recomputed. For example, after a device is chosen, calling
        // setProtocol with the same protocol still refreshes printReadyLive.
        if (entity.getProtocol() != protocol) {
            entity.setProtocol(protocol);
            currentPrinterLive.setValue(entity);
            executor.execute(() -> {
                printersModel.update(entity);
            });
        }
        // update print ready
        updatePrintReady();
    }

    public void setSerialComDriver(final String comDriver) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getSerialComDriver().equals(comDriver)) return;
        entity.setSerialComDriver(comDriver);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setSkipLinesAfterJob(final int lines) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getSkipLinesAfterJob() == lines) return;
        entity.setSkipLinesAfterJob(lines);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setSleepAfter(final int sleepAfter) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        if (entity.getSleepAfter() == sleepAfter) return;
        entity.setSleepAfter(sleepAfter);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }

    public void setUsbDevice(final UsbDevice device) {
        // Readiness is recomputed with the new device. For example, protocol 8 with a null device
        // gives false.
        usbDeviceLive.setValue(device);
        updatePrintReady();
    }

    public void setVidPid(final String vid, final String pid) {
        final var entity = currentPrinterLive.getValue();
        if (entity == null) return;
        // Skips only when both vid and pid match. If either differs, both are written again.
        if (entity.getPid().equals(pid) && entity.getVid().equals(vid)) return;
        entity.setPid(pid);
        entity.setVid(vid);
        currentPrinterLive.setValue(entity);
        executor.execute(() -> {
            printersModel.update(entity);
        });
    }
}
