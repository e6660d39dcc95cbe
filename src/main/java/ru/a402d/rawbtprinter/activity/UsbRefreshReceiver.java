/*
 * Reloads the outer UsbListActivity's device list on every broadcast it receives. When the
 * broadcast is the app's USB permission action, it also closes that activity one second later on
 * the main thread.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

class UsbRefreshReceiver extends BroadcastReceiver {
    final UsbListActivity outer;

    UsbRefreshReceiver(UsbListActivity outer) {
        this.outer = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (outer.permissionAction.equals(action)) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> outer.finish()
                    , 1000);
        }
        // Runs for every action, including the permission action, immediately and before the
        // delayed finish.
        outer.refresh();
    }
}
