/*
 * Base for screens that share a printer settings ViewModel, a single-thread executor and a
 * main-thread handler. On first creation it reads an "id" extra and selects that printer. After
 * recreation it skips this, because the ViewModel already keeps its selection across configuration
 * changes.
 */
package ru.a402d.rawbtprinter.activity;

import app.printer.settings.PrinterSettingsViewModel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends AppCompatActivity {
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    PrinterSettingsViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(PrinterSettingsViewModel.class);
        // savedInstanceState is null only on first creation, so the intent is not re-applied after
        // rotation.
        if (savedInstanceState == null) {
            loadItemFromIntent();
        }
    }

    private void loadItemFromIntent() {
        int id = getIntent().getIntExtra("id", 0);
        // A missing extra defaults to 0, so zero or negative ids select nothing.
        if (id > 0) {
            viewModel.loadPrinterById(id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar Up arrow simply closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
