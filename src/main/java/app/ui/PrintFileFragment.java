/*
 * Shows a picked or passed-in text file as a scrollable preview, lets the user choose font, font
 * size, printer, template and copies in a bottom sheet, and sends the text as a print job. Content
 * arrives through newInstance, the saved state or the file picker's result, and handleContent
 * turns it into a Uri; types other than text are handed to the activity. onResume resolves the
 * printer's character encoding from the settings and calls loadContent. loadContent reads the file
 * on a single background thread and posts progress and text to the main thread through handler.
 * print copies the printer, template and copies chosen into printJob into a fresh job with a new
 * id and passes its JSON to the activity's print service.
 */
package app.ui;

import app.actions.FilePickerCallback;
import app.actions.Printable;

import app.widgets.PrinterSpinnerHelper;

import app.editor.binding.AttributesFormBinding;

import app.printer.settings2.PrinterSettings;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.GetContent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.Constant;
import jalvivia.api.JalviviaMediaTypes;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.PrinterEncoding;
import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.utils.File;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class PrintFileFragment extends Fragment
        implements View.OnClickListener, Printable, FilePickerCallback {

    /**
     * One background thread for reading files, so loads started by repeated radio-button clicks
     * run one after another, never in parallel; it is shut down in onDestroy.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries UI updates from the executor thread back to the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bounds of the TrueType size: the seek bar runs from 0 to maxFontSize - minFontSize (80), and
     * its progress is an offset from minFontSize.
     */
    final int minFontSize = 16;
    final int maxFontSize = 96;
    private final PrinterSettings settings = PrinterSettings.getInstance();
    /**
     * Holds only the printer, template and copies picked in the bottom sheet; print copies these
     * into a new job each time, so this object never gets text or an id.
     */
    private final JalviviaPrintJob printJob = new JalviviaPrintJob();
    private View rootView;
    // content to print
    private Parcelable content = null;
    /**
     * Registered as a field initializer, before the fragment is created; a cancelled pick yields
     * null, which handleContent ignores.
     */
    private final ActivityResultLauncher filePicker = registerForActivityResult(
            new GetContent(),
            result -> handleContent(result)
    );
    /**
     * Resolved from the printer settings in onResume; this initial value is used only until then.
     */
    private String encoding = "Cp437";
    private String appliedEncoding = "";
    /**
     * 1 decodes the file as UTF-8 and 0 with encoding; the two radio buttons set it, and as a
     * field it keeps its value across onResume calls.
     */
    private int encodingMode = 1;
    /**
     * Bound to the form and passed with the text in print; onCreate replaces it with the saved
     * copy.
     */
    private AttributesString attributes = settings.createStringAttributes();
    // view references
    private ScrollView placeholderScroll;
    private ScrollView textScroll;
    private TextView textView;
    private ProgressBar progressBar;
    private Spinner fontSpinner;
    private SeekBar fontSizeSeekBar;
    // to be sure that onClick can be triggered only once
    private long lastClickTime = 0;

    /**
     * Handles the two buttons routed through onClick; other ids are ignored.
     */
    private void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.pick_file_btn) pickFile();
        else if (id == R.id.print_btn) print();
    }

    /**
     * Sleeps 10 ms after a post; it is only reached from the executor thread, and an interrupt
     * just ends the sleep early.
     */
    private void pauseBriefly() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * size sets the bar; a non-null string replaces the whole preview and swaps the placeholder
     * for the text view, while null keeps the text already shown. Size -10 also hides the bar.
     */
    private void updateProgress(int size, String string) {
        handler.post(() -> {
            progressBar.setProgress(size);
            if (string != null) {
                textView.setText(string);
                placeholderScroll.setVisibility(View.INVISIBLE);
                textScroll.setVisibility(View.VISIBLE);
            }
            if (size == -10)
                progressBar.setVisibility(View.GONE);
        });
        pauseBriefly();
    }

    @Override
    public void onPause() {
        // onResume calls loadContent, which reads the text again from content.
        textView.setText("");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chooses the charset by cpType: 2 looks up the codepage name, 3 and 10 look up the
        // language in two separate tables, 5 to 9 use UTF-8, and any other value looks up the
        // language in the default table.
        encoding = settings.getCpType() == 2 ? PrinterEncoding.getByName(settings.getCodepage(), requireActivity()).getEncoding()
                : (settings.getCpType() == 3 ? PrinterEncoding.getByLanguageGoojprt(settings.getCpLanguage(), requireActivity()).getEncoding()
                : (settings.getCpType() == 10 ? PrinterEncoding.getByLanguageStar(settings.getCpLanguage(), requireActivity()).getEncoding()
                : (settings.getCpType() == 5
                || settings.getCpType() == 9
                || settings.getCpType() == 8
                || settings.getCpType() == 7
                || settings.getCpType() == 6 ? PrinterEncoding.getByName("UTF-8", requireActivity()).getEncoding() : PrinterEncoding.getByLanguage(settings.getCpLanguage(), requireActivity()).getEncoding()
        )));

        appliedEncoding = encoding;
        ((RadioButton) rootView.findViewById(R.id.current_enc_radio_btn)).setText(encoding);
        // Each radio click switches the decode mode and reads the whole file again on the
        // executor.
        rootView.findViewById(R.id.current_enc_radio_btn).setOnClickListener(v -> {
            encodingMode = 0;
            loadContent();
        });
        if (encoding.equals("UTF-8"))
            rootView.findViewById(R.id.current_enc_radio_btn).setVisibility(View.GONE);

        rootView.findViewById(R.id.utf_enc_radio_btn).setOnClickListener(v -> {
            encodingMode = 1;
            loadContent();
        });

        // encodingMode starts at 1, so UTF-8 is checked unless the user chose the printer charset
        // earlier.
        if (encodingMode == 1)
            ((RadioButton) rootView.findViewById(R.id.utf_enc_radio_btn)).setChecked(true);
        else
            ((RadioButton) rootView.findViewById(R.id.current_enc_radio_btn)).setChecked(true);

        loadContent();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the source and attributes after recreation; content may be null
        // here.
        outState.putParcelable("parcel", content);
        outState.putParcelable("attrStr", attributes);
    }

    @Override
    public void print() {
        try {
            // A new job with a random id is built for each print, and the activity is told the id
            // and printer before the job is sent.
            JalviviaPrintJob p = new JalviviaPrintJob();
            p.setTemplate(printJob.getTemplate());
            p.setPrinter(printJob.getPrinter());
            p.setCopies(printJob.getCopies());
            p.setIdJob(UUID.randomUUID().toString());
            ((MainActivity)requireActivity()).startJob(p.getIdJob(),p.getPrinter());
            // With the printer-charset button checked, the decoded preview text is printed;
            // otherwise content is passed to the job as is.
            if (((RadioButton) rootView.findViewById(R.id.current_enc_radio_btn)).isChecked())
                p.println(textView.getText().toString(), attributes);
            else
                p.text(content, attributes);

            ((MainActivity) requireActivity()).printService.printJalviviaPrintJob(p.GSON());
        } catch (Exception e) {
            // Any failure is reported instead of thrown, including a failed cast of the activity.
            RawPrinterApp.reportError(e.getLocalizedMessage());
        }
    }

    @Override
    public void pickFile() {
        try {
            // Any MIME type can be picked, and handleContent checks the detected type afterwards;
            // if the launch throws, for example because no app handles it, a warning toast is
            // shown.
            filePicker.launch("*/*");
        } catch (Exception ignore) {
            Toast.makeText(getActivity(), R.string.no_file_manager_warning, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // This runs before onCreateView, so the form binds the restored attributes.
            content = savedInstanceState.getParcelable("parcel");
            attributes = savedInstanceState.getParcelable("attrStr");
        }
    }

    /**
     * avoiding double-click issue
     */
    @Override
    public final void onClick(View v) {
        // Clicks within 800 ms of the last accepted one are dropped; uptimeMillis is not affected
        // by wall-clock changes.
        if (SystemClock.uptimeMillis() - lastClickTime < 800) return;
        lastClickTime = SystemClock.uptimeMillis();
        handleClick(v);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        Activity a = getActivity();
        // Without an attached activity no view is created.
        if (a == null) return null;

        AttributesFormBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_print_v2, container, false);
        binding.setAttributes(attributes);
        rootView = binding.getRoot();

        Button printButton = rootView.findViewById(R.id.print_btn);
        Button pickFileButton = rootView.findViewById(R.id.pick_file_btn);
        printButton.setOnClickListener(this);
        pickFileButton.setOnClickListener(this);
        // The attach view opens the picker directly, bypassing the double-click guard in onClick.
        rootView.findViewById(R.id.attach).setOnClickListener(v -> pickFile());

        placeholderScroll = rootView.findViewById(R.id.placeholderScroll);
        textScroll = rootView.findViewById(R.id.textScroll);
        textView = rootView.findViewById(R.id.textView);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Bottom Sheet

        final ConstraintLayout binLayout = rootView.findViewById(R.id.bin_bottom_sheet_container);

        BottomSheetBehavior bsb = BottomSheetBehavior.from(binLayout);

        // densityDpi / 160 is the dp-to-px scale, so the peek is 52 dp and the sheet 320 dp; at
        // 480 dpi that gives 156 px and 960 px.
        bsb.setPeekHeight((int) (getResources().getDisplayMetrics().densityDpi / 160f * 52));
        ViewGroup.LayoutParams params = binLayout.getLayoutParams();
        params.height = (int) (getResources().getDisplayMetrics().densityDpi / 160f * 320);
        binLayout.setLayoutParams(params);

        // font types
        fontSpinner = rootView.findViewById(R.id.fontSpinner);
        setupFontSpinner();


        // font size
        fontSizeSeekBar = rootView.findViewById(R.id.fontSizeSeekBar);
        // Example: a stored size of 24 shows as progress 8 out of 80.
        fontSizeSeekBar.setMax(maxFontSize - minFontSize);
        fontSizeSeekBar.setProgress(attributes.getTruetypeFontSize() - minFontSize);

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress; the attribute is written only when the drag ends, in
            // onStopTrackingTouch.
            private int offset = attributes.getTruetypeFontSize() - minFontSize;

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean b) {
                offset = progress;
                ((TextView) rootView.findViewById(R.id.font_size_text)).setText(String.format(getString(R.string.font_heading_size_text),progress+minFontSize));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // Example: progress 8 gives size 24.
                int fontSize = offset + minFontSize;
                attributes.setTruetypeFontSize(fontSize);
            }
        });

        // Bottom Sheet - Printer settings
        printJob.setCopies(settings.getPrintCopies());
        Spinner dynamic = rootView.findViewById(R.id.StaticPrinterSpinner);
        // printJob is handed to the helper, and print later reads the printer from printJob.
        PrinterSpinnerHelper.setupPrinterSpinner(requireActivity(), dynamic, printJob, false);


        // Bottom Sheet - Template settings
        Spinner staticSpinner = rootView.findViewById(R.id.StaticSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getBaseOptions());
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        staticSpinner.setAdapter(adapter);
        staticSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 means no template, and every other position uses the default
                // template.
                if (position == 1) {
                    PrintFileFragment.this.printJob.setTemplate("none");
                } else {
                    PrintFileFragment.this.printJob.setTemplate("default");
                }
            }
        });


        // Bottom Sheet - Copies
        Spinner copySpinner = rootView.findViewById(R.id.copySpinner);
        // Position p stands for p + 1 copies: the copies taken from the settings just above are
        // selected at copies - 1, and picking position 2 sets 3 copies.
        ArrayAdapter<Integer> copyAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getCopyNumbers());
        copyAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        copySpinner.setAdapter(copyAdapter);
        copySpinner.setSelection(printJob.getCopies() - 1);
        copySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nothing
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrintFileFragment.this.printJob.setCopies(position+1);

            }
        });


        // Content from newInstance or from the saved state gets the same type check as a picked
        // file; the preview itself is loaded from onResume.
        if (content != null) handleContent(content);

        pickFileButton.requestFocus();
        return rootView;
    }

    /**
     * Accepts a Uri or any Parcelable whose toString is a URI string, stores it in content before
     * the type check, and detects the type with text/plain as the fallback. Text stays here for
     * the preview, unsupported types only show a toast, and other types are opened by the
     * activity.
     */
    private void handleContent(Parcelable extra) {

        if (extra != null) {
            content = extra;
            if (!(content instanceof Uri)) {
                content = Uri.parse(content.toString());
            }

            Constant.JALVIVIA_CONTENT_TYPE type = JalviviaMediaTypes.detectContentType(requireActivity(), (Uri) content, "text/plain");

            if (type != Constant.JALVIVIA_CONTENT_TYPE.txt) {
                if (type == Constant.JALVIVIA_CONTENT_TYPE.unsupported) {
                    Toast.makeText(requireActivity(), getString(R.string.no_content), Toast.LENGTH_SHORT).show();
                    return;
                }
                ((MainActivity) requireActivity()).openUri((Uri) content);
            }
        }
    }

    /**
     * Without a Uri, resets the view to the placeholder. With a Uri, reads it on the executor and
     * streams it into the preview; a size below 1 or above 128 KiB is not read, and a message
     * replaces the text.
     */
    private void loadContent() {
        final Activity a = getActivity();
        if (a == null) return;

        if (content instanceof Uri) {
            executor.execute(() -> {
                String path = File.getFilePath((Uri) content, a);
                // An empty path ends the task and leaves the view as it was.
                if (path.length() > 0) {
                    long sizeBytes;
                    // The size comes from the OpenableColumns.SIZE column of the first row.
                    try (Cursor cursor = a.getContentResolver().query((Uri) content, null, null, null, null)) {
                        Objects.requireNonNull(cursor);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        cursor.moveToFirst();
                        sizeBytes = cursor.getLong(sizeIndex);
                    } catch (RuntimeException e) {
                        // A null or empty cursor, or one without the size column, throws here. For
                        // "preview_temp" the size is set to 1 so it passes the size check; any
                        // other URI gets -1, which is reported as an empty file.
                        if (content.toString().endsWith("preview_temp")) sizeBytes = 1;
                        else {
                            e.printStackTrace();
                            sizeBytes = -1;
                        }
                    }
                    // Copied into a final local so the posted lambdas can capture it.
                    final long fileSize = sizeBytes;
                    handler.post(() -> {
                        a.setTitle(File.getFileName(path));
                        // The print button stays hidden until the whole file has been read.
                        rootView.findViewById(R.id.print_btn).setVisibility(View.GONE);
                        ((TextView) rootView.findViewById(R.id.file_info_text)).setText(String.format(a.getString(R.string.file_size), fileSize / 1024));

                    });
                    pauseBriefly();
                    // Example: a 40 000-byte file is read, while 131 073 bytes or -1 are not. The
                    // bar's max is the byte size, but progress counts characters plus one per
                    // line, so the two match only for single-byte text.
                    if (sizeBytes > 0 && sizeBytes <= 128 * 1024) {
                        handler.post(() -> {
                            progressBar.setMax((int) fileSize);
                            progressBar.setProgress(1);
                            progressBar.setVisibility(View.VISIBLE);
                            appliedEncoding = encoding;
                            textView.setText("");
                        });
                        pauseBriefly();
                        StringBuilder sb = new StringBuilder();
                        int readBytes = 0;
                        BufferedReader reader = null;
                        long lastUpdateTime = System.currentTimeMillis();
                        long t = lastUpdateTime;
                        try {
                            InputStream fileInputStream = requireActivity().getContentResolver().openInputStream((Uri) content);
                            if (fileInputStream == null) {
                                // Returns from the task; the finally block still runs, with reader
                                // null.
                                updateProgress(-10, "Empty input stream\n\n\n");
                                return;
                            }
                            // Mode 1 decodes as UTF-8; otherwise the printer charset chosen in onResume
                            // is used.
                            reader = new BufferedReader(new InputStreamReader(fileInputStream, encodingMode == 1 ? "UTF-8" : encoding), 65535);

                            String mLine;

                            // Stays true until the first chunk of text has been shown.
                            boolean wait = true;
                            while (true) {
                                mLine = reader.readLine();
                                if (mLine == null) break;
                                // readLine strips the line break, so one is counted and appended
                                // for every line, including a last line that had none.
                                readBytes += mLine.length();
                                if (mLine.length() > 0) sb.append(mLine);
                                sb.append("\n");
                                readBytes++;
                                // show the first part of the text as soon as it is read
                                if (wait && readBytes > 4096) {
                                    updateProgress(readBytes, sb.toString());
                                    t = System.currentTimeMillis();
                                    wait = false;
                                } else if ((System.currentTimeMillis() - t) > 50) {
                                    // Progress only, without text. Before the first show this
                                    // fires if 50 ms have passed since reading began, and
                                    // afterwards at most once every 50 ms.
                                    updateProgress(readBytes, null);
                                    t = System.currentTimeMillis();
                                }
                            }

                            updateProgress(readBytes, null);
                            // The final post sets the full text and hides the bar; the print
                            // button appears only after a complete read, not after an error.
                            updateProgress(-10, sb.toString());
                            handler.post(() -> rootView.findViewById(R.id.print_btn).setVisibility(View.VISIBLE));
                        } catch (Exception e) {
                            // Any failure, such as an unsupported charset name in the reader's
                            // constructor, is shown in the preview, and the print button stays
                            // hidden.
                            updateProgress(-10, "\n\n\n" + e.getLocalizedMessage());
                        } finally {
                            try {
                                if (reader != null) reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A reported size of 0 counts as empty as well.
                        if (sizeBytes < 1)
                            updateProgress(-10, "File is empty");
                        else
                            updateProgress(-10, "Over 128Kb. It is very long roll.");
                    }
                }
            });
        } else {
            ((TextView) rootView.findViewById(R.id.file_info_text)).setText(R.string.set_default_text_src);
            // With no source, only the placeholder is shown, and the text, the bar and the print
            // button are hidden.
            rootView.findViewById(R.id.print_btn).setVisibility(View.GONE);
            placeholderScroll.setVisibility(View.VISIBLE);
            textScroll.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a TrueType entry after the printer fonts; the spinner position is stored directly as
     * the printer font index.
     */
    private void setupFontSpinner() {
        List<String> fontHeading = settings.getFontOptions();
        fontHeading.add("TrueType");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, fontHeading);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        fontSpinner.setAdapter(adapter);

        fontSpinner.setSelection(attributes.getPrinterFont());
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 shows 17, position 3 shows 16, position 4 shows the TrueType size
                // with the seek bar visible, and any other position shows 24 with the bar hidden.
                attributes.setPrinterFont(position);
                int heading = 24;
                fontSizeSeekBar.setVisibility(View.INVISIBLE);

                switch (position) {
                    case 2:
                        heading = 17;
                        break;
                    case 3:
                        heading = 16;
                        break;
                    case 4:
                        heading = attributes.getTruetypeFontSize();
                        fontSizeSeekBar.setVisibility(View.VISIBLE);
                        break;
                }
                ((TextView) rootView.findViewById(R.id.font_size_text)).setText(String.format(getString(R.string.font_heading_size_text),heading));
            }
        });
    }

    /**
     * Sets content directly instead of through arguments; after recreation it comes back through
     * the saved state.
     */
    public static PrintFileFragment newInstance(Parcelable o) {
        PrintFileFragment f = new PrintFileFragment();
        f.content = o;
        return f;
    }

    @Override
    public void onDestroy() {
        // Stops accepting new tasks; a read already running is not interrupted.
        executor.shutdown();
        super.onDestroy();
    }
}
