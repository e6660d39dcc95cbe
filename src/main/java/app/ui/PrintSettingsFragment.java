/*
 * Lets the user pick, crop and tune an image, previews how it will print, and sends it as a print
 * job. sourceUri is the image that is rendered and printed, while originalUri keeps the uncropped
 * pick so every crop starts from it. Each control (filter, invert, alignment, scale, rotate)
 * changes imageAttributes and calls updatePreview, which renders a PreviewImageTask on a
 * single-thread executor and hands the bitmap to showPreview on the main thread. Printer, template
 * and copy choices collect in printJob, which print() copies into a fresh job with a new id.
 * onSaveInstanceState saves sourceUri, originalUri, finishAfterPrint and imageAttributes, and onCreate restores them.
 */
package app.ui;

import app.actions.FilePickerCallback;
import app.actions.Printable;
import app.printer.settings2.PrinterSettings;
import app.widgets.PrinterSpinnerHelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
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

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.canhub.cropper.CropImageOptions;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.utils.PreviewImageTask;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.MainActivity;

public class PrintSettingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, Printable, FilePickerCallback {

    /**
     * The picked image goes straight to setImageUri, which ignores a null result.
     */
    private final ActivityResultLauncher pickImageLauncher = registerForActivityResult(new GetContent(), this::setImageUri);

    /**
     * The crop is applied only when result.isSuccessful() holds; otherwise the current image and preview stay
     * as they are.
     */
    private final ActivityResultLauncher cropLauncher = registerForActivityResult(new com.canhub.cropper.CropImageContract(), result -> {
        if(result.isSuccessful()) {
            onCropResult(result.getUriContent());
        }
    });

    /**
     * This is the image that is rendered and printed; after a crop it points at the cropped
     * output.
     */
    Parcelable sourceUri;  // android.net.Uri may be not supported
    private Spinner filterSpinner = null;

    /**
     * Stays null until an image is picked or a factory sets it; startCrop falls back to sourceUri
     * when it is null.
     */
    private Parcelable originalUri = null;
    /**
     * Set to true only by newInstance; print() then finishes the activity after
     * sending the job.
     */
    private boolean finishAfterPrint = false;

    private View rootView;
    private ImageView previewView;

    private PrinterSettings settings = PrinterSettings.getInstance();
    /**
     * Starts from the printer settings and is replaced by the saved copy in onCreate when state is
     * restored.
     */
    private AttributesImage imageAttributes =  settings.createImageAttributes();


    private MenuItem rotateItem;
    /**
     * Holds only the printer, template and copies chosen in the spinners; print() copies
     * these into a new job each time rather than sending this object.
     */
    private final JalviviaPrintJob printJob = new JalviviaPrintJob();

    public PrintSettingsFragment() {
        // default image bundled with the app
        sourceUri = Uri.parse("android.resource://"+RawPrinterApp.getAppContext().getPackageName()+"/"+R.raw.sample_image);
    }

    /**
     * Unlike setImageUri, this leaves originalUri unchanged, so the next crop starts again from
     * the uncropped image rather than from the cropped one.
     */
    private void onCropResult(Parcelable newUri){
        // Load transform crop path
        previewView.setImageURI(Uri.parse("android.resource://"+RawPrinterApp.getAppContext().getPackageName()+"/"+R.mipmap.ic_placeholder));
        previewView.setScaleType(ImageView.ScaleType.CENTER);
        sourceUri = newUri;
        // A parcelable that is not a Uri is rebuilt from its string form, so the preview task and
        // later Uri casts receive a real Uri.
        if(!(sourceUri instanceof Uri))
            sourceUri= Uri.parse(newUri.toString());
        updatePreview(); // refresh preview
    }


