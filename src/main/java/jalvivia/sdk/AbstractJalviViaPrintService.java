/*
 * Runs an Android bound service that queues print jobs, prints one at a time and also offers a
 * manual console connection to a printer. Client requests and driver events become messages on
 * mHandler, whose looper is taken in onCreate. The handler passes queue, connect and send work to
 * the single-thread executorPrint and sends client notifications through executorNotify. The
 * static printQueue, the static isPrint flag and mCancelled tie this together: JOB_START polls one
 * job only while isPrint is false. Once a job ends, onFinishThread clears the flags and schedules
 * either the next start, betweenTask later, or a stop. Subclasses supply the drivers, templates,
 * printer list and limits.
 */
package jalvivia.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.PosDriverInterface;
import jalvivia.sdk.templates.DocumentTemplate;
import jalvivia.sdk.utils.File;

public abstract class AbstractJalviViaPrintService extends Service {

    // Последние 5 секунд любое задание ждет
    final long betweenTask = 5000;

    /**
     * A single worker thread, so queue draining, job starts and console connect, send and
     * disconnect run one at a time in the order they were posted and never overlap.
     */
    final ExecutorService executorPrint = Executors.newSingleThreadExecutor();
    /**
     * A separate single worker for client notifications, so slow callbacks do not delay printing
     * work and notifications keep the order in which they were posted.
     */
    final ExecutorService executorNotify = Executors.newSingleThreadExecutor();
    /**
     * Set by cancel and read by a running job through taskIteration.isCancelled. It is cleared
     * once nothing is printing, either in cancel itself, in the JOBS_CANCEL handler or in
     * onFinishThread.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean(); //flag for cancel all job
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new ActionReceiver(this);
    public final static String ACTION_CANCEL = "ru.a402d.rawbtprinter.action.CANCEL";
    public final static String ACTION_FINISH = "ru.a402d.rawbtprinter.action.FINISH";
    /**
     * The console connection used by the CONNECT, SEND and DISCONNECT messages. While it is set,
     * isPrint stays true, so queued jobs do not start until DISCONNECT releases it. onDestroy
     * disconnects it.
     */
    public PosDriverInterface driverForConsole = null;
    /**
     * Очередь задач печати
     */
    public final static LinkedList<JalviviaPrintJob> printQueue = new LinkedList<>();
    /**
     * True while either a queued job or a console connection holds the printer. JOB_START checks
     * it, so a second job cannot start beside the first.
     */
    public final static AtomicBoolean isPrint = new AtomicBoolean(); // flag - the print is executed
    final JalviviaNotifySender jalviviaNotifySender = new JalviviaNotifySender();
    final IBinder myBinder = new PrintServiceBinder(this);
    /**
     * Created in onCreate on the current thread's looper. Every binder request and every driver
     * event is routed through it.
     */
    MyHandler mHandler;
    /**
     * Wall-clock millis at which the last job ended. It starts at 0, so the first submission sees
     * a huge gap and starts without delay.
     */
    long previousTaskFinished = 0;
    protected AbstractJalviViaPrintService self;


    public abstract boolean isFreeVersion();

    /**
     * Called with the fixed name "raw_transfer" by CONNECT, whereas raw_driver_get gets the
     * client's printer name from CONNECT_BY_NAME. An exception from either is reported through
     * showError and aborts the connect.
     */
    public abstract PosDriverInterface driver_get(String drivername);

    public abstract PosDriverInterface raw_driver_get(String drivername);

    public abstract int getLimitPages();

    public abstract List<PrinterEntity> getPrintersList();

    public abstract int getLimitFileSizes();

    /**
     * Called on the handler thread when JOB_SUCCESS arrives, before clients are notified.
     */
    protected abstract void countSuccessJob();

    public abstract boolean isPrintAfterPageCut();

    public abstract DocumentTemplate get_template(String currentTemplate);

    public abstract void print_free_note(PosDriverInterface posDriverInterface);

