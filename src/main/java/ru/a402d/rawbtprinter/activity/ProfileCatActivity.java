/*
 * A settings screen for one printer profile that binds its widgets to viewModel in both
 * directions. Each click or spinner listener writes its value into viewModel as soon as it
 * changes. applyPrinterEntity copies a PrinterEntity from viewModel's printer back into the same
 * widgets. The two directions must agree on encodings: darkness 0, 1 and 2 map to the normal, low
 * and high radios, the skip-lines spinner position equals the stored count, and sleep is shown in
 * seconds but stored in milliseconds.
 */
package ru.a402d.rawbtprinter.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import util.StatusBarHelper;

import jalvivia.sdk.dao.PrinterEntity;

import ru.a402d.rawbtprinter.R;

public class ProfileCatActivity extends BaseActivity {
    /**
     * The spinners and adapters are fields because applyPrinterEntity needs both to turn stored
     * values back into spinner positions.
     */
    private Spinner lanDelaySpinner = null;
    private Spinner sleepSpinner = null;
    private ArrayAdapter sleepAdapter;
    private ArrayAdapter lanDelayAdapter;
    Spinner skipLinesSpinner;

    /**
     * The selected position itself is stored as the skip-lines count, so skip_lines_array must
     * list counts in order starting from zero.
     */
    class SkipLinesListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
            // The colour change is guarded so that a missing or non-TextView child cannot stop the
            // value from being stored.
            try {
                ((TextView) adapter.getChildAt(0)).setTextColor(getResources().getColor(R.color.text_print_delay));
            } catch (Exception ignored) {
            }
            viewModel.setSkipLinesAfterJob(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> par) {
        }
    }

    private void applyPrinterEntity(PrinterEntity e) {
        // The reverse of SkipLinesListener: the stored count is used directly as the spinner
        // position.
        skipLinesSpinner.setSelection( e.getSkipLinesAfterJob());

        CheckBox graphicsCheckBox = (CheckBox) findViewById(R.id.send_as_graphics);
        graphicsCheckBox.setChecked(e.getGraphicsCommand() == 1);

        SwitchCompat compatSwitch = (SwitchCompat) findViewById(R.id.set_abs_mode);
        compatSwitch.setChecked(e.get_abs_mode() == 1);

        // Values other than 0, 1 and 2 leave every darkness radio button as it was.
        switch (e.getDarkness()) {
            case 1:
                RadioButton radioButton = (RadioButton) findViewById(R.id.darkness_low);
                radioButton.setChecked(true);
                break;
            case 2:
                radioButton = (RadioButton) findViewById(R.id.darkness_high);
                radioButton.setChecked(true);
                break;
            case 0:
                radioButton = (RadioButton) findViewById(R.id.darkness_normal);
                radioButton.setChecked(true);
                break;
        }
        try {
            // The stored delay is turned into a string and looked up among the array entries; for
            // example 50 becomes "50" and selects the entry with that text.
            String delay = e.get_lan_delay() + "";
            lanDelaySpinner.setSelection(lanDelayAdapter.getPosition(delay));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        try {
            // Milliseconds become whole seconds before the lookup; for example 5000 becomes "5",
            // and the sleep listener multiplies it back to 5000.
            String delay = e.getSleepAfter() / 1000 + "";
            sleepSpinner.setSelection(sleepAdapter.getPosition(delay));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_cat);

        // pad the root view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_profile_cat), (view, insets) -> {
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(sysBars.left, sysBars.top, sysBars.right, sysBars.bottom);
            return insets;
        });

        // Context.getColor(int) exists only from API 23, so on older versions the status bar
        // colour is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setStatusBarColor(this, getColor(R.color.menu_top_bar_bg));
        }

        setTitle("Meow or Cats printer");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // These values must match the switch in applyPrinterEntity: normal 0, low 1, high 2.
        findViewById(R.id.darkness_normal).setOnClickListener(v -> {
            viewModel.setDarkness(0);
        });
        findViewById(R.id.darkness_low).setOnClickListener(v -> {
            viewModel.setDarkness(1);
        });
        findViewById(R.id.darkness_high).setOnClickListener(v -> {
            viewModel.setDarkness(2);
        });

        skipLinesSpinner = (Spinner) findViewById(R.id.skiplines);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.skip_lines_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        skipLinesSpinner.setAdapter(adapter);
        skipLinesSpinner.setOnItemSelectedListener(new SkipLinesListener());

        // abs mode
        findViewById(R.id.set_abs_mode).setOnClickListener(v -> {
            // The switch is looked up again and its new checked state is stored as 1 or 0, the
            // same encoding applyPrinterEntity compares with 1.
            try {
                SwitchCompat checkBox = (SwitchCompat) findViewById(R.id.set_abs_mode);
                viewModel.setAbsMode( checkBox.isChecked() ? 1 : 0);
            } catch (Exception e) {
                return;
            }
        });

        CheckBox graphicsCheckBox = (CheckBox) findViewById(R.id.send_as_graphics);

        // The checkbox state is stored as 1 or 0, the same encoding applyPrinterEntity compares
        // with 1.
        graphicsCheckBox.setOnClickListener((v) -> {
            try {
                CheckBox checkBox = (CheckBox) findViewById(R.id.send_as_graphics);
                viewModel.setGraphicsCommand( checkBox.isChecked() ? 1 : 0);
            } catch (Exception e) {
                return;
            }
        });


        // lans delay
        lanDelaySpinner = (Spinner) findViewById(R.id.lan_delay_spinner);
        // Every entry of print_delay_array is parsed with Integer.parseInt in the listener below,
        // so the array may hold only integer text.
        lanDelayAdapter = ArrayAdapter.createFromResource(this,
                R.array.print_delay_array, android.R.layout.simple_spinner_item);
        lanDelayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        lanDelaySpinner.setAdapter(lanDelayAdapter);

        lanDelaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                String selected = parent.getSelectedItem().toString();
                // The item text, not its position, is stored, so the array order has no effect on
                // the saved value.
                viewModel.setLanDelay( Integer.parseInt(selected));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // sleep after
        sleepSpinner = (Spinner) findViewById(R.id.sleep_spinner);
        // sleep_array entries are whole seconds, parsed as integers in the listener below.
        sleepAdapter = ArrayAdapter.createFromResource(this,
                R.array.sleep_array, android.R.layout.simple_spinner_item);
        sleepAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        sleepSpinner.setAdapter(sleepAdapter);

        sleepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Recolours the spinner's displayed item, like SkipLinesListener but without a
                // guard.
                TextView selectedText = (TextView) parent.getChildAt(0);
                selectedText.setTextColor(getResources().getColor(R.color.text_print_delay));

                String selected = parent.getSelectedItem().toString();

                // Seconds are stored as milliseconds; selecting "10" stores 10000.
                viewModel.setSleepAfter( Integer.parseInt(selected) * 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Every PrinterEntity delivered from viewModel's printer is pushed into the widgets
        // through applyPrinterEntity.
        viewModel.getCurrentPrinterLive().observe( this, printerEntity -> applyPrinterEntity(printerEntity) );



    }


}
