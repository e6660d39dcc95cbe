/*
 * Edits the basic settings of the current printer profile: LAN delay, sleep time after a job and
 * lines skipped after a job. onCreate sets up each spinner with its resource array and a listener
 * that writes the selection into viewModel, then observes the current printer so each update
 * selects the stored values. LAN delay and sleep are matched by item text, with sleep stored in
 * milliseconds and listed in seconds, while skip lines uses the position directly.
 */
package ru.a402d.rawbtprinter.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import ru.a402d.rawbtprinter.R;

import util.StatusBarHelper;

public class ProfileMediumActivity extends BaseActivity {

    private ArrayAdapter lanDelayAdapter;
    private ArrayAdapter sleepAdapter;
    private Spinner lanDelaySpinner = null;
    private Spinner sleepSpinner = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_medium);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, windowInsets) -> {
            Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);

            return windowInsets;
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusColor = getColor(R.color.c_status_bar);
            StatusBarHelper.setStatusBarColor(this, statusColor);
        }
        setTitle("Base profile");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        /* LAN DELAY*/
        lanDelaySpinner = findViewById(R.id.lan_delay_spinner);
        // The selected item text is parsed as the delay, so the stored value is the item's number
        // rather than its position.
        lanDelayAdapter = ArrayAdapter.createFromResource(this,
                R.array.lan_delay,
                android.R.layout.simple_spinner_item);

        lanDelayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        lanDelaySpinner.setAdapter(lanDelayAdapter);


        lanDelaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String s = parentView.getSelectedItem().toString();
                viewModel.setLanDelay(Integer.parseInt(s));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        /* SLEEP DELAY*/
        sleepSpinner = findViewById(R.id.bt_sleep_after);
        // job_sleep items are listed in seconds.
        sleepAdapter = ArrayAdapter.createFromResource(this,
                R.array.job_sleep,
                android.R.layout.simple_spinner_item);


        sleepAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        sleepSpinner.setAdapter(sleepAdapter);

        sleepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ((TextView) parentView.getChildAt(0)).setTextColor(getResources().getColor(R.color.c_spinner_text));
                String s = parentView.getSelectedItem().toString();
                // Seconds from the list are stored as milliseconds, for example "3" becomes 3000.
                viewModel.setSleepAfter(1000 * Integer.parseInt(s));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        Spinner spinnerSkipLinesAfterJob = (Spinner) findViewById(R.id.spinnerLines);
        ArrayAdapter<CharSequence> adapterSkipLinesAfterJob = ArrayAdapter.createFromResource(this,
                R.array.lines_after_job,
                android.R.layout.simple_spinner_item);
        adapterSkipLinesAfterJob.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinnerSkipLinesAfterJob.setAdapter(adapterSkipLinesAfterJob);
        spinnerSkipLinesAfterJob.setOnItemSelectedListener(new MediumSkipLinesListener());

        // Registered after all spinners and adapters exist, because every update reads them.
        viewModel.getCurrentPrinterLive().observe(this, printerEntity -> {

            try {
                // The stored delay is turned into text and its position looked up in lan_delay; a
                // failure is only printed and the spinner keeps its selection.
                String s = printerEntity.get_lan_delay() + "";
                lanDelaySpinner.setSelection(lanDelayAdapter.getPosition(s));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Integer division maps milliseconds back to the listed seconds, for example 5000
                // to "5".
                String s = (printerEntity.getSleepAfter() / 1000L) + "";
                sleepSpinner.setSelection(sleepAdapter.getPosition(s));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The skip-lines count is used directly as the spinner position.
            spinnerSkipLinesAfterJob.setSelection(printerEntity.getSkipLinesAfterJob());
        });
    }

    /**
     * Stores the selected position as the number of lines skipped after a job, ignoring any
     * failure while recoloring the shown item.
     */
    class MediumSkipLinesListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.c_spinner_text));
            } catch (Exception ignored) {
            }
            viewModel.setSkipLinesAfterJob(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
