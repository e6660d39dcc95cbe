/*
 * Main screen of the printer app. It routes launch and share intents, navigation-drawer picks and
 * back presses to a set of show* methods. Each show* method builds one fragment, swaps it into
 * container_layout, records it in currentFragment and usually syncs the title and the checked
 * drawer item. onCreate binds the print service and wires the console and print callbacks. Those
 * callbacks and startJob share the byte counters, the printing flag and the status views. onCreate
 * must assign drawerLayout, navigationView and settings before handleIntent runs, because every
 * routing path reads them.
 */
package ru.a402d.rawbtprinter.activity;

import app.actions.FilePickerCallback;
import app.actions.Printable;

import app.printer.settings2.PrinterSettings;

import app.ui.HelpFragment;
import app.ui.ActionFragment;
import app.ui.BlankFragment;
import app.ui.DonationFragment;
import app.ui.PrintSettingsFragment;
import app.ui.PdfPreviewFragment;
import app.ui.PrintFileFragment;
import app.ui.PrintMenuFragment;
import app.ui.PrinterSettingsFragment;
import app.ui.BarcodeFragment;
import app.ui.QrPrintFragment;
import app.ui.SupportFragment;
import app.ui.TextEditorFragment;
import ui.WebPageFragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.Constant;
import jalvivia.api.JalviviaApiHelper;
import jalvivia.api.JalviviaMediaTypes;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;
import jalvivia.sdk.ICallback;
import jalvivia.sdk.IConsole;
import jalvivia.sdk.IJalviViaPrintService;

import ru.a402d.prnviewer.ViewActivity;
import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

