/*
 * Shows a preview of a PRN print file and its decoding logs, and sends either the file or its
 * rendered image to a bound print service. A file arrives from the launching intent, a later
 * intent or the content picker, and is stored in pendingUri. loadPreview renders that file on a
 * single background executor, using settings from a stored printer record. While it runs,
 * ProgressCallback fills the hex and parse log views, and showPreview receives the bitmap on the
 * main thread. Tabs switch between the image and the two logs; sharing, saving and printing act on
 * the current tab, view or bitmap, and the print mode chosen by the radio buttons is kept in the
 * activity's preferences.
 */
package ru.a402d.prnviewer;

import app.actions.FilePickerCallback;
import app.actions.Printable;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuCompat;

import androidx.activity.result.contract.ActivityResultContracts.GetContent;

import util.StatusBarHelper;

import io.getstream.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.Constant;
import jalvivia.api.JalviviaApiHelper;
import jalvivia.api.JalviviaMediaTypes;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.command.CommandImageInBase64;
import jalvivia.api.command.CommandParcelable;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.common.PreviewTask;
import jalvivia.sdk.emulator.common.PreviewTaskCallback;
import jalvivia.sdk.utils.JalviviaHelper;
import jalvivia.sdk.utils.Saver;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import ru.a402d.rawbtprinter.activity.EditPrinterActivity;

/**
 * Supplies the pick and print actions that the buttons, menu items and Ctrl shortcuts all call.
 */
public class ViewActivity extends AppCompatActivity implements FilePickerCallback, Printable {
    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * result API requires; the chosen Uri goes to handleIncomingUri, or null when the user
     * cancels.
     */
    private final ActivityResultLauncher fileLauncher = registerForActivityResult(new GetContent(), this::handleIncomingUri);

