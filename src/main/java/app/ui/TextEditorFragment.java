/*
 * Plain-text editor screen that loads, edits, saves, shares, dictates and prints text, with print
 * options in a bottom sheet. File reads and writes run on one background thread and hand results
 * to the UI through a main-thread handler. Print options live in two objects shared by the sheet's
 * spinners and print(): attributes holds font settings, and printJob holds template, printer and
 * copies; each print copies these into a fresh job. Text survives three ways: saved instance state
 * on recreation, the "text" argument on first creation, and a preference written in onDestroy and
 * read when neither exists.
 */
package app.ui;

import app.actions.FilePickerCallback;
import app.actions.Printable;

import app.widgets.PrinterSpinnerHelper;

import app.editor.binding.EditorBaseBinding;
import app.printer.settings2.PrinterSettings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.Constant;
import jalvivia.api.JalviviaMediaTypes;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.utils.File;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

/**
 * Printable and FilePickerCallback are met by print() and pickFile(), which the menu and the sheet
 * buttons also call directly.
 */
public class TextEditorFragment extends Fragment implements Printable, FilePickerCallback {


    /**
     * Every launcher is registered during construction, since AndroidX requires registration
     * before the fragment is created. The open and save field initializers run before this body,
     * and the speech launcher is registered last.
     */
    public TextEditorFragment() {
        settings = PrinterSettings.getInstance();
        attributes = settings.createStringAttributes();
        printJob = new JalviviaPrintJob();

        // Speech recognition launcher
        speechLauncher = registerForActivityResult(new StartActivityForResult(), result -> {
            // Only a result whose getResultCode() is RESULT_OK is used. The first match gets a trailing space and is
            // inserted at the cursor. A missing result list throws inside the try and leaves the
            // text unchanged.
            if (result.getResultCode() == Activity.RESULT_OK) {
                try {
                    List<String> matches = Objects.requireNonNull(result.getData())
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Objects.requireNonNull(matches);
                    String text = matches.get(0) + " ";
                    // The dictated text goes in at the selection start, in front of any selected
                    // text rather than replacing it.
                    int cursorPos = textInput.getSelectionStart();
                    textInput.getText().insert(cursorPos, text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * GetContent returns the chosen content URI, or null when the picker is cancelled, which
     * loadTextFromUri ignores.
     */
    private final ActivityResultLauncher openFileLauncher = registerForActivityResult(
            new GetContent(), uri -> loadTextFromUri(uri)
    );

    /**
     * A plain StartActivityForResult is used because onOptionsItemSelected builds the
     * CREATE_DOCUMENT intent itself; the result carries the target URI.
     */
    private final ActivityResultLauncher saveFileLauncher = registerForActivityResult(
            new StartActivityForResult(), result -> writeTextToUri(result));

    private final ActivityResultLauncher speechLauncher;

    private EditText textInput;
    View rootView;
    ScrollView scrollView;
    ConstraintLayout sheetLayout;
    private Spinner fontSpinner;
    private SeekBar fontSizeSeekBar;

    /**
     * Reference size for the font label; the spinner's default case shows 1.5 times it, which is
     * 24.
     */
    final int baseFontSize = 16;
    final int defaultDpi = 96;


    private final PrinterSettings settings;
    private AttributesString attributes;
    private final JalviviaPrintJob printJob;

    // Background execution for file I/O
    final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Background tasks post through this handler because views may only be touched on the main
     * thread; the single-thread executor runs reads, writes and the initial-text lookup one at a
     * time, in submission order.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only content the detector classifies as txt is accepted, with text/plain as the fallback
     * hint; anything else gets a toast before reading starts. The whole editor text is then
     * replaced, not appended to.
     */
    private void loadTextFromUri(Uri uri) {

        if (uri == null) return;

        // Проверим, а не html ли это ?
        if (JalviviaMediaTypes.detectContentType(requireActivity(), uri, "text/plain") != Constant.JALVIVIA_CONTENT_TYPE.txt) {
            // Обнаружено не допустимое содержимое
            Toast.makeText(requireActivity(), "Not allowed media type", Toast.LENGTH_SHORT).show();
            return;
        }

        // Execute file reading on background thread
        backgroundExecutor.execute(() -> {
            try{
                // Only FileNotFoundException is caught here, and then the editor keeps its old
                // text.
                final String text = File.readTxtFile(requireActivity().getContentResolver().openInputStream(uri), 999999, getContext());
                // Update UI on main thread
                mainHandler.post(() -> textInput.setText(text));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Asks any installed recognizer for free-form speech. With none, launch throws
     * ActivityNotFoundException and a not-supported toast is shown. Results arrive in the
     * speechLauncher callback set up in the constructor.
     */
    private void startSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            speechLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getString(R.string.not_supported),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fills the font spinner from settings plus a TrueType entry, preselects the stored font
     * index, and writes each new selection into attributes.
     */
    private void setupFontSpinner() {
        List<String> options = settings.getFontOptions();
        options.add("TrueType");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        fontSpinner.setAdapter(adapter);
        fontSpinner.setSelection(attributes.getPrinterFont());
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position goes straight into attributes, so print() uses it with no further
                // step. The seek bar is hidden first and shown again only for position 4.
                attributes.setPrinterFont(position);
                fontSizeSeekBar.setVisibility(View.INVISIBLE);

                int fontSize;
                // Position sets the label size: 2 gives 17, 3 gives baseFontSize 16, 4 gives the
                // stored TrueType size, and 0, 1 or any higher position give (int)(16 * 1.5) = 24.
                switch (position) {
                    case 2: fontSize = 17; break;
                    case 3: fontSize = baseFontSize; break;
                    case 4:
                        fontSize = attributes.getTruetypeFontSize();
                        fontSizeSeekBar.setVisibility(View.VISIBLE);
                        break;
                    default: fontSize = (int) (baseFontSize * 1.5);
                }

                TextView fontSizeView = rootView.findViewById(R.id.font_size_value);
                String fmt = getString(R.string.font_size_value);
                fontSizeView.setText(String.format(fmt, fontSize));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }


    /**
     * The text is passed under the "text" key, which onCreateView reads back when there is no saved state.
     */
    public static Fragment newInstance(String text) {
        Fragment fragment = new TextEditorFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Acts only on RESULT_OK with data. The text is read from the EditText on the main thread
     * before the task is queued, so edits made afterwards are not written.
     */
    private void writeTextToUri(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent resultData = result.getData();
            if (resultData != null) {
                Uri uri = resultData.getData();
                String text = textInput.getText().toString();

                // Execute file writing on background thread
                backgroundExecutor.execute(() -> {
                    try (OutputStream outputStream = requireActivity().getContentResolver().openOutputStream(uri)) {
                        // getBytes() encodes with the platform default charset, which is UTF-8 on
                        // Android.
                        outputStream.write(text.getBytes());
                        outputStream.flush();
                    } catch (Exception e) {
                        // Any failure, including a null stream from openOutputStream, is logged
                        // and reported through showError.
                        e.printStackTrace();
                        RawPrinterApp.showError(e.getLocalizedMessage());
                    }
                });
            }
        }
    }

    /**
     * Print, dictation, open and clear reuse the same methods as the sheet buttons.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_print) {
            print();
            return true;

        } else if (id == R.id.action_text_speech) {
            startSpeechRecognition();
            return true;

        } else if (id == R.id.action_open) {
           pickFile();
            return true;
         } else if (id == R.id.action_clear) {
            textInput.setText("");
            return true;

        } else if (id == R.id.action_save) {
            // The suggested file name is the current local time in this pattern plus ".txt".
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault()).format(new Date());
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TITLE, timeStamp + ".txt");
            saveFileLauncher.launch(intent);

        } else if (id == R.id.action_share) {
            try {
                // Both share paths append a trailing newline to the text.
                String data = textInput.getText().toString() + "\n";

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, data);
                // A package lookup picks the path: if the companion package is installed, the text
                // goes straight to it through setPackage; otherwise a dialog offers to install it.
                PackageManager pm = requireContext().getPackageManager();
                PackageInfo info = null;
                if (pm != null) {
                    try {
                        info = pm.getPackageInfo("ru.a402d.texttoprint", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // NameNotFoundException above leaves info null, which means the package is not
                // installed.
                if (info == null) {
                    try {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
                        TextView myMsg = new TextView(getActivity());
                        myMsg.setText(R.string.texttoprint_pkg_name);
                        myMsg.setBackgroundColor(Color.DKGRAY);
                        myMsg.setPadding(10, 10, 10, 10);
                        myMsg.setGravity(Gravity.CENTER);
                        myMsg.setTextColor(Color.WHITE);
                        myMsg.setTextSize(14);
                        ImageView icon = new ImageView(getActivity());
                        icon.setImageResource(R.mipmap.ic_ttp_logo_black_24dp);
                        builder.setMessage(R.string.jalvivia_ext)
                                .setView(icon)
                                .setCustomTitle(myMsg);
                        // Install first tries the store app's market scheme and falls back to the
                        // web store page when no app handles that.
                        builder.setPositiveButton(R.string.install, (d, which) -> {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.a402d.texttoprint")));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.a402d.texttoprint")));
                                    }
                                });
                        // Create and show the AlertDialog
                        builder.create().show();
                    } catch (Exception e) {
                        RawPrinterApp.logEvent(e.getClass().getSimpleName());
                    }
                } else {
                    intent.setPackage("ru.a402d.texttoprint");
                    startActivity(intent);
                }

            } catch (Exception e) {
                // Failures in either share branch, including building the dialog, are only logged
                // by exception class name; the user sees nothing.
                RawPrinterApp.logEvent(e.getClass().getSimpleName());
            }
            return true;

        } else if (id == R.id.action_send_text) {
            try {
                String data = textInput.getText().toString() + "\n";
                // ACTION_SEND with no package lets the system choose any app that receives text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, data);
                startActivity(intent);
            } catch (Exception e) {
                RawPrinterApp.logEvent(e.getClass().getSimpleName());
            }
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys "text" and "attrStr" must match the ones onCreateView reads when restoring.
        outState.putString("text", textInput.getText().toString());
        outState.putParcelable("attrStr", attributes);
    }


    /**
     * A new job is built on each call, so printJob keeps only the sheet's choices: template,
     * printer and copies are copied, and a random UUID names the job. startJob runs before
     * submission, so it runs even when submission throws; that error is shown as a toast.
     */
    @Override
    public void print() {

        // Copy parameters
        jalvivia.api.JalviviaPrintJob job = new JalviviaPrintJob();
        job.setTemplate(printJob.getTemplate());
        job.setPrinter(printJob.getPrinter());
        job.setCopies(printJob.getCopies());
        job.setIdJob(UUID.randomUUID().toString());

        ((MainActivity)requireActivity()).startJob(job.getIdJob(), job.getPrinter());

        // The whole text plus a newline is added as one block using the current attributes.
        job.println(textInput.getText().toString()+"\n", attributes);

        try {
            ((MainActivity)requireActivity()).printService.printJalviviaPrintJob(job.GSON());
        } catch (Exception e){
            Toast.makeText(requireActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Height last applied to the scroll view, used to skip updates when the sheet has not moved.
     */
    int lastScrollHeight = 0;
    /**
     * Keeps the scroll view ending just above the sheet's top edge: the sheet's Y minus 1,
     * truncated, so a sheet at y=1200.6 gives h=1199. Slides, state changes and layout changes all
     * call this, and it posts a new height only when that differs from the last one applied.
     */
    void updateSheetHeight() {
        final int delta = 1; // Magic to fix layout
        final int h = (int)sheetLayout.getY() - delta;
        if (lastScrollHeight != h){
            mainHandler.post(() -> {
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = h;
                scrollView.setLayoutParams(params);
                lastScrollHeight = h;
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.editor_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, the host does not call onCreateOptionsMenu or route menu items here.
        setHasOptionsMenu(true);

        // Attributes are bound here before any saved state is restored. A restored attrStr
        // replaces the field and is bound to the view in its place.
        EditorBaseBinding binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_editor, container, false);
        binding.setAttributes(attributes);
        rootView = binding.getRoot();

        textInput = rootView.findViewById(R.id.text_input);
        scrollView = rootView.findViewById(R.id.scroll_view);

        // Get args
        if (savedInstanceState != null) {
            // Restore parameters
            textInput.setText(savedInstanceState.getString("text"));
            attributes = savedInstanceState.getParcelable("attrStr");
            binding.setAttributes(attributes);
        } else {
            // Init text from intent if exist asynchronously
            final Bundle arguments = getArguments();

            // Initial text comes from the "text" argument when arguments exist, else from the
            // "saved_text" preference, else stays empty. The lookup runs on the executor and the
            // result is set on the main thread.
            backgroundExecutor.execute(() -> {
                String initialText = "";
                if (arguments != null) {
                    initialText = arguments.getString("text");
                } else {
                    try {
                        // If the fragment is no longer attached, requireActivity throws and the
                        // text stays empty.
                        SharedPreferences sharedPref = requireActivity().getPreferences(Context.MODE_PRIVATE);
                        initialText = sharedPref.getString("saved_text", "");
                    } catch (Exception e) {
                        // Ignore
                    }
                }

                final String finalInitialText = initialText;
                mainHandler.post(() -> textInput.setText(finalInitialText));
            });
        }

        sheetLayout = rootView.findViewById(R.id.sheet_layout);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetLayout);
        // Sizes in dp become px as densityDpi / 160 * dp, truncated. The sheet peeks 52 dp and is
        // 320 dp tall, so at 480 dpi that is 156 px and 960 px.
        final int sheetHeader = (int)( getResources().getDisplayMetrics().densityDpi / 160f * 52);
        behavior.setPeekHeight(sheetHeader);

        // Sheet slides and state changes, plus root layout changes below, all go to
        // updateSheetHeight so the text area follows the sheet.
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                updateSheetHeight();
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                updateSheetHeight();
            }
        });

        rootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            updateSheetHeight();
        });

        ViewGroup.LayoutParams params = sheetLayout.getLayoutParams();
        // Convert dp to px
        final int sheetHeight = (int)( getResources().getDisplayMetrics().densityDpi / 160f * 320);

        params.height = sheetHeight;
        sheetLayout.setLayoutParams(params);


        rootView.findViewById(R.id.textEditerOpen).setOnClickListener(view -> pickFile());

        rootView.findViewById(R.id.textEditerPrint).setOnClickListener(view -> print());

        // Setup font spinner
        fontSpinner = rootView.findViewById(R.id.font_spinner);
        // The listener set here reads fontSizeSeekBar, assigned below; Spinner delivers selection
        // callbacks during layout, after this method returns.
        setupFontSpinner();

        // Setup font size slider
        fontSizeSeekBar = rootView.findViewById(R.id.font_size_seek_bar);
        fontSizeSeekBar.setMax(80); // 0 = 16px, 80 = 96px
        // Progress is the TrueType size minus 16, so a stored 36 shows as 20; sizes outside 16 to
        // 96 are clamped by the SeekBar.
        fontSizeSeekBar.setProgress(attributes.getTruetypeFontSize() - 16);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress so attributes change only when the user lets go, while the
            // label updates on every move.
            private int progress = attributes.getTruetypeFontSize() - 16;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                this.progress = progressValue;
                TextView fontSizeView = rootView.findViewById(R.id.font_size_value);
                String fmt = getString(R.string.font_size_value);
                fontSizeView.setText(String.format(fmt, progressValue + 16));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int fontSize = progress + 16;
                attributes.setTruetypeFontSize(fontSize);
            }
        });


        // Setup printer spinner
        printJob.setCopies(settings.getPrintCopies());
        Spinner printersSpinner = rootView.findViewById(R.id.printers_spinner);
        // The helper gets printJob, so the chosen printer is stored where print() copies it from.
        PrinterSpinnerHelper.setupPrinterSpinner(requireActivity(), printersSpinner, printJob, false);

        Spinner distType = rootView.findViewById(R.id.jalvivia_dist_spinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getBaseOptions());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        distType.setAdapter(arrayAdapter);

        distType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 1 of the base options sets template "none"; every other position
                    // sets "default".
                    if (position == 1) {
                        printJob.setTemplate("none");
                    } else printJob.setTemplate("default");

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });



        Spinner copiesCount = rootView.findViewById(R.id.copies_count);
        arrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getCopyNumbers());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        copiesCount.setAdapter(arrayAdapter);
        // Positions are copy counts minus one: stored copies 2 selects position 1, and picking
        // position 1 sets copies back to 2.
        copiesCount.setSelection(printJob.getCopies()-1);

        copiesCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                printJob.setCopies(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Initial focus goes to the open button instead of the text input.
        rootView.findViewById(R.id.textEditerOpen).requestFocus();
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Saves the current text under "saved_text" so a later onCreateView without arguments or saved
            // state can restore it. Failures are only logged.
            SharedPreferences sharedPref = requireActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("saved_text", textInput.getText().toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Any MIME type is offered, and non-text choices are rejected later in loadTextFromUri. If
     * launching fails, a not-supported toast is shown.
     */
    @Override
    public void pickFile() {
        try {
            openFileLauncher.launch("*/*");
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.not_supported_file_select,
                    Toast.LENGTH_LONG).show();
        }
    }
}
