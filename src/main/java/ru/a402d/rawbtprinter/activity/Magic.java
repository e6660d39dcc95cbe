/*
 * Runs the screen for adding one printer. The user picks a transport (Bluetooth classic or BLE,
 * USB printer or USB serial, LAN, or an integrated AIDL printer), and Bluetooth or USB devices
 * come from picker activities. The chosen device sets the protocol, name, description and driver
 * profile on the shared viewModel, whose current-printer LiveData redraws the whole form through
 * showPrinterEntity. Connecting builds a driver from the entity's profile if none is held, then
 * connects with the entity's parameters; the connected flag decides whether the test-print and
 * save controls are shown. Saving inserts the entity into the database and hands its new row id to
 * EditPrinterActivity. Field edits reach the viewModel only when their text box loses focus, so
 * each action that reads the entity first moves focus.
 */
package ru.a402d.rawbtprinter.activity;

import app.editor.binding.ActivityMagicBinding;
import app.printer.settings2.PrinterSettings;
import util.NameFormatter;
import util.PrinterLanguages;
import util.StatusBarHelper;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.PosDriverInterface;
import jalvivia.sdk.drivers.PrinterDriverFactory;
import jalvivia.sdk.transport.Constant;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Display names and profile codes are kept in pairs of adapters built in the same order. A spinner
 * position chosen from a name adapter is turned into a code by reading the code adapter at the
 * same index, and a stored code is turned back into a position with getPosition on the code
 * adapter.
 */
public class Magic extends BaseActivity {


    private ActivityMagicBinding binding;


    private Spinner baudSpinner;
    /**
     * Built from the bauds_array resource. showPrinterEntity looks up the entity's baud as text in
     * this adapter to restore the spinner position.
     */
    private ArrayAdapter baudAdapter;

    private Spinner serialDriverSpinner;
    /**
     * Fetched once in onCreate before setupSerialDriverSpinner, which reads its driver-name map.
     */
    private PrinterSettings serialDriverRegistry;

    /**
     * Holds this activity so lambdas and anonymous listener classes can pass it as a Context,
     * since inside an anonymous class `this` would mean the listener.
     */
    private Magic activity;

    /**
     * Holds the profile codes from arrs[0], index-aligned with the names from arrs[1] shown in
     * spinnerDriver. It is never attached to a view and only maps between position and code.
     */
    ArrayAdapter profileClassAdapter;

    /**
     * Built from the same TreeMap as serialDriverNameAdapter, so index i in both adapters belongs
     * to one driver.
     */
    ArrayAdapter serialDriverCodeAdapter;
    ArrayAdapter serialDriverNameAdapter;

