/*
 * Robolectric tests that each host fragments in a bare AppCompatActivity and check that the
 * editing screens create their views. They also check that the text editor's printer spinner is
 * filled from a worker thread, and that data binding moves attribute values between an
 * AttributesString and the checkbox or button bound to it, in both directions. The last test
 * checks that removing the text-file screen shuts down its executor. Every test goes through
 * show(), which commits synchronously and then drains the main looper, so the views exist before
 * any assertion runs.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.editor.binding.AttributesFormBindingImpl;
import app.editor.binding.EditorBottomBinding;
import app.editor.binding.EditorFragmentBinding;
import app.editor.binding.ActivityMagicBinding;
import jalvivia.api.attributes.AttributesString;
import ru.a402d.rawbtprinter.R;

/** The editing screens open, and data binding binds their layouts both ways. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingScreensTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity; setup()
     * takes it to the resumed state so fragments can be added.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private Fragment show(Fragment fragment) {
        // commitNow runs the transaction before returning, so the fragment's view already exists;
        // android.R.id.content is the activity's root container.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs whatever the fragment posted to the main looper while it was being created.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.getView());
        return fragment;
    }

    @Test
    public void editingScreensOpenWithThePrinterSpinnerFilled() throws Exception {
        show(new PrintFileFragment());
        show(new QrPrintFragment());
        show(new BarcodeFragment());
        Fragment editor = show(TextEditorFragment.newInstance("some text"));
        // the saved printers are read on a worker; the current one (the built-in "virtual") is selected
        Spinner printers = editor.requireView().findViewById(R.id.printers_spinner);
        // Polls up to 500 times, 10 ms apart (about 5 s). Each pass idles the looper so the
        // worker's posted adapter is delivered; if none arrives in time, the assertion below
        // fails.
        for (int i = 0; i < 500 && printers.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("virtual", printers.getSelectedItem());
    }

    @Test
    public void dataBindingBindsTheAttributesBothWays() {
        LayoutInflater inflater = host.getLayoutInflater();
        AttributesString attributes = new AttributesString();

        EditorFragmentBinding editor = (EditorFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_editor, null, false);
        editor.setAttributes(attributes);
        EditorBottomBinding sheet = DataBindingUtil.getBinding(editor.getRoot().findViewById(R.id.sheet_layout));
        attributes.setDoubleWidth(true);
        // invalidateAll makes every binding expression re-evaluate, so the checkbox picks up the
        // new value whether or not the setter notifies; executePendingBindings applies it now
        // rather than on the next frame.
        editor.invalidateAll();
        editor.executePendingBindings();
        assertTrue(sheet.checkBoxDoubleWidth.isChecked());
        // Unchecking the box writes back through the two-way binding, which is what turns the
        // model value false.
        sheet.checkBoxDoubleWidth.setChecked(false);
        assertFalse(attributes.isDoubleWidth());

        // The generic inflate takes its binding type from this assignment, so it throws
        // ClassCastException if the layout's generated class is a different one.
        AttributesFormBindingImpl form = DataBindingUtil.inflate(inflater, R.layout.fragment_print_v2, null, false);
        form.setAttributes(attributes);
        form.executePendingBindings();
        // The click goes through the button's binding, which sets the alignment on the same
        // attributes object.
        form.alignRightButton.performClick();
        assertEquals("right", attributes.getAlignment());

        // the add-printer screen's view binding finds all its views
        assertEquals(R.id.card_ble, ActivityMagicBinding.inflate(inflater).cardBle.getId());
    }

    @Test
    public void textFileScreenStopsItsWorkerWhenDestroyed() {
        PrintFileFragment screen = (PrintFileFragment) show(new PrintFileFragment());
        // Removing with commitNow takes the fragment through its destroy callbacks synchronously,
        // so the executor's state can be checked on the next line.
        host.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        assertTrue(screen.executor.isShutdown());
    }
}
