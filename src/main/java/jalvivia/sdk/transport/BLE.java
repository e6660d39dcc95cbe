/*
 * Prints over Bluetooth Low Energy: a GATT client to the device whose MAC was given to
 * setConnectParam. connect() opens GATT, finds the characteristics the driver names
 * (BlePrinterInterface) and subscribes to its notify one, whose values go to receiveFromDevice.
 * The driver then asks for its MTU (setMtu). write() sends the data in MTU-sized pieces, each
 * waiting for the device's write confirmation. Every step waits at most TIMEOUT ms.
 */
package jalvivia.sdk.transport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import jalvivia.sdk.R;

/**
 * Lint's missing-permission warning is switched off for the whole class, and no Bluetooth
 * permission is checked here before the adapter and GATT calls.
 */
@SuppressLint("MissingPermission")
public class BLE implements Transport {
    /**
     * Bound, in milliseconds, on each wait for a GATT callback; when it runs out, waitStep returns
     * false and the step counts as failed.
     */
    private static final long TIMEOUT = 5000;
    // Client Characteristic Configuration descriptor, which switches notifications on
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    Transport.CallBack driver = null;
    private String macAddress;
    /**
     * 23 is the default ATT MTU, so write() sends 20-byte pieces until setMtu is granted a larger
     * value.
     */
    private int mtu = 23;
    /**
     * Set true at the start of connect(), before any step succeeds, so isConnected() stays true
     * after a failed connect until disconnect() is called.
     */
    private boolean isConnect = false;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    // released by each GATT callback that ends a step (connected, MTU, services, write)
    private final Semaphore step = new Semaphore(0);
    /**
     * Written by the callback thread just before it releases step; waitStep reads it only after
     * acquiring a permit.
     */
    private volatile boolean stepOk;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Every state change releases a permit, so a disconnect during a wait ends it at once
            // with stepOk false.
            stepOk = newState == BluetoothProfile.STATE_CONNECTED;
            step.release();
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            // The permit is released even when the request fails, so setMtu does not wait out
            // TIMEOUT, and mtu keeps its old value.
            if (status == BluetoothGatt.GATT_SUCCESS) mtu = newMtu;
            step.release();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            stepOk = status == BluetoothGatt.GATT_SUCCESS;
            step.release();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            stepOk = status == BluetoothGatt.GATT_SUCCESS;
            step.release();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            stepOk = status == BluetoothGatt.GATT_SUCCESS;
            step.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Notify values go to the driver on the GATT callback thread, so driver must be
            // injected before connect().
            driver.receiveFromDevice(c.getValue());
        }
    };

    public void setConnectParam(String mac) {
        macAddress = mac;
    }

    /**
     * Asks the connected device for this MTU; write() sends pieces of the granted MTU - 3 bytes.
     */
    public void setMtu(int wanted) {
        try {
            // Needs gatt from a successful connect(). The wait's result is ignored, and if the
            // request cannot be sent there is no wait at all.
            if (gatt.requestMtu(wanted)) step.tryAcquire(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean waitStep() throws InterruptedException {
        return step.tryAcquire(TIMEOUT, TimeUnit.MILLISECONDS) && stepOk;
    }

    @Override
    public String connect() {
        isConnect = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return driver.getContext().getString(R.string.error_no_bluetooth);
        if (!adapter.isEnabled()) return driver.getContext().getString(R.string.error_bluetooth_off);
        try {
            // Drops permits left by earlier callbacks so that a stale release cannot satisfy the
            // connection wait.
            step.drainPermits();
            gatt = adapter.getRemoteDevice(macAddress).connectGatt(driver.getContext(), false, gattCallback);
            if (!waitStep()) return driver.getContext().getString(R.string.error_connect);
            if (!gatt.discoverServices() || !waitStep()) return driver.getContext().getString(R.string.error_connect);
            // The driver must implement BlePrinterInterface; otherwise the ClassCastException is
            // caught below and its message is returned.
            UUID[] w = ((BlePrinterInterface) driver).getWriteUuid();
            UUID[] n = ((BlePrinterInterface) driver).getNotifyUuid();
            // getService returns null when the device lacks the service, and the resulting
            // NullPointerException ends up in the catch below.
            writeCharacteristic = gatt.getService(w[0]).getCharacteristic(w[1]);
            BluetoothGattCharacteristic notify = gatt.getService(n[0]).getCharacteristic(n[1]);
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor d = notify.getDescriptor(CCCD);
            // Without the descriptor, notifications are enabled only on the phone side. A failed
            // descriptor write does not stop connect() from returning "ok".
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(d)) waitStep();
            }
            driver.transportMessage(driver.getContext().getString(R.string.connected));
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
    }

    @Override
    public String write(byte[] bytes) {
        if (writeCharacteristic == null) return driver.getContext().getString(R.string.printer_not_connected);
        // Three bytes of each ATT packet are header: an MTU of 23 gives 20-byte pieces, and an MTU
        // of 185 gives 182-byte pieces.
        int piece = mtu - 3;
        try {
            for (int offset = 0; offset < bytes.length; offset += piece) {
                byte[] part = Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + piece));
                writeCharacteristic.setValue(part);
                // Each piece must match exactly one write confirmation, so old permits are cleared
                // first.
                step.drainPermits();
                if (!gatt.writeCharacteristic(writeCharacteristic) || !waitStep())
                    return driver.getContext().getString(R.string.error_output);
                // Reported only after the device confirms the piece; a failed piece ends the loop,
                // so what was sent up to then has already been reported.
                driver.sentToDevice(part);
            }
            return "ok";
        } catch (InterruptedException e) {
            return e.getLocalizedMessage();
        }
    }

    @Override
    public void disconnect() {
        isConnect = false;
        // The null check lets disconnect() run safely before connect() or twice in a row.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // With no characteristic, write() answers "not connected" until the next connect().
        writeCharacteristic = null;
    }

    @Override
    public void injectDriver(Transport.CallBack d) {
        driver = d;
    }

    @Override
    public boolean isConnected() {
        return isConnect;
    }
}