    /**
     * Hook applied by the binder to each parsed job just before it is queued. The default returns
     * the job unchanged, and whatever an override returns is what gets queued.
     */
    protected JalviviaPrintJob injectDefaults(JalviviaPrintJob jalviviaPrintJob) {
        return jalviviaPrintJob;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Sets the flag first so a running job sees it through taskIteration, then posts JOBS_CANCEL
     * to drain the queue. If a job is printing, the flag stays set until onFinishThread clears it.
     */
    public final void cancel() {
        mCancelled.set(true);
        if (!printQueue.isEmpty()) {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOBS_CANCEL, 0);
            mHandler.sendMessageDelayed(msg, 0);
        }
        // With nothing printing and nothing queued, no one would ever clear the flag, so it is
        // reset here; otherwise the next submission would be cancelled on arrival.
        if (!isPrint() && printQueue.isEmpty()) {
            mCancelled.set(false);
        }
    }

    /**
     * Drops every queued job on executorPrint, deleting its temp files and reporting it as
     * cancelled, then leaves the foreground and stops. The flag mCancelled is left untouched.
     */
    public final void finish() {
        if (!printQueue.isEmpty()) {
            executorPrint.execute(() -> {
                while (!printQueue.isEmpty()) {
                    JalviviaPrintJob job = printQueue.poll();
                    if (job != null) {
                        File.deleteTempFiles(job);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOBS_CANCELED, job.getIdJob()), 0);
                    }
                }
            });
        }

        stopForeground(true);
        stopSelf();
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean isPrint() {
        return isPrint.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("JALVIVIA SERVICE", "bind");
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        self = this;

        // A thread without a looper cannot host a Handler, so one is prepared only when the
        // current thread lacks it.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        mHandler = new MyHandler(Looper.myLooper());
        // isPrint is static and may still hold a value from an earlier instance in the same
        // process, so both flags start from false.
        mCancelled.set(false);
        isPrint.set(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CANCEL);
        intentFilter.addAction(ACTION_FINISH);
        // From API 26 the overload that takes flags is used. On Android 13 and later the receiver
        // is marked exported, so cancel and finish broadcasts from other apps reach it; on API 26
        // to 32 the flag stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flag = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                flag = Context.RECEIVER_EXPORTED;
            registerReceiver(mReceiver, intentFilter, flag);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }
        Log.d("JALVIVIA SERVICE", "create");
    }

    @Override
    public void onDestroy() {
        Log.d("JALVIVIA SERVICE", "Destroy");
        if (driverForConsole != null) {
            driverForConsole.disconnectPrinter();
            driverForConsole = null;
        }

        // Ends both listener lists held by the notify sender, so no further client or console
        // notifications go out after destruction.
        jalviviaNotifySender.mCallbacks.kill();
        jalviviaNotifySender.mConsoles.kill();

        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Records the finish time and releases the printer and the cancel flag. If jobs are waiting,
     * it announces a new task and posts JOB_START betweenTask (5000 ms) later. Otherwise it shows
     * the waiting text after 1 s and posts STOP after 3 s.
     */
    public void onFinishThread() {
        previousTaskFinished = System.currentTimeMillis();
        isPrint.set(false);
        mCancelled.set(false);
        if (!printQueue.isEmpty()) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRG, getString(R.string.new_task)), 0);
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOB_START, 0);
            mHandler.sendMessageDelayed(msg, betweenTask);
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRG, getString(R.string.wait_task)), 1000);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_STOP), 3000);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("JALVIVIA SERVICE", "Unbind");
        return super.onUnbind(intent);
    }

    /**
     * Pairs a job id with a payload. The handler casts info to Float for JOBS_PROGRESS and to
     * String for JOBS_ERROR, so senders must use those types.
     */
    public static class JobInfo {
        final public String jobId;
        final public Object info;

        public JobInfo(String jobId, Object info) {
            this.jobId = jobId;
            this.info = info;
        }
    }

    /**
     * The progress window used by stepPercent: start is the offset and step is the width that a
     * driver's 0 to 100 percent is mapped onto.
     */
    private double start = 0;
    private double step = 0;
    private String jobID = "";

    public double getStart() {
        return start;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public double getStep() {
        return step;
    }

    /**
     * Must be called before a driver reports stepPercent, so that progress carries the right job
     * id and range. A step of 0 suppresses progress entirely.
     */
    public void initCommandProgress(String jobID, double start, double aStep) {
        this.jobID = jobID;
        this.start = start;
        this.step = aStep;
    }

    /**
     * The callback passed to drivers. Each method drops null input and posts a message instead of
     * calling clients directly, so driver threads never touch the notify sender.
     */
    final protected PosDriverInterface.TaskForTransport taskIteration = new PosDriverInterface.TaskForTransport() {
        @Override
        public boolean isCancelled() {
            return self.isCancelled();
        }

        @Override
        public void receiveFromDevice(byte[] bytes) {
            if (bytes == null) return;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_RCV, bytes), 0);
        }

        @Override
        public void sentToDevice(byte[] bytes) {
            if (bytes == null) return;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_SND, bytes), 0);
        }


        @Override
        public void deviceProgress(String message) {
            if (message == null) return;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRG, message), 0);
        }

        @Override
        public void deviceError(String message) {
            if (message == null) return;
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_ERR, message), 0);
        }

        @Override
        public void stepPercent(int percent) {
            // A step of 0 means no range was set. Example: start 50, step 25, percent 40 gives 50
            // + 40 * 25 / 100 = 60.
            if (step == 0) return;
            double progress = start + ((percent * step / 100.0));
            // Narrowed to float because the JOBS_PROGRESS handler casts info to Float; a boxed
            // Double would fail that cast.
            JobInfo jobInfo = new JobInfo(jobID, (float) progress);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOBS_PROGRESS, jobInfo), 0);
        }
    };

    /**
     * Posts the error before JOBS_CANCEL, so clients see the error and then a cancel notice for
     * each queued job. idJob is null for errors that come from the console or a driver event.
     */
    public void showError(String idJob, String errorMessage) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOBS_ERROR, new JobInfo(idJob, errorMessage)), 0);
        Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOBS_CANCEL, 0);
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Carried by SEND_FILE. isUtfText chooses between reading text and reading raw bytes, and
     * needCP names the charset the text is encoded with before sending.
     */
    static class SendFileTask {
        public final Uri uri;
        public final boolean isUtfText;
        public final String needCP;

        public SendFileTask(Uri uri, boolean isUtfText, String needCP) {
            this.uri = uri;
            this.isUtfText = isUtfText;
            this.needCP = needCP;
        }
    }

    /**
     * Runs on the looper captured in onCreate. Each case casts msg.obj to the type its sender
     * attached and then mostly hands the work to one of the two executors; the catch blocks log
     * failed casts and rejected executions.
     */
    final class MyHandler extends Handler {

        MyHandler(Looper looper) {
            super(looper);
        }

        /**
         * Driver event codes posted by taskIteration.
         */
        static final int MSG_HANDLE_ERR = 32;
        static final int MSG_HANDLE_PRG = 31;
        static final int MSG_HANDLE_SND = 34;
        static final int MSG_HANDLE_RCV = 33;

        /**
         * Queue control codes.
         */
        static final int MSG_HANDLE_JOB_START = 50;
        static final int MSG_HANDLE_JOBS_CANCEL = 51;
        static final int MSG_HANDLE_JOBS_ERROR = 52;
        static final int MSG_HANDLE_JOBS_PROGRESS = 53;

        /**
         * Console requests posted by the binder.
         */
        static final int MSG_HANDLE_CONNECT = 41;
        static final int MSG_HANDLE_CONNECT_BY_NAME = 45;
        static final int MSG_HANDLE_DISCONNECT = 42;
        static final int MSG_HANDLE_SEND = 43;
        static final int MSG_HANDLE_SEND_FILE = 44;

        /**
         * Outcome codes. JOB_SUCCESS and JOBS_CANCELED expect a String job id, and the connect and
         * disconnect success codes expect a printer name.
         */
        public static final int MSG_HANDLE_STOP = 99;
        public static final int MSG_HANDLE_JOB_SUCCESS = 61;
        public static final int MSG_HANDLE_JOBS_CANCELED = 62;
        public static final int MSG_HANDLE_DISCONNECT_SUCCESS = 64;
        public static final int MSG_HANDLE_CONNECT_SUCCESS = 63;


        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_STOP:
                    // For a service that is also bound, stopSelf takes effect only once no clients
                    // remain bound.
                    stopSelf();
                    break;
                case MSG_HANDLE_CONNECT_SUCCESS:
                    try {
                        final String printerName = (String) msg.obj;
                        executorNotify.execute(() -> {
                            jalviviaNotifySender.sendNotify(String.format(getString(R.string.namePrinter_connected), printerName));
                            jalviviaNotifySender.sendOnPrinterConnect();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HANDLE_DISCONNECT_SUCCESS:
                    try {
                        final String printerName = (String) msg.obj;
                        executorNotify.execute(() -> {
                            jalviviaNotifySender.sendNotify(String.format(getString(R.string.namePrinter_disconnected), printerName));
                            jalviviaNotifySender.sendOnPrinterDisConnect();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HANDLE_PRG:
                    try {
                        final String logMsg = (String) msg.obj;
                        executorNotify.execute(() -> jalviviaNotifySender.sendNotify(logMsg));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HANDLE_ERR:
                    try {
                        final String err = (String) msg.obj;
                        // Routing a driver error through showError also cancels every queued job.
                        executorNotify.execute(() -> showError(null, err));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HANDLE_JOB_SUCCESS:
                    try {
                        final String jobId = (String) msg.obj;
                        countSuccessJob();
                        executorNotify.execute(() -> jalviviaNotifySender.sendJobSuccess(jobId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HANDLE_JOBS_CANCELED:
                    try {
                        final String jobId = (String) msg.obj;
                        executorNotify.execute(() -> jalviviaNotifySender.sendJobCancelled(jobId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HANDLE_RCV:
                    try {
                        final byte[] data = (byte[]) msg.obj;
                        executorNotify.execute(() -> jalviviaNotifySender.sendReceived(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_HANDLE_SND:
                    try {
                        final byte[] data = (byte[]) msg.obj;
                        executorNotify.execute(() -> jalviviaNotifySender.sendDataSent(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Several JOB_START messages can be pending, since the binder posts one per
                // submission, so the test runs again on executorPrint and only the first one to
                // find isPrint false starts a job. The job runs on a new thread so executorPrint
                // stays free for cancel and console work.
                case MSG_HANDLE_JOB_START:
                    executorPrint.execute(() -> {
                        if (!printQueue.isEmpty() && !isPrint()) {
                            isPrint.set(true);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRG, getString(R.string.start_print_job)), 0);
                            final JalviviaPrintJob job = printQueue.poll();
                            new Thread(new PrintThread(job, self)).start();
                        }
                    });
                    break;
                case MSG_HANDLE_JOBS_CANCEL:
                    executorPrint.execute(() -> {
                        // Drains the whole queue, deleting each job's temp files and reporting it
                        // as cancelled.
                        if (!printQueue.isEmpty()) {
                            while (!printQueue.isEmpty()) {
                                JalviviaPrintJob job = printQueue.poll();
                                if (job != null) {
                                    File.deleteTempFiles(job);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOBS_CANCELED, job.getIdJob()), 0);
                                }
                            }
                        }
                        // no running job is left to see the flag and clear it (onFinishThread)
                        if (!isPrint()) mCancelled.set(false);
                    });
                    break;
                case MSG_HANDLE_JOBS_PROGRESS: {
                    final JobInfo jobinfo = (JobInfo) msg.obj;
                    final String jobId = jobinfo.jobId;
                    // Unboxing expects the Float produced by stepPercent.
                    final float percent = (Float) (jobinfo.info);
                    executorNotify.execute(() -> jalviviaNotifySender.sendSetProgress(jobId, percent));
                    break;
                }
                case MSG_HANDLE_JOBS_ERROR: {
                    final JobInfo jobinfo = (JobInfo) msg.obj;
                    final String jobId = jobinfo.jobId;
                    final String err = (String) (jobinfo.info);
                    executorNotify.execute(() -> jalviviaNotifySender.sendJobError(jobId, err));
                    break;
                }
                case MSG_HANDLE_CONNECT:
                    executorPrint.execute(() -> {
                        // An existing console driver is reused, so a second CONNECT does not open
                        // another connection.
                        if (driverForConsole == null) {
                            try {
                                driverForConsole = driver_get("raw_transfer");
                            } catch (Exception e) {
                                showError(null, e.getMessage());
                                return;
                            }
                        }
                        if (driverForConsole != null) {
                            // Holds the printer so queued jobs wait until DISCONNECT.
                            isPrint.set(true);
                            String name = driverForConsole.getPrinterProfile().getName();
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_CONNECT_SUCCESS, name), 0);
                        }
                    });
                    break;
                case MSG_HANDLE_CONNECT_BY_NAME:
                    final String printer = (String) msg.obj;
                    executorPrint.execute(() -> {
                        // If a console driver already exists, the requested printer name is
                        // ignored and the existing connection is reported.
                        if (self.driverForConsole == null) {
                            try {
                                self.driverForConsole = raw_driver_get(printer);
                            } catch (Exception e) {
                                showError(null, e.getMessage());
                                return;
                            }
                        }
                        if (self.driverForConsole != null) {
                            isPrint.set(true);
                            String name = self.driverForConsole.getPrinterProfile().getName();
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_CONNECT_SUCCESS, name), 0);
                        }
                    });
                    break;
                case MSG_HANDLE_DISCONNECT:
                    executorPrint.execute(() -> {
                        if (driverForConsole != null) {
                            driverForConsole.disconnectPrinter();
                            // The name is read before the field is cleared, because the success
                            // message needs it.
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_DISCONNECT_SUCCESS, driverForConsole.getPrinterProfile().getName()), 0);
                            driverForConsole = null;
                        }
                        // The printer is released in every case. If jobs were queued while the
                        // console held it, the next one starts 1 s later.
                        isPrint.set(false);
                        if (printQueue.isEmpty()) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRG, getString(R.string.wait_task)), 1000);
                        } else {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRG, getString(R.string.next_task)), 0);
                            Message msg1 = mHandler.obtainMessage(MyHandler.MSG_HANDLE_JOB_START, 0);
                            mHandler.sendMessageDelayed(msg1, 1000);
                        }
                    });
                    break;
                case MSG_HANDLE_SEND:
                    try {
                        final byte[] bytes = (byte[]) msg.obj;

                        executorPrint.execute(() -> {
                            if (driverForConsole == null) {
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_ERR, getString(R.string.printer_not_connected)), 0);

                            } else {
                                // The driver's error state is checked after each write and passed
                                // on as a driver error, which also cancels queued jobs.
                                driverForConsole.bytes(bytes);
                                if (driverForConsole.isError())
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_ERR, driverForConsole.getErrorMessage()), 0);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case MSG_HANDLE_SEND_FILE:
                    try {
                        final SendFileTask fileTask = (SendFileTask) msg.obj;

                        executorPrint.execute(() -> {
                            if (driverForConsole == null) {
                                // A missing connection is reported as a progress message, not as
                                // an error, so queued jobs are left alone.
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRG, getString(R.string.printer_not_connected)), 0);
                                return;
                            }

                            // Try-with-resources closes the stream. requireNonNull turns a null
                            // stream into an exception caught below. An unknown charset name in
                            // needCP throws from getBytes, and that message is sent to clients
                            // through sendError.
                            try (InputStream is = getContentResolver().openInputStream(fileTask.uri)) {
                                if (fileTask.isUtfText) {
                                    String data = File.readTxtFile(Objects.requireNonNull(is), 0x100000, getContext());
                                    driverForConsole.bytes(data.getBytes(fileTask.needCP));
                                } else
                                    driverForConsole.bytes(File.readBinary(Objects.requireNonNull(is)));

                                if (driverForConsole.isError())
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MyHandler.MSG_HANDLE_ERR, driverForConsole.getErrorMessage()), 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                                String er = e.getLocalizedMessage();
                                jalviviaNotifySender.sendError(er);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

}
