/*
 * Lets the user pick a PDF, loads it on a background thread through PdfLoader, and shows its pages
 * in a ViewPager2 whose pages are PagePreviewFragment instances built from the shared
 * pdfAttributes and imageAttributes. The load path is pickFile, then shareLauncher, then loadFile;
 * the executor runs PdfLoader, and mainHandler posts the result to showPdf, which builds the
 * adapter and restores savedPage. The option controls change the shared attribute objects and call
 * reloadPages so the visible page fragments are rebuilt with the new values. The main button runs
 * one of five actions chosen in a spinner and stored in preferences; each reads to_preview.pdf
 * from the cache directory. Print actions copy template, printer and copies from printJob into a
 * fresh job. Loading, rendering, sharing and job building all queue on one single-thread executor,
 * so they run one at a time in the order submitted.
 */
package app.ui;

import app.actions.FilePickerCallback;
import app.actions.Printable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.pdf.PdfLoader;
import app.print.PdfDocumentAdapter;
import app.widgets.PrinterSpinnerHelper;
import app.printer.settings2.PrinterSettings;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;
import jalvivia.sdk.JalviviaPrintJob;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class PdfPreviewFragment extends Fragment implements View.OnClickListener, Printable, FilePickerCallback {

    /**
     * One worker thread, so a crop render queued after a load only starts once that load has
     * finished.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts back to the main thread, where showPdf and MainActivity.startJob touch views.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View rootView;
    private ImageView previewImage;
    private ViewPager2 pager;
    private PdfPageAdapter pageAdapter;
    /**
     * Index of the page last written to PNG by renderPageToPng, so a repeat crop or preview of the
     * same page skips the render; -1 means no page has been rendered yet.
     */
    private int renderedPage = -1;
    /**
     * Page to restore after a reload or a state restore; showPdf applies it only when it is above
     * 0, because 0 is already the default page.
     */
    private int savedPage = -1;
    private String fileName = "";
    private Spinner filterSpinner = null;
    /**
     * Index into buildActionLabels: 0 system print, 1 print all, 2 print current, 3 crop, 4
     * preview; onCreateView reads it from preferences.
     */
    int buttonAction;
    SharedPreferences prefs;
    /**
     * Held as a Parcelable but made into a Uri by newInstance and loadFile; print and sharePdf
     * refuse to act unless it is a Uri.
     */
    Parcelable fileUri = null;

    private final PrinterSettings settings = PrinterSettings.getInstance();
    /**
     * Defaults from the settings singleton, which newInstance may replace; the same instances are
     * handed to every page fragment and every print job.
     */
    private AttributesImage imageAttributes = settings.createImageAttributes();
    private AttributesPdf pdfAttributes = settings.createPdfAttributes();
    /**
     * Only a holder for the template, printer and copies chosen in the spinners; it is never sent
     * itself, and each action copies these three values into a new job.
     */
    private final JalviviaPrintJob printJob = new JalviviaPrintJob();
    /**
     * Uptime of the last accepted click, used by onClick to drop quick repeats.
     */
    private long lastClickTime = 0L;

    /**
     * createFragment reads buttonAction and the attribute objects at the moment a page is created,
     * so existing pages keep old values until reloadPages reattaches this adapter.
     */
    private class PdfPageAdapter extends FragmentStateAdapter {
        private int pageCount = 0;

        PdfPageAdapter(FragmentActivity fm) {
            super(fm);
        }

        /**
         * Notifies the pager so it rebuilds its pages for the new count.
         */
        void setCount(int count) {
            this.pageCount = count;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public Fragment createFragment(int position) {
            // The flag is true for the crop (3) and preview (4) actions, which is why
            // saveButtonAction reloads the pages.
            return PagePreviewFragment.newInstance(
                position,
                buttonAction >= 3,
                pdfAttributes,
                imageAttributes
            );
        }
    }

    /**
     * A Parcelable that is not a Uri is turned into one by parsing its toString. The attribute
     * objects are stored as given, replacing the settings defaults.
     */
    public static PdfPreviewFragment newInstance(Parcelable inputUri, AttributesPdf attributes, AttributesImage imageAttr) {
        PdfPreviewFragment fragment = new PdfPreviewFragment();
        fragment.fileUri = inputUri;
        if (fragment.fileUri instanceof Uri == false) {
            fragment.fileUri = Uri.parse(inputUri.toString());
        }

        fragment.pdfAttributes = attributes;
        fragment.imageAttributes = imageAttr;
        return fragment;
    }

    /**
     * Receives the picker result; GetContent delivers null when the user cancels, and that leaves
     * the current document shown.
     */
    private void loadFile(Parcelable inputUri) {
        if (inputUri == null) return;
        // Reset so a PNG rendered from the previous file is not reused for the new one, even if
        // the page index is the same.
        renderedPage = -1;
        previewImage.setVisibility(View.VISIBLE);
        this.fileUri = inputUri;
        if (this.fileUri instanceof Uri == false) this.fileUri = Uri.parse(inputUri.toString());
        requireActivity().setTitle(getString(R.string.pdfRendering));
        // Cleared so a newly picked file opens on its first page, not on the page saved from the
        // old one.
        savedPage = -1;
        previewImage.setVisibility(View.VISIBLE);
        PdfLoader loader = new PdfLoader(getActivity(), fileUri);
        executor.execute(() -> {
            // Runs on the executor; only the posted part below touches views.
            PdfLoader.PdfLoadResult result = loader.call();
            mainHandler.post(() -> {
                showPdf(result.fileName, result.pageCount);
            });
        });
    }

    /**
     * Registered as a field initializer, because activity result launchers must be registered
     * before the fragment is started.
     */
    private final ActivityResultLauncher shareLauncher = registerForActivityResult(
            new GetContent(),
            this::loadFile
    );

    /**
     * Receives the crop screen result launched by action 3; a failed or cancelled crop sends
     * nothing.
     */
    private final ActivityResultLauncher cropLauncher = registerForActivityResult(
        new CropImageContract(),
        cropResult -> {
            if (cropResult.isSuccessful() && cropResult.getUriContent() != null) {
                // A fresh job carries the cropped image with the template, printer and copies
                // held in printJob, like the other print actions.
                JalviviaPrintJob job = new JalviviaPrintJob();
                job.setTemplate(printJob.getTemplate());
                job.setPrinter(printJob.getPrinter());
                job.setCopies(printJob.getCopies());
                job.image(cropResult.getUriContent(), imageAttributes);
                sendPrintJob(job);
            }
        }
    );

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URI and current page are saved here and read back in onCreateView. savedPage is then applied
        // once showPdf knows the page count.
        outState.putParcelable("parcel", fileUri);
        // pager is set in onCreateView, so this relies on the view having been created.
        outState.putInt("page", pager.getCurrentItem());
    }

    @Override
    public void pickFile() {
        try {
            // GetContent takes a MIME type, so the picker offers only PDF documents.
            shareLauncher.launch("application/pdf");

        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.errorPDFOpen, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the cached to_preview.pdf to the Android print framework through PdfDocumentAdapter.
     * fileUri only gates the action; the printed bytes come from the cache file.
     */
    @Override
    public void print() {
        try {
            if (fileUri instanceof Uri) {
                Context context = getActivity();
                Objects.requireNonNull(context);
                PrintManager printManager = (PrintManager) ((Activity) context).getSystemService(Context.PRINT_SERVICE);
                if (printManager != null) {
                    try {
                        File outputFile = new File(context.getCacheDir(), "to_preview.pdf");
                        // Opening the stream here makes a missing cache file fail straight away
                        // with the printErrorOld toast.
                        FileInputStream fileInputStream = new FileInputStream(outputFile);
                        String jobName = getString(R.string.file) + " Document";
                        printManager.print(jobName, new PdfDocumentAdapter(jobName, fileInputStream), null);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), requireActivity().getString(R.string.printErrorOld), Toast.LENGTH_LONG).show();
                    }
                } else Toast.makeText(getContext(), getString(R.string.errorNoPdf), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.errorNoPdf, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the pager's current page into a PNG file. It does nothing when that page is already
     * the last one rendered, so a second crop of the same page reuses the earlier file.
     */
    private void renderPageToPng(File inputFile, File outputFile) {
        try {
            if (renderedPage != pager.getCurrentItem()) {
                ParcelFileDescriptor sFile = ParcelFileDescriptor.open(inputFile, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(sFile);
                PdfRenderer.Page currentPage = renderer.openPage(pager.getCurrentItem());
                // PdfRenderer page sizes are in points (1/72 inch), so a factor of 6 gives 432
                // dpi. For an A4 page of 595 x 842 points that is 3570 x 5052 pixels, about 72 MB
                // at 4 bytes per pixel. The factor-3 fallback is 1785 x 2526, about 18 MB.
                int zoomFactor = 6;
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(zoomFactor * currentPage.getWidth(), zoomFactor * currentPage.getHeight(), Bitmap.Config.ARGB_8888);

                } catch (OutOfMemoryError memoryError) {
                    // fall back to a smaller scale when the large bitmap does not fit in memory
                    bitmap = Bitmap.createBitmap(3 * currentPage.getWidth(), 3 * currentPage.getHeight(), Bitmap.Config.ARGB_8888);
                }
                // render draws onto the bitmap's existing pixels, so it is filled with opaque
                // white first; otherwise transparent areas of the page would stay transparent in
                // the PNG.
                bitmap.setHasAlpha(false);
                bitmap.eraseColor(Color.WHITE);
                currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                currentPage.close();
                renderer.close();
                FileOutputStream out = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                // Set only after the PNG is fully written, so a failed render is tried again next
                // time.
                renderedPage = pager.getCurrentItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The crop and preview callers report it and stop rather than use a missing or stale PNG.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies to_preview.pdf to cache/share/to_share.pdf and offers it through an ACTION_SEND
     * chooser via FileProvider. The copy runs on the executor so large files do not block the UI.
     */
    private void sharePdf() {
        Context context = requireActivity();
        if (!(fileUri instanceof Uri)) {
            Toast.makeText(context, R.string.errorNoPdf, Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(context, R.string.pdfRendering, Toast.LENGTH_SHORT).show();

        executor.execute(() -> {
            // Gives the worker thread a Looper, because Toast construction requires one on the
            // calling thread.
            if (Looper.myLooper() == null) Looper.prepare();
            try {
                File outputFile = new File(context.getCacheDir(), "to_preview.pdf");
                File filePath = new File(context.getCacheDir(), "share");
                // The return value is ignored, since mkdir returns false when the folder already
                // exists.
                filePath.mkdir();
                File newFile = new File(filePath.getPath(), "to_share.pdf");
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(outputFile));
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks until read returns -1; the streams are closed before the
                // content URI is built, so the shared file is complete.
                while (true) {
                    int len = inputStream.read(buf);
                    if (len < 0) {
                        inputStream.close();
                        outputStream.close();
                        // The authority must match a FileProvider declared in the manifest, or
                        // getUriForFile throws and the outer catch shows the generic error.
                        Uri contentUri = FileProvider.getUriForFile(context, "ru.a402d.rawbtprinter.fileprovider", newFile);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        intent.setType("application/pdf");

                        try {
                            startActivity(intent);
                        } catch (Exception exception) {
                            Toast.makeText(context, R.string.errorPDFShare, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    outputStream.write(buf, 0, len);

                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_print) {
            print();
            return true;
        }

        if (itemId == R.id.action_share) {
            sharePdf();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionButton();
    }

    /**
     * List order is the buttonAction value: index 0 none, through index 4 preview, so the spinner
     * position can be stored directly.
     */
    private ArrayList buildActionLabels() {
        ArrayList<String> actionTitles = new ArrayList<>();
        actionTitles.add(getString(R.string.actionNone));
        actionTitles.add(getString(R.string.actionPrintAll));
        actionTitles.add(getString(R.string.actionPrintCurrent));
        actionTitles.add(getString(R.string.actionCrop));
        actionTitles.add(getString(R.string.actionPreview));
        return actionTitles;
    }

    /**
     * Spinner positions are graphic filter indices. The equality check skips the reload on the
     * initial selection callback that setSelection triggers with the same value.
     */
    private void setupFilterSpinner() {
        ArrayList<String> filters = settings.getGraphicFilterNames();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, filters);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setSelection(imageAttributes.getGraphicFilter());
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> parent) {
            }

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.lal));
                    // Only a real change rebuilds the pages.
                    if (imageAttributes.getGraphicFilter() != position) {
                        imageAttributes.setGraphicFilter(position);
                        reloadPages();
                    }

                } catch (Exception exception) {
                }
            }
        });
    }

    /**
     * Persists the action under the key read by onCreateView and handleButtonClick. It reloads the
     * pages because PdfPageAdapter passes a flag that depends on the action.
     */
    private void saveButtonAction(int action) {
        if (action != buttonAction) {
            buttonAction = action;
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("APP_PDF_BUTTON_ACTION", action);
                editor.apply();
                reloadPages();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the job a random UUID, posts startJob to the main thread because callers run on the
     * executor, then sends the job as JSON to the activity's print service. Errors from the
     * service are only logged.
     */
    private void sendPrintJob(JalviviaPrintJob job) {
        MainActivity activity = (MainActivity) requireActivity();
        String jobId = UUID.randomUUID().toString();
        job.setIdJob(jobId);
        // Only queued here, so it may run after the job has already been sent.
        mainHandler.post(() -> activity.startJob(jobId, job.getPrinter()));
        try {
            activity.printService.printJalviviaPrintJob(job.GSON());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the filter panel first, then shows it only for the two print-PDF actions (1 and 2);
     * crop, preview and none keep it hidden. Each case sets the button label.
     */
    private void updateActionButton() {
        rootView.findViewById(R.id.filterPanel).setVisibility(View.GONE);
        switch (buttonAction) {
            case 1:
            case 2:
                ((Button) rootView.findViewById(R.id.printButton)).setText(R.string.actionPrint);
                rootView.findViewById(R.id.filterPanel).setVisibility(View.VISIBLE);
                return;

            case 3:
                ((Button) rootView.findViewById(R.id.printButton)).setText(R.string.actionCropRender);
                return;

            case 4:
                ((Button) rootView.findViewById(R.id.printButton)).setText(R.string.buttonPreview);
                break;
            case 0:
                ((Button) rootView.findViewById(R.id.printButton)).setText(R.string.actionPrint);
        }
    }

    /**
     * Setting the same adapter again makes ViewPager2 drop and recreate the page fragments, so
     * they pick up changed attributes. The current page is restored afterwards.
     */
    private void reloadPages() {
        savedPage = pager.getCurrentItem();
        pager.setAdapter(pageAdapter);
        pager.setCurrentItem(savedPage);
    }

    /**
     * Example: a second tap 500 ms after an accepted one gives 500 < 800 and is dropped, and
     * lastClickTime keeps the first tap's time.
     */
    public final void onClick(View v) {
        // ignore clicks repeated within 800 ms
        if (SystemClock.uptimeMillis() - lastClickTime < 800L) return;
        lastClickTime = SystemClock.uptimeMillis();
        handleButtonClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the document and page after recreation; the document is reloaded at the end of
        // this method and showPdf applies savedPage.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("parcel");
            savedPage = savedInstanceState.getInt("page");
        }

        prefs = requireActivity().getPreferences(Context.MODE_PRIVATE);
        buttonAction = prefs.getInt("APP_PDF_BUTTON_ACTION", 0);

        FragmentActivity activity = getActivity();
        // Without an activity no view is created.
        if (activity == null) return null;
        activity.setTitle(getString(R.string.pdfSupport));
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_pdf, container, false);

        Button nextButton = rootView.findViewById(R.id.printButton);
        Button loadButton = rootView.findViewById(R.id.loadPagesButton);
        nextButton.setOnClickListener(this);
        loadButton.setOnClickListener(this);
        loadButton.requestFocus();
        // Stays hidden until showPdf has a valid document.
        nextButton.setVisibility(View.GONE);

        previewImage = rootView.findViewById(R.id.previewImage);
        filterSpinner = rootView.findViewById(R.id.planetSpinner2);
        setupFilterSpinner();

        SwitchCompat mSwitch = rootView.findViewById(R.id.rotate90_1);
        mSwitch.setOnClickListener(v -> {
            // The switch maps to a 90 degree or 0 degree rotation in the shared pdfAttributes.
            pdfAttributes.setRotate((((SwitchCompat) rootView.findViewById(R.id.rotate90_1)).isChecked() ? 90 : 0));
            reloadPages();
        });

        Spinner cropSpinner2 = rootView.findViewById(R.id.resizeFile);
        ArrayAdapter<CharSequence> cropAdapter2 = ArrayAdapter.createFromResource(requireActivity(), R.array.cropSize2, android.R.layout.simple_spinner_item);
        cropAdapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        cropSpinner2.setAdapter(cropAdapter2);
        // Spinner positions are width-truncate mode values from the cropSize2 array.
        cropSpinner2.setSelection(pdfAttributes.getWidthTruncateMode());
        cropSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.lal));
                    pdfAttributes.setWidthTruncateMode(position);
                    // Unlike the filter spinner, this reloads on every selection, including the
                    // initial one.
                    reloadPages();

                } catch (Exception exception) {
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        CheckBox checkBox2 = rootView.findViewById(R.id.opt_roll);
        checkBox2.setOnClickListener(view -> {
            pdfAttributes.setRoll(((CheckBox) rootView.findViewById(R.id.opt_roll)).isChecked());
            reloadPages();
        });

        pager = rootView.findViewById(R.id.pdfPager);
        // Keeps the title, page counter and seek bar in step with the page shown.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                int curPage = position + 1;
                // Example: position 2 of a 10-page file gives the title "[3/10] name".
                activity.setTitle("[" + curPage + "/" + pageAdapter.getItemCount() + "] " + jalvivia.sdk.utils.File.getFileName(fileName));
                ((TextView) rootView.findViewById(R.id.pageCounter)).setText(String.format(activity.getString(R.string.pdfPage), Integer.valueOf(curPage)));
                ((SeekBar) rootView.findViewById(R.id.seekBar1)).setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        SeekBar seekBar = rootView.findViewById(R.id.seekBar1);
        // The seek bar progress is the zero-based page index. Dragging updates only the counter
        // text; the pager jumps to the last position when the touch ends. setProgress from
        // onPageSelected also lands in onProgressChanged.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            private int lastPosition = 0;

            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
                ((TextView) rootView.findViewById(R.id.pageCounter)).setText(String.format(activity.getString(R.string.pdfPage), Integer.valueOf(position + 1)));
                lastPosition = position;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                pager.setCurrentItem(lastPosition);
            }
        };

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        Spinner actionSpinner = rootView.findViewById(R.id.planetSpinner);
        ArrayAdapter<String> actionAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, buildActionLabels());
        actionAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        actionSpinner.setAdapter(actionAdapter);
        actionSpinner.setSelection(buttonAction);
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                saveButtonAction(position);
                updateActionButton();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Spinner printerSpinner = rootView.findViewById(R.id.g1printer);
        // printJob is passed in so the chosen printer is read from it when jobs are built.
        PrinterSpinnerHelper.setupPrinterSpinner(requireActivity(), printerSpinner, printJob, false);
        Spinner actionSpinner2 = rootView.findViewById(R.id.printDefaultTemplate);
        ArrayAdapter<String> actionAdapter2 = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getBaseOptions());
        actionAdapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        actionSpinner2.setAdapter(actionAdapter2);
        actionSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 selects the "none" template; every other position selects "default".
                if (position == 1) printJob.setTemplate("none");
                else printJob.setTemplate("default");
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner copyNumbersSpinner = rootView.findViewById(R.id.copyNumbers);
        ArrayAdapter<Integer> copyAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, PrinterSettings.getCopyNumbers());
        copyAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        copyNumbersSpinner.setAdapter(copyAdapter);
        // Positions are copies minus one. Example: 2 copies show as index 1, and choosing index 2
        // sets 3 copies.
        copyNumbersSpinner.setSelection(printJob.getCopies() - 1);
        copyNumbersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                printJob.setCopies(position + 1);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reloads a document given by newInstance or restored from saved state, using the same
        // executor-then-main path as loadFile.
        if (fileUri != null) {
            PdfLoader loader = new PdfLoader(getActivity(), fileUri);
            executor.execute(() -> {
                PdfLoader.PdfLoadResult result = loader.call();
                mainHandler.post(() -> {
                    showPdf(result.fileName, result.pageCount);
                });
            });
        }

        return rootView;
    }

    /**
     * The load button opens the picker. The print button runs the stored action; actions 1 to 4 do
     * their work on the executor.
     */
    private void handleButtonClick(final View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) return;

        final int viewId = view.getId();
        if (viewId == R.id.loadPagesButton) {
            pickFile();
            return;
        }

        if (viewId != R.id.printButton) return;

        // Read from preferences rather than buttonAction; saveButtonAction updates both together.
        final int action = prefs.getInt("APP_PDF_BUTTON_ACTION", 0);
        switch (action) {
            case 0:
                print();
                return;
            case 1:
                executor.execute(() -> {
                    // Every action reads the same cached to_preview.pdf, so the file name has to
                    // stay identical in print, sharePdf and here.
                    File outputFile = new File(activity.getCacheDir(), "to_preview.pdf");
                    JalviviaPrintJob job = new JalviviaPrintJob();
                    job.setTemplate(printJob.getTemplate());
                    job.setPrinter(printJob.getPrinter());
                    job.setCopies(printJob.getCopies());
                    // Page -1 asks for every page. These calls change the shared pdfAttributes,
                    // which page fragments also read.
                    pdfAttributes.setPage(-1);
                    job.pdf(Uri.fromFile(outputFile), pdfAttributes, imageAttributes);
                    sendPrintJob(job);
                });
                return;
            case 2:
                executor.execute(() -> {
                    File outputFile = new File(activity.getCacheDir(), "to_preview.pdf");
                    JalviviaPrintJob job = new JalviviaPrintJob();
                    job.setTemplate(printJob.getTemplate());
                    job.setPrinter(printJob.getPrinter());
                    job.setCopies(printJob.getCopies());
                    // The pager index is read on the worker thread, when the task runs.
                    pdfAttributes.setPage(pager.getCurrentItem());
                    job.pdf(Uri.fromFile(outputFile), pdfAttributes, imageAttributes);
                    sendPrintJob(job);
                });
                return;
            case 3:
                // The dialog is shown on the main thread and dismissed by the worker task once
                // rendering and launching finish, on success or error.
                ProgressDialog cropDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading), true);
                File file = new File(activity.getCacheDir(), "to_preview.pdf");
                File editFile = new File(activity.getCacheDir(), "to_edit.png");
                executor.execute(() -> {
                    try {
                        renderPageToPng(file, editFile);
                        File cropFile = new File(activity.getCacheDir(), "cropped-for-jalvivia.png");
                        CropImageOptions options = new CropImageOptions();
                        options.borderCornerColor = getResources().getColor(R.color.jalvivia_dark);
                        options.customOutputUri = Uri.fromFile(cropFile);
                        options.outputCompressFormat = Bitmap.CompressFormat.PNG;
                        options.activityBackgroundColor = getResources().getColor(R.color.jalviViaAccent);
                        CropImageContractOptions cropOptions = new CropImageContractOptions(Uri.fromFile(editFile), options);
                        // The cropped PNG comes back through cropLauncher's callback, which sends
                        // it as an image job.
                        cropLauncher.launch(cropOptions);

                    } catch (Exception ex) {
                        RawPrinterApp.showMessage("error : " + ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                    cropDialog.dismiss();
                });
                return;
            case 4:
                ProgressDialog previewDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading), true);
                File previewFile = new File(requireActivity().getCacheDir(), "to_preview.pdf");
                File previewImageFile = new File(requireActivity().getCacheDir(), "to_edit.png");
                executor.execute(() -> {
                    try {
                        // Any render failure comes back as the IllegalStateException from
                        // renderPageToPng and is shown as a message.
                        renderPageToPng(previewFile, previewImageFile);
                        Intent previewIntent = new Intent(requireActivity(), MainActivity.class);
                        // Needed so this start works apart from the fragment's own task.
                        previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        previewIntent.setAction("rawbtprinter.a402d.ru.PREVIEW_IMAGE");
                        previewIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(previewImageFile));
                        activity.startActivity(previewIntent);
                    } catch (Exception ex) {
                        RawPrinterApp.showMessage(ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                    previewDialog.dismiss();
                });
                return;
            default:
                break;
        }
    }

    /**
     * Clears the pager before checking the result, so a failed load leaves no stale pages from the
     * previous file. A page count below 1 is reported as an invalid PDF.
     */
    public void showPdf(String fileName, int pageCount) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        pageAdapter = null;
        pager.setAdapter(null);
        if (pageCount < 1) {
            activity.setTitle(getString(R.string.pdfSupport));
            Toast.makeText(activity, "Wrong PDF file", Toast.LENGTH_SHORT).show();
            return;
        }

        pageAdapter = new PdfPageAdapter(activity);
        pageAdapter.setCount(pageCount);
        pager.setAdapter(pageAdapter);
        this.fileName = fileName;

        int currentPage = 0;
        // Page 0 needs no jump, so only a saved page above 0 is applied.
        if (savedPage > 0) {
            currentPage = savedPage;
            pager.setCurrentItem(currentPage);
        }

        activity.setTitle("[" + (currentPage + 1) + "/" + pageCount + "] " + jalvivia.sdk.utils.File.getFileName(fileName));
        ((TextView) rootView.findViewById(R.id.pageCounter)).setText(String.format(activity.getString(R.string.pdfPage), 1));
        ((SeekBar) rootView.findViewById(R.id.seekBar1)).setMax(pageCount - 1);
        ((SeekBar) rootView.findViewById(R.id.seekBar1)).setProgress(currentPage);
        rootView.findViewById(R.id.printButton).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.pageControls).setVisibility(View.VISIBLE);

        LinearLayout sheet = rootView.findViewById(R.id.bottom_sheet);
        BottomSheetBehavior<LinearLayout> behavior = BottomSheetBehavior.from(sheet);
        // Converts dp to pixels with densityDpi / 160. At 480 dpi the factor is 3, so the 52 dp
        // peek height is 156 px and the 380 dp sheet height is 1140 px.
        behavior.setPeekHeight((int) ((getResources().getDisplayMetrics().densityDpi / 160f) * 52f));
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        params.height = (int) ((getResources().getDisplayMetrics().densityDpi / 160f) * 380f);
        sheet.setLayoutParams(params);
        // The placeholder image is hidden once pages are available; loadFile shows it again for
        // the next load.
        previewImage.setVisibility(View.GONE);
    }

}
