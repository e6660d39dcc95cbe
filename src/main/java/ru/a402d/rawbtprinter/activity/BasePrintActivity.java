/*
 * Shows a dialog that turns the launching intent's data into a print job and hands it to a bound
 * print service, then reports status, progress and byte counts until the job ends. onCreate builds
 * the UI, binds the service, and on the single worker thread either loads data for preview or asks
 * the subclass to build the job; results return to the main thread through mainHandler.
 * sendToPrinter submits the job as JSON once printService is bound, retrying each second until
 * then. DialogPrintCallback and DialogConsoleCallback are registered on connect and write their
 * events back into this activity's fields. When started for a result, finishWithResult returns
 * a success flag and a message to the caller.
 */
package ru.a402d.rawbtprinter.activity;

import util.PrinterLanguages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.printer.settings2.PrinterSettings;

import app.widgets.PrinterSpinnerHelper;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.sdk.ICallback;
import jalvivia.sdk.IConsole;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.JalviviaPrintJob;

import ru.a402d.rawbtprinter.R;

public abstract class BasePrintActivity extends AppCompatActivity {


    PrinterLanguages.PrintData printData;

    PrinterSettings settings;
    TextView statusText;
    TextView errorText;
    ProgressBar progressBar;
    TextView statsText;
    Spinner printerSpinner;
    /**
     * Holds only the printer picked in the spinner; its printer value is copied into printJob at
     * send time.
     */
    private final JalviviaPrintJob spinnerJob = new JalviviaPrintJob();
    /**
     * Assigned on the worker thread by createPrintJob; stays null when the subclass builds no job,
     * and onJobPrepared then stops.
     */
    private JalviviaPrintJob printJob = null;

    /**
     * Worker and binder threads post every UI change through this handler, because views may only
     * be touched on the main thread.
     */
    final Handler mainHandler=new Handler(Looper.getMainLooper());
    /**
     * A single thread runs loading and sending one at a time, in submission order.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Set by DialogServiceConnection when binding completes; it is null before that, after a
     * disconnect and after onDestroy.
     */
    public IJalviViaPrintService printService = null;

    /**
     * True only when the activity was started for a result. It decides whether outcomes go back to
     * the caller or are shown in the dialog.
     */
    boolean hasCaller;


    /**
     * Runs on the main thread after createPrintJob. It tags the job with jobId so that callbacks
     * can be matched to it. In auto-start mode it sends at once; otherwise it enables the send
     * button.
     */
    private void onJobPrepared() {
        findViewById(R.id.loadingProgress).setVisibility(View.GONE);
        if (printJob == null) return;
        printJob.setIdJob(this.jobId);
        if (settings.isStartPrint()) {
            sendToPrinter();
        }else{
            findViewById(R.id.printSend).setEnabled(true);
            statusText.setText(R.string.ready);
        }

    }

