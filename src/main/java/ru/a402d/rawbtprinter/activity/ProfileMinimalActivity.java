/*
 * Edits the base printer profile settings for the current printer: the sleep time and the number
 * of lines to skip after a job. Each spinner writes its choice to the shared view model, and an
 * observer on the current printer's LiveData sets the spinners back from the stored values
 * whenever they change.
 */
package ru.a402d.rawbtprinter.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;

import jalvivia.sdk.dao.PrinterEntity;
import ru.a402d.rawbtprinter.R;
import util.StatusBarHelper;

public class ProfileMinimalActivity extends BaseActivity {

    private Spinner sleepSpinner = null;
    private ArrayAdapter sleepAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_minimal);

        final View root = findViewById(R.id.container);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // Context.getColor(int) exists only from API 23, so older devices keep the default status
        // bar color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) StatusBarHelper.setStatusBarColor(this, getColor(
            R.color.colorActionBarStatusBar));

        setTitle("Base profile");


        // Включить кнопку "Вернуться назад" в заголовке окна
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


         // The sleep spinner lists seconds, and the stored value is in milliseconds.
         sleepSpinner = (Spinner) findViewById(R.id.spinner_sleep);
        // Create an ArrayAdapter using the string array and a default spinner layout

        sleepAdapter = ArrayAdapter.createFromResource(this,
            R.array.printer_sleep, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        sleepAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Apply the adapter to the spinner
        sleepSpinner.setAdapter(sleepAdapter);

        sleepSpinner.setOnItemSelectedListener(



            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    // Child 0 is the view shown in the closed spinner; simple_spinner_item is a
                    // TextView, and it is recolored on every selection because its default color
                    // is used.
                    TextView tv =(TextView) parent.getChildAt(0) ;
                    tv.setTextColor(getResources().getColor(
                        R.color.colorRadioButton));

                    String item = parent.getSelectedItem().toString();

                    // The item is parsed as a whole number of seconds, so "5" is stored as 5000
                    // ms; an item that is not a plain integer throws NumberFormatException here.
                    int sleep = Integer.parseInt(item);

                    viewModel.setSleepAfter(sleep * 1000);


                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        final Spinner skipLinesSpinner = (Spinner) findViewById(R.id.spinner_skip_lines);
        // Create an ArrayAdapter using the string array and a default spinner layout
        final ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
            R.array.skip_lines_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // Apply the adapter to the spinner
        skipLinesSpinner.setAdapter(adapter);

        skipLinesSpinner.setOnItemSelectedListener(new SkipLinesListener());


        // Fires for every change of the current printer; a programmatic setSelection can reach the
        // listeners above, which then write the same value back through the view model.
        viewModel.getCurrentPrinterLive().observe(this, new Observer<PrinterEntity>() {
            @Override
            public void onChanged(PrinterEntity protocolProfile) {

                try {
                    // Milliseconds go back to the spinner's text by integer division, so 6000
                    // gives "6" and 6500 also gives "6"; a value missing from the array yields
                    // position -1 from getPosition. The try covers only this sleep step.
                    String x = "" + (protocolProfile.getSleepAfter() / 1000);
                    sleepSpinner.setSelection(sleepAdapter.getPosition(x));

                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The stored count is used directly as the spinner position, so item index and
                // stored value agree only while the array order stays as it is.
                skipLinesSpinner.setSelection(protocolProfile.getSkipLinesAfterJob());


            }
        });
    }


    /**
     * Stores the selected position itself as the skip-lines value, matching how the observer
     * restores it.
     */
    class SkipLinesListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // Recoloring is wrapped so a failed lookup or cast never stops the value from being
            // saved below.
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
