/*
 * Edits the ESC printer profile of the current printer and sends test prints through a bound print
 * service. onCreate wires each control to a viewModel setter and binds the service. Its last step
 * observes the current printer, so applyEntity pushes the stored values back into the views, and
 * the listeners write user changes back. Some spinners store a position (graphics, cut, skip
 * lines), others store the number read from the item text (LAN delay, sleep seconds), and code
 * pages map by position into the list from PrinterEncoding.getCodePages. Test prints build a print
 * job, serialize it and hand it to printService, and the image test runs on a single background
 * thread.
 */
package ru.a402d.rawbtprinter.activity;

import util.PrinterLanguages;
import util.StatusBarHelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.api.JalviviaPrintJob;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.PrinterEncoding;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.EscGraphicsCommandList;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

public class ProfileEscActivity extends BaseActivity {
    private ArrayAdapter lanDelayAdapter;
    private ArrayAdapter sleepAdapter;
    /**
     * Single thread, so graphics test jobs queued by repeated taps run one after another off the
     * main thread; it is shut down in onDestroy.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Spinner codePageSpinner = null;
    private Spinner graphicsSpinner = null;
    private Spinner lanDelaySpinner = null;
    private Spinner sleepSpinner = null;

    /**
     * Lets lambdas and the inner listener classes pass the activity as a Context or start
     * activities from it.
     */
    private final ProfileEscActivity self = this;

    /**
     * Fills the code page spinner with encoding names and preselects the one equal to the current
     * printer's code page; with no match the first entry stays selected. Called from applyEntity,
     * so the adapter is rebuilt on every printer update.
     */
    private void populateCodePages() {

        List<String> spinnerArray = new ArrayList<>();
        int selectedPos = 0;
        List<PrinterEncoding> codePages = PrinterEncoding.getCodePages(this);
        for (int i = 0, s = codePages.size(); i < s; i++) {
            PrinterEncoding pe = codePages.get(i);
            spinnerArray.add(pe.getName());
            //select current
            if (viewModel.getCurrentPrinterLive().getValue().getCodePage().equals(pe.getName()))
                selectedPos = i;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, spinnerArray); //selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        codePageSpinner.setAdapter(spinnerArrayAdapter);
        codePageSpinner.setSelection(selectedPos);
        // CodePageListener turns a position back into an encoding by fetching the same list again,
        // so both depend on getCodePages returning the same order each time.
        codePageSpinner.setOnItemSelectedListener(new CodePageListener());
    }

    /**
     * Fills the graphics spinner from EscGraphicsCommandList; the selected position is stored as
     * the graphics command number, and the selection itself is set later by applyEntity.
     */
    private void populateGraphicsCommands() {

        EscGraphicsCommandList spinnerArray
                = new EscGraphicsCommandList();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item, spinnerArray); //selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        graphicsSpinner.setAdapter(spinnerArrayAdapter);

