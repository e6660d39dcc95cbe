/*
 * Runs a debug terminal that binds to a print service, connects to a chosen printer, and sends
 * typed commands or whole files to it. It also shows a timestamped log of bytes sent and received.
 * Service callbacks arrive on binder threads and are turned into numbered messages (1 connect, 2
 * disconnect, 3 info, 4 error, 5 received, 6 sent) for a handler on the main looper. Blocking
 * service and database calls run in order on one background executor. Mode, code page and line
 * ending persist in this activity's preferences, and sent commands go into a trimmed history list.
 */
package ru.a402d.rawbtprinter.activity;

import adapters.ConsoleLogAdapter;
import adapters.HistoryAdapter;

import app.actions.FilePickerCallback;

import history.CommandDao;
import history.HistoryItem;

import app.printer.settings.PrinterSettingsViewModel;

import util.StatusBarHelper;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.sdk.IConsole;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.utils.JalviviaHelper;

import ru.a402d.rawbtprinter.AppDatabase;
import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

public class DebugActivity extends AppCompatActivity  implements FilePickerCallback {

	/**
	 * 0 is hex mode and 1 is ASCII mode; the value is saved under TERMINAL_MODE and defaults to 0.
	 */
	private int terminalMode;
	private String codePage;
	/**
	 * Index into getLineEndings(), which is also the line-ending spinner position and the case
	 * number in printItem; 0 ("None") appends nothing.
	 */
	private int lineEnding;

	private ConsoleLogAdapter consoleAdapter;
	private TextView inputField;

	PrinterSettingsViewModel viewModel;

	PrinterEntity selectedPrinter = null;


