/*
 * Shows and edits the Paperang profile for the current printer and can run a live test against the
 * device. The view-model observer fills the darkness radios and sleep spinner; presets, radios and
 * the spinner write back through the view model. Each resume binds to the print service through
 * PrinterConnection, which sets up the driver and connects, and PaperangConsoleCallback shows the
 * printer's replies and enables the test button. Printer work runs on one single-thread executor,
 * and view changes come back through a main-looper handler. Each pause disconnects, unregisters
 * the console and unbinds.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.sdk.IConsole;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.PaperangP1Driver;
import jalvivia.sdk.transport.PrintToMemory;
import jalvivia.sdk.utils.BytesBuffer;
import ru.a402d.rawbtprinter.R;
import util.StatusBarHelper;

public class ProfilePaperangActivity extends BaseActivity {

    /**
     * One thread, so connection setup, the query series and test pages run strictly one after
     * another and never send into the shared transport at the same time.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used by the helper classes to move view and toast work from executor and binder threads onto
     * the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private Spinner sleepSpinner = null;
    private ArrayAdapter sleepAdapter;
    /**
     * Written on the executor thread in PrinterConnection and read by later executor jobs; it
     * holds either a P1 or a P2 driver.
     */
    volatile PaperangP1Driver driver;

    Context context;
    /**
     * Selects the response parser in PaperangConsoleCallback. It stays 2 unless the profile class is
     * "paperang", which sets 1.
     */
    int protocolVersion = 2;

    IJalviViaPrintService printService = null;

    private final ServiceConnection connection = new PrinterConnection(this);

    final IConsole console = new PaperangConsoleCallback(this);

    /**
     * The driver builds its command bytes here; each job then sends transport.getBuffer() through
     * the print service.
     */
    PrintToMemory transport = new PrintToMemory();
    /**
     * Holds reply bytes from the printer until parsed; cleared at the start of each query series.
     */
    volatile BytesBuffer  responseBuffer = new BytesBuffer();


    /**
     * Maps stored darkness 2, 1 and 0 to the high, middle and lite radios; any other value leaves
     * the radios as they were.
     */
    private void applyEntity(PrinterEntity protocolProfile) {


        switch (protocolProfile.getDarkness()) {
            case 2:
                ((RadioButton) findViewById(R.id.radio_darkness_hight)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.radio_darkness_middle)).setChecked(true);
                break;
            case 0:
                ((RadioButton) findViewById(R.id.radio_darkness_lite)).setChecked(true);
                break;

        }

        try {
            // Stored milliseconds become the spinner's second text, for example 3000 to "3"; the
            // try keeps a failure here from reaching the observer.
            String x = "" + (protocolProfile.getSleepAfter() / 1000);
            sleepSpinner.setSelection(sleepAdapter.getPosition(x));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Kept for Toasts shown from PrinterConnection and PaperangConsoleCallback.
        this.context = this;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_paperang);
        final View root = findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) StatusBarHelper.setStatusBarColor(this, getColor(
            R.color.colorActionBarStatusBar));

        setTitle("Paperang profile");

        // Включить кнопку "Вернуться назад" в заголовке окна
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Each preset writes density, sleep time in milliseconds and dots per line, then closes
        // the screen; for example, this one stores 304, 6000 and 936.
        findViewById(R.id.profile_paperang_reset).setOnClickListener(v -> {
            viewModel.setDensity(304);
            viewModel.setSleepAfter(6000);
            viewModel.setDotsPerLine(936);
            this.finish();
        });

        findViewById(R.id.profile_paperang_setting_first_fix).setOnClickListener(v -> {
            viewModel.setDensity(203);
            viewModel.setSleepAfter(1000);
            viewModel.setDotsPerLine(384);
            this.finish();
        });

        findViewById(R.id.profile_paperang_setting_p2_p1).setOnClickListener(v -> {
            viewModel.setDensity(304);
            viewModel.setSleepAfter(3000);
            viewModel.setDotsPerLine(576);
            this.finish();
        });


        findViewById(R.id.profile_paperang_setting_p2_original).setOnClickListener(v -> {
            viewModel.setDensity(304);
            viewModel.setSleepAfter(5000);
            viewModel.setDotsPerLine(864);
            this.finish();
        });


        // The radio values 0, 1 and 2 are the same darkness codes that applyEntity reads back.
        findViewById(R.id.radio_darkness_lite).setOnClickListener(v -> {

            viewModel.setDarkness(0);

        });

        findViewById(R.id.radio_darkness_middle).setOnClickListener(v -> {

            viewModel.setDarkness(1);
        });

        findViewById(R.id.radio_darkness_hight).setOnClickListener(v -> {
            viewModel.setDarkness(2);

        });


        this.sleepSpinner = (Spinner) findViewById(R.id.spinner_sleep);
        // Create an ArrayAdapter using the string array and a default spinner layout

        sleepAdapter = ArrayAdapter.createFromResource(this,
            R.array.printer_sleep, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        sleepAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Apply the adapter to the spinner
        sleepSpinner.setAdapter(sleepAdapter);

        sleepSpinner.setOnItemSelectedListener(



            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    TextView tv =(TextView) parent.getChildAt(0) ;
                    tv.setTextColor(getResources().getColor(
                        R.color.colorRadioButton));

                    String item = parent.getSelectedItem().toString();

                    int sleep = Integer.parseInt(item);

                    viewModel.setSleepAfter(sleep * 1000);


                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        // The button is only visible after onPrinterConnect, so by then PrinterConnection has set
        // the driver and transport.
        findViewById(R.id.test_action).setOnClickListener(v ->{

            executor.execute(() -> {

                try {

                    // The driver writes the test page into the transport, and only then is the
                    // buffer sent; only a RemoteException is caught.
                    driver.testPage();
                    printService.printerSend(transport.getBuffer());

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            });


        });

        viewModel.getCurrentPrinterLive().observe(this, new Observer<PrinterEntity>() {
            @Override
            public void onChanged(PrinterEntity protocolProfile) {
                applyEntity(protocolProfile);


            }
        });

    }


    /**
     * The printer is disconnected and the console unregistered while the binder is still usable,
     * and only then unbound. printService is null when no service is connected; the unbind runs
     * then too.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Выполнить необходимые действия при отсоединении от сервиса печати

        if (printService != null) {
            try {
                printService.printerDisconnect();
                printService.unregisterConsole(console);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        unbindService(connection);


    }

    @Override
    protected void onDestroy() {
        // shutdown lets jobs already queued finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume until the console reports a connected printer.
        findViewById(R.id.test_action).setVisibility(View.GONE);
        // Binding on each resume pairs with the unbind in onPause; BIND_AUTO_CREATE starts the
        // service if it is not running.
        bindService(JalviviaApiHelper.createExplicitIntent(), connection, Context.BIND_AUTO_CREATE);


    }

}
