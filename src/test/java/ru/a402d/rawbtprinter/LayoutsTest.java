/*
 * Inflates every layout and menu XML file found under src/main/res, resolving each file name to
 * its resource id and using a context with AppTheme applied. Layout failures are gathered and
 * reported together, while a bad menu fails at once. A second test checks that each listed bottom
 * sheet view takes a BottomSheetBehavior.
 */
package ru.a402d.rawbtprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout and menu of the screens inflates with the app's theme, and the sheets slide. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Strips ".xml" from the file name and looks the name up by type. getIdentifier returns 0 when
     * no resource matches.
     */
    private int id(File file, String type) {
        return context.getResources().getIdentifier(file.getName().replace(".xml", ""), type, context.getPackageName());
    }

    @Test
    public void everyLayoutAndMenuInflates() {
        StringBuilder failed = new StringBuilder();
        // The relative path resolves against the working directory, so the test must run from the
        // module folder. listFiles returns null if the folder is absent.
        for (File f : new File("src/main/res/layout").listFiles()) {
            try {
                // The FrameLayout parent lets layout attributes be read without attaching the
                // inflated view.
                LayoutInflater.from(context).inflate(id(f, "layout"), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failed.append(f.getName()).append(": ").append(e.getMessage()).append('\n');
            }
        }
        for (File f : new File("src/main/res/menu").listFiles()) {
            PopupMenu popup = new PopupMenu(context, new View(context));
            popup.getMenuInflater().inflate(id(f, "menu"), popup.getMenu());
            // Each menu must produce at least one item.
            assertTrue(f.getName(), popup.getMenu().size() > 0);
        }
        // An empty string means every layout inflated; otherwise each failing file and its message
        // appear here.
        assertEquals("", failed.toString());
    }

    @Test
    public void bottomSheetsSitInACoordinatorLayout() {
        View editor = LayoutInflater.from(context).inflate(R.layout.fragment_editor, null);
        // the included data-binding layout keeps its root tag and is the sheet
        assertEquals("layout/fragment_editor_bottom_0", editor.findViewById(R.id.sheet_layout).getTag());
        // BottomSheetBehavior.from throws if the view's parent is not a CoordinatorLayout or the
        // view has no BottomSheetBehavior.
        BottomSheetBehavior.from(editor.findViewById(R.id.sheet_layout));
        // Pairs of layout and the id of the sheet view inside it.
        int[][] sheets = {{R.layout.activity_main, R.id.status_box}, {R.layout.activity_terminal, R.id.bottom_sheet},
                {R.layout.activity_view, R.id.cl_bottom_lay}, {R.layout.barcode, R.id.attr_bottom},
                {R.layout.f_view_qr_code_print, R.id.qr_bottom_sheet}, {R.layout.fragment_pdf, R.id.bottom_sheet},
                {R.layout.fragment_print_settings, R.id.bottom_sheet}, {R.layout.fragment_print_v2, R.id.bin_bottom_sheet_container}};
        for (int[] sheet : sheets) {
            BottomSheetBehavior.from(LayoutInflater.from(context).inflate(sheet[0], null).findViewById(sheet[1]));
        }
    }
}
