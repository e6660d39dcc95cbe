/*
 * Renders one document page into a bitmap off the main thread and shows it in an ImageView.
 * newInstance packs the page number, a frame flag and the PDF and image attributes into the
 * arguments bundle, and onCreate unpacks them. onCreateView then builds a render task, runs it on a single-thread
 * executor and posts the bitmap back through a main-looper handler to showBitmap. With noFrame
 * set, a plain PdfPageTask is used; otherwise a GraphPdfPageTask is configured with the printer
 * width, the attributes and night-mode colors.
 */
package app.ui;

import app.printer.settings2.PrinterSettings;

import app.render.GraphPdfPageTask;
import app.render.PdfPageTask;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;

import ru.a402d.rawbtprinter.R;

public class PagePreviewFragment extends Fragment {

    /**
     * One worker thread, so renders run in the order they are submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so showBitmap touches the ImageView on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageView imageView;
    private int pageNumber = 0;
    private boolean noFrame = true;

    AttributesPdf pdfAttributes;
    AttributesImage imageAttributes;

    public static PagePreviewFragment newInstance(int pageNumber, boolean noFrame, AttributesPdf pdf, AttributesImage img) {
        PagePreviewFragment fragment = new PagePreviewFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putInt("arg_page_number", pageNumber);
        args.putBoolean("arg_no_frame", noFrame);
        args.putParcelable("arg_attr_pdf", pdf);
        args.putParcelable("arg_attr_img", img);
        fragment.setArguments(args);
        return fragment;
    }

    public void showBitmap(Bitmap b){
        imageView.setImageBitmap(b);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageNumber = getArguments().getInt("arg_page_number");
            noFrame = getArguments().getBoolean("arg_no_frame");
            imageAttributes = getArguments().getParcelable("arg_attr_img");
            pdfAttributes = getArguments().getParcelable("arg_attr_pdf");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_preview, container, false);
        imageView = view.findViewById(R.id.image_view);
        // CENTER is used for the empty view; showBitmap switches to CENTER_INSIDE so the whole
        // rendered page fits.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        final PdfPageTask task;
        if(noFrame){
             // Any positive PDF rotation becomes true: a rotation of 90 passes true, and 0 passes
             // false.
             task = new PdfPageTask(this, pageNumber,pdfAttributes.getRotate()>0);
        }else {
            GraphPdfPageTask t =  new  GraphPdfPageTask(this, pageNumber);
            // The width is given in printer dots, so the framed page is rendered at the printer's
            // line width.
            t.setWidth(PrinterSettings.getInstance().getDotsPerLine());
            t.setImageAttributes(imageAttributes);
            t.setPdfAttributes(pdfAttributes);

            // In night mode the frame render draws in black on dark gray instead of using the
            // task's own colors.
            int currentNightMode = requireActivity().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if(currentNightMode == Configuration.UI_MODE_NIGHT_YES){
                t.setForegroundColor(Color.BLACK);
                t.setBackgroundColor(Color.DKGRAY);
            }

            task = t;
        }

        executor.execute(() -> {
            Bitmap result = task.call();
            mainHandler.post(() ->
                    showBitmap(result)
            );

        });


        return view;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
