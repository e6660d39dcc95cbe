/*
 * Edits one stored printer's settings and sends test prints to it. The view model holds the
 * current PrinterEntity, and observing its LiveData drives bindEntity, which fills the form and
 * shows or hides groups by profile class and id; user edits go back through view model setters.
 * onCreate binds to the print service, and PrintServiceConnection stores printService and
 * registers PrintCallback and ConsoleCallback, which write progress, status and byte counts back
 * into fields here. Each test print builds a JalviviaPrintJob, calls beginPrintJob to reset that
 * shared state, then hands the job's JSON to printService.
 */
package ru.a402d.rawbtprinter.activity;

import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.editor.binding.EditPrinterBinding;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import util.PrinterLanguages;
import util.StatusBarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.api.JalviviaPrintJob;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.sdk.ICallback;
import jalvivia.sdk.IConsole;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.transport.Constant;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

public class EditPrinterActivity extends BaseActivity {

    /**
     * Holds -1 until bindEntity receives an entity. Ids 0 to 2 are handled apart: bindEntity and
     * onCreateOptionsMenu use thresholds of 2 and 3 to choose which controls and menu items
     * appear.
     */
    private int printerId = -1;

    /**
     * Both callbacks are handed to the service in PrintServiceConnection.onServiceConnected, and
     * each keeps this activity to reach its views and fields.
     */
    final ICallback printCallback = new PrintCallback(this);
    final IConsole consoleCallback = new ConsoleCallback(this);
    /**
     * Written by ConsoleCallback as data passes and zeroed by beginPrintJob at the start of each
     * job.
     */
    long bytesSent = 0;
    long bytesReceived = 0;
    /**
     * Built once in onCreate; PrintCallback.onPrintError sets its flags and the message extra
     * before each start.
     */
    Intent errorIntent;

    /**
     * PrintCallback changes views only for the job whose id equals this. The initial value cannot
     * equal a UUID string from beginPrintJob.
     */
    String printJobId = "ahz";
    /**
     * Set by beginPrintJob and cleared by PrintCallback's finish callbacks. The cancel button
     * reads it to choose between broadcasting a cancel and simply hiding the progress panel.
     */
    protected boolean printing = false;

    ProgressBar progressBar;
    TextView connectingText;
    TextView statsText;
    View progressContainer;


    /**
     * Null until PrintServiceConnection connects, and set back to null on disconnection.
     */
    public IJalviViaPrintService printService = null;

    private final ServiceConnection serviceConnection = new PrintServiceConnection(this);
    MenuItem deleteMenuItem;
    EditPrinterBinding binding;

