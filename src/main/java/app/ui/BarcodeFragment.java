/*
 * Lets the user type barcode text, tune its attributes through spinners and alignment buttons,
 * preview it, print it or share it as a PNG. Every control writes into one shared
 * barcodeAttributes object and then calls updatePreview. updatePreview renders on a single
 * background thread and hands the bitmap or error back to the main thread through showResult.
 * Printer, template and copies go into printJob, and print copies them into a fresh request with a
 * new job id before handing it to MainActivity's print service. Text and attributes are saved to
 * and restored from the instance state bundle, and onResume pushes the attributes back into the spinners
 * with previews suppressed.
 */
package app.ui;

import app.actions.Printable;

import app.widgets.PrinterSpinnerHelper;

import app.printer.settings2.PrinterSettings;

import app.render.AlignedBarcodeTask;
import app.render.BarcodeTask;

import options.BarcodeOptions;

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
import android.widget.Button;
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
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.sdk.JalviviaPrintJob;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class BarcodeFragment extends Fragment implements Printable {

    Spinner printerSpinner;
    Spinner templateSpinner;
    Spinner copiesSpinner;
    Spinner hriSpinner;
    Spinner typeSpinner;
    Spinner fontSpinner;
    Spinner widthSpinner;
    Spinner heightSpinner;
    private View rootView;

    /**
     * One worker thread is shared by preview rendering and sharing, so tasks run one at a time in
     * submission order and the latest preview request always finishes last.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Background tasks post UI work here because views may only be touched on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView barcodeText;
    private ImageView barcodeImage;
    private TextView statusText;
    private TextInputLayout inputLayout;

    // suppresses preview updates while the spinners are being restored
    private boolean updating = false;

    /**
     * Shared printer settings. They supply the dots per line given to preview rendering and the
     * dots per inch stamped on preview bitmaps.
     */
    private final PrinterSettings settings = PrinterSettings.getInstance();
    /**
     * Current barcode settings, starting as type upc_a. Every spinner and alignment button changes
     * this object in place, a restore replaces it wholesale, and preview, share and print all read
     * it.
     */
    private AttributesBarcode barcodeAttributes = new AttributesBarcode().setType("upc_a");
    /**
     * Holds the printer, template and copies picked in the spinners; print never sends this object
     * itself but copies its fields into a new request.
     */
    private final JalviviaPrintJob printJob = new JalviviaPrintJob();

    /**
     * Resets the image to an empty placeholder first so a stale barcode never stays next to
     * changed settings, then renders the trimmed text off the main thread. It returns without
     * rendering while updating is set, or when the text is blank, in which case it shows a prompt
     * instead.
     */
    private void updatePreview() {
        if(updating) return;

        final Uri emptyP = Uri.parse("android.resource://" + RawPrinterApp.getAppContext().getPackageName() + "/" + R.drawable.empty_p);
        barcodeImage.setImageURI(emptyP);

        String line = barcodeText.getText().toString().trim();
        if (line.length() == 0) {
            statusText.setText(R.string.type_text_for_barcode);
            return;
        }

        // The task is fully configured here on the main thread, with dots per line from settings
        // and night colours below, before it is handed to the executor.
        AlignedBarcodeTask alignedBarcodeTask = new AlignedBarcodeTask(line, barcodeAttributes, getContext());
        alignedBarcodeTask.setMaxWidth(settings.getDotsPerLine());

        int nightModeFlags =
                requireActivity().getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        // In night mode the preview is drawn as dark-grey bars on black; sharing and printing
        // never use these colours.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            alignedBarcodeTask.setBackgroundColor(Color.BLACK);
            alignedBarcodeTask.setForegroundColor(Color.DKGRAY);
        }

        // call() runs on the worker, and its bitmap or error message is posted back so that
        // showResult touches views only on the main thread.
        executor.execute(() -> {
            AlignedBarcodeTask.BarcodeResult result = alignedBarcodeTask.call();
            // The screen may have been left while rendering; a detached fragment shows nothing.
            mainHandler.post(() -> {
                if (isAdded()) showResult(result.bitmap, result.errorMessage);
            });
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        if (getActivity() == null)
            return null;

        rootView = inflater.inflate(R.layout.barcode, container, false);

        inputLayout = rootView.findViewById(R.id.textInput);
        barcodeText = rootView.findViewById(R.id.barcodeText);
        barcodeImage = rootView.findViewById(R.id.barcodeImage);
        statusText = rootView.findViewById(R.id.barcodeMessage);

        // Restores what onSaveInstanceState saved under the same keys; the parcelable replaces the default
        // attributes, and every listener below reads the field only when it fires.
        if (savedInstanceState != null) {// restore
            barcodeText.setText(savedInstanceState.getString("text"));
            barcodeAttributes = savedInstanceState.getParcelable("attrBarcode");
        }

        ConstraintLayout bottomSheet = rootView.findViewById(R.id.attr_bottom);
        BottomSheetBehavior<ConstraintLayout> behavior = BottomSheetBehavior.from(bottomSheet);

        // Converts 52 dp to pixels, with densityDpi / 160 as the dp scale: at 480 dpi that is 3 ×
        // 52 = 156 px, which is passed to behavior.setPeekHeight.
        int heightToShow = (int) (getResources().getDisplayMetrics().densityDpi / 160f * 52);
        behavior.setPeekHeight(heightToShow);

        // Same conversion for 280 dp, giving 840 px at 480 dpi, which becomes the sheet's fixed
        // layout height.
        int heightMax = (int) (getResources().getDisplayMetrics().densityDpi / 160f * 280);
        // Fixed height for the bottom sheet
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = heightMax;
        bottomSheet.setLayoutParams(params);


        final Button printBtn = rootView.findViewById(R.id.printBtn);
        // print checks the input itself, and showResult only makes this button visible after a
        // successful render.
        printBtn.setOnClickListener(v -> print());

        // update barcode preview
        final Button updateBarcodeBtn = rootView.findViewById(R.id.updatePreviewBarcodeBtn);
        updateBarcodeBtn.setOnClickListener(v -> updatePreview());

        // align
        final View alLeft = rootView.findViewById(R.id.barcodeAlignLeft);
        // Each alignment button changes the shared attributes in place and re-renders; no other
        // state records the choice.
        alLeft.setOnClickListener(v -> {
            barcodeAttributes.setAlignment("left");
            updatePreview();
        });
        final View alCenter = rootView.findViewById(R.id.barcodeAlignCenter);
        alCenter.setOnClickListener(v -> {
            barcodeAttributes.setAlignment("center");
            updatePreview();
        });
        final View alRight = rootView.findViewById(R.id.barcodeAlignRight);
        alRight.setOnClickListener(v -> {
            barcodeAttributes.setAlignment("right");
            updatePreview();
        });


        // settings for barcodeAttributes

        // height spinner
        heightSpinner = rootView.findViewById(R.id.barcodeHeight);
        ArrayAdapter<String> heightsAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, BarcodeOptions.getHeights());
        heightsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        heightSpinner.setAdapter(heightsAdapter);
        heightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View view, int position, long id) {
                // The index maps to a multiple of 12, so position 3 gives 36, while position 0
                // stands for 162. onResume inverts this mapping, so both places must change together.
                int height = position * 12;
                if (height == 0) height = 162;
                barcodeAttributes.setHeight(height);
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // width spinner
        widthSpinner = rootView.findViewById(R.id.barcodeWidth);
        ArrayAdapter<String> widthsAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, BarcodeOptions.getWidths());
        widthsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        widthSpinner.setAdapter(widthsAdapter);
        widthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View view, int position, long id) {
                // Other positions are used as the width directly, so position 2 gives width 2. onResume
                // selects getWidth() as an index, so width 3 lands on position 3, which also means
                // 3.
                if (position == 0) position = 3; // first entry maps to width 3
                barcodeAttributes.setWidth(position);
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // font type
        fontSpinner = rootView.findViewById(R.id.barcodeFont);
        ArrayAdapter<String> fontAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, BarcodeOptions.getFonts());
        fontAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        fontSpinner.setAdapter(fontAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Fonts are numbered from 1, so index 0 gives font 1; onResume subtracts 1 to restore
                // the selection.
                barcodeAttributes.setFont(i + 1);
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // type
        typeSpinner = rootView.findViewById(R.id.barcodeType);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, BarcodeOptions.getTypes());
        typeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's string is stored as the type itself and reused as the input hint,
                // so the entries of BarcodeOptions.getTypes() are the type values; onResume maps back
                // through BarcodeOptions.typeIndex.
                barcodeAttributes.setType(typeAdapter.getItem(i));
                inputLayout.setHint(typeAdapter.getItem(i));
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // hri
        hriSpinner = rootView.findViewById(R.id.barcodeHri);
        ArrayAdapter<String> hriAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, BarcodeOptions.getHriPositions());
        hriAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        hriSpinner.setAdapter(hriAdapter);
        hriSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The HRI entry string is likewise stored directly; onResume finds its position again
                // through BarcodeOptions.hriIndex.
                barcodeAttributes.setHri(hriAdapter.getItem(i));
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        // Printers list
        printerSpinner = rootView.findViewById(R.id.printerListSpinner);
        // The printer spinner is wired by PrinterSpinnerHelper, which receives printJob; print
        // later reads getPrinter() from that object.
        PrinterSpinnerHelper.setupPrinterSpinner(requireActivity(), printerSpinner, printJob, false);


        // Template list
        templateSpinner = rootView.findViewById(R.id.selectTemplateList);
        ArrayAdapter<String> template_adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getBaseOptions());
        template_adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        templateSpinner.setAdapter(template_adapter);
        templateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the second entry selects the "none" template; every other entry, including
                // the first, selects "default".
                if (i == 1) {
                    printJob.setTemplate("none");
                } else {
                    printJob.setTemplate("default");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Copies
        copiesSpinner = rootView.findViewById(R.id.copies);
        ArrayAdapter<String> copies_adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getCopyNumbers());
        copies_adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        copiesSpinner.setAdapter(copies_adapter);
        // Entry i stands for i + 1 copies, so a job with 1 copy selects entry 0; the listener
        // applies the inverse.
        copiesSpinner.setSelection(printJob.getCopies() - 1);
        copiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                printJob.setCopies(i + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return rootView;

    }

    /**
     * Renders the barcode without alignment or night colours, writes it as a PNG into the cache
     * and offers it through a share intent. Invalid input returns early with a toast, and a
     * progress dialog covers the background work.
     */
    private void shareBarcode() {
        if (validateInput()) return;

        final ProgressDialog progress = ProgressDialog.show(requireActivity(), "", getString(R.string.generating), true);

        String line = barcodeText.getText().toString().trim();

        BarcodeTask barcodeTask = new BarcodeTask(line, barcodeAttributes);

        executor.execute(() -> {
            try {
                Bitmap bitmap = barcodeTask.call();
                // A null bitmap means rendering failed; a toast reports it and the task stops.
                if (bitmap == null) {
                    progress.dismiss();
                    mainHandler.post(() -> Toast.makeText(requireActivity(), getString(R.string.wrong_data), Toast.LENGTH_SHORT).show());
                    return;
                }

                // The file sits in a share folder inside the cache and is overwritten by every
                // share, since its name never changes. The result of mkdir is ignored because an
                // existing folder is fine.
                File basePath = requireActivity().getCacheDir();
                File folder = new File(basePath, "share");
                folder.mkdir();
                File outFile = new File(folder.getPath(), "barcode.png");
                try (OutputStream outputStream = new FileOutputStream(outFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                }

                // The authority must match a FileProvider declared for the app that covers this
                // cache path, or getUriForFile throws, which lands in the catch below.
                Uri uri = FileProvider.getUriForFile(requireActivity(), "ru.a402d.rawbtprinter.fileprovider", outFile);


                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/png");
                startActivity(shareIntent);
            } catch (Exception e) {
                // Any failure here, including I/O, surfaces as a toast with the exception's
                // message, or with its class name when there is no message.
                e.printStackTrace();
                String message = e.getLocalizedMessage();
                if (message == null) message = e.getClass().getSimpleName();
                String s = message;
                mainHandler.post(() -> Toast.makeText(requireActivity(), s, Toast.LENGTH_SHORT).show());
            }
            progress.dismiss();

        });
    }

    /**
     * Returns true when the input is unusable, after a toast naming the problem, so callers return
     * on true. A missing type is reported before empty text.
     */
    private boolean validateInput() {
        if (barcodeAttributes.getType() == null) {
            Toast.makeText(requireActivity(), getString(R.string.barcode_type), Toast.LENGTH_SHORT).show();
            return true;
        }
        if (barcodeText.getText().toString().trim().length() < 1) {
            Toast.makeText(requireActivity(), getString(R.string.no_text_barcode), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Print and share items route to print and shareBarcode and report the item as handled;
        // any other id falls through to the superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.action_print) {
            print();
            return true;
        } else if (itemId == R.id.action_share) {
            shareBarcode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Each setSelection below may fire a listener that writes back into barcodeAttributes.
        // updating keeps those listeners from starting a render each, and a single preview follows
        // at the end.
        updating = true;
        fontSpinner.setSelection(barcodeAttributes.getFont() - 1);
        widthSpinner.setSelection(barcodeAttributes.getWidth());

        // Inverse of the height listener: 162 returns to entry 0, and any other height maps to
        // height / 12, so 36 gives entry 3.
        if (barcodeAttributes.getHeight() == 162)
            heightSpinner.setSelection(0);
        else
            heightSpinner.setSelection(barcodeAttributes.getHeight() / 12);
        // A failed index lookup, such as a type or hri value with no entry, is swallowed; if the
        // type lookup throws, the hri spinner is left unchanged as well.
        try {
            typeSpinner.setSelection(BarcodeOptions.typeIndex.get(barcodeAttributes.getType()));
            hriSpinner.setSelection(BarcodeOptions.hriIndex.get(barcodeAttributes.getHri()));
        } catch (Exception ignore) {
        }
        updating = false;

        updatePreview();


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match those read back in onCreateView.
        outState.putString("text", barcodeText.getText().toString());
        outState.putParcelable("attrBarcode", barcodeAttributes);
    }

    /**
     * Shows either the rendered bitmap or a message. Errors beginning with "Invalid character" or
     * containing "too long" are swapped for localized strings, other texts are shown as given, and
     * a null message falls back to a generic error.
     */
    public void showResult(Bitmap bitmap, String errorMessage) {
        if(bitmap == null){
            if(errorMessage != null){
                if(errorMessage.startsWith("Invalid character")) errorMessage = getString(R.string.invalid_character);
                else if(errorMessage.contains("too long")) errorMessage = getString(R.string.text_is_too_long);
                statusText.setText(errorMessage);
            }
            else
                statusText.setText(R.string.error_generate_barcode);
        }
        else {
            statusText.setText("");
            // The bitmap is tagged with the printer's dots per inch, which Android uses when
            // scaling it for display. The print button is revealed once a render has succeeded.
            bitmap.setDensity(settings.getDotsPerInch());
            barcodeImage.setImageBitmap(bitmap);
            rootView.findViewById(R.id.printBtn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh request with printJob's template, printer and copies plus a random UUID job
     * id, and registers the job with MainActivity by that id and printer. It then adds the trimmed
     * text and current attributes and submits the GSON() form to the activity's print service.
     * requireActivity() must be a MainActivity for the casts, and submission errors appear as a toast.
     */
    @Override
    public void print() {
        if (validateInput()) return;

        jalvivia.api.JalviviaPrintJob printRequest = new JalviviaPrintJob();
        printRequest.setTemplate(printJob.getTemplate());
        printRequest.setPrinter(printJob.getPrinter());
        printRequest.setCopies(printJob.getCopies());
        printRequest.setIdJob(UUID.randomUUID().toString());
        ((MainActivity) requireActivity()).startJob(printRequest.getIdJob(), printRequest.getPrinter());
        printRequest.barcode(barcodeText.getText().toString().trim(), barcodeAttributes);
        try {
            ((MainActivity) requireActivity()).printService.printJalviviaPrintJob(printRequest.GSON());
        } catch (Exception e) {
            String err = e.getLocalizedMessage();
            if(err == null) err = e.getClass().getSimpleName();
            Toast.makeText(requireActivity(), err, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates this fragment's menu, whose item ids onOptionsItemSelected dispatches.
        inflater.inflate(R.menu.barcode, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


}