        graphicsSpinner.setOnItemSelectedListener(new GraphicsCommandListener());
    }

    /**
     * Opens a URL in an app picked from a chooser, or shows a toast when no installed app can view
     * it.
     */
    private void openUrl(String url) {
        Uri webpage = Uri.parse(url);
        PackageManager packageManager = getPackageManager();
        Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(webpage);
        String chooserTitle = "Open url with ..";
        Intent chooserIntent = Intent.createChooser(webIntent, chooserTitle);
        // The check is made on the plain view intent rather than the chooser, so the toast shows
        // when nothing can handle the link itself.
        if (webIntent.resolveActivity(packageManager) != null) {
            startActivity(chooserIntent);
        } else
            Toast.makeText(this, "BROWSER NOT FOUND",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Pushes one printer entity into every control and runs on each change of the observed
     * printer. It reads graphicsSpinner, codePageSpinner, both delay spinners and their adapters,
     * so all of them must exist before the observer is registered.
     */
    private void applyEntity(PrinterEntity printerEntity) {
        populateCodePages();

        ((RadioButton) findViewById(R.id.bt_lang_0)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_1)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_2)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_3)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_4)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_5)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_6)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_7)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_8)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_9)).setChecked(false);
        ((RadioButton) findViewById(R.id.bt_lang_10)).setChecked(false);

        // All eleven language buttons are cleared first so only the stored type ends up checked; a
        // type outside 0..10 leaves none checked.
        switch (printerEntity.getPrintLanguageType()) {
            case 0:
                ((RadioButton) findViewById(R.id.bt_lang_0)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.bt_lang_1)).setChecked(true);
                break;

            case 2:
                ((RadioButton) findViewById(R.id.bt_lang_2)).setChecked(true);
                break;

            case 3:
                ((RadioButton) findViewById(R.id.bt_lang_3)).setChecked(true);
                break;

            case 4:
                ((RadioButton) findViewById(R.id.bt_lang_4)).setChecked(true);
                break;
            case 5:
                ((RadioButton) findViewById(R.id.bt_lang_5)).setChecked(true);
                break;
            case 6:
                ((RadioButton) findViewById(R.id.bt_lang_6)).setChecked(true);
                break;

            case 7:
                ((RadioButton) findViewById(R.id.bt_lang_7)).setChecked(true);
                break;

            case 8:
                ((RadioButton) findViewById(R.id.bt_lang_8)).setChecked(true);
                break;

            case 9:
                ((RadioButton) findViewById(R.id.bt_lang_9)).setChecked(true);
                break;

            case 10:
                ((RadioButton) findViewById(R.id.bt_lang_10)).setChecked(true);
                break;
        }

        ((EditText) findViewById(R.id.bytes_init)).setText(printerEntity.getBytes_init());
        ((EditText) findViewById(R.id.bytes_finish)).setText(printerEntity.getBytes_finish());

        // The stored graphics command is a position in EscGraphicsCommandList order.
        graphicsSpinner.setSelection(printerEntity.getGraphicsCommand());
        ((SwitchCompat) findViewById(R.id.box_abs_mode)).setChecked(printerEntity.get_abs_mode() == 1);
        /* LAN delay */
        try {
            // The delay is matched by its text in the lan_delay array; for example a stored 100
            // becomes the string "100" and its position is looked up. A failure is only printed
            // and the spinner keeps its selection.
            String s = printerEntity.get_lan_delay() + "";
            lanDelaySpinner.setSelection(lanDelayAdapter.getPosition(s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        /* Sleep delay*/
        try {
            // Sleep is stored in milliseconds but listed in seconds: 5000 becomes "5", and integer
            // division also turns 5500 into "5".
            String s = (printerEntity.getSleepAfter() / 1000L) + "";
            sleepSpinner.setSelection(sleepAdapter.getPosition(s));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cut and skip-lines spinners get a fresh adapter on each update and then select the
        // stored index directly; their listeners write the position back unchanged.
        Spinner spinnerCut = (Spinner) findViewById(R.id.spinnerCut);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.cut_commands,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerCut.setAdapter(adapter);
        spinnerCut.setSelection(printerEntity.getCutCommand());
        spinnerCut.setOnItemSelectedListener(new CutCommandListener());

        Spinner spinnerSkipLinesAfterJob = (Spinner) findViewById(R.id.spinnerLines);
        ArrayAdapter<CharSequence> adapterSkipLinesAfterJob = ArrayAdapter.createFromResource(this,
                R.array.lines_after_job,
                android.R.layout.simple_spinner_item);
        adapterSkipLinesAfterJob.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerSkipLinesAfterJob.setAdapter(adapterSkipLinesAfterJob);
        spinnerSkipLinesAfterJob.setSelection(printerEntity.getSkipLinesAfterJob());
        spinnerSkipLinesAfterJob.setOnItemSelectedListener(new SkipLinesListener());

        // this profile class hides some options
        if ("esc_gs_v_0".equals(printerEntity.getProfileClass())) {
            findViewById(R.id.textViewEscCodepage).setVisibility(View.GONE);
            findViewById(R.id.block_esc_codepage).setVisibility(View.GONE);
            findViewById(R.id.textViewEscGraphics).setVisibility(View.GONE);
            findViewById(R.id.block_esc_graphics).setVisibility(View.GONE);
            findViewById(R.id.textViewEscLanguage).setVisibility(View.GONE);
            findViewById(R.id.block_esc_language).setVisibility(View.GONE);
            findViewById(R.id.textViewCut).setVisibility(View.GONE);
            findViewById(R.id.spinnerCut).setVisibility(View.GONE);
        }

    }

    // Activity is holding ServiceConnection internally
    public IJalviViaPrintService printService = null;
    /**
     * Keeps printService current: it is set from the binder on connect and cleared on disconnect,
     * so calls made before binding completes find it null.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            printService = IJalviViaPrintService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            printService = null;
        }
    };

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Sends one text line to the current printer as a single-copy job on the "simple" template,
     * using that printer's string attributes; the job reaches the service as the JSON produced by
     * GSON(). Any failure, including an unbound service, is only printed.
     */
    public void printText(String text) {

        try {

            PrinterEntity e = viewModel.getCurrentPrinterLive().getValue();
            JalviviaPrintJob pj = new jalvivia.sdk.JalviviaPrintJob();
            pj.setPrinter(e.getName());
            pj.setTemplate("simple");

            pj.setCopies(1);
            pj.println(text, e.getAttributesString());

            printService.printJalviviaPrintJob(pj.GSON());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the spinner fields and adapters are assigned before
     * populateGraphicsCommands and before the printer observer is registered at the end, because
     * applyEntity reads all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_esc);


        // Pads the root view by the system bar insets so content is not drawn under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, windowInsets) -> {
            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);

            return windowInsets;
        });

        // Context.getColor(int) needs API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusColor = getColor(R.color.c_status_bar);
            StatusBarHelper.setStatusBarColor(this, statusColor);
        }

        setTitle("ESC general profile");

        // Binding is asynchronous, so printService stays null until onServiceConnected runs.
        if (printService == null)
            bindService(JalviviaApiHelper.createExplicitIntent(), serviceConnection, Context.BIND_AUTO_CREATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each button stores its own language type number 0..10, matching the switch in
        // applyEntity.
        findViewById(R.id.bt_lang_0).setOnClickListener(v -> viewModel.setPrintLanguageType(0));
        findViewById(R.id.bt_lang_1).setOnClickListener(v -> viewModel.setPrintLanguageType(1));
        findViewById(R.id.bt_lang_2).setOnClickListener(v -> viewModel.setPrintLanguageType(2));
        findViewById(R.id.bt_lang_3).setOnClickListener(v -> viewModel.setPrintLanguageType(3));
        findViewById(R.id.bt_lang_4).setOnClickListener(v -> viewModel.setPrintLanguageType(4));
        findViewById(R.id.bt_lang_5).setOnClickListener(v -> viewModel.setPrintLanguageType(5));
        findViewById(R.id.bt_lang_6).setOnClickListener(v -> viewModel.setPrintLanguageType(6));
        findViewById(R.id.bt_lang_7).setOnClickListener(v -> viewModel.setPrintLanguageType(7));
        findViewById(R.id.bt_lang_8).setOnClickListener(v -> viewModel.setPrintLanguageType(8));
        findViewById(R.id.bt_lang_9).setOnClickListener(v -> viewModel.setPrintLanguageType(9));
        findViewById(R.id.bt_lang_10).setOnClickListener(v -> viewModel.setPrintLanguageType(10));

        // SAVE
        findViewById(R.id.save_bytes).setOnClickListener(v -> {
            try {
                // The setter throws on text it cannot accept, and the toast reports it.
                viewModel.setBytesInitAndFinish(((EditText) findViewById(R.id.bytes_init)).getText().toString(),
                        ((EditText) findViewById(R.id.bytes_finish)).getText().toString());
            } catch (Exception e) {
                showToast(getString(R.string.wrong_data));
                return;
            }
        });

        // HELP
        findViewById(R.id.binary_help).setOnClickListener(v -> {
            // Opens the bundled how_bytes.html page by sending its asset URL as text to
            // MainActivity.
            Intent myIntent = new Intent(self, MainActivity.class);
            myIntent.setAction(Intent.ACTION_SEND);
            myIntent.putExtra(Intent.EXTRA_TEXT, "file:///android_asset/how_bytes.html");
            myIntent.setType("text/html");
            self.startActivity(myIntent);
        });

        // Assigned here, before populateGraphicsCommands and the observer use them.
        graphicsSpinner = (Spinner) findViewById(R.id.spinnerDriver);
        codePageSpinner = (Spinner) findViewById(R.id.spinnerCodePage);

        // YT
        findViewById(R.id.youtube_btn).setOnClickListener(v -> openUrl("https://www.youtube.com/watch?v=i6ozxCm3wtE"));
        // TEST IMAGE
        findViewById(R.id.graphics_test).setOnClickListener(v -> {

            Toast.makeText(self, getString(R.string.begin_test_print), Toast.LENGTH_SHORT).show();
            // Decoding, writing the file and the service call all run on the executor, away from
            // the main thread.
            executor.execute(() -> {
                try {
                    Bitmap btm = BitmapFactory.decodeStream(getAssets().open("test-circle.png"));
                    if (btm != null) {
                        // The asset is re-encoded as PNG at test.png in the cache directory so the
                        // job can refer to it by file URI; the bitmap is recycled once written.
                        File path = new File(Objects.requireNonNull(RawPrinterApp.getAppContext()).getCacheDir().toString(), "/test.png");
                        OutputStream os = new FileOutputStream(path);
                        btm.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                        os.close();
                        btm.recycle();
                        JalviviaPrintJob pj = new jalvivia.sdk.JalviviaPrintJob();
                        pj.setCopies(1);
                        pj.setTemplate("simple");
                        pj.setPrinter(viewModel.getCurrentPrinterLive().getValue().getName());
                        // The image is sent unscaled with graphic filter 9.
                        AttributesImage ai = new AttributesImage();
                        ai.setDoScale(false);
                        ai.setGraphicFilter(9);
                        pj.image(Uri.fromFile(path), ai);
                        printService.printJalviviaPrintJob(pj.GSON());
                    }
                } catch (OutOfMemoryError | Exception e) {
                    // OutOfMemoryError is caught alongside exceptions, and either one is only
                    // printed.
                    e.printStackTrace();
                }
            });

        });

        /* LAN DELAY */
        lanDelaySpinner = (Spinner) findViewById(R.id.lan_delay_spinner);
        // The listener parses the selected item text, so the stored delay is the item's number,
        // not its position.
        lanDelayAdapter = ArrayAdapter.createFromResource(this,
                R.array.lan_delay,
                android.R.layout.simple_spinner_item);
        lanDelayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        lanDelaySpinner.setAdapter(lanDelayAdapter);

        lanDelaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String s = parentView.getSelectedItem().toString();
                viewModel.setLanDelay(Integer.parseInt(s));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        /* SLEEP DELAY */
        sleepSpinner = (Spinner) findViewById(R.id.bt_sleep);
        // job_sleep items are listed in seconds.
        sleepAdapter = ArrayAdapter.createFromResource(this,
                R.array.job_sleep,
                android.R.layout.simple_spinner_item);

        sleepAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        sleepSpinner.setAdapter(sleepAdapter);

        sleepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String s = parentView.getSelectedItem().toString();
                // Seconds from the list are stored as milliseconds, for example "3" becomes 3000.
                viewModel.setSleepAfter(1000 * Integer.parseInt(s));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        findViewById(R.id.box_abs_mode).setOnClickListener(v -> {
            try {

                // The switch state is stored as 1 for on and 0 for off, the same encoding
                // applyEntity reads back.
                int value = (((SwitchCompat) findViewById(R.id.box_abs_mode)).isChecked() ? 1 : 0);
                viewModel.setAbsMode(value);
            } catch (Exception e) {
                showToast(getString(R.string.wrong_data));
                return;
            }

        });

        findViewById(R.id.test_short).setOnClickListener(v -> {
            Toast.makeText(self, getString(R.string.begin_test_print), Toast.LENGTH_SHORT).show();
            // Fixed letters, digits and symbols followed by a sample line for the printer's print
            // language.
            printText(
                    "***** Short Test *****\n" +
                            "ABCDEFGHIJKLMNOPRSTUVWXYZ\n" +
                            "0123456789~!@#$%^&*`{}=|№\n" +
                            PrinterLanguages.getSampleText(viewModel.getCurrentPrinterLive().getValue().getPrintLanguage()) + "\n"
            );
        });

        populateGraphicsCommands();
        // applyEntity touches every spinner and adapter set up above, so the observer is
        // registered after all of them.
        viewModel.getCurrentPrinterLive().observe(this, this::applyEntity);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate and stops the executor; shutdown lets an already
        // queued test print finish but accepts no new task.
        unbindService(serviceConnection);
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Stores the selected position as the graphics command index after recoloring the shown item.
     */
    class GraphicsCommandListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Child 0 is the view showing the current selection; the recolor only affects
            // appearance, so any failure, such as a missing child, is ignored.
            try {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.c_spinner_text));
            } catch (Exception ignored) {
            }
            viewModel.setGraphicsCommand(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Stores the selected position as the cut command index.
     */
    class CutCommandListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.c_spinner_text));
            } catch (Exception ignored) {
            }
            viewModel.setCutCommand(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Looks the encoding up by position and stores its name, not the index.
     */
    class CodePageListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.c_spinner_text));
            } catch (Exception ignored) {
            }
            List<PrinterEncoding> codePages = PrinterEncoding.getCodePages(self);
            PrinterEncoding pe = codePages.get(pos);
            viewModel.setCodePage(pe.getName());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Stores the selected position as the number of lines skipped after a job.
     */
    class SkipLinesListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.c_spinner_text));
            } catch (Exception ignored) {
            }
            viewModel.setSkipLinesAfterJob(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