    // Select Image Click handler
    private void setImageUri(Parcelable uri) {
        // A cancelled pick delivers null, and the current image stays in place.
        if(null==uri)
            return;
        previewView.setImageURI(Uri.parse("android.resource://"+RawPrinterApp.getAppContext().getPackageName()+"/"+R.mipmap.ic_placeholder));
        previewView.setScaleType(ImageView.ScaleType.CENTER);
        sourceUri = uri;

        if(!(sourceUri instanceof Uri))
            sourceUri= Uri.parse(uri.toString());

        // A new pick resets the crop base, so earlier crops no longer apply.
        originalUri = sourceUri;  // save picture non-crop original uri
        updatePreview(); // refresh preview
    }


    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a placeholder, then renders sourceUri at the printer's dots-per-line width with the
     * current filter, squeeze, inversion, rotation, alignment and scale. The executor has one
     * thread, so results are posted in call order and the latest settings are shown last.
     */
    private void updatePreview() {
        // placeholder while the preview is rendered
        previewView.setImageURI(Uri.parse("android.resource://"+RawPrinterApp.getAppContext().getPackageName()+"/"+R.mipmap.ic_placeholder));
        previewView.setScaleType(ImageView.ScaleType.CENTER);

        final PreviewImageTask task = new PreviewImageTask(requireActivity(),sourceUri,settings.getDotsPerLine(),imageAttributes.getGraphicFilter(), imageAttributes.isSqueezeImage());

        if(imageAttributes.isInverseColor()) {
            task.inverseColor();
        }
        if(imageAttributes.isRotateImage()) {
            task.imgRotate();
        }

        task.setAlign(imageAttributes.getAlignment());
        task.setScale(imageAttributes.getScale());

        // In night mode the preview draws in black on dark gray instead of using the task's
        // default colors.
        int currentNightMode = requireActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if(currentNightMode == Configuration.UI_MODE_NIGHT_YES){
            task.setColorBurn(Color.BLACK);
            task.setColorPaper(Color.DKGRAY);
        }

        executor.execute(() -> {
            Bitmap result = task.call();
            mainHandler.post(() ->
                    showPreview(result)
            );

        });
    }

    private void startCrop() {
        final Context ctx = getActivity();
        // Nothing happens when getActivity() returns null.
        if(null==ctx)
            return;

        // If nothing has been picked yet, the current source becomes the crop base.
        if(originalUri==null) {
            originalUri = sourceUri;
        }


        // Every crop uses the same file name in the cache directory.
        File file = new File(ctx.getCacheDir(), "cropped-for-jalvivia.png");

        CropImageOptions options = new CropImageOptions();
        options.borderCornerColor = getResources().getColor(R.color.c00);
        options.customOutputUri = Uri.fromFile(file);
        options.outputCompressFormat = Bitmap.CompressFormat.PNG;
        options.activityBackgroundColor = getResources().getColor(R.color.c99);

        // The cast relies on originalUri holding a Uri; setImageUri and onCropResult convert other
        // parcelables before storing them.
        com.canhub.cropper.CropImageContractOptions cropInput = new com.canhub.cropper.CropImageContractOptions((Uri)originalUri , options);
        cropLauncher.launch(cropInput);
    }

