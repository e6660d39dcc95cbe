/*
 * Lets the user edit the print-template settings held in the shared PrinterSettings instance and
 * print a test page. The settings are a start logo image, top and bottom text, an end-date flag
 * and a paper-cut flag. Each checkbox or save button writes straight to settings, and refresh()
 * copies the stored values back into the views on resume. A user logo picked through the system
 * content picker is copied to the settings' logo path. A PreviewImageTask then renders it on the
 * single background executor, and the bitmap is posted back to the main thread. Test pages go
 * through the bound IJalviViaPrintService, which is set only after the connection callback has fired.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.printer.settings2.PrinterSettings;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.api.JalviviaPrintJob;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.utils.PreviewImageTask;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

import util.PrinterLanguages;
import util.StatusBarHelper;

public class TemplatesActivity extends AppCompatActivity {
    /**
     * Registered as a field initializer, so the result callback exists before the activity starts.
     * A null uri from a cancelled pick is ignored inside copyImageAndPreview.
     */
    private final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> copyImageAndPreview(uri));
    private PrinterSettings settings;
    private TextView deleteButton;
    private ImageView previewImage;
    /**
     * Holds this activity for the listener lambdas that pass it as a Context; it is assigned at
     * the start of onCreate.
     */
    private TemplatesActivity self;

    /**
     * Null until onServiceConnected runs after the bindService call in onCreate, and null again
     * after a disconnect.
     */
    public IJalviViaPrintService printService = null;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            printService = IJalviViaPrintService.Stub.asInterface(arg1);
        }
        public void onServiceDisconnected(ComponentName arg0) {
            printService = null;
        }
    };

    /**
     * A single worker thread, so preview renders run one at a time in the order they were
     * submitted. Their results are posted through mainHandler because views may only be touched on
     * the main thread.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Overwrites the file at settings.getUserLogoPath() with the picked content, then re-renders
     * the logo preview. A failure anywhere in the copy is caught and only printed, so the previous
     * preview stays on screen.
     */
    private void copyImageAndPreview(Uri url) {
        if (url != null) try {
            InputStream inputStream = getContentResolver().openInputStream(url);
            // openInputStream may return null for some providers; nothing is copied in that case.
            if (inputStream == null) return;

            String localUserLogoPath = settings.getUserLogoPath();
            File outputImage = new File(localUserLogoPath);

            BufferedInputStream inputStreamReader = new BufferedInputStream(inputStream);
            OutputStream outputStream = new FileOutputStream(outputImage);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);

            // Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte image is
            // written as 8192, 8192 and 3616 bytes.
            byte[] buf = new byte[8192];
            int len;
            while ((len = inputStreamReader.read(buf)) >= 0) {
                bos.write(buf, 0, len);
            }
            inputStreamReader.close();
            // Closing bos flushes its buffer to the file, which must happen before the preview
            // task reads the logo.
            bos.close();


            // Built after the copy so that settings.getLogoDrawable() picks up the new file. The
            // render width is the printer's dots per line, and the last argument is false here and
            // at every other call site.
            PreviewImageTask cTask = new PreviewImageTask(
                    this,
                    settings.getLogoDrawable(),
                    settings.getDotsPerLine(),
                    settings.getGraphicsModeBmp(),
                    false
            );
            // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so other uiMode
            // flags do not affect the comparison.
            int darkNightModeFlags =
                    getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;
            if (darkNightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                // Night mode is active, use dark preview colors
                cTask.setColorBurn(0xFF000000);
                cTask.setColorPaper(0xFF444444);
            }
            // cTask.call() does the rendering off the main thread, and showPreview is posted back
            // because it sets an ImageView.
            executor.execute(() -> {
                Bitmap img;
                img = cTask.call();
                mainHandler.post(() -> showPreview(img));
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Pushes the current settings into the views; it runs from onResume and after the start-logo
     * checkbox or the delete button changes settings. The delete button is shown only while
     * hasUserLogo() is true.
     */
    private void refresh() {

        if (settings.hasUserLogo()) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        CheckBox start_logo = findViewById(R.id.start_logo);
        start_logo.setChecked(settings.isStartLogo());

        CheckBox end_date = findViewById(R.id.end_date);
        end_date.setChecked(settings.isEndDate());

        CheckBox is_paper_cut = findViewById(R.id.is_paper_cut);
        is_paper_cut.setChecked(settings.isTemplatePaperCut());

        TextView top_text = findViewById(R.id.top_text);
        top_text.setText(settings.getTemplateTopText());

        TextView bottom_text = findViewById(R.id.bottom_text);
        bottom_text.setText(settings.getTemplateBottomText());

        // The full version shows the paper-cut option and hides the bottom-text card, and other
        // builds show the reverse.
        if(RawPrinterApp.isFullVersion()) {
            findViewById(R.id.paper_cut).setVisibility(View.VISIBLE);
            findViewById(R.id.card_bottom_text).setVisibility(View.GONE);
        } else {
            findViewById(R.id.paper_cut).setVisibility(View.GONE);
            findViewById(R.id.card_bottom_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null bitmap from a failed render is ignored, which keeps the image already shown.
     */
    public void showPreview(Bitmap image) {
        if (image == null) return;
        previewImage.setImageBitmap(image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        setContentView(R.layout.activity_templates);

        // handle system window insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Padding the root by the system-bar insets keeps content out from under the status
            // and navigation bars. Returning the insets unconsumed lets child views see them too.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Context.getColor(int) exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setStatusBarColor(this, getColor(R.color.status_bar));
        }

        if (printService == null) {
            // BIND_AUTO_CREATE starts the service if needed. The binder arrives later and
            // asynchronously, through serviceConnection.
            bindService(JalviviaApiHelper.createExplicitIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Every handler below reads and writes this one shared settings object.
        settings = PrinterSettings.getInstance();

        setTitle(getString(R.string.templates));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        previewImage = findViewById(R.id.logo_preview_image);

        // Reads the checkbox state after the click has toggled it. If saving throws, a toast
        // appears, and refresh() then reloads the checkbox from settings, so it reverts to the
        // stored value.
        findViewById(R.id.start_logo).setOnClickListener(view -> {
            try {
                settings.setStartLogo(((CheckBox) findViewById(R.id.start_logo)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
            refresh();
        });

        // The top text is saved only when this button is tapped, not on each edit of the field.
        findViewById(R.id.save_top_text).setOnClickListener(view -> {
            try {
                settings.setTemplateTopText(((TextView) findViewById(R.id.top_text)).getText().toString());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });

        findViewById(R.id.save_end_text).setOnClickListener(view -> {
            try {
                settings.setTemplateBottomText(((TextView) findViewById(R.id.bottom_text)).getText().toString());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });

        // Unlike start_logo, no refresh() follows here, so after a failed save the checkbox keeps
        // its clicked state.
        findViewById(R.id.end_date).setOnClickListener(view -> {
            try {
                settings.setEndDate(((CheckBox) findViewById(R.id.end_date)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });

        findViewById(R.id.is_paper_cut).setOnClickListener(view -> {
            try {
                settings.setTemplatePaperCut(((CheckBox) findViewById(R.id.is_paper_cut)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });
        deleteButton = findViewById(R.id.delete_image);

        deleteButton.setOnClickListener(view -> {
            // Deletes the user logo file and ignores the result. refresh() then hides the delete
            // button if hasUserLogo() now reports false, and the preview is rendered again from
            // whatever getLogoDrawable() returns.
            File outputImage = new File(settings.getUserLogoPath());
            outputImage.delete();
            refresh();

            PreviewImageTask cTask = new PreviewImageTask(self, settings.getLogoDrawable(), settings.getDotsPerLine(), settings.getGraphicsModeBmp(), false);
            int darkNightModeFlags =
                    getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;
            if (darkNightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                // Night mode is active, use dark preview colors
                cTask.setColorBurn(0xFF000000);
                cTask.setColorPaper(0xFF444444);
            }
            executor.execute(() -> {
                Bitmap img;
                img = cTask.call();
                mainHandler.post(() -> showPreview(img));
            });
        });
        findViewById(R.id.select_logo_image).setOnClickListener(view -> {
            try {
                pickImageLauncher.launch("image/*");
            } catch (Exception e) {
                Toast.makeText(self, R.string.cannot_find_a_suitable_application, Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.print_button_advertising).setOnClickListener(view -> {
            // Opens MainActivity with the custom LICENSE action for it to handle.
            Intent intent = new Intent(self, MainActivity.class);
            intent.setAction("rawbtprinter.a402d.ru.LICENSE");
            startActivity(intent);
        });


        findViewById(R.id.print_test_page).setOnClickListener(view -> {
            // The sent toast is shown once the service has taken the job; a failure, such as no
            // service connected yet, shows the error toast instead.
            try {
                // Builds a one-copy job for the template named "default" on the current printer.
                // It contains the test text for the configured code-page language and is handed to
                // the service serialized by GSON().
                JalviviaPrintJob mJob = new jalvivia.sdk.JalviviaPrintJob();
                mJob.setTemplate("default");
                mJob.setPrinter("current");
                mJob.setCopies(1);
                mJob.println(PrinterLanguages.getSampleText(settings.getCpLanguage()));

                printService.printJalviviaPrintJob(mJob.GSON());
                Toast.makeText(self, getString(R.string.sent_to_print), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                showToast(getString(R.string.error));
            }
        });

        // Renders the initial preview from the stored logo settings when the screen opens.
        PreviewImageTask cTask = new PreviewImageTask(this, settings.getLogoDrawable(), settings.getDotsPerLine(), settings.getGraphicsModeBmp(), false);
        int darkNightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        if (darkNightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            // Night mode is active, use dark preview colors
            cTask.setColorBurn(0xFF000000);
            cTask.setColorPaper(0xFF444444);
        }
        executor.execute(() -> {
            Bitmap img;
            img = cTask.call();
            mainHandler.post(() -> showPreview(img));
        });

    }

    @Override
    protected void onDestroy() {
        unbindService(serviceConnection);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar Up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the views on every resume, so values changed on other screens are shown.
        refresh();
    }

}
