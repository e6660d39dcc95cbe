/*
 * Edits the PeriPage profile for the current printer: darkness, the LAN delay, the sleep time and
 * the lines skipped after a job. Each control writes its value to the shared view model as soon as
 * it is chosen, and an observer on the current printer's LiveData passes each new entity to
 * applyEntity, which sets every control back from the stored values. The sleep spinner works in
 * seconds and stores milliseconds, while the LAN delay and skip-lines values are stored as chosen.
 */
package ru.a402d.rawbtprinter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import jalvivia.sdk.dao.PrinterEntity;
import ru.a402d.rawbtprinter.R;
import util.StatusBarHelper;

public class ProfilePeripageActivity extends BaseActivity {


    private Spinner sleepSpinner = null;
    private Spinner lanDelaySpinner = null;

    /**
     * A field rather than a local so applyEntity can set it from the observer.
     */
    Spinner skipLinesSpinner = null;

    private ArrayAdapter lanDelayAdapter;
    private ArrayAdapter sleepAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_peripage);

        final View root = findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) StatusBarHelper.setStatusBarColor(this, getColor(
             R.color.colorActionBarStatusBar));

        setTitle("PeriPage profile");


        // Включить кнопку "Вернуться назад" в заголовке окна
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The click values 0, 1 and 2 match the darkness codes applyEntity maps back to these
        // radios.
        findViewById(R.id.radio_darkness_lite).setOnClickListener(v -> {

            viewModel.setDarkness(0);

        });

        findViewById(R.id.radio_darkness_middle).setOnClickListener(v -> {

            viewModel.setDarkness(1);
        });

        findViewById(R.id.radio_darkness_hight).setOnClickListener(v -> {
            viewModel.setDarkness(2);

        });


        // The LAN delay spinner has no recoloring, unlike the other two spinners.
        this.lanDelaySpinner = (Spinner) findViewById(R.id.spinnerLanDelay);
        // Create an ArrayAdapter using the string array and a default spinner layout
        lanDelayAdapter = ArrayAdapter.createFromResource(this,
            R.array.array_lan_delay, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        lanDelayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Apply the adapter to the spinner
        lanDelaySpinner.setAdapter(lanDelayAdapter);
        lanDelaySpinner.setOnItemSelectedListener(



            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {

                    String item = parent.getSelectedItem().toString();

                    // The parsed number is stored as is, with no scaling, so "100" is stored as
                    // 100; non-numeric text throws NumberFormatException.
                    int sleep = Integer.parseInt(item);

                    viewModel.setLanDelay(sleep);


                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        this.sleepSpinner = (Spinner) findViewById(R.id.spinner_sleep);
        // Create an ArrayAdapter using the string array and a default spinner layout

        sleepAdapter = ArrayAdapter.createFromResource(this,
            R.array.printer_sleep, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        sleepAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Apply the adapter to the spinner
        sleepSpinner.setAdapter(sleepAdapter);

        // Same scheme as the Paperang screen: seconds shown, seconds × 1000 stored, so "5" becomes
        // 5000.
        sleepSpinner.setOnItemSelectedListener(



            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    TextView tv =(TextView) parent.getChildAt(0) ;
                    tv.setTextColor(getResources().getColor(
                        R.color.colorRadioButton));

                    String item = parent.getSelectedItem().toString();

                    int sleep = Integer.parseInt(item);

                    viewModel.setSleepAfter(sleep * 1000);


                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });



        skipLinesSpinner = (Spinner) findViewById(R.id.spinner_skip_lines);
        // Create an ArrayAdapter using the string array and a default spinner layout
        final ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
            R.array.skip_lines_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Apply the adapter to the spinner
        skipLinesSpinner.setAdapter(adapter);

        // SkipLinesListener stores the position index as the skip-lines count.
        skipLinesSpinner.setOnItemSelectedListener(new SkipLinesListener());

        // Each new current-printer entity refreshes every control through applyEntity;
        // programmatic selections can fire the listeners, which write the same values back.
        viewModel.getCurrentPrinterLive().observe(this, new Observer<PrinterEntity>() {
            @Override
            public void onChanged(PrinterEntity protocolProfile) {
                applyEntity(protocolProfile);

            }
        });


    }

    /**
     * Sets every control from the entity; only the LAN delay and sleep steps are guarded, so a
     * failure in the skip-lines or darkness step ends the method early.
     */
    private void applyEntity(PrinterEntity protocolProfile) {

        // The stored count is used as the position, so it must be a valid index into
        // skip_lines_array.
        skipLinesSpinner.setSelection(protocolProfile.getSkipLinesAfterJob());


        // Darkness codes 2, 1 and 0 select high, middle and lite; any other code leaves the radios
        // unchanged.
        switch (protocolProfile.getDarkness()) {
            case 2:
                ((RadioButton) findViewById(R.id.radio_darkness_hight)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.radio_darkness_middle)).setChecked(true);
                break;
            case 0:
                ((RadioButton) findViewById(R.id.radio_darkness_lite)).setChecked(true);
                break;

        }

        try {
            // The stored delay is matched by its text, for example 100 to "100"; a value not in
            // the array gives position -1 from getPosition.
            String x = "" + protocolProfile.get_lan_delay();
            lanDelaySpinner.setSelection(lanDelayAdapter.getPosition(x));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Integer division back to seconds, for example 6000 to "6" and 6500 also to "6".
            String x = "" + (protocolProfile.getSleepAfter() / 1000);
            sleepSpinner.setSelection(sleepAdapter.getPosition(x));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The recolor is guarded so a failed lookup cannot stop the position from being saved.
     */
    class SkipLinesListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            try {
                TextView tv =(TextView) parent.getChildAt(0) ;
                tv.setTextColor(getResources().getColor(
                    R.color.colorRadioButton));
            } catch (Exception e) {

            }

            viewModel.setSkipLinesAfterJob(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // ничего не делаем
        }
    }


}