	/**
	 * Registered as a field initializer because activity result launchers must be registered
	 * before the activity is started.
	 */
	private final ActivityResultLauncher<String> filePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onFilePicked);

	/**
	 * The result is null when the user leaves the picker without choosing, so nothing is sent;
	 * anything not already a Uri is parsed from its string form.
	 */
	private void onFilePicked(Parcelable result) {
		if (result == null) {
			return;
		}
		Uri fileUri;
		if(result instanceof Uri) {
			fileUri = (Uri) result;
		}
		else {
			fileUri = Uri.parse(result.toString());
		}
		// Uses the mode and code page current at the moment the file comes back, not when the
		// picker was opened.
		sendFile(fileUri, terminalMode, codePage);
	}


	@Override
	public void pickFile() {
		// launch can throw, for example when no app handles the content request, so the failure
		// becomes a toast instead of a crash.
		try {
			filePicker.launch("*/*");
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_file_picker, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A single thread runs tasks in submission order, so a history insert always finishes before
	 * the loadHistory query queued after it, and service calls never overlap.
	 */
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	final Handler mainHandler = new Handler(Looper.getMainLooper());


	SharedPreferences prefs;

	private IJalviViaPrintService printService = null;


	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder in the service interface; nothing else assigns a non-null
			// printService.
			printService = IJalviViaPrintService.Stub.asInterface(service);
			DebugActivity.this.setTitle("Debug console");
			try {
				// The console is registered before connecting so the connect result reaches
				// consoleCallback; connectPrinter returns early if the printer has not loaded yet,
				// and the observer connects it later.
				printService.registerConsole(consoleCallback);
				connectPrinter();
			} catch (RemoteException e) {
				showError(getString(R.string.driver_error));
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			showError(getString(R.string.driver_disconnected));
			// Clearing the field makes connectPrinter return early until the service binds again.
			printService = null;
		}
	};

	// Позиция в потоке out
	long sentOffset = 0;
	/**
	 * Running byte counts since the activity was created, used only for the hex-dump address
	 * column; the ASCII display paths do not advance them.
	 */
	long receivedOffset = 0;

	/**
	 * These methods run on binder threads, so each one only posts a message to uiHandler and
	 * leaves all view work to the main thread.
	 */
	private final IConsole consoleCallback = new IConsole.Stub() {

		@Override
		public void onPrinterConnect() {
			Message msg = uiHandler.obtainMessage(1);
			uiHandler.sendMessageDelayed(msg, 0);
		}

		@Override
		public void onPrinterDisconnect() {
			Message msg = uiHandler.obtainMessage(2);
			uiHandler.sendMessageDelayed(msg, 0);
		}

		@Override
		public void onDeviceSent(byte[] msg) {
			Message message = uiHandler.obtainMessage(6, msg);
			uiHandler.sendMessageDelayed(message, 0);
		}

		@Override
		public void onDeviceReceived(byte[] msg) {
			Message message = uiHandler.obtainMessage(5, msg);
			uiHandler.sendMessageDelayed(message, 0);
		}

		@Override
		public void onNotify(String msg) {
			Message message = uiHandler.obtainMessage(3, msg);
			uiHandler.sendMessageDelayed(message, 0);
		}

		@Override
		public void onError(String msg) {
			Message message = uiHandler.obtainMessage(4, msg);
			uiHandler.sendMessageDelayed(message, 0);
		}
	};


	/**
	 * Dispatches on msg.what using the codes posted by consoleCallback, sendFile and printItem;
	 * any other code is ignored.
	 */
	private final class ConsoleHandler extends Handler {
		ConsoleHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // connect
					hostActivity.markConnected();
					break;
				case 2:
					hostActivity.markDisconnected();
					break;
				case 3:
					hostActivity.showInfo((String)msg.obj);
					break;
				case 4:
					hostActivity.showError((String)msg.obj);
					break;
				case 5:
					hostActivity.logReceived((byte[])msg.obj);
					break;
				case 6:
					hostActivity.logSent((byte[])msg.obj);
					break;
			}
		}
	}


	private ConstraintLayout bottomSheet;
	private LinearLayout consoleLayout;
	/**
	 * Set to this in onCreate and used where an inner lambda or dialog needs the activity as a
	 * Context.
	 */
	private DebugActivity hostActivity;

	private Spinner codePageSpinner;
	private Spinner lineEndSpinner;
	ArrayAdapter codePageAdapter;

	private Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewModel = new ViewModelProvider(this).get(PrinterSettingsViewModel.class);

		hostActivity = this;
		setContentView(R.layout.activity_terminal);

		// Pads the console container by the system bar insets so content is not drawn under the
		// status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.console_container), (v, insets) -> {
			Insets in = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(in.left, in.top, in.right, in.bottom);
			return insets;
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarHelper.setStatusBarColor(this, getColor(R.color.colorBackgroundTerminal));
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		setTitle(R.string.terminal_title);

		// Created before the service is bound, so the handler exists by the time any console
		// callback can post to it.
		uiHandler = new DebugActivity.ConsoleHandler(getMainLooper());

		// Preferences are private to this activity; the defaults are hex mode, CR/LF (index 1) and
		// Cp437.
		prefs = getPreferences(MODE_PRIVATE);
		terminalMode = prefs.getInt("TERMINAL_MODE", 0);
		lineEnding = prefs.getInt("TERMINAL_LF", 1);
		codePage = prefs.getString("TERMINAL_CP", "Cp437");

		ListView consoleList = findViewById(R.id.console_list);
		consoleAdapter = new ConsoleLogAdapter(this);
		consoleList.setAdapter(consoleAdapter);


		inputField = findViewById(R.id.inputField);

		findViewById(R.id.btn_send).setOnClickListener(v -> {
			// The history item captures the current code page, mode and line ending, so replaying
			// it later restores those settings.
			HistoryItem item = new HistoryItem(inputField.getText().toString(), codePage, terminalMode, lineEnding);
			CommandDao commandDao = RawPrinterApp.getDatabase().commandDao();
			executor.execute(() -> {
				commandDao.insert(item);
				// Refresh history
				mainHandler.post(() -> loadHistory());
			});
			// printItem is called even when the printer is not connected; it then shows a toast,
			// but the command has still been saved to history.
			printItem(item);
			mainHandler.post(() -> inputField.setText(""));
		});


		consoleLayout = findViewById(R.id.console_main);

		bottomSheet = findViewById(R.id.bottom_sheet);
		BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheet);
		int heightDp = 128;
		// Converts dp to pixels as dp × densityDpi / 160; for example, 128 dp at 480 dpi gives a
		// 384 px peek height.
		bsb.setPeekHeight((int)(heightDp*(getResources().getDisplayMetrics().densityDpi/160f)));
		bsb.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View view, float offset) {
				adjustLayoutHeight();
			}

			@Override
			public void onStateChanged(View view, int newState) {
				adjustLayoutHeight();
			}
		});

		int heightDpBottom = 310;
		ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
		// Only the starting height; adjustLayoutHeight replaces it whenever the layout or the
		// sheet moves.
		params.height = (int)(heightDpBottom*(getResources().getDisplayMetrics().densityDpi/160f));
		bottomSheet.setLayoutParams(params);

		// These buttons only insert mnemonic text into the field; in hex mode printItem turns that
		// text into bytes through JalviviaHelper.getBytesWithCp.
		findViewById(R.id.btnESC).setOnClickListener(v -> inputField.append("ESC;"));
		findViewById(R.id.btnFS).setOnClickListener(v -> inputField.append("FS;"));
		findViewById(R.id.btnGS).setOnClickListener(v -> inputField.append("GS;"));
		findViewById(R.id.btnSOH).setOnClickListener(v -> inputField.append("SOH;"));
		findViewById(R.id.btnSTX).setOnClickListener(v -> inputField.append("STX;"));
		findViewById(R.id.btnLF).setOnClickListener(v -> inputField.append("LF;"));
		findViewById(R.id.btnCR).setOnClickListener(v -> inputField.append("CR;"));
		findViewById(R.id.btnShift).setOnClickListener(v -> inputField.append("^"));
		findViewById(R.id.btnTilda).setOnClickListener(v -> inputField.append("~"));



		codePageSpinner = findViewById(R.id.cpSpinner);
		lineEndSpinner = findViewById(R.id.lineEndSpinner);


		codePageAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getCodePages());
		codePageAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		codePageSpinner.setAdapter(codePageAdapter);
		// Also fires when refresh sets the selection in code; saveCodePage ignores an unchanged
		// value, so no extra preference write happens.
		codePageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				saveCodePage(parent.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		ArrayAdapter ladapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, getLineEndings());
		ladapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		lineEndSpinner.setAdapter(ladapter);
		lineEndSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the spinner position directly, so the order in getLineEndings must match
				// the cases in printItem.
				saveLineEnding(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});


		historyAdapter = new HistoryAdapter(this);
		historyList = findViewById(R.id.history_list);
		historyList.setAdapter(historyAdapter);
		// Tapping a history entry restores its text and settings; toggleMode already calls
		// refresh, so refresh is called directly only when the mode is unchanged.
		historyList.setOnItemClickListener((parent, view, position, id) -> {
			HistoryItem item = historyAdapter.getItem(position);
			inputField.setText(item.command);
			saveCodePage(item.codePage);
			saveLineEnding(item.lineEnd);
			if(terminalMode != item.mode) {
				toggleMode();
			}
			else {
				refresh();
			}
		});

		loadHistory();


		View mainLayout = findViewById(R.id.main_layout);
		mainLayout.addOnLayoutChangeListener(
				(view, i, i1, i2, i3, i4, i5, i6, i7) -> adjustLayoutHeight()
		);

		viewModel.getCurrentPrinterLive().observe(this, printer -> {
			// Printers with ids below 3 are ignored. Only the first accepted printer triggers
			// connectPrinter; later updates only change selectedPrinter and the title.
			if (printer != null && printer.getId() >= 3) {
				boolean initConnection = selectedPrinter == null;
				this.selectedPrinter = printer;
				this.setTitle(printer.getName());
				if (initConnection) {
					// Только в момент инициализации
					connectPrinter();
				}
			}
		});

		// The intent's printer is requested only on a fresh start, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null) {
			loadPrinterFromIntent();
		}

		Intent serviceIntent = JalviviaApiHelper.createExplicitIntent();
		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected runs later, and
		// onDestroy unbinds.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

	}


	/**
	 * Static, so the last applied console height is shared by every instance of this activity.
	 */
	static int lastSheetTop = 0;

	/**
	 * Sizes the sheet to the visible window height minus 200 dp, and the console to end one pixel
	 * above the sheet's top. For example, a 2000 px visible frame at 320 dpi gives 2000 − 400 =
	 * 1600 px for the sheet.
	 */
	void adjustLayoutHeight() {
		// Основное макет
		Rect rect = new Rect();
		View mainLayout = findViewById(R.id.main_layout);
		mainLayout.getWindowVisibleDisplayFrame(rect);


		// Нижняя выдвижная панель
		ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
		int menuHeightDp = 200;
		float menuHeightPx = menuHeightDp*(getResources().getDisplayMetrics().densityDpi/160f);
		// Only changes the params object; it is applied to the sheet inside the posted task, so it
		// takes effect only when the sheet top has moved.
		params.height = (int)(rect.height() - menuHeightPx);

		// Обновляем консоль
		final int y = (int) bottomSheet.getY() - 1;
		// Skips reposting when the sheet top is unchanged, so repeated layout callbacks do not
		// cause endless relayouts.
		if(lastSheetTop != y) {
			mainHandler.post(() -> {
				ViewGroup.LayoutParams params2 = consoleLayout.getLayoutParams();
				params2.height = y;
				consoleLayout.setLayoutParams(params2);
				lastSheetTop = y;

				bottomSheet.setLayoutParams(params);
			});
		}

	}

	/**
	 * Adds only the header line (time, tag and "> ") at 75% size, colored by tag; the caller adds
	 * the message body as a separate console item.
	 */
	void appendLog(String who) {
		String timestamp = DateFormat.getTimeInstance().format(new Date());
		SpannableStringBuilder ss = new SpannableStringBuilder(timestamp + " " + who + "> ");
		ss.setSpan(new RelativeSizeSpan(0.75f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int colorId;
		if("RCV".equals(who)) {
			colorId = getResources().getColor(R.color.colorTerminalRecv);
		}
		else if("SEND".equals(who)) {
			colorId = getResources().getColor(R.color.colorTerminalSend);
		}
		else if("ERR".equals(who)) {
			colorId = getResources().getColor(R.color.colorTerminalError);
		}
		else {
			colorId = getResources().getColor(R.color.colorTerminalField);
		}

		ss.setSpan(new ForegroundColorSpan(colorId), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		consoleAdapter.addSpanned(ss);
	}

	/**
	 * Writes every console item's text, one per line, to a timestamped file in the cache "share"
	 * folder. It then offers the file through a FileProvider URI with a send intent. The work runs
	 * on the executor, and any failure is only printed while the progress dialog is still
	 * dismissed.
	 */
	private void shareLog() {

		ProgressDialog progress = ProgressDialog.show(hostActivity, "", getString(R.string.progress_message_sharing), true);

		executor.execute(() -> {
			try {

				// The name uses year, month, day, hour and minute, so two shares in the same
				// minute reuse the same file name.
				String simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date(System.currentTimeMillis()));
				String reportFileName = "console_log_" + simpleDateFormat + ".txt";

				File sharedFilesPath = new File(hostActivity.getCacheDir(), "share");
				sharedFilesPath.mkdir();

				File file = new File(sharedFilesPath.getPath(), reportFileName);

				FileOutputStream fOut;

				fOut = new FileOutputStream(file);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

				int count = consoleAdapter.getCount();
				for (int i = 0; i < count; i++) {
					myOutWriter.write((consoleAdapter.getItem(i)).toString() + "\n");
				}

				myOutWriter.close();
				fOut.close();

				// The authority must match the FileProvider declared for the app, or getUriForFile
				// throws and the share is skipped.
				Uri contentUri = FileProvider.getUriForFile(hostActivity, "ru.a402d.rawbtprinter.fileprovider", file);

				// перенаправление
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				shareIntent.setType("text/plain");
				startActivity(shareIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			progress.dismiss();
		});


	}


	/**
	 * Hands the bundled terminal.html asset URL to MainActivity as shared text of type text/html.
	 */
	private void openTerminalHtml() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "file:///android_asset/terminal.html");
		intent.setType("text/html");
		startActivity(intent);
	}

	/**
	 * The names are passed to Java's charset lookup in String.getBytes and new String. A name the
	 * platform does not support throws UnsupportedEncodingException, which the log methods handle
	 * by falling back to hex and printItem reports as an error.
	 */
	public static ArrayList getCodePages() {
		ArrayList<String> arrayList = new ArrayList<>();
		arrayList.add("UTF-8");
		arrayList.add("BIG5");
		arrayList.add("EUC-KR");
		arrayList.add("GBK");

		arrayList.add("Cp437");
		arrayList.add("Cp720");
		arrayList.add("Cp737");
		arrayList.add("Cp747");
		arrayList.add("Cp775");
		arrayList.add("Cp850");
		arrayList.add("Cp851");
		arrayList.add("Cp852");
		arrayList.add("Cp853");
		arrayList.add("Cp855");
		arrayList.add("Cp857");
		arrayList.add("Cp858");
		arrayList.add("Cp860");
		arrayList.add("Cp861");
		arrayList.add("Cp862");
		arrayList.add("Cp863");
		arrayList.add("Cp864");
		arrayList.add("Cp865");
		arrayList.add("Cp866");
		arrayList.add("Cp869");
		arrayList.add("Cp932");

		arrayList.add("Cp1251");
		arrayList.add("Cp1252");
		arrayList.add("Cp1253");
		arrayList.add("Cp1255");
		arrayList.add("Cp1257");


		arrayList.add("iso8859-2");
		arrayList.add("iso8859-7");
		arrayList.add("iso8859-8");
		arrayList.add("iso8859-9");
		return arrayList;
	}

	/**
	 * The list position is the lineEnding value: 0 None, 1 CR/LF, 2 CR, 3 LF, 4 STX/ETX, 5 NUL.
	 */
	static ArrayList getLineEndings() {
		ArrayList<String> arrayList = new ArrayList<>();
		arrayList.add("None");
		arrayList.add("CR/LF");
		arrayList.add("CR");
		arrayList.add("LF");
		arrayList.add("STX/ETX");
		arrayList.add("NUL");
		return arrayList;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_console, menu);
		return true;
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem itHex = menu.findItem(R.id.action_mode_hex);
		if(terminalMode == 0) {
			itHex.setTitle("HEX");
		}
		else {
			itHex.setTitle("ASCII");
		}

		MenuItem itConnect = menu.findItem(R.id.action_connect);
		MenuItem itDisonnect = menu.findItem(R.id.action_disconnect);
		itConnect.setVisible(!connected);
		itDisonnect.setVisible(connected);


		return true;
	}


	/**
	 * Mode 0 shows the control-byte button row and hides the lower row; mode 1 does the reverse.
	 * Spinner selection is posted so it applies after the adapters are attached.
	 */
	private void refresh() {

		// 0 - HEX mode
		if (terminalMode == 0) {
			findViewById(R.id.button_row).setVisibility(View.VISIBLE);
			findViewById(R.id.lower_row).setVisibility(View.GONE);
			((EditText)findViewById(R.id.inputField)).setHint(R.string.terminal_hint_mode_hex);
		}
		// 1 - ASCII mode
		if (terminalMode == 1) {
			findViewById(R.id.button_row).setVisibility(View.GONE);
			findViewById(R.id.lower_row).setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.inputField)).setHint(R.string.terminal_hint_mode_ascii);
		}

		mainHandler.post(() -> {
			// getPosition returns −1 when the saved code page is not in getCodePages().
			codePageSpinner.setSelection(codePageAdapter.getPosition(codePage));
			int selectedPosition = lineEnding;
			lineEndSpinner.setSelection(selectedPosition);
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
		adjustLayoutHeight();
	}

	/**
	 * Returns early when the value is unchanged, so spinner events caused by refresh do not write
	 * preferences; commit writes synchronously on the calling thread.
	 */
	private void saveCodePage(final String cp) {
		if(codePage.equals(cp)) return;
		codePage = cp;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("TERMINAL_CP", cp);
		editor.commit();
	}

	private void saveLineEnding(final int le) {
		if(lineEnding == le) return;
		lineEnding = le;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("TERMINAL_LF", lineEnding);
		editor.commit();
	}

	/**
	 * Flips between 0 and 1, saves the result, and rebuilds the menu so the mode label matches.
	 */
	private void toggleMode() {
		// Переключаем ASCII/HEX mode
		if (terminalMode == 0) {
			terminalMode = 1;
		}
		else {
			terminalMode = 0;
		}


		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("TERMINAL_MODE", terminalMode);
		editor.commit();

		invalidateOptionsMenu();
		refresh();
	}


	// Текущее состояние принтера
	private boolean connected = false;

	private void markConnected() {
		connected = true;
		invalidateOptionsMenu();
	}

	private void markDisconnected() {
		connected = false;
		invalidateOptionsMenu();
	}

	private void showInfo(String msg) {
		appendLog("INFO");
		consoleAdapter.addText(msg);
		consoleAdapter.notifyDataSetChanged();
	}


	/**
	 * A null message is replaced by the generic write error; the text is added in red below the
	 * "ERR" header.
	 */
	private void showError(String msg) {
		appendLog("ERR");
		if(msg == null) {
			msg = getString(R.string.write_error);
		}

		SpannableStringBuilder ss = new SpannableStringBuilder(msg);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_red)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		consoleAdapter.addSpanned(ss);
		consoleAdapter.notifyDataSetChanged();
	}

	/**
	 * In ASCII mode, the bytes are decoded with the code page and CR and LF become spaces, so each
	 * send stays on one console line. Otherwise they are dumped as rows of 8 bytes with a 6-digit
	 * hex offset. For example, 20 bytes starting at offset 0 give rows 000000|, 000008| and
	 * 000010| (4 bytes), and sentOffset ends at 20.
	 */
	private void logSent(byte[] msg) {
		appendLog("SEND");

		if(terminalMode == 1) {
			try {
				String t = new String(msg, codePage);
				t = t.replace('\r', ' ');
				t = t.replace('\n', ' ');
				consoleAdapter.addText(t);
				consoleAdapter.notifyDataSetChanged();
				return;
			}
			catch (UnsupportedEncodingException e) {
				/* forward to hex mode */
			}
		}

		// HEX mode or unknown encoding
		int remaining = msg.length;
		int offset = 0;
		byte[] bytes = new byte[8];

		// Uses > 8 so that a final full row of exactly 8 bytes goes through the tail branch, which
		// prints it the same way.
		while(remaining > 8) {
			// The mask keeps the shown address to 6 hex digits, so it wraps to 000000 after
			// 16,777,216 bytes.
			String prefix = String.format("%06X|", 0xFFFFFF & sentOffset );
			System.arraycopy(msg, offset, bytes, 0, 8);

			consoleAdapter.addText(prefix + JalviviaHelper.bytesToHexWithAscii(bytes, 8));
			offset += 8;
			remaining -= 8;
			sentOffset += 8;
		}

		if(remaining > 0) {
			String prefix = String.format("%06X|", 0xFFFFFF & sentOffset );
			System.arraycopy(msg, offset, bytes, 0, remaining);
			consoleAdapter.addText(prefix + JalviviaHelper.bytesToHexWithAscii(bytes, remaining));
			sentOffset += remaining;
		}

		consoleAdapter.notifyDataSetChanged();

	}

	/**
	 * In ASCII mode, the text is decoded without replacing line breaks. If decoding fails, one
	 * formatted hex line is added without an address. In hex mode, 8-byte rows are numbered from
	 * receivedOffset, using the same scheme as logSent.
	 */
	private void logReceived(byte[] msg) {
		appendLog("RCV");

		if(terminalMode == 1) {
			try {
				String t = new String(msg, codePage);
				consoleAdapter.addText(t);
				consoleAdapter.notifyDataSetChanged();
				return;
			}
			catch (UnsupportedEncodingException e) {
				/* forward to hex mode */
				consoleAdapter.addText(JalviviaHelper.bytesToHexFormatted(msg, msg.length) + "\n");
			}
		}
		else {
			// HEX mode
			int remaining = msg.length;
			int offset = 0;
			byte[] bytes = new byte[8];

			while(remaining > 8) {
				String prefix = String.format("%06X|", 0xFFFFFF & receivedOffset );
				System.arraycopy(msg, offset, bytes, 0, 8);
				consoleAdapter.addText(prefix + JalviviaHelper.bytesToHexWithAscii(bytes, 8));
				offset += 8;
				remaining -= 8;
				receivedOffset += 8;
			}

			if(remaining > 0) {
				String prefix = String.format("%06X|", 0xFFFFFF & receivedOffset );
				System.arraycopy(msg, offset, bytes, 0, remaining);
				consoleAdapter.addText(prefix + JalviviaHelper.bytesToHexWithAscii(bytes, remaining));
				receivedOffset += remaining;
			}
		}

		consoleAdapter.notifyDataSetChanged();
	}

	HistoryAdapter historyAdapter;
	ListView historyList;

	/**
	 * Needs both a bound service and a loaded printer. It is called from onServiceConnected and
	 * from the printer observer, so whichever happens second connects. The binder call runs on the
	 * executor, and its result arrives later as onPrinterConnect.
	 */
	private void connectPrinter() {
		if(printService == null) return;
		if(selectedPrinter==null) return;
		executor.execute(() -> {
			try {
				printService.printerConnectByName(selectedPrinter.getName());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		});
	}


	/**
	 * The outcome is reported back through onPrinterDisconnect as message 2.
	 */
	private void disconnectPrinter() {
		executor.execute(() -> {
			try {
				printService.printerDisconnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		});
	}


	private void loadHistory() {

		// The free version shows at most 10 entries and other versions at most 50.
		final int limit = RawPrinterApp.isFreeVersion() ? 10 : 50;

		executor.execute(() -> {
			CommandDao commandDao = RawPrinterApp.getDatabase().commandDao();
			List<HistoryItem> lst = commandDao.getLatest(limit);
			if(RawPrinterApp.isFreeVersion() && lst != null) {
				// The free version appends one fixed ASCII entry (Cp437, no line ending) after the
				// stored commands.
				lst.add(new HistoryItem(getString(R.string.btn_order_1), "Cp437", 1, 0));
			}
			if(lst != null) {
				mainHandler.post(() -> {
					historyAdapter.setItems(lst);
					historyAdapter.notifyDataSetChanged();
					historyList.setSelection(0);
				});

				// Удаляем старые записи из базы
				List<HistoryItem> lstd = commandDao.getOutdated(100); // 100 только для удаления
				if(lstd != null) {
					for (HistoryItem item : lstd) {
						commandDao.delete(item);
					}
				}
			}

		});
	}

	/**
	 * mode == 1 tells the service to treat the file as text in the given encoding. A failure is
	 * posted as message 4, so it shows in the console as an error.
	 */
	private void sendFile(final Uri uri, final int mode, final String encoding) {
		Toast.makeText(this, getString(R.string.msg_file_sending), Toast.LENGTH_SHORT).show();
		executor.execute(() -> {
			try {
				printService.sendFile(uri, mode == 1, encoding);
			} catch (Exception e) {
				Message msg = uiHandler.obtainMessage(4, e.getLocalizedMessage());
				uiHandler.sendMessageDelayed(msg, 0);
			}
		});
	}

	/**
	 * In ASCII mode, the command is encoded with its code page and framed by its line ending:
	 * CR/LF, CR, LF, STX … ETX, or a trailing NUL. For example, "AB" in Cp437 with STX/ETX becomes
	 * 02 41 42 03. In hex mode, JalviviaHelper builds the bytes, and no terminator is added
	 * whatever lineEnd is.
	 */
	private void printItem(HistoryItem item) {

		if(!connected) {
			Toast.makeText(hostActivity, getString(R.string.err_not_connected), Toast.LENGTH_SHORT).show();
			return;
		}

		final String data = item.command;

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// ASCII mode with STX/ETX framing
		if(item.mode == 1 && item.lineEnd == 4) {
			// STX is written first so it comes before the encoded text; the matching ETX is added
			// in the switch below.
			bao.write(2);
		}

		try {

			// If encoding throws, the error is shown as message 4 and nothing is sent.
			if(item.mode == 1) {
				bao.write(data.getBytes(item.codePage));
			}
			else {
				bao.write(JalviviaHelper.getBytesWithCp(data, item.codePage));
			}

		} catch (IOException e) {
			e.printStackTrace();
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(4, e.getLocalizedMessage()), 0);
			return;
		}


		if(item.mode == 1) {
			switch (item.lineEnd) {
				case 1: //cr/lf
					bao.write(13);
					bao.write(10);
					break;
				case 2: // cr
					bao.write(13);
					break;
				case 3: // lf
					bao.write(10);
					break;
				case 4: // stx/etx
					bao.write(3);
					break;
				case 5: // nul
					bao.write(0);
					break;
			}
		}

		executor.execute(() -> {
			try {
				// toByteArray copies the buffer; the service callback onDeviceSent then logs what
				// was actually sent.
				printService.printerSend(bao.toByteArray());
			} catch (Exception e) {
				Message msg = uiHandler.obtainMessage(4, e.getLocalizedMessage());
				uiHandler.sendMessageDelayed(msg, 0);
			}

		});

	}


	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		// Only the left Ctrl key is checked, so Ctrl+O opens the file picker only when it is held.
		final boolean ctrlPressed = (event.getMetaState() & KeyEvent.META_CTRL_LEFT_ON ) != 0;
		if(ctrlPressed) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_O:
					pickFile();
					return true;
			}
		}

		return super.onKeyShortcut(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home finishes the activity without calling super. The other checks are separate ifs that
		// each handle one id, and then the item is passed to super.
		if (id == android.R.id.home) {
			finish();
			return true;
		}


		if (id == R.id.action_mode_hex) {
			toggleMode();
		}
		if (id == R.id.action_connect) {
			connectPrinter();
		}
		if (id == R.id.action_disconnect) {
			disconnectPrinter();
		}
		if (id == R.id.action_clear) {
			consoleAdapter.clearLog();
			consoleAdapter.notifyDataSetChanged();
		}
		if (id == R.id.action_send_file) {
			// Sending a file needs a live connection, so the picker opens only when connected is
			// true.
			if(!connected) {
				Toast.makeText(hostActivity, getString(R.string.err_not_connected), Toast.LENGTH_SHORT).show();
			}
			else {
				pickFile();
			}
		}
		if (id == R.id.action_share_log) {
			shareLog();
		}

		if (id == R.id.action_open_html_TERMINAL) {
			openTerminalHtml();
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unbinding ends this activity's connection to the service; a bound-only service may then
		// be stopped by the system.
		unbindService(serviceConnection);
	}


	// Принтер, переданный в intent по "id"
	private void loadPrinterFromIntent() {
		// Ids of 0 or less, including a missing extra, load nothing; a loaded printer arrives
		// through the observer in onCreate.
		int id = getIntent().getIntExtra("id", 0);
		if(id>0) {
			viewModel.loadPrinterById(id);
		}
	}

}