import startup.StartupTask;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Also serves as the drawer's item listener; onCreate registers it with navigationView.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    PrinterSettings            settings;
    Intent                     errorIntent;
    TextView                   statusText;
    TextView                   statsText;
    ProgressBar                progressBar;
    View                       cancelPanel;
    private DrawerLayout drawerLayout;
    NavigationView             navigationView;
    /**
     * A single worker thread, so StartupTask from onCreate and the night-mode lookup from onResume
     * run one after another, off the UI thread.
     */
    final ExecutorService      executor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler. Console callbacks, the delayed onNewIntent handling and the back-press
     * reset all post to it so their work runs on the UI thread.
     */
    final Handler              handler  = new Handler(Looper.getMainLooper());
    final ICallback            printCallback     = new MainPrintCallback(this);
    final IConsole             console           =  new ConsoleListener(this);
    /**
     * Running byte totals for the current job. ConsoleListener adds to them and startJob sets them
     * back to zero.
     */
    long                       bytesSent         = 0;
    long                       bytesReceived     = 0;
    /**
     * Replaced by the id passed to startJob.
     */
    String                     jobId             = "ahz";
    /**
     * Set by startJob. The cancel button reads it to decide between sending a cancel broadcast and
     * only hiding the panel.
     */
    protected boolean          printing          =false;
    /**
     * onCreate binds the service only while this is still null.
     */
    public IJalviViaPrintService  printService = null;
    private final ServiceConnection serviceConnection = new MainServiceConnection(this);
    final         FragmentManager       fragmentManager   = getSupportFragmentManager();
    /**
     * Last fragment installed by a show* method. onKeyShortcut uses it to send Ctrl+P and Ctrl+O
     * to the visible screen.
     */
    private       Fragment       currentFragment   = null;
    /**
     * Starts true and is cleared only by a MAIN launch. While true, a back press that leaves the
     * current screen finishes the activity instead of returning to the main menu.
     */
    private boolean        rootScreen     = true;
    /**
     * Set by the first back press on the main menu, so a second press within 1000 ms exits.
     */
    private       Boolean    backPressedOnce = false;

    /**
     * Maps an intent's action, and for shares its extras, MIME type and categories, to one show*
     * call. Any exception not caught inside a case ends in the outer catch, which toasts the
     * action string and falls back to the main menu.
     */
    private void handleIntent(Intent theIntent) {
        String action = theIntent.getAction();

        // An intent without an action leaves the current screen untouched.
        if (action == null) return;

        try {
            String          type     = theIntent.getType();
            Bundle          bExtras  = theIntent.getExtras();

            // Same gate as in onNavigationItemSelected: in night mode, once the settings counter
            // passes 25 (26 or more), every action shows the donation screen instead.
            if (RawPrinterApp.isNightMode() && settings.getCounter()>25){
                showLicense();
                return;
            }

            switch (action) {
                case "android.intent.action.MAIN":
                    rootScreen = false;
                    showMain();
                    return;
                // In-app preview request. If the extras are missing, the resulting
                // NullPointerException reaches the outer catch and the main menu is shown.
                case "NOT_EXPORTED_PREVIEW_ACTION":
                    openByType(theIntent.getExtras().getParcelable("URI"),
                            (Constant.JALVIVIA_CONTENT_TYPE)theIntent.getExtras().getSerializable("tip"));
                    return;
                case "rawbtprinter.a402d.ru.FAQ_ERROR":
                    showFaqError();
                    return;
                case "rawbtprinter.a402d.ru.CONFIG":
                    showConfig();
                    return;
                case "rawbtprinter.a402d.ru.LICENSE":
                    showLicense();
                    return;
                case "rawbtprinter.a402d.ru.PREVIEW_IMAGE":
                    // The boolean picks PrintSettingsFragment.newInstance (true) or
                    // newInstanceNoFinish (false) for the shared stream URI.
                    previewFile(theIntent.getParcelableExtra(Intent.EXTRA_STREAM), true);
                    return;
                case "rawbtprinter.a402d.ru.PREVIEW_IMAGE_NOT_FINISH":
                    previewFile(theIntent.getParcelableExtra(Intent.EXTRA_STREAM), false);
                    return;
                // Opens the fixed cache file for_debug.pdf with PDF and image attributes taken
                // from the extras. Any failure, including missing extras, only toasts "file not
                // found".
                case "rawbtprinter.a402d.ru.PDF_DEBUG":
                    try {
                        File fileDebug=new File(getCacheDir(), "for_debug.pdf");
                        Objects.requireNonNull(bExtras);
                        AttributesPdf debugAttrPdf= bExtras.getParcelable("attrPdf");
                        AttributesImage debugAttrImage= bExtras.getParcelable("attrImg");
                        printFile(Uri.fromFile(fileDebug),debugAttrPdf,debugAttrImage);
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.ERROR_FILE_NOT_FOUND, Toast.LENGTH_SHORT).show();
                    }
                    return;
                case Intent.ACTION_VIEW:
                    String scheme = theIntent.getScheme();
                    // Web links open in the web-page fragment, and every other scheme goes through
                    // content-type detection in openUri.
                    if (("http".equals(scheme)) || ("https".equals(scheme))) {
                        showUrl(theIntent.getDataString());
                    } else {
                        openUri(theIntent.getData());
                    }
                    return;
                case "com.google.android.gm.action.AUTO_SEND":
                    if (bExtras != null) {
                        showText(bExtras.getString(Intent.EXTRA_TEXT));
                        return;
                    }
                    Toast.makeText(this, action , Toast.LENGTH_SHORT).show();
                    showMain();
                    return;
                case Intent.ACTION_SEND:
                    try {
                        // A voice self-note carries plain text. When the intent has no categories,
                        // requireNonNull throws, the exception is swallowed and handling continues
                        // with the stream and text checks below.
                        Set<String> categories = theIntent.getCategories();
                        Objects.requireNonNull(categories);
                        if (categories.contains("com.google.android.voicesearch.SELF_NOTE")) {
                            Objects.requireNonNull(bExtras);
                            showText(bExtras.getString(Intent.EXTRA_TEXT));
                            return;
                        }
                    } catch (Exception ignore) { }

                    try {
                        Objects.requireNonNull(bExtras);
                        // A shared file wins over shared text. break, not return, leaves the
                        // switch, which has the same effect because nothing follows it.
                        Uri uriData = bExtras.getParcelable(Intent.EXTRA_STREAM);
                        if (uriData != null) {
                            openUri(uriData);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unlike the checks above, this requireNonNull sits outside an inner try, so a
                    // share with no extras ends in the outer catch.
                    Objects.requireNonNull(bExtras);
                    String sharedHtmlOrText = bExtras.getString(Intent.EXTRA_TEXT);
                    if (sharedHtmlOrText == null) {
                        // Falls back to the CharSequence form of EXTRA_TEXT when no plain String
                        // is stored under that key.
                        CharSequence charSequenceText = theIntent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                        if (charSequenceText != null) {
                            sharedHtmlOrText = charSequenceText.toString();
                        }
                    }
                    if (sharedHtmlOrText == null) {
                        Toast.makeText(this, R.string.ERROR_FILE_NOT_FOUND, Toast.LENGTH_SHORT).show();
                        showMain();
                    } else if (sharedHtmlOrText.startsWith("http://") || sharedHtmlOrText.startsWith("https://") || sharedHtmlOrText.startsWith("file:///")) {
                        showUrl(sharedHtmlOrText);
                    } else if ("text/html".equals(type)) {
                        showHtmlText(sharedHtmlOrText);
                    } else {
                        showText(sharedHtmlOrText);
                    }
                    break;
                default:
                    // Unrecognised actions show their raw action string in a toast before falling
                    // back to the main menu.
                    Toast.makeText(this, action , Toast.LENGTH_SHORT).show();
                    showMain();
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, action , Toast.LENGTH_SHORT).show();
            showMain();
        }
    }


    private void requestReview() {
        // Marked as rated before the flow runs, so the next rateApp call goes to the store page
        // even if this review flow fails or is dismissed.
        settings.setRated(true);
        // The completion listener holds only a weak reference, so it does not keep the activity
        // reachable. If the activity has been collected by then, the review is silently skipped.
        WeakReference<MainActivity> activityWeakReference = new WeakReference<>(this);
        ReviewManager launcher = ReviewManagerFactory.create(this);
        launcher.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo result = task.getResult();
                MainActivity currentMainActivity = activityWeakReference.get();
                if (currentMainActivity != null) {
                    launcher.launchReviewFlow(currentMainActivity, result);
                }
            }
        });
    }
    private Intent buildStoreIntent(String uriProtocol) {
        Uri    uri    = Uri.parse(String.format("%s?id=%s", uriProtocol, getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }




    /**
     * Unlike showHelp, showFaqError and showSupport, this closes the drawer first. All four check
     * the same nav_footer_main drawer item.
     */
    private void showAbout() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_about);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_footer_main);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            // If creating the fragment fails, the exception is only printed and the previous
            // fragment and title stay on screen, with currentFragment unchanged.
            currentFragment = HelpFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void shareApp() {
        // Shares a fixed store link for the hard-coded package name rather than for
        // getPackageName().
        final String appPackageName= "com.example.printerapp";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+appPackageName);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    private void openByType(Uri uri,Constant.JALVIVIA_CONTENT_TYPE tip){
        // Dispatch for content types detected from a URI or sent in the preview extra. PDFs get
        // print and image attributes freshly built from the current settings, and prn files open
        // the separate viewer activity as an ACTION_SEND with the stream URI.
        switch (tip) {
            case pdf:
                printFile(uri, settings.createPdfAttributes(), settings.createImageAttributes());
                break;
            case html:
                showHtmlFile(uri);
                break;
            case image:
                previewFile(uri, false);
                break;
            case txt:
                showTextFile(uri);
                break;
            case prn:
                Intent viewActivityIntent = new Intent(this, ViewActivity.class);
                viewActivityIntent.setAction(Intent.ACTION_SEND);
                viewActivityIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(viewActivityIntent);
                break;
            default:
                // Any other type falls back to the main menu with an "unknown intent" toast.
                showMain();
                RawPrinterApp.showToast(getString(R.string.unknown_intent));
                break;
        }
    }

    public void showHelp() {
        this.setTitle(this.getString(R.string.menu_help));
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_footer_main);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  BlankFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFaqError() {
        this.setTitle(this.getString(R.string.menu_faq_error));
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_footer_main);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  ActionFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showSupport() {
        this.setTitle(R.string.menu_support);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_footer_main);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  SupportFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBarcode() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_printer_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_printers);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment = BarcodeFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPreview() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_preview_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_preview);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment = PrintSettingsFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //incoming file "android.intent.extra.STREAM"
    public void previewFile(Uri uri,boolean allImg) {
        // allImg chooses the factory in the same way as the two PREVIEW_IMAGE actions in
        // handleIntent.
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_preview_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_preview);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            if (allImg) {
                currentFragment = PrintSettingsFragment.newInstance(uri);
            }else{
                currentFragment = PrintSettingsFragment.newInstanceNoFinish(uri);
            }
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showWebPage() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.website_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_editor);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  WebPageFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showHtmlText(String text) {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.website_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_editor);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  WebPageFragment.newHtmlInstance(text);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHtmlFile(Uri uri) {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.website_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_editor);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  WebPageFragment.newFileInstance(uri);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUrl(String url) {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.website_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_editor);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  WebPageFragment.newUrlInstance(url);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTextEditor() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.donate_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_footer_main2);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  TextEditorFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showText(String text) {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.donate_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_footer_main2);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment =  TextEditorFragment.newInstance(text);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the checked drawer item as it was; showMain does the same.
     */
    public void showLicense() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_support);

        try {
            currentFragment =  DonationFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMain() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.title_first_fragment);

        try {
            currentFragment =  PrintMenuFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showPdf() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_pdf_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_pdf);
        navigationView.setCheckedItem(menu.getItemId());
        try{
            currentFragment =  PdfPreviewFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printFile(Uri uri,AttributesPdf attrPdf,AttributesImage attrImg) {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_pdf_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_pdf);
        navigationView.setCheckedItem(menu.getItemId());
        try{
            currentFragment =  PdfPreviewFragment.newInstance(uri,attrPdf,attrImg);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void showQrPrint() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.qr_print);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_qr_print);
        navigationView.setCheckedItem(menu.getItemId());
        try{
            currentFragment =  QrPrintFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showConfig(){
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_settings);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_config);
        navigationView.setCheckedItem(menu.getItemId());
        try{
            currentFragment =  PrinterSettingsFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file fragment with nothing loaded; the overload below preloads a URI.
     */
    public void showTextFile() {
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_log_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_log);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment = PrintFileFragment.class.newInstance();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    //incoming file "android.intent.extra.STREAM"
    public void showTextFile(Uri uri) {
        // Reached through openByType for txt content, with the URI to show.
        drawerLayout.closeDrawers();
        this.setTitle(R.string.menu_log_fragment);
        MenuItem menu = navigationView.getMenu().findItem(R.id.nav_log);
        navigationView.setCheckedItem(menu.getItemId());
        try {
            currentFragment = PrintFileFragment.newInstance(uri);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.container_layout, currentFragment)
                    .commit();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Recolours both the title and the icon of the donate item. The title gets a colour span over
     * its full length, from 0 to length().
     */
    public void tintMenuItem(int color) {
        MenuItem donateItem = navigationView.getMenu().findItem(R.id.nav_header_donate);
        SpannableString s = new SpannableString(donateItem.getTitle());
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        donateItem.setTitle(s);

        Drawable icon = donateItem.getIcon();
        // mutate() gives this item its own drawable state, so the filter does not change other
        // users of the same icon resource.
        icon.mutate().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
    }



    /**
     * When some app can handle the URL, a chooser is shown. Otherwise a direct start is still
     * tried, and a failure only shows a toast.
     */
    public void openBrowser(String url) {
        Uri webpage = Uri.parse(url);

        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(webpage);
        Intent chooser= Intent.createChooser(intent, getString(R.string.type_url));

        if (intent.resolveActivity(packageManager) != null) {
            startActivity(chooser);
        } else {
            try {
                startActivity(intent);
            }catch (Exception ignore){
                Toast.makeText(this, getString(R.string.browser_clear), Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void openUri(Uri uri) {
        // The third argument is passed as null. Types that match no case in openByType end on the
        // main menu.
        Constant.JALVIVIA_CONTENT_TYPE tip=JalviviaMediaTypes.detectContentType(this,uri,null);
        openByType(uri,tip);
    }




    /**
     * The first call shows the in-app review flow. Later calls open the store page through the
     * market: scheme, and fall back to the https page when no app handles market: links.
     */
    public void rateApp() {
        if (!settings.isRated()) {
            requestReview();
        } else {
            try {
                startActivity(buildStoreIntent("market://details"));
            } catch (ActivityNotFoundException e) {
                startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
            }
        }
    }

    /**
     * The night-mode gate is checked before the item id, so it overrides every item. Branches that
     * return early skip the closeDrawer at the end and rely on their own handling; the config item
     * and unmatched ids reach it. Every path returns true, so the tapped item is always shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.setChecked(true);
        int itemId = item.getItemId();
        // Logs every tapped item id at debug level.
        Log.d("JALVIVIA MENU", "item id " + itemId);
        if (RawPrinterApp.isNightMode() && settings.getCounter()>25){
            showLicense();
        }else if(itemId == R.id.nav_editor){
            showWebPage();
        }else if(itemId == R.id.nav_footer_main2){
                showTextEditor();
        }else if(itemId == R.id.nav_pdf){
                showPdf();
        }else if(itemId == R.id.nav_log){
                showTextFile();
        } else   if(itemId == R.id.nav_preview){
            showPreview();
        }else {
            if (itemId == R.id.nav_printers) {
                showBarcode();
                return true;
            }
            if (itemId == R.id.nav_qr_print) {
                showQrPrint();
                return true;
            }
            if (itemId == R.id.nav_config) {
                showConfig();
            }else if (itemId == R.id.nav_footer_main) {
                showAbout();
                return true;
            }else if (itemId == R.id.nav_share) {
                shareApp();
                return true;
            }
            else    if (itemId == R.id.nav_rate) {
                    rateApp();
                    return true;
                }
            else if (itemId == R.id.nav_header_donate) {
                showLicense();
                return true;
            }
            else if (itemId == R.id.nav_privacy_policy) {
                showUrl("file:///android_asset/privacy_policy.html");
                return true;
            }
            else if (itemId == R.id.nav_header_to_site) {
                openBrowser("https://printer-app.example/");
                return true;
            }
            else if (itemId == R.id.nav_header_play_store) {
                openBrowser("https://play.google.com/store/search?q=pub%3AExample%20Dev&c=apps");
                return true;
            }
            else if (itemId == R.id.nav_exit) {
                finish();
                return true;
            }
            else if (itemId == R.id.nav_video) {
                openBrowser("https://www.youtube.com/c/example_dev");
                return true;
            }
        }

        // Closes the drawer found by id, which is the same view that onCreate stored in
        // drawerLayout.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * Prepares the bottom panel for a new job. It resets the counters and the progress bar and
     * re-renders the stats in the same format ConsoleListener uses. printing is set here so the
     * cancel button will broadcast.
     */
    public void startJob(String jobId,String jobName) {
        TextView jobNameText = findViewById(R.id.jobName);
        jobNameText.setText(jobName);
        printing=true;
        this.jobId=jobId;
        bytesReceived = 0;
        bytesSent = 0;
        progressBar.setProgress(0);
        statsText.setText(String.format(Locale.US, "Sent: %s / Received: %s", bytesSent, bytesReceived));
        cancelPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and also resets the pending double-press exit.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            backPressedOnce = false;
            return;
        }


        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount>-1){
            Fragment topFragment=null;
            try {
                // Uses the back-stack count as an index into the fragment list: a count of 0 reads
                // index 0, and a count of 3 reads index 2. If the lookup throws, topFragment stays
                // null and falls through to the showMain branch.
                topFragment = fragmentManager.getFragments().get(backStackCount>0?backStackCount-1:backStackCount);
            }catch (Exception e){ }

            boolean leaveScreen=true;
            if (topFragment instanceof WebPageFragment){
                // A web page that can still go back in its own history takes the press and returns
                // false, so the screen stays.
                leaveScreen = ((WebPageFragment)topFragment).goBackOrLeave();
            }
            if (leaveScreen) {
                if (rootScreen) {
                    finish();
                    return;
                }
                if (topFragment instanceof PrintMenuFragment) {
                    // Exit needs two presses on the main menu. The first shows a toast and arms
                    // the flag, and a posted task clears it 1000 ms later.
                    if (backPressedOnce) {
                        finish();
                    }else{
                        Toast.makeText(this, R.string.press_back_exit, Toast.LENGTH_SHORT).show();
                        backPressedOnce = true;
                        handler.postDelayed(() -> backPressedOnce = false,1000);
                    }

                } else if (topFragment instanceof SupportFragment) {
                    showAbout();
                    backPressedOnce = false;
                }else if (topFragment instanceof BlankFragment) {
                    showAbout();
                    backPressedOnce = false;
                }else if (topFragment instanceof ActionFragment) {
                    showAbout();
                    backPressedOnce = false;
                } else {
                    showMain();
                    backPressedOnce = false;
                }
            }
            return;
        }

        finish();
    }


    // Android Activity Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it.
        setTheme(R.style.AppTheme);   // юзаем тему
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the display on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        errorIntent = new Intent(this, ErrorActivity.class);
        statusText  = findViewById(R.id.textStatus);
        progressBar = findViewById(R.id.progress);
        statsText   = findViewById(R.id.textStats);
        cancelPanel = findViewById(R.id.cancel_panel);
        findViewById(R.id.textCanceljob).setOnClickListener(v -> {

            // The status changes to "canceling" on every tap. With no job running, the tap only
            // hides the panel.
            statusText.setText(R.string.canceling);
            if (!printing) {
                cancelPanel.setVisibility(View.GONE);
                return;
            }
            Intent in=new Intent();
            // Cancellation is requested by broadcast, not through the bound service.
            in.setAction("ru.a402d.rawbtprinter.action.CANCEL");
            sendBroadcast(in);
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        navigationView = findViewById(R.id.nav_view);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerLayout=drawer;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        // Initial tint from mainColor. onResume then replaces it with the night or day accent
        // colour.
        tintMenuItem(getResources().getColor(R.color.mainColor));

        if (printService == null) {
            // The explicit intent comes from the print API helper, and BIND_AUTO_CREATE starts the
            // service if it is not running.
            Intent serviceIntent= JalviviaApiHelper.createExplicitIntent();
            bindService(
                serviceIntent,
                serviceConnection,
                BIND_AUTO_CREATE
            );
        }


        executor.execute(StartupTask::run);
        // Must be assigned before handleIntent below, because the night-mode gate there reads the
        // settings counter.
        settings = PrinterSettings.getInstance();

        // Only a fresh launch replays the caller's intent. When the activity is recreated from
        // saved state, the intent is not handled again.
        if (savedInstanceState == null) {
            // new activity creation
            Intent callerIntent = getIntent();
            handleIntent(callerIntent);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the toolbar free of an options menu.
        return false;
    }


    @Override
    protected void onDestroy() {
        // Undoes the bind from onCreate. shutdown() stops the executor from taking new tasks but
        // lets queued ones finish.
        unbindService(serviceConnection);
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Moves the status bottom sheet with keyboard focus. DPAD_UP on the connection controls
        // collapses it, and plain TAB from the website field collapses it.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            int vId = focusedView.getId();
            if ((vId == R.id.one) || (vId == R.id.connectionHost)
                    || (vId == R.id.connectionPort)
                    || (vId == R.id.connectionButton)) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        BottomSheetBehavior.from(findViewById(R.id.status_box))
                            .setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
            if (vId == R.id.website) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_TAB:
                        if (!event.isShiftPressed()) {
                            BottomSheetBehavior.from(findViewById(R.id.status_box))
                                .setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                }
            }
            // Shift+TAB from the text editor expands the sheet. Each case only changes the sheet
            // and still passes the key on to super.
            if (vId == R.id.textEditor) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_TAB:
                        if (event.isShiftPressed()) {
                            BottomSheetBehavior.from(findViewById(R.id.status_box))
                                .setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handling is delayed by 50 ms on the main handler rather than run inside the onNewIntent
        // callback.
        handler.postDelayed( ()-> handleIntent(intent), 50);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {

        // Only the left Ctrl bit is tested, so the shortcuts do not fire with right Ctrl alone.
        if ((event.getMetaState() & (KeyEvent.META_CTRL_LEFT_ON)) != 0) {
            if (keyCode == KeyEvent.KEYCODE_P) {    // print: left ctrl + P
                if (currentFragment != null && currentFragment instanceof Printable) {
                    ((Printable) currentFragment).print();
                }
                // Ctrl+P is consumed even when the current fragment cannot print, and Ctrl+O
                // likewise when it cannot pick files.
                return true;

            }else
            if (keyCode == KeyEvent.KEYCODE_O){         // open file: left ctrl + O

                if (currentFragment!=null && (currentFragment instanceof FilePickerCallback)){
                    FilePickerCallback p=(FilePickerCallback)currentFragment;
                    p.pickFile();
                }

                return true;
            }
        }

        return super.onKeyShortcut(keyCode, event);
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            int vId = focusedView.getId();
            // DPAD_DOWN or TAB released while the log list has focus expands the status sheet.
            if (vId == R.id.loglist) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_TAB:
                        BottomSheetBehavior.from(findViewById(R.id.status_box))
                            .setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity activity2 = this;
        // Reads night mode on the worker thread and applies the tint back on the UI thread.
        // Because the executor is single-threaded, this runs after the StartupTask queued in
        // onCreate.
        executor.execute(() -> {
            boolean isNightMode = RawPrinterApp.isNightMode();
            activity2.handler.post(() -> {
                if (isNightMode) {
                    activity2.tintMenuItem(activity2.getResources().getColor(R.color.colorAccentDN));
                } else {
                    activity2.tintMenuItem(activity2.getResources().getColor(R.color.colorAccentLN));
                }
            });
        });
    }
}
