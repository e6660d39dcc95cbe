/*
 * A screen where the user types text and picks a QR content type, size multiplier, alignment,
 * printer, margin template and copy count, with a live QR preview. Each setting change calls
 * refreshQrPreview. It builds the final text through buildQrText, renders it on a single
 * background thread, and posts the result back to the main thread for showQrResult. print copies
 * the chosen printer, template and copies into a fresh job with a new id, adds the QR command and
 * passes the job's serialized form to the activity's print service. shareQrCode writes a PNG to
 * the cache and sends it through a share intent. Type, text and attributes are kept across
 * recreation through the saved-state bundle.
 */
package app.ui;

import app.actions.Printable;

import app.widgets.PrinterSpinnerHelper;

import app.printer.settings2.PrinterSettings;

import app.render.QrBitmapTask;
import app.render.QrColorRenderer;

import lists.ChoiceLists;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.command.CommandQRcode;
import jalvivia.sdk.JalviviaPrintJob;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class QrPrintFragment extends Fragment implements Printable {
    /**
     * A single thread runs previews and share renders one at a time, in submission order;
     * onDestroy shuts it down.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts render results back to the main thread, because views may only be changed there.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView inputField;
    private ImageView qrImage;
    private TextInputLayout hintLayout;
    private TextView statusText;
    Spinner printerSpinner;
    Spinner templateSpinner;
    Spinner copiesSpinner;
    Spinner multiplySpinner;
    Spinner typeSpinner;
    /**
     * Kept so that showQrResult can find the Print button after a render finishes.
     */
    private View rootView;

    // Suppresses preview updates while spinner selections are being restored
    private boolean updatesSuppressed = false;

    /**
     * Equals the selected typeSpinner position; buildQrText adds a prefix only for values 1 to 4.
     */
    private int qrType = 0; // Type of QR content (text, URL, Instagram, WhatsApp, PayPal)
    /**
     * Shared settings that supply the printer's dots per line (preview width) and dots per inch
     * (bitmap density).
     */
    private final PrinterSettings settings = PrinterSettings.getInstance();

    /**
     * Carries alignment and multiplier into both rendering and printing; saved to the bundle and
     * replaced on restore.
     */
    private AttributesQRcode qrAttributes = new AttributesQRcode();

    /**
     * Holds only the user's printer, template and copies choices; print builds a new job from
     * these rather than sending this one.
     */
    private final JalviviaPrintJob printJob = new JalviviaPrintJob();

    //region ⇩ Init/change/restore Fragment state

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // With no host activity, no view is built and null is returned.
        if (getActivity() == null) {
            return null;
        }

        rootView = inflater.inflate(
            R.layout.f_view_qr_code_print,
            container,
            false
        );
        hintLayout = rootView.findViewById(R.id.text_hint);
        inputField = rootView.findViewById(R.id.qr_code_input);
        qrImage = rootView.findViewById(R.id.image_container);
        statusText = rootView.findViewById(R.id.status_text);

        // Only the fields are restored here; the matching spinner positions are applied later in
        // onResume.
        if (savedInstanceState != null) {
            qrType = savedInstanceState.getInt("typeQR");
            inputField.setText(savedInstanceState.getString("text"));
            qrAttributes = savedInstanceState.getParcelable("attrQRcode");
        }
        ConstraintLayout cls = rootView.findViewById(R.id.qr_bottom_sheet);
        // Converts 52 dp to pixels, since densityDpi / 160 is the dp scale; at 480 dpi this is 3 ×
        // 52 = 156 px.
        BottomSheetBehavior.from(cls).setPeekHeight(
            (int) ((getResources().getDisplayMetrics().densityDpi / 160f) * 52)
        );

        ViewGroup.LayoutParams layoutParams = cls.getLayoutParams();
        // The same conversion for a 220 dp sheet height, e.g. 660 px at 480 dpi.
        layoutParams.height = (int) ((getResources().getDisplayMetrics().densityDpi / 160f) * 220);
        cls.setLayoutParams(layoutParams);

        // The toolbar menu's print item calls the same print method.
        rootView.findViewById(R.id.action_print).setOnClickListener(
            v -> print()
        );
        rootView.findViewById(R.id.action_update).setOnClickListener(
            v -> refreshQrPreview()
        );

        // Each alignment button stores its alignment string and renders again straight away.
        rootView.findViewById(R.id.align_left).setOnClickListener(
            v -> {
                qrAttributes.setAlignment("left");
                refreshQrPreview();
            }
        );

        rootView.findViewById(R.id.align_center).setOnClickListener(
            v -> {
                qrAttributes.setAlignment("center");
                refreshQrPreview();
            }
        );

        rootView.findViewById(R.id.align_right).setOnClickListener(
            v -> {
                qrAttributes.setAlignment("right");
                refreshQrPreview();
            }
        );

        multiplySpinner = rootView.findViewById(R.id.multiplication_selector);
        ArrayAdapter<String> mltPResizeAdapter = new ArrayAdapter<>(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            ChoiceLists.getMultiplyOptions()

        );
        mltPResizeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        multiplySpinner.setAdapter(mltPResizeAdapter);
        multiplySpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    // Position 0 is treated as multiplier 3; any other position is used as the
                    // multiplier itself, e.g. position 5 gives 5.
                    int val = position;
                    if (position == 0) val = 3;
                    qrAttributes.setMultiply(val);
                    refreshQrPreview();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            }
        );

        typeSpinner = rootView.findViewById(R.id.type_selector);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            ChoiceLists.getQrTypes()
        );
        typeAdapter.setDropDownViewResource(R.layout.item_x_spinner_prefs);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    // The hint shows the chosen type's label, so the field says what kind of value
                    // is expected.
                    hintLayout.setHint(typeAdapter.getItem(position));
                    qrType = position;
                    refreshQrPreview();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        printerSpinner = rootView.findViewById(R.id.choose_printer_spinner);
        // The helper fills the spinner and writes the chosen printer into printJob.
        PrinterSpinnerHelper.setupPrinterSpinner(requireActivity(), printerSpinner, printJob, false);

        templateSpinner = rootView.findViewById(R.id.choose_margin_spinner);
        ArrayAdapter<String> marginListAdapter = new ArrayAdapter<>(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            PrinterSettings.getBaseOptions()
        );
        marginListAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        templateSpinner.setAdapter(marginListAdapter);

        templateSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    // Position 1 selects the "none" template; every other position selects
                    // "default".
                    if (position == 1) {
                        printJob.setTemplate("none");
                    } else {
                        printJob.setTemplate("default");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // do nothing
                }
            });

        copiesSpinner = rootView.findViewById(R.id.choose_copies_spinner);
        ArrayAdapter<String> copiesListAdapter = new ArrayAdapter<>(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            PrinterSettings.getCopyNumbers()
        );
        copiesListAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        copiesSpinner.setAdapter(copiesListAdapter);
        // Copies count from 1 but positions from 0, so 2 copies selects position 1; the listener
        // below adds the 1 back.
        copiesSpinner.setSelection(printJob.getCopies() - 1);
        copiesSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    printJob.setCopies(position + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the print and share actions that onOptionsItemSelected handles.
        inflater.inflate(R.menu.actions_print_qr, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu print goes through the same path as the Print button; share renders its own bitmap.
        if (item.getItemId() == R.id.menu_print_qr) {
            print();
            return true;
        } else if (item.getItemId() == R.id.menu_share_qr) {
            shareQrCode();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    } // onOptionsItemSelected()

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read back in onCreateView.
        bundle.putInt("typeQR", qrType);
        bundle.putString("text", inputField.getText().toString());
        bundle.putParcelable("attrQRcode", qrAttributes);
    } // onSaveInstanceState()

    @Override
    public void onResume() {
        super.onResume();
        // While set, refreshQrPreview returns at once, so the selections below do not each start a
        // render.
        updatesSuppressed = true;

        // Ignore possible exceptions

        // Type of QR Code (Url/Instagram/WhatsApp etc.)
        try {
            // Errors are swallowed, e.g. a stored index that is out of range for the adapter.
            typeSpinner.setSelection(qrType);
        } catch (Exception ignore) {
        }

        // Multiplier
        try {
            multiplySpinner.setSelection(qrAttributes.getMultiply());
        } catch (Exception ignore) {
        }

        // Clears the flag first, so that the single refresh below actually renders.
        updatesSuppressed = false;
        refreshQrPreview();
    } // onResume()

    //endregion

    /**
     * Creates image from provided text and displays created QR Code or error message
     */
    private void refreshQrPreview() {
        if (updatesSuppressed) return;
        // Shows a loading drawable, addressed by an android.resource URI made from the package
        // name and drawable id, until the result arrives.
        qrImage.setImageURI(
            Uri.parse("android.resource://" + Objects.requireNonNull(RawPrinterApp.getAppContext()).getPackageName() + "/" + R.drawable.ic_loading_giff));
        String sourceText = buildQrText();

        if (sourceText.length() == 0) {
            statusText.setText(R.string.status_qr_creation_waiting);
            return;
        }

        // Text and attributes are captured on the main thread before the work is queued.
        final QrColorRenderer task = new QrColorRenderer(sourceText, qrAttributes);
        // Limits the preview width to the printer's dots per line.
        task.setMaxWidth(settings.getDotsPerLine());

        final int mask = Configuration.UI_MODE_NIGHT_MASK;
        final Configuration configuration = requireActivity().getResources().getConfiguration();
        // In night mode the preview is drawn black on dark gray; otherwise the renderer's own
        // colors are kept.
        if ((configuration.uiMode & mask) == Configuration.UI_MODE_NIGHT_YES) {
            task.setForegroundColor(Color.BLACK);
            task.setBackgroundColor(Color.DKGRAY);
        }

        // Rendering runs off the main thread; only the posted callback touches views.
        executor.execute(
            () -> {
                final QrColorRenderer.QrResult result = task.call();
                // The screen may have been left while rendering; a detached fragment shows nothing.
                mainHandler.post(() -> {
                    if (isAdded()) showQrResult(result.bitmap, result.errorMessage);
                });
            }
        );
    }

    /**
     * Displays resulting QR Code image
     *
     * @param bitmap       Resulting QR Code image
     * @param errorMessage Error message in case QR Code creation fails
     */
    public void showQrResult(Bitmap bitmap, String errorMessage) {
        // A null bitmap means failure. Two known messages are replaced by localized text, any
        // other message is shown as it is, and a null message gets a generic failure text.
        if (bitmap == null) {
            if (errorMessage != null) {
                // Matches the start of the message for invalid characters, but any position for
                // "too long".
                if (errorMessage.startsWith("Invalid character")) {
                    errorMessage = getString(R.string.message_error_invalid_character);
                } else if (errorMessage.contains("too long")) {
                    errorMessage = getString(R.string.message_error_too_long_qr);
                }
                statusText.setText(errorMessage);
            } else {
                errorMessage = getString(R.string.message_error_qr_creation_failed);
                statusText.setText(errorMessage);
            }
            return;
        }

        statusText.setText(buildQrText()); // Show the encoded text

        // Tags the bitmap with the printer's dots per inch, so it is scaled from that density when
        // displayed.
        bitmap.setDensity(settings.getDotsPerInch());

        qrImage.setImageBitmap(bitmap); // Set the QR Code image
        // The Print button is shown only after a successful render.
        rootView.findViewById(R.id.action_print).setVisibility(View.VISIBLE); // Make "Print" visible
    }

    @Override
    public void print() {
        // Checks the trimmed input, so whitespace-only text is refused.
        if (showEmptyWarning()) return;
        // A new job each time, so every print gets its own id while the user's choices stay in
        // printJob.
        JalviviaPrintJob job = new JalviviaPrintJob();
        job.setTemplate(printJob.getTemplate());
        job.setPrinter(printJob.getPrinter());
        job.setCopies(printJob.getCopies());
        job.setIdJob(UUID.randomUUID().toString());

        String text = buildQrText();
        ((MainActivity) requireActivity()).startJob(job.getIdJob(), job.getPrinter());
        // Adds the QR command using the current attributes.
        job.qrcode(text, this.qrAttributes);
        try {
            ((MainActivity) requireActivity()).printService.printJalviviaPrintJob(job.GSON());
        } catch (Exception e) {
            // Any failure from the print service is shown as a short toast with the exception's
            // message.
            Toast.makeText(requireActivity(),
                    e.getLocalizedMessage(),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Shares a QR Code via Intent
     */
    private void shareQrCode() {
        // Refuses blank input, as print does.
        if (showEmptyWarning()) return;
        // An indeterminate dialog that stays up until the background share work ends.
        ProgressDialog progress = ProgressDialog.show(
            requireActivity(),
            "",
            getString(R.string.hint_share_process_qrcode),
            true
        );

        String text = buildQrText();
        // Text and attributes are captured now; the bitmap is made later on the executor thread.
        final QrBitmapTask task = new QrBitmapTask(new CommandQRcode(text, this.qrAttributes));

        executor.execute(
            () -> {
                // Runs after any preview render already in the queue, because the executor has one
                // thread.
                Bitmap btm = task.call();
                try {
                    // Uses a "share" subfolder of the cache; mkdir's result is ignored because the
                    // folder may already exist.
                    File cachePath = new File(requireActivity().getCacheDir(), "share");
                    //noinspection ResultOfMethodCallIgnored
                    cachePath.mkdir();
                    // The fixed name means each share overwrites the previous image.
                    File newFile = new File(cachePath.getPath(), "qr_code.png");
                    try (FileOutputStream stream = new FileOutputStream(newFile)) {
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        btm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.flush();
                    }

                    // The authority must match the FileProvider the app declares, or getUriForFile
                    // throws and the catch below reports it.
                    Uri uri = FileProvider.getUriForFile(
                        requireActivity(),
                        "ru.a402d.rawbtprinter.fileprovider",
                        newFile
                    );

                    // Sends the image directly with ACTION_SEND and the image/png type, without
                    // wrapping it in a chooser.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/png");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors are logged and passed to the app-wide error display.
                    RawPrinterApp.showError(e.getLocalizedMessage());
                }
                // Runs whether or not the share succeeded, because the catch above handles the
                // exception.
                progress.dismiss();
            }
        );
    }

    /**
     * Builds the QR Code content from the input field according to the selected type
     *
     * @return Text to encode
     */
    private String buildQrText() {
        // Trims first, so surrounding spaces never end up after a prefix.
        String sourceText = inputField.getText().toString().trim();
        // Add scheme if not pasted
        if (qrType == 1 && !sourceText.startsWith("http")) {
            sourceText = "http://" + sourceText;
        }
        // Add instagram profile
        if (qrType == 2) {
            // Types 2 to 4 add their prefix whether or not the input already contains it.
            sourceText = "instagram://user?username=" + sourceText;
        }
        // Add paypal profile
        if (qrType == 4) {
            sourceText = "https://www.paypal.me/" + sourceText;
        }
        // Add WhatsApp phone number
        if (qrType == 3) {
            sourceText = "whatsapp://send?phone=" + sourceText;
        }
        return sourceText;
    }

    /**
     * Checks whether the input text is empty. Shows Toast message if so
     *
     * @return true if the input text is empty
     */
    private boolean showEmptyWarning() {
        // A trimmed length under 1 means empty or whitespace-only input.
        if (inputField.getText().toString().trim().length() < 1) {
            Toast.makeText(requireActivity(),
                    getString(R.string.message_error_empty),
                    Toast.LENGTH_SHORT
            ).show();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued renders finish but accepts no new work.
        executor.shutdown();
        super.onDestroy();
    }
}