    /**
     * Only content detected as PRN becomes the pending file and is rendered at once; anything else
     * leaves the current preview as it is and shows an error toast.
     */
    private void handleIncomingUri(Parcelable uri) {
        if (uri == null) {
            return;
        }
        Uri mUri;
        // GetContent yields a Uri; any other Parcelable is rebuilt by parsing its string form.
        if (uri instanceof Uri) {
            mUri = (Uri) uri;
        } else {
            mUri = Uri.parse(uri.toString());
        }

        if (JalviviaMediaTypes.detectContentType(this, mUri, null) == Constant.JALVIVIA_CONTENT_TYPE.prn) {
            pendingUri = mUri;
            loadPreview();
        } else {
            Toast.makeText(this, getString(R.string.prn_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file being previewed and, in PRN print mode, the one sent to the printer; it stays null
     * until an intent or the picker supplies one.
     */
    private Parcelable pendingUri = null;
    /**
     * 0 is the image, 1 the hex log and 2 the parse log; shareContent uses it to choose what to
     * write.
     */
    private int currentTab = 0;
    private PhotoView previewView;
    private ScrollView hexLogScroll;
    private ScrollView parseLogScroll;
    /**
     * These three views are package-visible so ProgressCallback can update them during rendering.
     */
    ProgressBar progressBar;
    TextView hexLogText;
    TextView parseLogText;
    SharedPreferences preferences;


    /**
     * Filled when the bind started in onCreate connects and cleared on disconnect, so it is null
     * before the connection arrives.
     */
    public IJalviViaPrintService printService = null;

    private final ServiceConnection printServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            printService = IJalviViaPrintService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {
            printService = null;
        }
    };

    /**
     * One callback serves every preview run, so each run appends to the same two log views, which
     * loadPreview clears first.
     */
    final PreviewTaskCallback previewCallback = new ProgressCallback(this);
    /**
     * One worker thread runs previews, saves, shares and print jobs one at a time, in the order
     * they are queued.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used to post results from the worker back to the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last rendered image, used by save and by PNG print mode; showPreview replaces it.
     */
    private Bitmap previewBitmap = null;


    /**
     * Checks the radio button that matches the stored print mode, 0 for PRN and 1 for PNG; any
     * other stored value leaves both buttons as they are.
     */
    private void restoreButtonAction() {
        int i = preferences.getInt("APP_PRN_BUTTON_ACTION", 0);
        switch (i) {
            case 0:
                ((RadioButton) findViewById(R.id.prn_bt)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.png_bt)).setChecked(true);
                break;
        }
    }


    /**
     * Runs on the worker; a null result from Saver ends the task with no message, otherwise the
     * returned location is shown in a toast on the UI thread.
     */
    private void saveImageToGallery() {
        executor.execute(() -> {
            String saveResultUri = new Saver(ViewActivity.this).saveToGallery(previewBitmap);
            if (saveResultUri == null) return;
            mainHandler.post(() -> {
                String msg = String.format(getString(R.string.img_save_success), saveResultUri);
                Toast.makeText(ViewActivity.this, msg, Toast.LENGTH_SHORT).show();
            });
        });
    }

    /**
     * Writes whatever the current tab shows into the cache's share folder and sends it with an
     * ACTION_SEND intent through the app's FileProvider authority. The blocking dialog is shown
     * first and dismissed at the end of each branch, whether writing succeeded or not.
     */
    private void shareContent() {
        ProgressDialog dialog = ProgressDialog.show(ViewActivity.this, "", getString(R.string.share_prepare_content), true);

        if (currentTab == 0) {
            executor.execute(() -> {
                try {
                    File dir = new File(getCacheDir(), "share");
                    // mkdir just returns false when the folder already exists; the file names are
                    // fixed, so each share overwrites the previous file of the same kind.
                    dir.mkdir();
                    File shareFile = new File(dir.getPath(), "preview_" + "prn" + ".png");
                    OutputStream os;
                    // Takes the bitmap the view currently displays rather than previewBitmap.
                    Bitmap bitmapImage = ((BitmapDrawable) previewView.getDrawable()).getBitmap();
                    os = new FileOutputStream(shareFile);
                    // PNG is lossless, so the quality argument of 100 has no effect here.
                    bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    os.close();
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths, and the catch below handles that.
                    Uri contentUri = FileProvider.getUriForFile(ViewActivity.this, "ru.a402d.rawbtprinter.fileprovider", shareFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.setType("image/png");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success or after a caught failure, so the dialog closes in both
                // cases.
                dialog.dismiss();
            });
        } else if (currentTab == 1) {
            executor.execute(() -> {
                try {
                    File dir = new File(getCacheDir(), "share");
                    dir.mkdir();
                    File shareFile = new File(dir.getPath(), "hex_log.txt");
                    OutputStream os = new FileOutputStream(shareFile);
                    OutputStreamWriter ow = new OutputStreamWriter(os);
                    // The text is read from the view on the worker thread and written in the
                    // platform default charset.
                    ow.write(hexLogText.getText().toString());
                    ow.close();
                    os.close();
                    Uri contentUri = FileProvider.getUriForFile(ViewActivity.this, "ru.a402d.rawbtprinter.fileprovider", shareFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            });
        } else if (currentTab == 2) {
            executor.execute(() -> {
                try {
                    File dir = new File(getCacheDir(), "share");
                    dir.mkdir();
                    File shareFile = new File(dir.getPath(), "parse_log.txt");
                    OutputStream os = new FileOutputStream(shareFile);
                    OutputStreamWriter ow = new OutputStreamWriter(os);
                    ow.write(parseLogText.getText().toString());
                    ow.close();
                    os.close();
                    Uri contentUri = FileProvider.getUriForFile(ViewActivity.this, "ru.a402d.rawbtprinter.fileprovider", shareFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            });
        }
    }


    /**
     * Chooses the file by intent action: VIEW uses the data Uri, PRN_VIEW and SEND use the
     * EXTRA_STREAM extra, and SENDTO uses that extra only when it is present. Null or MAIN actions
     * do nothing, while any other action still calls loadPreview, which renders whatever file is
     * already pending.
     */
    private void handleIntent(Intent intent) {
        try {

            String action = intent.getAction();
            if ((action == null) || (action.equals(Intent.ACTION_MAIN))) {
                return;
            }

            // ACTION_VIEW carries the file as the intent's data.
            if (Intent.ACTION_VIEW.equals(action)) {
                pendingUri = intent.getData();
                loadPreview();
                return;
            }


            if (("jalvivia.sdk.PRN_VIEW".equals(action))
                    ||
                    (Intent.ACTION_SEND.equals(action)))
            {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                // A missing stream extra keeps the previous pending file, which loadPreview then
                // renders again.
                if (uri != null) pendingUri = uri;
                loadPreview();
                return;
            }

            if (Intent.ACTION_SENDTO.equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                // SENDTO reaches the shared loadPreview call below instead of returning early.
                if (uri != null) pendingUri = uri;
            }
            loadPreview();

        } catch (OutOfMemoryError error) {
            RawPrinterApp.showMessage(error.getLocalizedMessage());
        } catch (Exception ex) {
            RawPrinterApp.showMessage(ex.getLocalizedMessage());
        }
    }

    /**
     * Does nothing without a pending file. It resets the image, progress bar and both logs on the
     * UI thread, then renders on the worker using printer record 1's line width in dots, text
     * encoding and frame flag.
     */
    private void loadPreview() {

        if (pendingUri == null) return;

        /// show loading animation
        previewView.setImageResource(R.drawable.loadspin);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        parseLogText.setText("");
        hexLogText.setText("");

        executor.execute(() -> {


            // The database is read on the worker; record 1 is the same one the printer settings
            // menu item opens.
            PrinterEntity prnEntity = RawPrinterApp.getDatabase().getPrinterDao().getById(1);
            prnEntity.initEncoding(this);

            PreviewTask previewTask = new PreviewTask(
                    previewCallback,
                    pendingUri,
                    prnEntity.getDots_per_line(),
                    prnEntity.getEncoding().getEncoding(),
                    prnEntity.isAddFrame(),
                    this,
                    RawPrinterApp.getPreviewOptions());

            // Blocks the worker until rendering ends, so tasks queued after it wait.
            Bitmap ret = previewTask.call();

            // Views may only change on the UI thread, so the result is posted there.
            mainHandler.post(() -> showPreview(ret));

        });
    }


    /**
     * Writes the print mode only when it differs from the saved value; apply() stores it
     * asynchronously.
     */
    private void saveButtonAction(int action) {
        int i = preferences.getInt("APP_PRN_BUTTON_ACTION", 0);
        if (action == i) return;
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("APP_PRN_BUTTON_ACTION", action);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one of the three panes and records its index; any index other than 1 or 2 reaches
     * default and shows the image.
     */
    private void showTab(int i) {


        switch (i) {
            default:
                currentTab = 0;
                previewView.setVisibility(View.VISIBLE);
                hexLogScroll.setVisibility(View.GONE);
                parseLogScroll.setVisibility(View.GONE);
                break;
            case 1:
                currentTab = 1;
                hexLogScroll.setVisibility(View.VISIBLE);
                parseLogScroll.setVisibility(View.GONE);
                previewView.setVisibility(View.GONE);
                break;
            case 2:
                currentTab = 2;
                parseLogScroll.setVisibility(View.VISIBLE);
                hexLogScroll.setVisibility(View.GONE);
                previewView.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Hides the progress bar and keeps the bitmap for saving and PNG printing.
     */
    public void showPreview(Bitmap pr) {
        progressBar.setVisibility(View.GONE);
        previewBitmap = pr;
        previewView.setImageBitmap(pr);

    }

    /**
     * The toast appears before the job is built. The mode is read when the worker runs: 0 sends
     * the pending file as PRN content and 1 sends the rendered image as Base64 PNG. Any failure
     * while building or sending is reported as a message.
     */
    @Override
    public void print() {
        Toast.makeText(this, getString(R.string.job_sent), Toast.LENGTH_SHORT).show();
        executor.execute(() -> {
            try {
                JalviviaPrintJob job = new JalviviaPrintJob();

                // The mode saved by the radio group: 0 for PRN, 1 for PNG.
                int b_action = preferences.getInt("APP_PRN_BUTTON_ACTION", 0);
                switch (b_action) {
                    case 0:
                        CommandParcelable prn_cmd = new CommandParcelable(pendingUri, Constant.JALVIVIA_CONTENT_TYPE.prn);
                        job.add(prn_cmd);
                        // Only the PRN job is passed through prepareJob with this activity before
                        // sending.
                        JalviviaHelper.prepareJob(job, ViewActivity.this);
                        break;
                    case 1:
                        // Returning here skips sending, so PNG mode prints nothing until a preview
                        // has been rendered.
                        if (previewBitmap == null) return;
                        CommandImageInBase64 png_cmd = new CommandImageInBase64();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        previewBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // With DEFAULT flags the Base64 text contains line breaks every 76
                        // characters.
                        String encoded = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
                        png_cmd.setBase64(encoded);

                        AttributesImage attributesImage = new AttributesImage();
                        attributesImage.setGraphicFilter(0);
                        png_cmd.setAttributesImage(attributesImage);
                        job.add(png_cmd);
                        break;
                }
                // The job goes to the bound service in the form returned by GSON().
                printService.printJalviviaPrintJob(job.GSON());
            } catch (Exception e) {
                RawPrinterApp.showMessage(e.getLocalizedMessage());

            }
        });
    }

    /**
     * Opens the system content picker for any MIME type; if launching throws, for example because
     * no picker app exists, a toast is shown instead.
     */
    @Override
    public void pickFile() {
        try {
            fileLauncher.launch(("*/*"));
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_filemanager, Toast.LENGTH_LONG).show();
        }
    }

    // print preview mode
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        // Context.getColor(int) needs API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            StatusBarHelper.setStatusBarColor(this, getColor(R.color.bt_bg));

        // The bind creates the service if needed, and onServiceConnected later fills printService.
        if (printService == null) {
            Intent wrapServiceIntent = JalviviaApiHelper.createExplicitIntent();
            bindService(wrapServiceIntent, printServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Preferences private to this activity, holding the print mode.
        preferences = getPreferences(MODE_PRIVATE);


        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        }

        previewView = findViewById(R.id.imageViewer);
        hexLogScroll = findViewById(R.id.hexLogScroll);
        parseLogScroll = findViewById(R.id.parseLogScroll);
        TabLayout tabLayout = findViewById(R.id.tabLayout);


        // Only selection matters; reselecting the open tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        progressBar = findViewById(R.id.progressbar);
        hexLogText = findViewById(R.id.txtHexLog);
        parseLogText = findViewById(R.id.txtParseLog);

        ConstraintLayout blCTL = findViewById(R.id.cl_bottom_lay);
        BottomSheetBehavior<ConstraintLayout> behaviorBl = BottomSheetBehavior.from(blCTL);
        // densityDpi / 160 converts dp to pixels: at 480 dpi the scale is 3, so the 52 dp peek
        // becomes 156 px and the 300 dp sheet becomes 900 px.
        float scale = getResources().getDisplayMetrics().densityDpi / 160f;
        behaviorBl.setPeekHeight((int) (52 * scale));

        ViewGroup.LayoutParams layoutParams = blCTL.getLayoutParams();
        layoutParams.height = (int) (scale * 300);

        blCTL.setLayoutParams(layoutParams);


        Button printButton = findViewById(R.id.button_print);
        printButton.setOnClickListener(v -> print());
        // Starting focus on Print is where the D-pad handling in onKeyDown begins.
        printButton.requestFocus();
        Button buttonOpenFile = findViewById(R.id.button_open);
        buttonOpenFile.setOnClickListener(v -> pickFile());

        RadioGroup radioGroup = findViewById(R.id.radio_group);
        // Saves the checked mode, then re-checks the button that matches what is stored.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.prn_bt) saveButtonAction(0);
            else if (checkedId == R.id.png_bt) saveButtonAction(1);

            restoreButtonAction();
        });


        // Only a start without saved state reads the launch intent; a recreated activity does not
        // load it again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Shows dividers between the menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        return true;
    }


    @Override
    protected void onDestroy() {
        // Unbinds the print service and stops the executor from accepting new work; tasks already
        // queued still run.
        unbindService(printServiceConnection);
        executor.shutdown();
        super.onDestroy();
    }

    // D-pad navigation between the buttons and the bottom sheet options
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Up from the PRN radio collapses the bottom sheet and returns focus to Print; Down from
        // Print or Open expands it and focuses the PRN radio. Any other key goes to the default
        // handling.
        View focused = getCurrentFocus();

        if (focused != null) {
            int id = focused.getId();
            if (id == R.id.prn_bt && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                BottomSheetBehavior<ConstraintLayout> behavior = BottomSheetBehavior.from(findViewById(R.id.cl_bottom_lay));
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                findViewById(R.id.button_print).requestFocus();
                return true;
            } else if ((id == R.id.button_print || id == R.id.button_open) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                BottomSheetBehavior<ConstraintLayout> behavior = BottomSheetBehavior.from(findViewById(R.id.cl_bottom_lay));
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                findViewById(R.id.prn_bt).requestFocus();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
        // Only the left Ctrl bit is tested, so right Ctrl alone does not trigger these shortcuts.
        final boolean isCtrlPressed = (event.getMetaState() & KeyEvent.META_CTRL_LEFT_ON) != 0;
        if (isCtrlPressed) {
            // CTRL+P
            if (keyCode == KeyEvent.KEYCODE_P) {
                print();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_O) {
                pickFile();
                return true;
            }
        }

        return super.onKeyShortcut(keyCode, event);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For an activity that is already running, the new intent goes through the same routing
        // that onCreate uses.
        handleIntent(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            // The open, settings, send and save items fall through to the superclass result; the
            // scale-type items return true at once.
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                finish();
                return true;
            } else if (itemId == R.id.action_open) {
                pickFile();
            } else if (itemId == R.id.action_printer_settings) {
                Intent intent = new Intent(this, EditPrinterActivity.class);
                // Id 1 is the same printer record that loadPreview reads.
                intent.putExtra("id", 1);
                startActivity(intent);
            } else if (itemId == R.id.action_send) {
                shareContent();
            } else if (itemId == R.id.action_save) {
                // From Android 10 the save runs without a permission check. On Android 6 to 9,
                // WRITE_EXTERNAL_STORAGE is a runtime permission; below 6 it is granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveImageToGallery();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        saveImageToGallery();
                    } else { /// need request WRITE_EXTERNAL permission
                        AlertDialog dialog = new AlertDialog.Builder(ViewActivity.this)
                                .setTitle(R.string.img_save_title)
                                .setMessage(getString(R.string.str_request_storage_permission))
                                .setPositiveButton(getString(R.string.defOK), (dialog1, which) -> {
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                }).setNegativeButton(getString(R.string.defCancel), null).create();
                        // Focusing the positive button once the dialog is shown lets D-pad users
                        // confirm directly.
                        dialog.setOnShowListener(dialog12 -> {
                            // Focusing the positive button lets D-pad users confirm directly.
                            View button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setFocusable(true);
                            button.setFocusableInTouchMode(true);
                            button.requestFocus();
                        });
                        dialog.show();
                    }
                } else {
                    saveImageToGallery();
                }
            } else if (itemId == R.id.fit_center) {
                // Scale types change how the image fits the view without rendering it again.
                previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return true;
            } else if (itemId == R.id.center) {
                previewView.setScaleType(ImageView.ScaleType.CENTER);
                return true;
            } else if (itemId == R.id.center_crop) {
                previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return true;
            } else if (itemId == R.id.center_inside) {
                previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                return true;
            }
        } catch (Exception e) {
            // A failure in any item action is shown as a message, and the item still goes to the
            // superclass.
            RawPrinterApp.showMessage(e.getLocalizedMessage());
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the radio group back in line with the stored mode each time the activity returns
        // to the foreground.
        restoreButtonAction();
    }


}