    /**
     * Index-aligned with driverNameAdapter because both come from the same sorted map.
     */
    ArrayAdapter driverCodeAdapter;
    ArrayAdapter driverNameAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first so every lambda created below can use it as a Context.
        activity = this;
        super.onCreate(savedInstanceState);
        binding = ActivityMagicBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        View bottomNavigation = findViewById(R.id.frame_root);
        // Pads the root by the system-bar insets so content is not drawn under the status or
        // navigation bars. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigation, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        // Context.getColor(int) exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setStatusBarColor(this, getColor(R.color.theme_background));
        }
        setTitle("Add printer");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Must come before setupSerialDriverSpinner, which reads this registry.
        serialDriverRegistry = PrinterSettings.getInstance();

        // Judging by the uses below, arrs[0] holds the profile codes and arrs[1] the matching
        // display names. Both rows must have the same length and order for position-to-code
        // mapping to hold.
        String[][] arrs = PrinterLanguages.loadStringArrays(activity, R.raw.drivers);

        // Each transport choice sets the protocol. LAN and AIDL also get a fixed default name and
        // description, because no device picker supplies them. Bluetooth and USB leave the name to
        // be filled when a device is picked.
        binding.radioTypeSelect.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radioTypeBt) {
                viewModel.setProtocol(Constant.PROTOCOL_BT);
            } else if (i == R.id.radioTypeUsb) {
                viewModel.setProtocol(Constant.PROTOCOL_USB);
            } else if (i == R.id.radioTypeLan) {
                viewModel.setProtocol(Constant.PROTOCOL_LAN);
                viewModel.setName("lan_printer");
                viewModel.setDescription("network printer");
            } else if (i == R.id.radioTypeAidl) {
                viewModel.setProtocol(Constant.PROTOCOL_AIDL);
                viewModel.setName("aidl_printer");
                viewModel.setDescription("integrated printer");
            }
        });

        // The listener fires on both check and uncheck, but only the checked button sets the
        // protocol. Either way the driver guess is refreshed from the picked device name and any
        // open connection is dropped, because the transport changed.
        binding.radioBle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewModel.setProtocol(Constant.PROTOCOL_BLE);
            }
            updateNameFromBluetooth();
            disconnectWithProgress();
        });

        binding.radioBtClassic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                viewModel.setProtocol(Constant.PROTOCOL_BT);
            }
            updateNameFromBluetooth();
            disconnectWithProgress();
        });

        // Opens the Bluetooth device picker; its result is handled by bluetoothLauncher.
        binding.layoutBluetooth.setOnClickListener(view -> {
            final Intent intent = new Intent(activity, DeviceListActivity.class);
            bluetoothLauncher.launch(intent);
        });

        binding.layoutUsb.setOnClickListener(view -> {
            final Intent intent = new Intent(activity, UsbListActivity.class);
            usbLauncher.launch(intent);
        });

        // Click listeners are used here rather than checked-change listeners, so the setChecked
        // calls in showPrinterEntity do not fire them. Only a user tap switches the protocol and
        // drops the connection.
        binding.radioUsbPrinter.setOnClickListener(view -> {
            viewModel.setProtocol(Constant.PROTOCOL_USB);
            disconnectWithProgress();
        });

        binding.radioUsbSerial.setOnClickListener(view -> {
            viewModel.setProtocol(Constant.PROTOCOL_COM);
            disconnectWithProgress();
        });

        // Built once and reused; the saved row id is added as the "id" extra just before it is
        // started.
        Intent intentOpenSettings = new Intent(this, EditPrinterActivity.class);

        // Giving the button focus and clearing the text fields fires their focus-loss listeners,
        // which push the typed name and description into the viewModel before the entity is read
        // on the executor.
        binding.addPrinter.setOnClickListener(view -> {
            binding.addPrinter.requestFocus();
            binding.editPrinterName.clearFocus();
            binding.editPrinterDescription.clearFocus();
            executor.execute(() -> {
                try {
                    PrinterEntity currentPrinterEntity = viewModel.getCurrentPrinterLive().getValue();
                    if (currentPrinterEntity == null) {
                        return;
                    }
                    // Names shorter than two characters are rejected with a toast. For example "a"
                    // is refused and "ab" is saved.
                    if (currentPrinterEntity.getName().length() < 2) {
                        mainHandler.post(() -> Toast.makeText(activity, "Name is required", Toast.LENGTH_LONG).show());
                        return;
                    }
                    // insert returns the new row id, later cast to int for setDefault and the
                    // intent extra.
                    long index = RawPrinterApp.getDatabase().printerDao().insert(currentPrinterEntity);
                    // The new printer becomes the default only when the current default's id is
                    // below 3. For example, with a default id of 2 and a new row 7 the default
                    // becomes 7; with a default id of 5 nothing changes.
                    if (RawPrinterApp.getDatabase().printerDao().getDefault().getId() < 3) {
                        RawPrinterApp.getDatabase().printerDao().setDefault((int) index);
                    }
                    // Closes this screen's connection before it finishes, so the driver does not
                    // stay connected after navigation.
                    viewModel.getDriver().disconnectPrinter();
                    // Starting the next activity and finishing must run on the main thread, so
                    // they are posted through mainHandler.
                    mainHandler.post(() -> {
                        intentOpenSettings.putExtra("id", (int) index);
                        startActivity(intentOpenSettings);
                        finish();
                    });
                } catch (Exception e) {
                    // Any failure in the block, including database errors, ends as a toast with
                    // the exception's localized message.
                    e.printStackTrace();
                    mainHandler.post(() -> Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show());
                }
            });
        });

        // baudSpinner and serialDriverSpinner must be assigned before their setup methods, which
        // dereference these fields.
        setupDriverSpinner();
        baudSpinner = binding.addSerialBaud;
        setupBaudSpinner();
        serialDriverSpinner = binding.bridgeSpinner;
        setupSerialDriverSpinner();

        Spinner s = binding.spinnerDriver;
        // Shows the names from arrs[1]. The selection listener maps a position back to a code
        // through profileClassAdapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrs[1]);
        profileClassAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrs[0]);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        s.setAdapter(adapter);
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tints the selected item's text. The try block absorbs the case where child 0 is
                // missing or is not a TextView.
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.theme_active));
                } catch (Exception ignored) {
                }
                // Position p in the spinner maps to the code at position p in profileClassAdapter.
                // Changing the profile calls disconnectIfConnected, which also discards the driver
                // so the next connect builds one for the new profile.
                viewModel.setProfileClass((String) profileClassAdapter.getItem(position));
                disconnectIfConnected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Each emission of the current printer redraws the whole form.
        viewModel.getCurrentPrinterLive().observe(this, currentPrinterEntity -> showPrinterEntity(currentPrinterEntity));
        // Any new device value first drops the connection and hides the BLE/classic choice. A null
        // device returns with the group still hidden.
        viewModel.getBluetoothDeviceLive().observe(this, bluetoothDevice -> {
            disconnectWithProgress();
            binding.radioGroupBt.setVisibility(View.GONE);
            if (bluetoothDevice == null) {
                return;
            }
            // device type:
            // 1 - BR/EDR
            // 2 - LE;
            // 3 - Dual;
            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                // LE-only devices can use only BLE, so classic is disabled. Classic-only devices
                // disable BLE. Dual or unknown types enable classic, default to BT and leave BLE's
                // enabled state as it was.
                binding.radioBtClassic.setEnabled(false);
                binding.radioBle.setEnabled(true);
                viewModel.setProtocol(Constant.PROTOCOL_BLE);
            } else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                binding.radioBtClassic.setEnabled(true);
                viewModel.setProtocol(Constant.PROTOCOL_BT);
                binding.radioBle.setEnabled(false);
            } else {
                binding.radioBtClassic.setEnabled(true);
                viewModel.setProtocol(Constant.PROTOCOL_BT);
            }
            binding.radioGroupBt.setVisibility(View.VISIBLE);

            // Runs after the protocol is set, because the name-based guess may override it with
            // BLE for some name prefixes.
            updateNameFromBluetooth();
        });
        viewModel.getPrintReadyLive().observe(this, currentPrinterReady -> {
            // The ready flag shows or hides the connect block and its button together.
            binding.textViewDeviceReady.setVisibility(currentPrinterReady ? View.VISIBLE : View.GONE);
            binding.blockConnect.setVisibility(currentPrinterReady ? View.VISIBLE : View.GONE);
            binding.bindTest.setVisibility(currentPrinterReady ? View.VISIBLE : View.GONE);
        });

        // Clearing focus from host and port commits their text to the viewModel before
        // connectToPrinter reads the entity's connect parameters.
        binding.bindTest.setOnClickListener(view -> {
            binding.editHost.clearFocus();
            binding.editPort.clearFocus();
            binding.bindTest.requestFocus();
            connectToPrinter();
        });

        binding.addTestPrint.setOnClickListener(view -> {
            // Disabled at the start so repeated taps cannot queue overlapping jobs on the same
            // driver; it is turned back on at the end of the task.
            binding.addTestPrint.setEnabled(false);
            executor.execute(() -> {
                PosDriverInterface localPrinter = viewModel.getDriver();
                if (localPrinter == null) {
                    return;
                }
                // A driver that reports no connection flips the connected flag off, which hides
                // the test and save controls.
                if (!localPrinter.isConnected()) {
                    mainHandler.post(() -> viewModel.setConnected(false));
                    return;
                }
                try {
                    // The steps run in a fixed order: reset, initialize, text, feed 3, finish.
                    // Each step is followed by checkPrinterError, so the first reported error
                    // throws and skips the rest.
                    localPrinter.resetError();
                    checkPrinterError();
                    localPrinter.initialize();
                    checkPrinterError();
                    localPrinter.text("It is work", new AttributesString());
                    checkPrinterError();
                    localPrinter.scrollPaper(3);
                    checkPrinterError();
                    localPrinter.finish();
                    checkPrinterError();
                } catch (Exception e) {
                    // On failure the driver is disconnected and the UI is told it is not
                    // connected, so the user must connect again.
                    localPrinter.disconnectPrinter();
                    final String errorMessage = e.getMessage();
                    // String.valueOf turns a null message into the text "null" for the log call.
                    Log.e("JALVIVIA", String.valueOf(errorMessage));
                    mainHandler.post(() -> {
                        viewModel.setConnected(false);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    });
                }
                mainHandler.post(() -> binding.addTestPrint.setEnabled(true));
            });
        });

        viewModel.getConnectedLive().observe(this, connected -> {
            // While connected, the save and test controls are shown, and connect, host and port
            // are locked so the parameters cannot change under an open connection.
            binding.blockSave.setVisibility(connected ? View.VISIBLE : View.GONE);
            binding.addPrinter.setVisibility(connected ? View.VISIBLE : View.GONE);
            binding.addTestPrint.setVisibility(connected ? View.VISIBLE : View.GONE);
            binding.bindTest.setEnabled(!connected);
            binding.editHost.setEnabled(!connected);
            binding.editPort.setEnabled(!connected);
        });

        // Host text is committed only when the field loses focus; typing alone does not change the
        // viewModel.
        binding.editHost.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                EditText editText1 = (EditText) view;
                viewModel.setHost(editText1.getText().toString());
            }
        });
        binding.editPort.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                try {
                    EditText editText2 = (EditText) view;
                    // Text such as "abc" or an empty field fails parseInt. The failure is ignored,
                    // so the previously stored port stays.
                    viewModel.setPort(Integer.parseInt(editText2.getText().toString()));
                } catch (Exception ignored) {
                }
            }
        });
        binding.editPrinterName.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                try {
                    EditText editText2 = (EditText) view;
                    viewModel.setName(editText2.getText().toString());
                } catch (Exception ignored) {
                }
            }
        });
        binding.editPrinterDescription.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                try {
                    EditText editText2 = (EditText) view;
                    viewModel.setDescription(editText2.getText().toString());
                } catch (Exception ignored) {
                }
            }
        });

        // Applied only on first creation, so recreation after a configuration change does not
        // re-apply the intent's device over the user's edits.
        if (savedInstanceState == null) {
            handleIntentUsbDevice();
        }
    }

    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires.
     */
    final ActivityResultLauncher bluetoothLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled pick, missing data or missing extras leave the form unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The "btDevice" key must match the extra the picker puts in its
                            // result.
                            BluetoothDevice btDevice = extras.getParcelable("btDevice");
                            applyBluetoothDevice(btDevice);
                        }
                    }
                }
            }
    );
    final ActivityResultLauncher usbLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The "usbDevice" key must match the picker's result extra;
                            // handleIntentUsbDevice uses the same key.
                            UsbDevice usbDevice = extras.getParcelable("usbDevice");
                            applyUsbDevice(usbDevice);
                        }
                    }
                }
            }
    );

    /**
     * Stores the device and MAC, then guesses the driver from the normalized name before setting
     * the labels. The name is the normalized name plus "_" and the last four characters of the MAC
     * with colons removed. For example, MAC "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", and if the
     * normalized name is "printer" the result is "printer_EEFF".
     */
    private void applyBluetoothDevice(BluetoothDevice btDevice) {
        viewModel.setBluetoothDevice(btDevice);
        String mac = btDevice.getAddress();
        viewModel.setMac(mac);
        String name = NameFormatter.normalize(btDevice.getName());
        selectDriverByName(name);
        viewModel.setDescription(name);
        String shortMac = mac.replace(":", "");
        viewModel.setName(name + "_" + shortMac.substring(shortMac.length() - 4));
    }

    /**
     * Turns the driver's error flag into an exception carrying the driver's message, so the
     * test-print sequence can stop at the first failing step.
     */
    private void checkPrinterError() throws Exception {
        PosDriverInterface localPrinter = viewModel.getDriver();
        if (localPrinter.isError()) {
            throw new Exception(localPrinter.getErrorMessage());
        }
    }

    /**
     * While connected, it disconnects on the executor, then on the main thread clears the flag and
     * calls itself again. That second pass finds no connection and drops the driver, so the next
     * connect builds a new driver for the new profile.
     */
    private void disconnectIfConnected() {
        if (viewModel == null) {
            return;
        }
        if (viewModel.isConnected()) {
            executor.execute(() -> {
                PosDriverInterface localDriver = viewModel.getDriver();
                if (localDriver == null) {
                    return;
                }
                localDriver.disconnectPrinter();
                mainHandler.post(() -> {
                    viewModel.setConnected(false);
                    disconnectIfConnected();
                });
            });
        } else {
            // Leaving no driver makes connectToPrinter go through initDriverFromEntity.
            viewModel.setDriver(null);
        }
    }

    /**
     * With no driver, initDriverFromEntity creates one from the entity and calls back here, so the
     * second pass has a driver. The progress bar replaces the connect button until the attempt
     * ends.
     */
    private void connectToPrinter() {
        PosDriverInterface localPrinter = viewModel.getDriver();
        if (localPrinter == null) {
            initDriverFromEntity();
            return;
        }
        binding.progressBar.setVisibility(VISIBLE);
        binding.bindTest.setVisibility(GONE);
        executor.execute(() -> {
            PrinterEntity currentPrinterEntity = viewModel.getCurrentPrinterLive().getValue();
            if (currentPrinterEntity == null) {
                mainHandler.post(() -> {
                    binding.progressBar.setVisibility(GONE);
                    viewModel.setConnected(false);
                    Toast.makeText(activity, "params is null", Toast.LENGTH_SHORT).show();
                });
                return;
            }
            // Only the exact status "ok" counts as connected. Any other status is shown after the
            // driver's simple class name, for example "SomeDriver timeout".
            final String status = localPrinter.connectPrinter(currentPrinterEntity.connectParameters);
            final String className = localPrinter.getClass().getSimpleName();
            mainHandler.post(() -> {
                binding.progressBar.setVisibility(GONE);
                binding.bindTest.setVisibility(VISIBLE);
                if ("ok".equals(status)) {
                    viewModel.setConnected(true);
                } else {
                    viewModel.setConnected(false);
                    Toast.makeText(activity, className + " " + status, Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Unlike disconnectIfConnected, this keeps the driver. It is used when only transport settings
     * change (baud, serial driver, radio choice), and connectToPrinter reads fresh connect
     * parameters from the entity on each attempt. The flag is cleared on the main thread before
     * the disconnect runs.
     */
    private void disconnectWithProgress() {
        if (!viewModel.isConnected()) {
            return;
        }
        binding.progressBar.setVisibility(View.VISIBLE);
        viewModel.setConnected(false);
        executor.execute(() -> {
            PosDriverInterface localDriver = viewModel.getDriver();
            if (localDriver != null) {
                localDriver.disconnectPrinter();
            }
            mainHandler.post(() -> binding.progressBar.setVisibility(View.GONE));
        });
    }

    private void setupDriverSpinner() {
        // The TreeMap orders entries by code key, so the names and codes lists share one order.
        // The names are therefore displayed in code order, not alphabetically.
        Map<String, String> stringMap = PrinterLanguages.loadMap(this, R.raw.drivers_aidl);
        TreeMap<String, String> treeMap = new TreeMap<>(stringMap);

        driverNameAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                new ArrayList<>(treeMap.values())
        );
        driverCodeAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                new ArrayList<>(treeMap.keySet())
        );
        driverNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        binding.spinnerAidl.setAdapter(driverNameAdapter);
        binding.spinnerAidl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.theme_active));
                } catch (Exception ignored) {
                }
                // Position p maps to the AIDL code at position p. The driver is discarded, since a
                // different code means a different driver.
                viewModel.setProfileClass((String) driverCodeAdapter.getItem(position));
                disconnectIfConnected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupBaudSpinner() {
        // Entries must be integer text, for example "9600" becomes 9600. The listener can also
        // fire after the programmatic setSelection in showPrinterEntity.
        baudAdapter = ArrayAdapter.createFromResource(
                activity,
                R.array.bauds_array,
                android.R.layout.simple_spinner_item
        );
        baudAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        baudSpinner.setAdapter(baudAdapter);
        baudSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String baud = parent.getSelectedItem().toString();
                        viewModel.setBaud(Integer.parseInt(baud));
                        disconnectWithProgress();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );
    }

    private void setupSerialDriverSpinner() {
        // getDriverNames returns a sorted map, so the name and code lists built from its values
        // and keys line up by index.
        TreeMap<String, String> treeMap = serialDriverRegistry.getDriverNames();
        serialDriverNameAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new ArrayList<>(treeMap.values()));
        serialDriverCodeAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new ArrayList<>(treeMap.keySet()));
        serialDriverNameAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        serialDriverSpinner.setAdapter(serialDriverNameAdapter);
        serialDriverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.theme_active));
                } catch (Exception ignored) {
                }
                // A different serial driver keeps the driver object but drops the connection; the
                // next connect uses the new setting.
                viewModel.setSerialComDriver((String) serialDriverCodeAdapter.getItem(position));
                disconnectWithProgress();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The factory picks a driver from the entity's profile, and the new driver is stored before
     * connectToPrinter runs so that call takes the connect branch. With no entity nothing happens
     * and no progress is shown.
     */
    private void initDriverFromEntity() {
        final PrinterEntity currentPrinterEntity = viewModel.getCurrentPrinterLive().getValue();
        if (currentPrinterEntity == null) {
            return;
        }
        PosDriverInterface printer = PrinterDriverFactory.getByProfile(currentPrinterEntity, this);
        viewModel.setDriver(printer);
        connectToPrinter();
    }

    /**
     * Re-runs the name-based profile guess for the stored device. It does nothing when no
     * Bluetooth device has been picked.
     */
    private void updateNameFromBluetooth() {
        BluetoothDevice bluetoothDevice = viewModel.getBluetoothDeviceLive().getValue();
        if (bluetoothDevice == null) {
            return;
        }
        String name = NameFormatter.normalize(bluetoothDevice.getName());
        selectDriverByName(name);
    }

    /**
     * First resets every transport section to hidden and the profile spinner to visible, then
     * reveals the parts for the entity's protocol. The radio groups for Bluetooth and USB appear
     * only once a device of that kind has been picked.
     */
    private void showPrinterEntity(PrinterEntity prodefinedPrinter) {
        binding.editHost.setText(prodefinedPrinter.getHost());
        binding.editPort.setText("" + prodefinedPrinter.getPort());
        binding.editPrinterName.setText(prodefinedPrinter.getName());
        binding.editPrinterDescription.setText(prodefinedPrinter.getDescription());

        binding.layoutBluetooth.setVisibility(GONE);
        binding.layoutLan.setVisibility(GONE);
        binding.layoutUsb.setVisibility(GONE);
        binding.layoutCom.setVisibility(GONE);
        binding.spinnerAidl.setVisibility(GONE);
        binding.spinnerDriver.setVisibility(VISIBLE);

        binding.addPrinter.setVisibility(viewModel.isConnected() ? VISIBLE : GONE);
        binding.addTestPrint.setVisibility(viewModel.isConnected() ? VISIBLE : GONE);

        if (viewModel.getBluetoothDeviceLive().getValue() == null) {
            binding.radioGroupBt.setVisibility(GONE);
        } else {
            binding.radioGroupBt.setVisibility(VISIBLE);
        }
        if (viewModel.getUsbDeviceLive().getValue() == null) {
            binding.radioGroupUsb.setVisibility(GONE);
        } else {
            binding.radioGroupUsb.setVisibility(VISIBLE);
        }

        // With no protocol chosen yet, the transport chooser is shown, and the USB and Bluetooth
        // options are disabled when the hardware feature is absent or the check throws.
        if (prodefinedPrinter.getProtocol() == Constant.PROTOCOL_NOTSET) {
            try {
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                    binding.radioTypeUsb.setEnabled(false);
                }
            } catch (Exception e) {
                binding.radioTypeUsb.setEnabled(false);
            }
            try {
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                    binding.radioTypeBt.setEnabled(false);
                }
            } catch (Exception e) {
                binding.radioTypeBt.setEnabled(false);
            }

            binding.blockTransport.setVisibility(VISIBLE);
            binding.textViewInterfaceChoice.setVisibility(VISIBLE);
            binding.textViewInterface.setVisibility(GONE);
            binding.profileCard.setVisibility(GONE);
        } else {
            binding.blockTransport.setVisibility(GONE);
            binding.textViewInterfaceChoice.setVisibility(GONE);
            binding.textViewInterface.setVisibility(VISIBLE);
            binding.profileCard.setVisibility(VISIBLE);

        }
        // default
        binding.textViewMac.setTextColor(getResources().getColor(R.color.theme_disabled));


        // The serial case only adds layoutCom, then falls through to share the USB block.
        switch (prodefinedPrinter.getProtocol()) {
            // Bluetooth classic and BLE share one block that shows the MAC and the alias taken
            // from the description.
            case Constant.PROTOCOL_BT:
            case Constant.PROTOCOL_BLE:
                binding.layoutBluetooth.setVisibility(VISIBLE);
                binding.textViewInterface.setText(R.string.driver);
                binding.textViewInterface.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(activity, R.drawable.ic_outlined_printer), null, null, null);

                binding.textViewMac.setText(prodefinedPrinter.getMac());

                // That one fixed address string gets the hint color; every other address gets the
                // disabled color.
                if ("00:00:00:00:00:00".equals(prodefinedPrinter.getMac())) {
                    binding.aliasName.setTextColor(getResources().getColor(R.color.theme_hint));
                } else {
                    binding.aliasName.setTextColor(getResources().getColor(R.color.theme_disabled));
                }

                String bluetoothName = prodefinedPrinter.getDescription();

                // The literal description "unknown" is replaced by the localized string before
                // display.
                if(bluetoothName.equals("unknown")){
                    bluetoothName = getResources().getString(R.string.unknown);
                }

                binding.aliasName.setText(bluetoothName);
                break;
            case Constant.PROTOCOL_LAN:
                binding.editHost.setText(prodefinedPrinter.getHost());
                // Locale.ENGLISH keeps the port in ASCII digits whatever the device locale.
                binding.editPort.setText(String.format(Locale.ENGLISH, "%d", prodefinedPrinter.getPort()));
                binding.layoutLan.setVisibility(VISIBLE);
                binding.textViewInterface.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(activity, R.drawable.ic_lan), null, null, null);
                break;
            // AIDL swaps the profile spinner for the AIDL driver spinner and hides the profile
            // card and interface label, both of which were made visible above.
            case Constant.PROTOCOL_AIDL: {
                binding.spinnerDriver.setVisibility(GONE);
                binding.spinnerAidl.setVisibility(VISIBLE);
                binding.profileCard.setVisibility(GONE);
                binding.textViewInterface.setVisibility(GONE);

            }
            break;
            case Constant.PROTOCOL_COM:
                binding.layoutCom.setVisibility(VISIBLE);
                // falls through to the USB device block
            case Constant.PROTOCOL_USB:

                // An empty VID means no USB device is chosen yet, so placeholders are shown.
                // applyUsbDevice stores the ids as decimal text, so VID 1000 and PID 2000 show as
                // "VID:1000 PID:2000".
                if (!prodefinedPrinter.getVid().isEmpty()) {
                    binding.textViewUsbIds.setText(String.format("VID:%s PID:%s", prodefinedPrinter.getVid(), prodefinedPrinter.getPid()));
                    binding.textViewUsbName.setText(prodefinedPrinter.getDescription());
                    binding.textViewUsbName.setTextColor(getResources().getColor(R.color.theme_disabled));
                } else {
                    binding.textViewUsbName.setTextColor(getResources().getColor(R.color.theme_hint));
                    binding.textViewUsbName.setText(getResources().getString(R.string.unknown));
                    binding.textViewUsbIds.setText(getResources().getString(R.string.usb_not_selected));
                }
                binding.layoutUsb.setVisibility(VISIBLE);
                binding.textViewInterface.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(activity, R.drawable.ic_usb), null, null, null);
                binding.textViewInterface.setText(R.string.usb_port);

                break;
        }
        // The baud is matched as text, so 9600 looks for the entry "9600". If the first lookup or
        // selection throws, the serial driver selection is skipped as well.
        try {
            String baud = "" + prodefinedPrinter.getBaud();
            baudSpinner.setSelection(baudAdapter.getPosition(baud));
            serialDriverSpinner.setSelection(serialDriverCodeAdapter.getPosition(prodefinedPrinter.getSerialComDriver()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setChecked fires the radioBle/radioBtClassic listeners above when the checked state changes.
        // Those listeners re-set the protocol and may drop a connection. Position lookups use the
        // code adapters, which return -1 for an unknown code.
        switch (prodefinedPrinter.getProtocol()) {
            case Constant.PROTOCOL_BT:
                binding.radioBle.setChecked(false);
                binding.radioBtClassic.setChecked(true);
                binding.cardBle.setVisibility(GONE);
                binding.spinnerDriver.setSelection(profileClassAdapter.getPosition(prodefinedPrinter.getProfileClass()));
                break;
            case Constant.PROTOCOL_USB:
                binding.radioUsbPrinter.setChecked(true);
                binding.radioUsbSerial.setChecked(false);
                binding.spinnerDriver.setSelection(profileClassAdapter.getPosition(prodefinedPrinter.getProfileClass()));
                break;
            case Constant.PROTOCOL_AIDL:
                binding.spinnerAidl.setSelection(driverCodeAdapter.getPosition(prodefinedPrinter.getProfileClass()));
                break;
            // These protocols leave every selector as it is.
            case Constant.PROTOCOL_PRN:
            case Constant.PROTOCOL_IMAGE:
                break;
            case Constant.PROTOCOL_BLE:
                binding.radioBtClassic.setChecked(false);
                binding.radioBle.setChecked(true);
                binding.cardBle.setVisibility(VISIBLE);
                binding.spinnerDriver.setSelection(profileClassAdapter.getPosition(prodefinedPrinter.getProfileClass()));
                break;
            case Constant.PROTOCOL_COM:
                binding.radioUsbPrinter.setChecked(false);
                binding.radioUsbSerial.setChecked(true);
                binding.spinnerDriver.setSelection(profileClassAdapter.getPosition(prodefinedPrinter.getProfileClass()));
                break;
            // Any other protocol, including not-set, only restores the profile spinner.
            default:
                binding.spinnerDriver.setSelection(profileClassAdapter.getPosition(prodefinedPrinter.getProfileClass()));
                break;
        }
    }

    /**
     * Stores the device and its ids as decimal strings and forces the USB protocol. Two fixed
     * vendor/product pairs get their own profile, name and description and return early. Any other
     * device gets the general profile and the name "usb_<vid>_<pid>", for example "usb_1000_2000".
     */
    private void applyUsbDevice(final UsbDevice usbDevice) {
        viewModel.setUsbDevice(usbDevice);
        int vid = usbDevice.getVendorId();
        int pid = usbDevice.getProductId();
        viewModel.setVidPid("" + vid, "" + pid);
        viewModel.setProtocol(Constant.PROTOCOL_USB);

        if (vid == 2501 && pid == 512) {
            viewModel.setProfileClass("peripage");
            viewModel.setDescription("Peripage Printer");
            viewModel.setName("usb_peripage");
            return;
        }
        if (vid == 17224 && pid == 21892) {
            viewModel.setProfileClass("paperang");
            viewModel.setDescription("Paperang Printer");
            viewModel.setName("usb_paperang");
            return;
        }
        viewModel.setProfileClass("esc_general");
        // getProductName can return null, in which case the fixed "USB Printer" text is used.
        String description = usbDevice.getProductName();
        if (description == null) {
            description = "USB Printer";
        }
        viewModel.setDescription(description);
        viewModel.setName("usb_" + vid + "_" + pid);
    }

    /**
     * When the activity is started with a "usbDevice" extra, that device is applied as if it had
     * been picked in the USB list.
     */
    private void handleIntentUsbDevice() {
        Intent intent = getIntent();
        if (intent.hasExtra("usbDevice")) {
            final UsbDevice usbDevice = intent.getParcelableExtra("usbDevice");
            applyUsbDevice(usbDevice);
        }
    }

    /**
     * Guesses the profile and print settings from a device name. A null name becomes "unknown" and
     * falls to the general default. Names are lowercased with Locale.ROOT so the result does not
     * depend on device language. Branches are tried in order and the first match wins, so a longer
     * prefix in an earlier group beats its shorter prefix in a later group. Fields a branch does
     * not set keep the values the entity already holds.
     */
    public void selectDriverByName(@Nullable String name) {
        if (name == null) {
            name = "unknown";
        }
        name = name.toLowerCase(Locale.ROOT);
        // The three groups above the bare-prefix test are ordered from most specific down, so a
        // name matching a longer prefix never falls to the generic 384-dot branch below. These
        // branches return early and leave the protocol unchanged.
        if (name.startsWith("peripage_a8+") || name.startsWith("peripage_a8p") || name.startsWith("peripage_q9")
                || name.startsWith("peripage_q7p") || name.startsWith("peripage_a7")|| name.startsWith("peripage+")) {
            viewModel.setProfileClass("peripage");
            viewModel.setDotsPerLine(576);
            viewModel.setDensity(304);
            viewModel.setLanDelay(500);
            return;
        }

        if (name.startsWith("peripage_a9+") || name.startsWith("peripage_q9p") || name.startsWith("peripage_q9s")) {
            viewModel.setProfileClass("peripage");
            viewModel.setDotsPerLine(864);
            viewModel.setDensity(304);
            viewModel.setLanDelay(650);
            viewModel.setSkipLinesAfterJob(3);
            return;
        }

        if (
                name.startsWith("peripage_a3_") || name.startsWith("peripage_a9_")) {
            viewModel.setProfileClass("peripage");
            viewModel.setDotsPerLine(576);
            viewModel.setDensity(203);
            viewModel.setLanDelay(500);
            viewModel.setSkipLinesAfterJob(3);
            return;
        }

        if (name.startsWith("peripage")) {
            viewModel.setProfileClass("peripage");
            viewModel.setDotsPerLine(384);
            viewModel.setDensity(203);
            viewModel.setLanDelay(250);
            return;
        }
        if (name.startsWith("paperang")) {
            viewModel.setProfileClass("paperang");
            viewModel.setDotsPerLine(384);
            viewModel.setDensity(203);
            viewModel.setAbsMode(2);
            return;
        }
        if (name.startsWith("xw004")
                || name.startsWith("xw006")
                || name.startsWith("xw008")
                || name.startsWith("jx002")
        ) {
            // This group and the next three force BLE and choose the same profile. They differ in
            // absMode, dots per line (576 or 384), density (304 or 203) and delay.
            viewModel.setProtocol(Constant.PROTOCOL_BLE);
            viewModel.setProfileClass("cat_printer");
            viewModel.setAbsMode(1);
            viewModel.setDotsPerLine(576);
            viewModel.setDensity(304);
            viewModel.setLanDelay(0);
            viewModel.setSkipLinesAfterJob(4);
        } else if (name.startsWith("lp100s")
                || name.startsWith("lp100-le")
                || name.startsWith("ly100")
                || name.startsWith("lp220")
                || name.startsWith("yintibao-")
                || name.startsWith("p100")
                || name.startsWith("mp100")
                || name.startsWith("mp200")
                || name.startsWith("mp220")
        ) {
            viewModel.setProtocol(Constant.PROTOCOL_BLE);
            viewModel.setProfileClass("cat_printer");
            viewModel.setAbsMode(0);
            viewModel.setDotsPerLine(576);
            viewModel.setDensity(304);
            viewModel.setLanDelay(250);
            viewModel.setSkipLinesAfterJob(4);
        } else if (
                        name.startsWith("gt01")
                        || name.startsWith("gb01")
                        || name.startsWith("gb02")
                        || name.startsWith("gb03")
                        || name.startsWith("gb04")
                        || name.startsWith("xw005")
                        || name.startsWith("xw007")
                        || name.startsWith("xw009")
                        || name.startsWith("jx001")
                        || name.startsWith("jx006")
                        || name.startsWith("xw003")
                        || name.startsWith("m01")
                        || name.startsWith("pr07")
                        || name.startsWith("pr02")
                        || name.startsWith("ly01")
                        || name.startsWith("ly02")
                        || name.startsWith("ly03")
                        || name.startsWith("ly10")
                        || name.startsWith("x5")
                        || name.startsWith("x6")
                        || name.startsWith("x7")
                        || name.startsWith("x8")
        ) {
            viewModel.setProtocol(Constant.PROTOCOL_BLE);
            viewModel.setProfileClass("cat_printer");
            viewModel.setAbsMode(1);
            viewModel.setDotsPerLine(384);
            viewModel.setDensity(203);
            viewModel.setLanDelay(0);
            viewModel.setSkipLinesAfterJob(4);
        } else if (
                name.startsWith("yt01")
                        || name.startsWith("yt02")
                        || name.startsWith("mx01")
                        || name.startsWith("mx02")
                        || name.startsWith("mx03")
                        || name.startsWith("mx05")
                        || name.startsWith("mx06")
                        || name.startsWith("mx07")
                        || name.startsWith("mx08")
                        || name.startsWith("mx09")
                        || name.startsWith("mx10")
                        || name.startsWith("mx11")
                        || name.startsWith("miniprinter")
                        || name.startsWith("jl-br22")
                        || name.startsWith("urbanworxkidscamera")
                        || name.startsWith("cylobtprinter")
                        || name.startsWith("starpany200")
                        || name.startsWith("mxpc")
                        || name.startsWith("mxtp")
                        || name.startsWith("bq01")
                        || name.startsWith("bq02")
                        || name.startsWith("bq05")
                        || name.startsWith("bq06")
                        || name.startsWith("bq07")
                        || name.startsWith("bq08")
                        || name.startsWith("bq7a")
                        || name.startsWith("bq95")
                        || name.startsWith("bq96")
                        || name.startsWith("az-p2108x")
                        || name.startsWith("sc")
                        || name.startsWith("lx")
                        || name.startsWith("mxw")
                        || name.startsWith("ewtto")
                        || name.startsWith("lp100")
        ) {
            viewModel.setProtocol(Constant.PROTOCOL_BLE);
            viewModel.setProfileClass("cat_printer");
            viewModel.setAbsMode(0);
            viewModel.setDotsPerLine(384);
            viewModel.setDensity(203);
            viewModel.setLanDelay(250);
            viewModel.setSkipLinesAfterJob(4);
        } else if (
                name.startsWith("mr.in")||
                        name.startsWith("mht-")
        ) {
            viewModel.setProfileClass("esc_gs_v_0");
            viewModel.setDotsPerLine(384);
            viewModel.setDensity(203);
            viewModel.setSkipLinesAfterJob(2);
            viewModel.setAbsMode(0);
            viewModel.setLanDelay(100);
            // The delay starts at 100 and is set to 0 when the current entity is already BLE. The
            // value depends on the protocol set before this call, which is why onCreate's device
            // observer sets the protocol first.
            final PrinterEntity printerEntity = viewModel.getCurrentPrinterLive().getValue();
            if(printerEntity.getProtocol() == Constant.PROTOCOL_BLE){
                viewModel.setLanDelay(0);
            }
        }
        else if (
                name.startsWith("g5-")
        ) {
            viewModel.setProfileClass("dothan_printer");
            viewModel.setDotsPerLine(384);
            viewModel.setDensity(203);
            viewModel.setSkipLinesAfterJob(2);
            viewModel.setAbsMode(0);
            viewModel.setLanDelay(10);
        } else {
            // Any unmatched name gets the general profile and also resets the graphics command and
            // language type, which no other branch touches.
            viewModel.setProfileClass("esc_general");
            viewModel.setGraphicsCommand(0);
            viewModel.setDotsPerLine(384);
            viewModel.setDensity(203);
            viewModel.setPrintLanguageType(0);
            viewModel.setAbsMode(0);
            viewModel.setLanDelay(25);
            viewModel.setSkipLinesAfterJob(2);
        }
    }

    /**
     * The toolbar's up arrow just finishes this screen without saving; all other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