    /**
     * Reloads the printer by id whatever result code the profile editor returns.
     */
    ActivityResultLauncher<Intent> profileLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> viewModel.loadPrinterById(printerId));

    /**
     * Acts only on RESULT_OK with extras. A missing "dots" key gives getInt's default of 0, which
     * saveDotsPerLine rejects with "min 200".
     */
    ActivityResultLauncher<Intent> calcDotsLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> {
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            int cdots = bundle.getInt("dots");
                            saveDotsPerLine(cdots);
                        }
                    }
                }
            });

    /**
     * Reads the printer on the calling thread, draws the ruler on the executor, then posts the
     * bitmap back to the preview through mainHandler. p is captured first, so the drawing uses the
     * entity that was current when the call was made.
     */
    private void updatePreview() {
        final PrinterEntity p = viewModel.getCurrentPrinterLive().getValue();
        executor.execute(() -> {
            Bitmap bitmap = createRulerBitmap(p);
            mainHandler.post(() -> binding.preview.setImageBitmap(bitmap));
        });
    }

    /**
     * On API 26 and up, removes the companion-device association for Bluetooth and BLE printers,
     * keyed by MAC. Any exception is swallowed so that deletion can go on.
     */
    private void disassociateDevice() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                PrinterEntity printer = viewModel.getCurrentPrinterLive().getValue();
                if (printer != null && (printer.getProtocol() == Constant.PROTOCOL_BT || printer.getProtocol() == Constant.PROTOCOL_BLE)) {
                    CompanionDeviceManager companionDeviceManager = getSystemService(CompanionDeviceManager.class);
                    companionDeviceManager.disassociate(printer.getMac());
                }
            }
        } catch(Exception e) {
            // nothing
        }
    }

    /**
     * Chooses the profile editor by protocol first: AIDL printers get the minimal editor whatever
     * their class. Otherwise the driver's profile class decides, and cpcl_general shares the ZPL
     * editor with tspl, epl and zpl. An unknown class shows a message and yields null, so nothing
     * is launched.
     */
    private void openProfileEditor() {
        PrinterEntity p = viewModel.getCurrentPrinterLive().getValue();

        Intent intent = switch (p.getProtocol()) {
            case Constant.PROTOCOL_AIDL
                    -> new Intent(this, ProfileMinimalActivity.class);
            default -> switch (p.getProfileClass()) {
                case "esc_general", "esc_gs_v_0"
                        -> new Intent(this, ProfileEscActivity.class);
                case "peripage"
                        -> new Intent(this, ProfilePeripageActivity.class);
                case "paperang", "paperang2"
                        -> new Intent(this, ProfilePaperangActivity.class);
                case "cpcl_general"
                        -> new Intent(this, ProfileZplActivity.class);
                case "cat_printer"
                        -> new Intent(this, ProfileCatActivity.class);
                case "tspl_general", "epl_general", "zpl_general"
                        -> new Intent(this, ProfileZplActivity.class);
                case "dothan_printer"
                        -> new Intent(this, ProfileMediumActivity.class);
                default -> {
                    RawPrinterApp.showMessage("Unknown driver");
                    yield null;
                }
            };
        };
        if (intent != null) {
            intent.putExtra("id", printerId);
            profileLauncher.launch(intent);
        }
    }
    /**
     * Runs on each change of the observed printer. A null value finishes the activity.
     */
    private void bindEntity(PrinterEntity p) {
        if (p == null) {
            finish();
            return;
        }
        printerId = p.getId();
        binding.connecting.setText(p.getConnecting());
        binding.description.setText(p.getDescription());
        binding.name.setText(p.getName());
        // Once the printer is current the box is disabled. The listener in onCreate acts only on
        // checking, so unchecking could never undo the default.
        binding.currentCheck.setChecked(p.isCurrent());
        binding.currentCheck.setEnabled(!p.isCurrent());

        binding.profileClass.setText(p.getProfileClass());
        // raw_transfer printers hide every rendering setting and the ruler, show the debug button,
        // and return before the preview, density, language and width are bound.
        if ("raw_transfer".equals(p.getProfileClass())) {
            binding.legacyView.setVisibility(View.GONE);
            binding.codePageGroup.setVisibility(View.GONE);
            binding.sleepGroup.setVisibility(View.GONE);
            binding.dotsGroup.setVisibility(View.GONE);
            binding.densityGroup.setVisibility(View.GONE);
            binding.frameGroup.setVisibility(View.GONE);
            binding.languageSpinner.setVisibility(View.GONE);
            binding.skipGroup.setVisibility(View.GONE);
            binding.lanDelayGroup.setVisibility(View.GONE);
            binding.rulerGroup.setVisibility(View.GONE);
            binding.lanGroup.setVisibility(View.GONE);
            binding.debugButton.setVisibility(View.VISIBLE);
            return;
        }
        updatePreview();
        // Only a density of exactly 304 selects the 304 button; any other value shows 203.
        if (p.getDensity() == 304) {
            binding.density304.setChecked(true);
        } else {
            binding.density203.setChecked(true);
        }
        // Ids above 2 get DPI, tests, profile and debug controls. Ids below 3 get the legacy text
        // and LAN group, and the ruler group appears only for ids below 2.
        binding.dpiGroup.setVisibility((p.getId() > 2)? View.VISIBLE : View.GONE);
        binding.testGroup.setVisibility((p.getId() > 2)? View.VISIBLE : View.GONE);
        binding.legacyView.setVisibility((p.getId() < 3)? View.VISIBLE : View.GONE);
        binding.profileButton.setVisibility((p.getId() > 2)? View.VISIBLE : View.GONE);
        binding.rulerGroup.setVisibility((p.getId() < 2)? View.VISIBLE : View.GONE);
        binding.lanGroup.setVisibility((p.getId() < 3)? View.VISIBLE : View.GONE);
        binding.debugButton.setVisibility((p.getId() > 2)? View.VISIBLE : View.GONE);

        // The spinner position must follow PrinterLanguages.languages order, because the listener
        // in onCreate maps a position back through the same list.
        binding.languageSpinner.setSelection(PrinterLanguages.languages.indexOf(p.getPrintLanguage()));
        binding.dotsEdit.setText(p.getDots_per_line()+"");
        binding.frameCheck.setChecked(p.isAddFrame());
    }

    // Test image: millimetre scale at the bottom, inch scale at the top, dot scale from 200 in the middle
    static Bitmap createRulerBitmap(PrinterEntity printer) {
        // The bitmap is one pixel per printer dot across the line. A density of 304 gives 12 dots
        // per mm, and any other value gives 8.
        int dots_per_line = printer.getDots_per_line();
        int dotsInMm = printer.getDensity() == 304 ? 12 : 8;

        int width = dots_per_line, height = 120;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDensity(72);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(false);
        paint.setSubpixelText(false);
        paint.setDither(false);


        // The frame runs along all four edges, with the right and bottom lines at width-1 and
        // height-1 so they fall inside the bitmap.
        canvas.drawLine(0, 0, dots_per_line - 1, 0, paint);
        canvas.drawLine(0, height - 1, dots_per_line - 1, height - 1, paint);
        canvas.drawLine(0, 0, 0, height - 1, paint);
        canvas.drawLine(dots_per_line - 1, 0, dots_per_line - 1, height - 1, paint);
        int i;
        // Millimetre ticks along the bottom start at y 108 for every mm, 96 for every 5 mm and 84
        // for every 10 mm, with a label. With 8 dots/mm and 384 dots, the 10 mm ticks fall at x
        // 79, 159, 239 and 319, labelled 10 to 40; the -1 puts each tick on the last dot of its
        // millimetre.
        for (i = dotsInMm; i < dots_per_line; i += dotsInMm) {
            canvas.drawLine(i - 1, 108, i - 1, height - 1, paint);
        }
        for (i = dotsInMm * 5; i < dots_per_line; i += dotsInMm * 5) {
            canvas.drawLine(i - 1, 96, i - 1, 108, paint);
        }
        int mn = 10;
        for (i = dotsInMm * 10; i < dots_per_line; i += dotsInMm * 10) {
            canvas.drawLine(i - 1, 84, i - 1, 96, paint);
            canvas.drawText(mn + "", i - 20, 96, paint);
            mn += 10;
        }
        canvas.drawText("mm", 8, 88, paint);

        mn = 1;
        // The inch scale at the top has a full tick every density dots. Inside each inch the
        // second loop adds a half tick at density/2 and quarter ticks at density/4 and
        // 3*density/4, using integer division. At 203 these land at offsets 100, 49 and 151, and
        // ticks past the right edge are clipped by the canvas.
        for (i = printer.getDensity(); i < dots_per_line; i += printer.getDensity()) {
            canvas.drawLine(i - 1, 0, i - 1, 47, paint);
            canvas.drawText(mn + "", i - 16, 40, paint);
            mn++;
        }
        for (i = 0; i < dots_per_line; i += printer.getDensity()) {
            canvas.drawLine(-1+ printer.getDensity()/2 +i, 0, (-1+ printer.getDensity()/2 +i), 36, paint);
            canvas.drawLine((-1+ printer.getDensity()/4 +i), 0, (-1+ printer.getDensity()/4 +i), 24, paint);
            canvas.drawLine((-1+3* printer.getDensity()/4 +i), 0, (-1+3* printer.getDensity()/4 +i), 24, paint);
        }
        canvas.drawText("inches", 8, 40, paint);


        // The dot scale starts at dot 200, the smallest width saveDotsPerLine accepts, on line y
        // 62. It has short ticks every 10 dots, longer ones every 50, and ticks crossing below the
        // line every 100. Only 200 is labelled.
        canvas.drawLine(200, 62, dots_per_line - 1, 62, paint);
        mn = 200;
        for (i = 200; i < dots_per_line; i += 10) {
            canvas.drawLine(i - 1, 62, i - 1, 56, paint);
        }
        for (i = 200; i < dots_per_line; i += 50) {
            canvas.drawLine(i - 1, 62, i - 1, 52, paint);
        }
        for (i = 200; i < dots_per_line; i += 100) {
            canvas.drawLine(i - 1, 72, i - 1, 52, paint);
        }
        canvas.drawText(mn + "", 200-30, 68, paint);

        return bitmap;
    }

    /**
     * Accepts widths from 200 to 2000 dots that are a multiple of 8, or of 12 at density 304. Only
     * the first failing check shows a toast. For example, 390 at 203 is in range, but 390 % 8 = 6,
     * so "not a multiple of 8" is shown and nothing is saved; 384 is saved.
     */
    private void saveDotsPerLine(int v) {
        boolean valid = true;
        if (v < 200) {
            valid = false;
            Toast.makeText(this,"min 200",Toast.LENGTH_SHORT).show();
        }
        if (valid && v > 2000) {
            valid = false;
            Toast.makeText(this,"max 2000",Toast.LENGTH_SHORT).show();
        }
        // The step comes from the live entity, so a density change made first alters which widths
        // pass.
        PrinterEntity p = viewModel.getCurrentPrinterLive().getValue();
        int step = 8;
        if (p.getDensity() == 304) {
            step = 12;
        }
        if (v % step != 0) {
            if (valid) {
                valid = false;
                Toast.makeText(this, "not a multiple of " + step, Toast.LENGTH_SHORT).show();
            }
        }

        if (valid) {
            viewModel.setDotsPerLine(v);
            Toast.makeText(this, R.string.print_width_saved, Toast.LENGTH_SHORT).show();
            RawPrinterApp.hideKeyboard(binding.dotsEdit, this);
        }

    }

    /**
     * Builds a one-copy job with the "simple" template that holds txt with the printer's string
     * attributes, starts tracking under a new UUID, and sends the job's JSON to the service. Any
     * exception is only printed to the log.
     */
    public void printText(String txt) {
        try {
            PrinterEntity p = viewModel.getCurrentPrinterLive().getValue();
            JalviviaPrintJob job = new jalvivia.sdk.JalviviaPrintJob();
            job.setIdJob(UUID.randomUUID().toString());
            // Runs before the send so that printJobId already matches when the service's first
            // callbacks arrive.
            beginPrintJob(job.getIdJob());
            job.setPrinter(p.getName());
            job.setTemplate("simple");
            job.setCopies(1);
            job.println(txt, p.getAttributesString());
            printService.printJalviviaPrintJob(job.GSON());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the state the callbacks read: it sets printing, records the id PrintCallback filters
     * on, zeroes the counters ConsoleCallback adds to, and shows the panel. It touches views
     * directly, so it must run on the main thread.
     */
    public void beginPrintJob(String id) {
        printing = true;
        printJobId = id;
        bytesSent = 0;
        bytesReceived = 0;
        progressBar.setProgress(0);
        statsText.setText(String.format(Locale.US,"Sent: %s / Received: %s", bytesSent, bytesReceived));
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EditPrinterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setStatusBarColor(this, getColor(R.color.white3));
        }

        errorIntent = new Intent(EditPrinterActivity.this, ErrorActivity.class);

        // These views are found by id rather than through binding; the callback classes write to
        // them.
        connectingText = findViewById(R.id.connecting_text);
        progressBar = findViewById(R.id.progressBar);
        statsText = findViewById(R.id.stats_text);
        progressContainer = findViewById(R.id.progress_container);
        View testCancelBtn = findViewById(R.id.test_btn_cancel);

        // The status text changes first. While a job runs, the button broadcasts the CANCEL
        // action; otherwise it only hides the panel.
        testCancelBtn.setOnClickListener(v -> {
            connectingText.setText(R.string.canceling3);
            if (printing) {
                Intent intent1 = new Intent();
                intent1.setAction("ru.a402d.rawbtprinter.action.CANCEL");
                sendBroadcast(intent1);
            } else {
                progressContainer.setVisibility(View.GONE);
            }
        });

        // printService is null in every new instance, so each onCreate binds, and onDestroy
        // unbinds.
        if (printService == null) {
            Intent explicitIntent = JalviviaApiHelper.createExplicitIntent();
            bindService(explicitIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only checking calls makeDefault; bindEntity disables the box once the printer is
        // current.
        binding.currentCheck.setOnCheckedChangeListener((v, checked) -> {
            if (checked) {
                viewModel.makeDefault();
            }
        });
        binding.profileButton.setOnClickListener(v -> openProfileEditor());
        // Each change of the current printer reaches bindEntity for as long as this activity is
        // active.
        viewModel.getCurrentPrinterLive().observe(this, this::bindEntity);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.printer_languages, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        binding.languageSpinner.setAdapter(adapter);

        // Recolours the selected item's view and stores the language at the chosen position. Any
        // exception, for example from getChildAt(0) returning null, is ignored.
        class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TextView tv = (TextView) parent.getChildAt(0);
                    tv.setTextColor(getResources().getColor(R.color.white2));
                    viewModel.setPrintLanguage(PrinterLanguages.languages.get(position));
                } catch (Exception ignored) {}
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }
        binding.languageSpinner.setOnItemSelectedListener(new LanguageSpinnerListener());

        // Empty or non-numeric input makes parseInt throw, which shows the incorrect-value toast.
        // A number goes through saveDotsPerLine's range and step checks.
        binding.dotsSaveButton.setOnClickListener(v -> {
            try {
                saveDotsPerLine(Integer.parseInt(binding.dotsEdit.getText().toString()));
            } catch (Exception e) {
                Toast.makeText(EditPrinterActivity.this, getString(R.string.incorrect_value), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });

        View testRuler = findViewById(R.id.ruler_btn);
        // Sets up the job and starts tracking on the main thread. A background task then draws the
        // ruler, writes it as PNG, attaches it by file URI, appends the printer's skip-lines count
        // and sends the job. The "none" template is used here, unlike the text tests.
        testRuler.setOnClickListener(v -> {

            jalvivia.sdk.JalviviaPrintJob job = new jalvivia.sdk.JalviviaPrintJob();
            job.setIdJob(UUID.randomUUID().toString());
            beginPrintJob(job.getIdJob());
            job.setPrinter(viewModel.getCurrentPrinterLive().getValue().getName());
            job.setCopies(1);
            job.setTemplate("none");

            AsyncTask.execute(() -> {
                try {
                    Bitmap bitmap = createRulerBitmap(viewModel.getCurrentPrinterLive().getValue());
                    if (bitmap != null) {
                        Context ctx = RawPrinterApp.getAppContext();
                        String path = Objects.requireNonNull(ctx).getCacheDir().toString();
                        // Every ruler print overwrites this same cache file.
                        File file = new File(path, "/test.png");
                        FileOutputStream fout = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        fout.flush();
                        fout.close();
                        // Recycled once the PNG is written, because the job refers to the file,
                        // not the bitmap.
                        bitmap.recycle();

                        AttributesImage attributes = new AttributesImage();
                        job.image(Uri.fromFile(file), attributes);
                        job.ln(viewModel.getCurrentPrinterLive().getValue().getSkipLinesAfterJob());
                        printService.printJalviviaPrintJob(job.GSON());
                    }
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                }
            });
        });

        // One intent is reused, and each click replaces its "printer" extra with the current
        // entity.
        final Intent cdotIntent = new Intent(this, CalcDotsActivity.class);
        binding.calcButton.setOnClickListener(v -> {
            PrinterEntity p = viewModel.getCurrentPrinterLive().getValue();
            cdotIntent.putExtra("printer", p);
            calcDotsLauncher.launch(cdotIntent);
        });

        binding.helpButton.setOnClickListener(v -> {
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.setAction(Intent.ACTION_SEND);
            // The asset page URL is passed as text/html shared text to MainActivity.
            intent1.putExtra(Intent.EXTRA_TEXT, "file:///android_asset/tpm.html");
            intent1.setType("text/html");
            startActivity(intent1);
        });

        binding.frameCheck.setOnCheckedChangeListener((button, checked) -> {
            viewModel.setAddFrame(checked);
        });

        // Density goes straight to the view model. saveDotsPerLine, the preview and the ruler
        // print read the new value from the entity.
        binding.density203.setOnClickListener(v -> viewModel.setDensity(203));
        binding.density304.setOnClickListener(v -> viewModel.setDensity(304));

        binding.legacyView.setText(getResources().getText(R.string.test));

        View testShort = findViewById(R.id.test_short);
        testShort.setOnClickListener(v -> {
            // Combines fixed ASCII lines with the sample text for the printer's language.
            String txt =
                    "***** Short Test *****\n" +
                            "ABCDEFGHIJKLMNOPRSTUVWXYZ\n" +
                            "0123456789~!@#$%^&*`{}=|№\n" +
                            PrinterLanguages.getSampleText(viewModel.getCurrentPrinterLive().getValue().getPrintLanguage()) +
                            "\n"
            ;
            printText(txt);
        });

        View testCodepage = findViewById(R.id.test_codepage);
        testCodepage.setOnClickListener(v -> {
            // Prints the language sample as is, upper-cased and lower-cased, then accented Latin
            // letters and ASCII symbols, all through printText.
            String txt =
                    "***** Test codepage *****\n" +
                            "ABCDEFGHIJKLMNOPRSTUVWXYZ\n" +
                            "0123456789~!@#$%^&*`{}=|№\n" +
                            PrinterLanguages.getSampleText(viewModel.getCurrentPrinterLive().getValue().getPrintLanguage()) +
                            "\n" +
                            PrinterLanguages.getSampleText(viewModel.getCurrentPrinterLive().getValue().getPrintLanguage()).toUpperCase() +
                            "\n" +
                            PrinterLanguages.getSampleText(viewModel.getCurrentPrinterLive().getValue().getPrintLanguage()).toLowerCase() +
                            "\n" +
                            "---------------------------\n" +
                            "GRAVE:\n" +
                            "à, è, ì, ò, ù, À, È, Ì, Ò, Ù \n" +
                            "ACUTE:\n" +
                            "á, é, í, ó, ú, ý, Á, É, Í, Ó, Ú, Ý\n" +
                            "CARET or CIRCUMFLEX:\n" +
                            "â, ê, î, ô, û, ð, Â, Ê, Î, Ô, Û, Ð\n" +
                            "TILDE:\n" +
                            "ã, ñ, õ, Ã, Ñ, Õ\n" +
                            "UMLAUT or DIAERESIS:\n" +
                            "ä, ë, ï, ö, ü, ÿ, Ä, Ë, Ï, Ö, Ü, Ÿ\n" +
                            "ANGSTROM:\n" +
                            "å, Å\n" +
                            "LIGATURES:\n" +
                            "æ, œ, Æ, Œ or ß\n" +
                            "CARON - CEDILLA:\n" +
                            "ç, Ç\n" +
                            "PUNCTUATION:\n" +
                            "¿ , ¡ \n" +
                            "---------------------------\n" +
                            "International characters\n" +
                            "#$@[\\]^{|}~\n" +
                            "---------------------------\n" +
                            "\n"
            ;
            printText(txt);
        });


        final Intent debugIntent = new Intent(this, DebugActivity.class);
        // The id is read at click time, so it follows the printer loaded at that moment.
        binding.debugButton.setOnClickListener(v -> {
            int id = viewModel.getCurrentPrinterLive().getValue().getId();
            debugIntent.putExtra("id", id);
            startActivity(debugIntent);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_printer, menu);
        deleteMenuItem = menu.findItem(R.id.delete_item);
        // Delete is shown only for ids above 2. If the menu is built before bindEntity runs,
        // printerId is still -1, which also hides it.
        deleteMenuItem.setVisible(printerId>2);
        return true;
    }

    @Override
    protected void onDestroy() {
        // A client's own unbind does not trigger onServiceDisconnected, so printService keeps its
        // last value here.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.delete_item) {
            // Runs before deletion while the current printer is still loaded, because it reads the
            // entity's protocol and MAC. The item then still goes on to the superclass.
            disassociateDevice();
            viewModel.deleteCurrentPrinter();
        }
        return super.onOptionsItemSelected(item);
    }

}
