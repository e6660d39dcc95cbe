package app.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.dao.PrinterEntity;

import ru.a402d.rawbtprinter.RawPrinterApp;

/**
 * Fills a spinner with the saved printers' names, selects the current printer and writes the
 * chosen name into the job (the print service finds the printer by that name).
 */
public abstract class PrinterSpinnerHelper {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * editMode adds "preview_mode", the choice that BasePrintActivity answers with its preview.
     */
    public static void setupPrinterSpinner(Context context, Spinner spinner, JalviviaPrintJob job, boolean editMode) {
        // the database is read off the main thread
        executor.execute(() -> {
            List<PrinterEntity> printers = RawPrinterApp.getDatabase().printerDao().getAll();
            mainHandler.post(() -> {
                List<String> names = new ArrayList<>();
                int current = 0;
                for (PrinterEntity printer : printers) {
                    if (printer.isCurrent()) current = names.size();
                    names.add(printer.getName());
                }
                if (editMode) names.add("preview_mode");
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spinner.setAdapter(adapter);
                spinner.setSelection(current);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        job.setPrinter(names.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            });
        });
    }
}