    private void setupFilterSpinner() {

        // The list position is stored as the graphic filter index, so the order of this list must
        // match the filter numbering.
        ArrayList<String> filters = settings.getGraphicFilterNames();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_spinner_item, filters);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_list_item);
        filterSpinner.setAdapter(spinnerArrayAdapter);
        // The stored filter index is selected directly, because onItemSelected writes the position
        // back as that same index.
        filterSpinner.setSelection(imageAttributes.getGraphicFilter());
        filterSpinner.setOnItemSelectedListener(this);

    }



    /**
     * Both factories set the source and the crop base to the given image; this one also makes
     * print() finish the activity after sending.
     */
    public static PrintSettingsFragment newInstance(Parcelable sourceUri){
        PrintSettingsFragment f = new PrintSettingsFragment();
        f.sourceUri = sourceUri;
        f.originalUri = sourceUri;
        f.finishAfterPrint = true;
        return f;
    }

    /**
     * Same as newInstance, except that the activity stays open after printing.
     */
    public static  PrintSettingsFragment newInstanceNoFinish(Parcelable sourceUri){
        PrintSettingsFragment f = new PrintSettingsFragment();
        f.sourceUri = sourceUri;
        f.originalUri = sourceUri;
        f.finishAfterPrint = false;
        return f;
    }

    /**
     * Print and crop consume the event. Rotate flips the flag, updates the item and re-renders.
     * Exceptions are printed, and the item then falls through to super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null){
            try {

                int id = item.getItemId();

                if (id == R.id.action_print) {
                    print();
                    return true;
                }

                if (id == ROTATE_ITEM_ID) {
                    imageAttributes.setRotateImage(!imageAttributes.isRotateImage());
                    // The icon and title are updated to match the new rotation flag.
                    if (imageAttributes.isRotateImage()) {
                        rotateItem.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_rotate_left_rotated_24dp));
                        rotateItem.setTitle(R.string.rotate);
                    } else {
                        rotateItem.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_rotate_left_24dp));
                        rotateItem.setTitle(R.string.rotate_180);
                    }
                    updatePreview();
                }

                if (id == R.id.action_crop) {
                    startCrop();
                    return true;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // These keys must match the ones read back in onCreate.
        state.putParcelable("parcel", sourceUri);
        state.putParcelable("original", originalUri);
        state.putBoolean("finish",finishAfterPrint);
        state.putParcelable("attrImg",imageAttributes);
    }

    public void showPreview(Bitmap bmp){

        // A failed render delivers null; the placeholder stays and the print button is left
        // unchanged.
        if(null==bmp)
            return;

        previewView.setImageBitmap(bmp);

        // A bitmap taller than 1000 px is center-cropped to fill the view, so a 384×1500 render
        // shows its middle. Shorter ones are shown whole.
        if(bmp.getHeight() > 1000)
            previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        else
            previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The print button is made visible once a preview has rendered.
        rootView.findViewById(R.id.btnPrint).setVisibility(View.VISIBLE);
    }

    private long lastPrintTime = 0;

    @Override
    public void print() {

        final Activity activity = getActivity();
        if (activity == null)
            return;

        // Taps within 800 ms of the last accepted print are dropped, so a double tap 300 ms apart
        // sends one job. lastPrintTime only moves when a print goes ahead.
        if(SystemClock.uptimeMillis() - lastPrintTime < 800)
            return;
        lastPrintTime = SystemClock.uptimeMillis();

        try {

            // The rendering settings are copied into a new object, so the job does not share
            // imageAttributes, which later UI changes keep modifying.
            AttributesImage renderIMG  = new AttributesImage();
            renderIMG.setGraphicFilter(imageAttributes.getGraphicFilter());
            renderIMG.setInverseColor(imageAttributes.isInverseColor());
            renderIMG.setRotateImage(imageAttributes.isRotateImage());
            renderIMG.setScale(imageAttributes.getScale());
            renderIMG.setAlignment(imageAttributes.getAlignment());
            renderIMG.setSqueezeImage(imageAttributes.isSqueezeImage());

            // Each print builds a new job with a random id. startJob receives the id and printer
            // before the image is attached and the job is sent.
            JalviviaPrintJob job = new JalviviaPrintJob();
            job.setTemplate(printJob.getTemplate());
            job.setPrinter(printJob.getPrinter());
            job.setCopies(printJob.getCopies());
            job.setIdJob(UUID.randomUUID().toString());
            ((MainActivity) activity).startJob(job.getIdJob(), job.getPrinter());
            job.image(sourceUri, renderIMG);

            // A send failure shows a toast, and the activity still finishes when finishAfterPrint
            // is set. Failures earlier, while building the job, go to showError instead.
            try {
                ((MainActivity) requireActivity()).printService.printJalviviaPrintJob(job.GSON());
            } catch (Exception e) {
                Toast.makeText(requireActivity(), e.getLocalizedMessage() , Toast.LENGTH_SHORT).show();
            }

            if (finishAfterPrint)
                activity.finish();
        }catch (Exception e){
            RawPrinterApp.showError(e.getLocalizedMessage());
        }
    }

    @Override
    public void pickFile() {
        try {
            // The picker is limited to image MIME types; its result goes to setImageUri.
            pickImageLauncher.launch("image/*");
        }catch (Exception e){
            Toast.makeText(getActivity(), R.string.choice_file_error,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values replace those set by the factories and the constructor; without saved state
        // those stay in place.
        if (savedInstanceState != null) {
            sourceUri = savedInstanceState.getParcelable("parcel");
            originalUri = savedInstanceState.getParcelable("original");
            finishAfterPrint = savedInstanceState.getBoolean("finish");
            imageAttributes = savedInstanceState.getParcelable("attrImg");
        }

    }

    @Override // on click
    public final void onClick(View v) {

        try {
            // Only the pick and print buttons are routed here; any other id is ignored.
            int id = v.getId();
            if (id == R.id.btnPick) {
                pickFile();
            } else if (id == R.id.btnPrint) {
                print();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override //Dithering On Select
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        try {
            //Change the selected item's text color
            ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.c_blue_style3));
        }catch (Exception e){
            // no text color
        }

        // The position becomes the filter index, and the preview is re-rendered.
        imageAttributes.setGraphicFilter(pos);
        updatePreview();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }


    /**
     * This id is used both when onCreateOptionsMenu adds the rotate item and when onOptionsItemSelected matches it.
     */
    private static int ROTATE_ITEM_ID = 123456;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        androidx.fragment.app.FragmentActivity activity = getActivity();
        if(null==activity)
            return;

        final int cropID = R.id.action_crop;
        // The items are added with orders 1–3 and read back by index 0–2, so the indices assume
        // the menu holds no other items at this point.
        menu.add(0 , cropID, 1, getString(R.string.crop) );
        MenuItem crop = menu.getItem(0);
        crop.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_crop_24dp));
        crop.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(0, ROTATE_ITEM_ID,2, getString(R.string.rotate_180) );
        // The rotate item is kept so onOptionsItemSelected can swap its icon and title.
        rotateItem = menu.getItem(1);
        rotateItem.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_rotate_left_24dp));
        rotateItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        final int printID = R.id.action_print;
        menu.add(0 , printID, 3, getString(R.string.title_print_settings  ));
        MenuItem item = menu.getItem(2);
        item.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_print_white_24dp));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // No view is returned when getActivity() is null.
        if(getActivity()==null)
            return null;

        rootView  = inflater.inflate(R.layout.fragment_print_settings, container, false);


        previewView = rootView.findViewById(R.id.image_preview);
        // The placeholder stays centered until the first preview arrives.
        previewView.setScaleType(ImageView.ScaleType.CENTER);

        previewView.setImageURI(Uri.parse("android.resource://"+RawPrinterApp.getAppContext().getPackageName()+"/"+R.mipmap.ic_placeholder));

        filterSpinner = rootView.findViewById(R.id.filter_spinner);

        setupFilterSpinner();



        // Invert colors
        SwitchCompat invert = rootView.findViewById(R.id.invert);
        invert.setOnClickListener((view)->{
            // The switch is read inside the click handler, so the value is its new state.
            final boolean inverse = ((SwitchCompat)view).isChecked();
            imageAttributes.setInverseColor(inverse);
            updatePreview();
        });



        final ConstraintLayout bottomSheet = rootView.findViewById(R.id.bottom_sheet);
        // Converts 52 dp to pixels with densityDpi/160; at 480 dpi that gives 52 × 3 = 156 px.
        BottomSheetBehavior.from(bottomSheet).setPeekHeight((int) ((float) 52 * (getResources().getDisplayMetrics().densityDpi / 160f)));
        final ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // The sheet is 220 dp tall, which is 660 px at 480 dpi.
        layoutParams.height = (int) (220 * (getResources().getDisplayMetrics().densityDpi / 160f));
        bottomSheet.setLayoutParams(layoutParams);


        // Print Button
        Button mPrintButton =  rootView.findViewById(R.id.btnPrint);
        Button mPickImageButton =  rootView.findViewById(R.id.btnPick);

        // Bind events
        mPrintButton.setOnClickListener(this);
        mPickImageButton.setOnClickListener(this);

        mPickImageButton.requestFocus();

        // align buttons

        rootView.findViewById(R.id.btnAlignLeft).setOnClickListener( (view) -> {
            imageAttributes.setAlignment("left");
            updatePreview();
        });

        rootView.findViewById(R.id.btnAlignCenter).setOnClickListener( (view) -> {
            imageAttributes.setAlignment("center");
            updatePreview();
        });

        rootView.findViewById(R.id.btnAlignRight).setOnClickListener( (view) -> {
            imageAttributes.setAlignment("right");
            updatePreview();
        });


        // Scale
        Spinner scaleSpinner = rootView.findViewById(R.id.scaling);
        ArrayAdapter<String> adapterScaling = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_spinner_item,
                app.printer.settings2.PrinterSettings.getScaleOptions()
        );
        adapterScaling.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        scaleSpinner.setAdapter(adapterScaling);
        // Scale values are 1-based and spinner positions 0-based: a stored scale of 2 selects
        // position 1, and onItemSelected below adds the 1 back.
        scaleSpinner.setSelection(imageAttributes.getScale()-1);
        scaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                imageAttributes.setScale(position + 1);
                updatePreview();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // Print params
        printJob.setCopies(settings.getPrintCopies() );

        // Printers
        Spinner mSpinner = rootView.findViewById(R.id.printer_list);
        // printJob is handed to the helper, and print() later reads getPrinter() from it.
        PrinterSpinnerHelper.setupPrinterSpinner(requireActivity(), mSpinner, printJob, false);

        // Templates
        Spinner mSpinnerTemplate = rootView.findViewById(R.id.tpl);
        List<String> tpl = app.printer.settings2.PrinterSettings.getBaseOptions();

        ArrayAdapter<String> adapterTpl = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_item,
                tpl
        );
        adapterTpl.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        mSpinnerTemplate.setAdapter(adapterTpl);

        mSpinnerTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 1 means the "none" template; any other position, including 0, means
                // "default".
                if(pos==1){
                    printJob.setTemplate("none");
                }else{
                    printJob.setTemplate("default");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });


        // Num copy
        Spinner spinnerNumCopies   = rootView.findViewById(R.id.numCopy);
        ArrayAdapter<String> adapterNumCopy = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_item,
                app.printer.settings2.PrinterSettings.getCopyNumbers());
        adapterNumCopy.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerNumCopies.setAdapter(adapterNumCopy);
        // Uses the same 1-based offset as scale: 3 copies selects position 2.
        spinnerNumCopies.setSelection(printJob.getCopies()-1);

        spinnerNumCopies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                printJob.setCopies(pos+1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // The first render runs once all views and listeners exist, using the default or the
        // passed image.
        updatePreview();

        return rootView;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
