/*
 * Builds the runtime permission list for the running Android version, shows each one's grant
 * state, and requests the whole list on a button press. The list is recomputed on every use rather
 * than stored, and each request result refreshes the shown state.
 */
package ru.a402d.rawbtprinter.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ru.a402d.rawbtprinter.R;

/**
 * Lists the runtime permissions the printers need on this Android version with their state, and
 * asks for the missing ones.
 */
public class PermissionsActivity extends AppCompatActivity {

    // Bluetooth printers: connect/scan from Android 12, location for the scan before; storage
    // for saving to the gallery up to Android 9
    static String[] neededPermissions() {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(Manifest.permission.BLUETOOTH_CONNECT);
            list.add(Manifest.permission.BLUETOOTH_SCAN);
        } else {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // On Android 9 this gives ACCESS_FINE_LOCATION and WRITE_EXTERNAL_STORAGE; on Android 12
        // and later, BLUETOOTH_CONNECT and BLUETOOTH_SCAN.
        return list.toArray(new String[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.permissionsRequest).setOnClickListener(v ->
                ActivityCompat.requestPermissions(this, neededPermissions(), 1));
        // Shown at once, so the state is visible before any request.
        showState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code refreshes the list, since the state is read afresh from
        // checkSelfPermission and not from grantResults.
        showState();
    }

    private void showState() {
        StringBuilder text = new StringBuilder();
        for (String permission : neededPermissions()) {
            boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            // Only the part after the last dot is shown: android.permission.BLUETOOTH_SCAN becomes
            // "BLUETOOTH_SCAN: " followed by the granted or denied string.
            text.append(permission.substring(permission.lastIndexOf('.') + 1)).append(": ")
                    .append(getString(granted ? R.string.permission_granted : R.string.permission_denied)).append('\n');
        }
        ((TextView) findViewById(R.id.permissionsState)).setText(text);
    }
}