    /**
     * Data with a URI goes to MainActivity through the private action with the URI and tip extras.
     * Plain text goes through ACTION_SEND.
     */
    private void openPreview() {
        Intent myIntent = new Intent(this, MainActivity.class);
        if (printData.uri != null) {
            myIntent.setAction("NOT_EXPORTED_PREVIEW_ACTION");
            myIntent.putExtra("URI", printData.uri);
            myIntent.putExtra("tip", printData.tip);
        } else {
            myIntent.setAction(Intent.ACTION_SEND);
            myIntent.putExtra(Intent.EXTRA_TEXT, printData.text);
        }
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Remove the activity title
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        String callingActivity = getCallingActivity() == null ? null : getCallingActivity().getPackageName();
        hasCaller = callingActivity != null;

        settings = PrinterSettings.getInstance();

        // The theme has to be set before setContentView, or it has no effect.
        if (!settings.isDialogLogo()) {
            this.setTheme(R.style.dialog);
        }

        this.setContentView(R.layout.dialog_printing);

        if (!settings.isDialogLogo()) {
            findViewById(R.id.logoLayout).setPadding(0, 0, 0, 0);
            findViewById(R.id.closeLayout).setPadding(8, 8, 8, 8);
        }

        // Keeps a stray tap outside the dialog from closing it while a job runs.
        setFinishOnTouchOutside(false);

        statusText = findViewById(R.id.statusTextView);
        errorText = findViewById(R.id.errorTextView);
        progressBar = findViewById(R.id.progressBar);
        // The closeLayout view is reused to show sent and received byte counts.
        statsText = findViewById(R.id.closeLayout);

        findViewById(R.id.close).setOnClickListener((view) -> onCancel());

        printerSpinner = findViewById(R.id.printerList);
        // Auto-start sends without user input, so printer selection is hidden. Otherwise the
        // spinner writes the choice into spinnerJob, with editMode on for the content and extra
        // subclasses.
        if (settings.isStartPrint()) {
            printerSpinner.setVisibility(View.GONE);
            findViewById(R.id.printSpinner).setVisibility(View.GONE);
        } else {
            boolean editMode = this instanceof PrintContentActivity || this instanceof PrintExtraActivity;
            PrinterSpinnerHelper.setupPrinterSpinner(this, printerSpinner, spinnerJob, editMode);
        }

        View sendButton = findViewById(R.id.printSend);
        sendButton.setOnClickListener((view) -> sendToPrinter());// send data to printer


        // Binding is asynchronous, so printService stays null until onServiceConnected runs.
        bindService(JalviviaApiHelper.createExplicitIntent(), serviceConnection, Context.BIND_AUTO_CREATE);

        // Parsing runs off the main thread. The preview path returns before any job is built. Any
        // exception is shown as status text, and the loading and printer views are hidden.
        worker.execute(() -> {
            try {
                if (shouldLoadDirect()) { // preview mode
                    loadPrintData();
                    mainHandler.post(this::openPreview);
                    return;

                }
                printJob = createPrintJob();
                mainHandler.post(this::onJobPrepared);
            } catch (Exception e) {
                mainHandler.post(() -> {
                    statusText.setText(e.getLocalizedMessage());
                    findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                    printerSpinner.setVisibility(View.GONE);
                    findViewById(R.id.printSpinner).setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * A new random id per activity instance. Callbacks ignore events whose idJob differs, so
     * events from other jobs leave this dialog untouched.
     */
    protected final String jobId = UUID.randomUUID().toString();


    private final ServiceConnection serviceConnection = new DialogServiceConnection(this);


    /**
     * Counts waits for the service and is never reset. Calls one to ten reschedule themselves; the
     * eleventh call raises it to 11 and shows service_not_started, about ten seconds after the
     * first attempt.
     */
    private int retryCount = 0;

    /**
     * Runs on the main thread. The special printer value "preview_mode" re-parses the intent and
     * opens the preview instead of printing.
     */
    private void sendToPrinter() {


        if (spinnerJob.getPrinter().equals("preview_mode")) {
            try {
                printData = PrinterLanguages.parse(this.getIntent());
                mainHandler.post(this::openPreview);
            } catch (Exception e) {
            }
            return;
        }

        statsText.setVisibility(View.VISIBLE);

        // Makes onCancel broadcast a cancel request instead of closing the dialog.
        printing = true;
        // In manual mode the spinner's choice overrides the printer the job was built with.
        if (!settings.isStartPrint()) {
            printJob.setPrinter(spinnerJob.getPrinter());
        }
        if (printService == null) {
            retryCount++;
            if (retryCount > 10) {
                printing = false;
                statusText.setText(R.string.service_not_started);
                findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                printerSpinner.setVisibility(View.GONE);
                findViewById(R.id.printSpinner).setVisibility(View.GONE);

            } else {
                // the service may not be bound yet, try again later
                mainHandler.postDelayed(this::sendToPrinter, 1000);
            }

            return;
        }
        findViewById(R.id.printSend).setEnabled(false);
        statusText.setText(R.string.sending_to_server);
        printerSpinner.setVisibility(View.GONE);
        findViewById(R.id.printSpinner).setVisibility(View.GONE);


        // The remote call runs on the worker thread so it cannot block the UI; the outcome arrives
        // later through DialogPrintCallback. On failure a caller gets a false result; otherwise the
        // message is shown, or service_not_started when the exception has no message.
        worker.execute(() -> {
            try {
                printService.printJalviviaPrintJob(printJob.GSON());
            } catch (Exception e) {
                if (hasCaller) {
                    mainHandler.post(() -> finishWithResult(false, e.getLocalizedMessage()));
                    return;
                }
                String msg = e.getLocalizedMessage() == null ? getString(R.string.service_not_started) : e.getLocalizedMessage();
                mainHandler.post(() -> {
                    printing = false;
                    statusText.setText(msg);
                });
            }
        });


    }

    /**
     * Running totals, increased by DialogConsoleCallback for each device fragment.
     */
    long bytesSent = 0;
    long bytesReceived = 0;

    final ICallback printCallback = new DialogPrintCallback(this);


    final IConsole consoleCallback = new DialogConsoleCallback(this);

    /**
     * Set when a job is sent; DialogPrintCallback clears it on success, error or cancel, and
     * sendToPrinter when the job cannot be sent.
     */
    protected boolean printing = false;

    /**
     * While printing, it only broadcasts a cancel and waits for onPrintCancel to close the dialog.
     * Otherwise it finishes at once with "canceled".
     */
    protected void onCancel() {
        statusText.setText(R.string.canceling);
        if (printing) {
            Intent intent = new Intent();
            intent.setAction("ru.a402d.rawbtprinter.action.CANCEL");
            sendBroadcast(intent);
            return;
        }

        finishWithResult(false, "canceled");
    }

    /**
     * RESULT_OK is set even on failure; the outcome is carried in the "result" and "message"
     * extras. Without a caller it just finishes.
     */
    void finishWithResult(boolean yes, String msg) {
        if (hasCaller) {
            Intent resultValue = new Intent();
            resultValue.putExtra("result", yes);
            resultValue.putExtra("message", msg);
            setResult(Activity.RESULT_OK, resultValue);
        }
        this.finish();
    }

    /**
     * Callbacks are unregistered before unbinding, so the service stops calling into the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (printService != null) {
                printService.unregisterCallback(printCallback);
                printService.unregisterConsole(consoleCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Detach our existing connection.
        unbindService(serviceConnection);
        printService = null;
    }

    /**
     * A null parse result becomes an exception with the wrong_data text, which onCreate's catch
     * shows as status.
     */
    protected void loadPrintData() throws Exception {
        printData = PrinterLanguages.parse(this.getIntent());
        if (printData == null) {
            throw new Exception(getString(R.string.wrong_data));
        }
    }

    /**
     * Subclasses return true to skip building a job and go straight to the preview.
     */
    protected abstract boolean shouldLoadDirect();

    protected JalviviaPrintJob buildJob(String text) {

        if (text.startsWith("url:")) {
            String url;
            if (text.startsWith("url:base64,")) {
                url = new String(Base64.decode(text.substring(11), Base64.DEFAULT));
            } else {
                url = text.substring(4);
            }
            Intent openUrl = new Intent(getApplicationContext(), MainActivity.class);
            openUrl.setAction(Intent.ACTION_VIEW);
            openUrl.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            openUrl.setData(Uri.parse(url));
            startActivity(openUrl);
            mainHandler.post(() -> finishWithResult(false, "open in browser"));
        } else {
            JalviviaPrintJob job = PrinterLanguages.createJob(text, settings,this);
            if (job != null) {
                job.setCopies(settings.getPrintCopies());
                return job;
            }
        }
        return null;
    }

    /**
     * Called on the worker thread; returning null leaves the dialog with nothing to send.
     */
    protected abstract JalviviaPrintJob createPrintJob() throws IOException;
}
