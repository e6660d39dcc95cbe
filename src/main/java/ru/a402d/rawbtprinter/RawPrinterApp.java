/*
 * The Application. On start it keeps the application context (and hands it to PrinterSettings),
 * opens the database and connects to Google Play billing, whose purchases are the only source of
 * the licence state. It also offers the app-wide helpers for messages, the keyboard and logging.
 */
package ru.a402d.rawbtprinter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.room.Room;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.printer.settings2.PrinterSettings;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.common.PreviewTask;

public class RawPrinterApp extends Application {

    private static final String TAG = "RawPrinterApp";

    private static Context appContext;
    private static AppDatabase database;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BillingClient billingClient;
    /**
     * True while the billing client is connected to the store.
     */
    public static boolean billingEnabled = false;
    /**
     * A "lifetime" product is purchased.
     */
    public static boolean permanentLicense = false;
    /**
     * End of the licence bought with the "month", "quarter" or "year" product; null without one.
     */
    private static Date registrationExpiry = null;
    /**
     * The saved printers, as checkLicense last loaded them.
     */
    public static List<PrinterEntity> printers;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        PrinterSettings.setContext(appContext);
        database = Room.databaseBuilder(appContext, AppDatabase.class, "rawbt.db")
                .addCallback(AppDatabase.builtInPrinters)
                .build();

        billingClient = BillingClient.newBuilder(appContext)
                // A purchase was made or changed: read all purchases again.
                .setListener((billingResult, purchases) -> checkLicense(() -> {}))
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                billingEnabled = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (billingEnabled) {
                    checkLicense(() -> {});
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingEnabled = false;
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppDatabase getDatabase() {
        return database;
    }

    public static AppDatabase getInstance() {
        return database;
    }

    /**
     * Colours of the prn viewer's preview: the defaults, black dots on white paper.
     */
    public static PreviewTask.Options getPreviewOptions() {
        return new PreviewTask.Options();
    }

    /**
     * Loads the saved printers and, when the store is connected, the purchases; then runs done,
     * on a worker thread.
     */
    public static void checkLicense(Runnable done) {
        executor.execute(() -> {
            printers = database.printerDao().getReal();
            if (billingClient.isReady()) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        applyPurchases(purchases);
                    }
                    done.run();
                });
            } else {
                done.run();
            }
        });
    }

    // The licence state is set from the purchased products alone.
    private static void applyPurchases(List<Purchase> purchases) {
        boolean lifetime = false;
        Date expiry = null;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String product : purchase.getProducts()) {
                int months = 0;
                switch (product) {
                    case "lifetime":
                        lifetime = true;
                        break;
                    case "month":
                        months = 1;
                        break;
                    case "quarter":
                        months = 3;
                        break;
                    case "year":
                        months = 12;
                        break;
                }
                if (months > 0) {
                    Calendar end = Calendar.getInstance();
                    end.setTimeInMillis(purchase.getPurchaseTime());
                    end.add(Calendar.MONTH, months);
                    if (expiry == null || end.getTime().after(expiry)) expiry = end.getTime();
                }
            }
        }
        permanentLicense = lifetime;
        registrationExpiry = expiry;
    }

    public static Date getRegistrationExpiry() {
        return registrationExpiry;
    }

    /**
     * No lifetime licence and no licence that is still running.
     */
    public static boolean isUnregistered() {
        return !permanentLicense && (registrationExpiry == null || !registrationExpiry.after(new Date()));
    }

    public static boolean isFullVersion() {
        return !isUnregistered();
    }

    public static boolean isFreeVersion() {
        return isUnregistered();
    }

    /**
     * The free version; MainActivity sends a free user past 25 uses to the licence screen.
     */
    public static boolean isNightMode() {
        return isFreeVersion();
    }

    public static boolean isExtrasEnabled() {
        return isFullVersion();
    }

    public static boolean isDialogLogoLocked() {
        return isFreeVersion();
    }

    public static boolean showWatermark() {
        return isFreeVersion();
    }

    // Toasts are posted to the main thread, so any thread may call these.
    public static void showToast(String text) {
        mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show());
    }

    public static void showMessage(String text) {
        mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_LONG).show());
    }

    public static void showError(String text) {
        mainHandler.post(() -> Toast.makeText(appContext, text, Toast.LENGTH_LONG).show());
    }

    public static void reportError(String text) {
        Log.e(TAG, String.valueOf(text));
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
