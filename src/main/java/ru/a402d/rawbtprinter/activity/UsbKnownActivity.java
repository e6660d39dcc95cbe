/*
 * Receives a USB device from the launching intent and checks, on a background thread, whether a
 * printer with the same product and vendor ids is already stored. If none is found it opens Magic
 * with the device; otherwise it simply closes. It finishes at once when the intent carries no
 * device.
 */
package ru.a402d.rawbtprinter.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

public class UsbKnownActivity extends Activity {

    private UsbDevice usbDevice;
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes the device to Magic under the "usbDevice" extra and finishes, so this screen does not
     * stay in the back stack.
     */
    private void launchMagic() {
        Intent magicIntent = new Intent(this, Magic.class);
        magicIntent.putExtra("usbDevice", usbDevice);
        startActivity(magicIntent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_known);

        Intent intent = getIntent();
        if (intent.hasExtra(UsbManager.EXTRA_DEVICE)) {

            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device != null) {
                usbDevice = device;

                // The database lookup runs on the executor, off the main thread, and both outcomes
                // are posted back so activity calls happen on the main thread.
                executor.execute(() -> {
                    // check if exist in base
                    if (RawPrinterApp.getInstance().getPrinterDao().getByUsbParam("" + device.getProductId(), "" + device.getVendorId()) == null) {
                        mainHandler.post(() -> launchMagic());
                    } else {
                        mainHandler.post(() -> UsbKnownActivity.this.finish());
                    }
                });

            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
