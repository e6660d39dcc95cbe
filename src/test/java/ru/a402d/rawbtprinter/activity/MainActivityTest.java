/*
 * Launches MainActivity as the launcher would and checks which fragment the container shows after
 * button clicks, drawer selections and back presses. The tables here define the expected mapping
 * from each view id to each fragment class. Every action is followed by a run of the main looper,
 * so that fragment transactions have committed before shown reads the container. Other tests cover
 * the licence screen shown when the counter passes 25, and the error and permissions activities.
 */
package ru.a402d.rawbtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.printer.settings2.PrinterSettings;
import app.ui.ActionFragment;
import app.ui.BarcodeFragment;
import app.ui.BlankFragment;
import app.ui.DonationFragment;
import app.ui.HelpFragment;
import app.ui.PdfPreviewFragment;
import app.ui.PrintFileFragment;
import app.ui.PrintMenuFragment;
import app.ui.PrintSettingsFragment;
import app.ui.PrinterSettingsFragment;
import app.ui.QrPrintFragment;
import app.ui.SupportFragment;
import app.ui.TextEditorFragment;
import ru.a402d.rawbtprinter.R;
import ui.WebPageFragment;

/** The app's hub opens: home and its buttons, every drawer item, back; the error and permissions screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * setup takes the activity through create, start, resume and visible. The idle that follows
     * runs the fragment work those steps posted.
     */
    private static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment currently in the container view, or null if there is none.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
    }

    @Test
    public void launcherShowsHomeWithItsButtons() {
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof PrintMenuFragment);
        assertEquals(activity.getString(R.string.title_first_fragment), activity.getTitle().toString());
        for (int id : new int[]{R.id.btn_jalvivia, R.id.btnDonate, R.id.btnLog, R.id.btnJobs, R.id.btn_template, R.id.btnSettings}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void everyHomeButtonOpensItsScreen() {
        MainActivity activity = launch();
        Object[][] buttons = {{R.id.btn_jalvivia, WebPageFragment.class}, {R.id.btnDonate, TextEditorFragment.class},
                {R.id.btnLog, PrintFileFragment.class}, {R.id.btnJobs, PdfPreviewFragment.class},
                {R.id.btn_template, PrintSettingsFragment.class}, {R.id.btnSettings, PrinterSettingsFragment.class}};
        for (Object[] button : buttons) {
            // Returning home before each click makes sure the button is on screen, since the
            // previous click replaced the home screen.
            activity.showMain();
            idle();
            activity.findViewById((Integer) button[0]).performClick();
            idle();
            assertEquals(button[1], shown(activity).getClass());
        }
        // About (shown with extras): its dialog's "read" opens the licence screen
        activity.showMain();
        idle();
        activity.findViewById(R.id.btn_about).performClick();
        // The About click shows a dialog, and its positive button leads to DonationFragment.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof DonationFragment);
    }

    @Test
    public void everyDrawerItemOpensItsScreen() {
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Object[][] screens = {{R.id.nav_editor, WebPageFragment.class}, {R.id.nav_footer_main2, TextEditorFragment.class},
                {R.id.nav_pdf, PdfPreviewFragment.class}, {R.id.nav_log, PrintFileFragment.class},
                {R.id.nav_preview, PrintSettingsFragment.class}, {R.id.nav_printers, BarcodeFragment.class},
                {R.id.nav_qr_print, QrPrintFragment.class}, {R.id.nav_config, PrinterSettingsFragment.class},
                {R.id.nav_footer_main, HelpFragment.class}, {R.id.nav_header_donate, DonationFragment.class},
                {R.id.nav_privacy_policy, WebPageFragment.class}};
        for (Object[] screen : screens) {
            // Selects the item as a tap would, firing the drawer's selection listener. The
            // assertion message is the item's title.
            nav.getMenu().performIdentifierAction((Integer) screen[0], 0);
            idle();
            assertEquals(nav.getMenu().findItem((Integer) screen[0]).getTitle().toString(), screen[1], shown(activity).getClass());
        }
        // the items that leave the app: share, rate (the review flow: no store here), site,
        // store search, video
        for (int id : new int[]{R.id.nav_share, R.id.nav_rate, R.id.nav_header_to_site, R.id.nav_header_play_store, R.id.nav_video}) {
            nav.getMenu().performIdentifierAction(id, 0);
            idle();
        }
        StringBuilder started = new StringBuilder();
        // Drains the started intents in order. Five items produce four intents, three choosers and
        // then one SEND.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) started.append(i.getAction()).append(' ');
        assertEquals("android.intent.action.CHOOSER android.intent.action.CHOOSER android.intent.action.CHOOSER "
                + "android.intent.action.SEND ", started.toString());
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoScreensGoBackToAboutAndHomeNeedsBackTwice() {
        MainActivity activity = launch();
        // Support leads to FAQ, which leads to help. Back from there lands on HelpFragment, not on
        // the FAQ screen.
        activity.showSupport();
        idle();
        assertTrue(shown(activity) instanceof SupportFragment);
        activity.findViewById(R.id.faq).performClick();
        idle();
        assertTrue(shown(activity) instanceof ActionFragment);
        activity.findViewById(R.id.helpClick).performClick();
        idle();
        assertTrue(shown(activity) instanceof BlankFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof HelpFragment);
        activity.showWebPage();
        idle();
        // Back from the web page returns straight to home.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof PrintMenuFragment);

        // At home, the first back only shows the exit toast, and a second back finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pastTwentyFiveUsesTheFreeVersionShowsTheLicenceScreen() {
        // With the counter at 26, the licence screen is shown at launch and stays shown after a
        // drawer selection. The finally block sets the counter back to 0, because PrinterSettings
        // is a shared instance that other tests read.
        PrinterSettings.getInstance().setCounter(26);
        try {
            MainActivity activity = launch();
            assertTrue(shown(activity) instanceof DonationFragment);
            ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pdf, 0);
            idle();
            assertTrue(shown(activity) instanceof DonationFragment);
        } finally {
            PrinterSettings.getInstance().setCounter(0);
        }
    }

    @Test
    public void errorAndPermissionScreensOpen() {
        // The error text comes from EXTRA_SUBJECT, and the FAQ button starts an intent with the
        // FAQ_ERROR action.
        Intent error = new Intent().putExtra(Intent.EXTRA_SUBJECT, "Printer not found");
        ErrorActivity errorActivity = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals("Printer not found", ((android.widget.TextView) errorActivity.findViewById(R.id.errorMessage)).getText().toString());
        errorActivity.findViewById(R.id.errorFaq).performClick();
        assertEquals("rawbtprinter.a402d.ru.FAQ_ERROR", shadowOf(errorActivity).getNextStartedActivity().getAction());

        // The permissions screen's state text must mention BLUETOOTH_CONNECT.
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        View state = permissions.findViewById(R.id.permissionsState);
        assertTrue(((android.widget.TextView) state).getText().toString().contains("BLUETOOTH_CONNECT"));
    }
}
