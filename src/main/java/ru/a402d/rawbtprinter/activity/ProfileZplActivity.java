/*
 * Shows and edits one printer profile: the delay, the sleep time, the cut command, the lines
 * skipped after a job, and the init and finish byte strings. onCreate builds the delay and sleep
 * spinners and the buttons, then observes the printer from the inherited viewModel. Each emission
 * goes through applyEntity, which moves every spinner to the stored value and fills the byte
 * fields. Spinner choices reach the viewModel as soon as they are picked, but the two byte strings
 * are handed over only when Save is pressed.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jalvivia.sdk.dao.PrinterEntity;

import ru.a402d.rawbtprinter.R;

import util.StatusBarHelper;

public class ProfileZplActivity extends BaseActivity {

    /**
     * Kept as fields so applyEntity can turn a stored value back into a spinner position with
     * getPosition.
     */
    private ArrayAdapter delayAdapter;
    private ArrayAdapter sleepAdapter;

    private  Spinner delaySpinner = null;
    private  Spinner sleepSpinner = null;



    /**
     * Runs for every printer the observer delivers. The delay and sleep spinners are selected by
     * matching the value's text against their adapter entries. Each lookup has its own try, so a
     * failure there is only logged and the rest of the form is still filled. The cut and skip
     * spinners get fresh adapters and listeners on each call.
     */
    private void applyEntity(PrinterEntity e) {
        try {
            String s = e.get_lan_delay() + "";
            delaySpinner.setSelection(delayAdapter.getPosition(s));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The profile holds milliseconds while the list holds seconds, so for example 30000
            // becomes "30" before it is matched.
            String s = (e.getSleepAfter() / 1000L) + "";
            sleepSpinner.setSelection(sleepAdapter.getPosition(s));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Spinner spinner3 = findViewById(R.id.spinnerCut);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.profile_cut, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner3.setAdapter(adapter3);
        // The stored cut command is used directly as an index into profile_cut, so it must lie
        // within that array's range.
        spinner3.setSelection(e.getCutCommand());
        spinner3.setOnItemSelectedListener(new CutCommandListener());


        Spinner spinner4 = findViewById(R.id.spinnerLines);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this, R.array.profile_skip, android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner4.setAdapter(adapter4);
        spinner4.setSelection(e.getSkipLinesAfterJob());
        spinner4.setOnItemSelectedListener(new SkipLinesListener());

        EditText bytes_init = findViewById(R.id.bytes_init);
        bytes_init.setText(e.getBytes_init());

        EditText bytes_finish = findViewById(R.id.bytes_finish);
        bytes_finish.setText(e.getBytes_finish());
    }

    /**
     * Stores the chosen position, not the item text, as the number of lines to skip. A failure
     * while recolouring the first child is ignored, so the value is still stored.
     */
    class SkipLinesListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
            } catch (Exception e) {
            }
            viewModel.setSkipLinesAfterJob(i);
        }


        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    }

    /**
     * Follows the same pattern as SkipLinesListener and stores the chosen position as the cut
     * command.
     */
    class CutCommandListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
            } catch (Exception e) {
            }
            viewModel.setCutCommand(i);
        }


        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    }

    private void showToast(String msg) {
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        t.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_zpl);

        View rootView = findViewById(R.id.root_container);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarHelper.setStatusBarColor(this, getColor(R.color.fragment_bg));
        }


        setTitle("Printer profile");
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        delaySpinner = findViewById(R.id.spinner1);
        delayAdapter = ArrayAdapter.createFromResource(this, R.array.profile_delay, android.R.layout.simple_spinner_item);
        delayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        delaySpinner.setAdapter(delayAdapter);

        // Every entry of profile_delay is parsed as an integer, so each item in that array must be
        // a plain number or parseInt throws.
        delaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String s = parent.getSelectedItem().toString();
                viewModel.setLanDelay(Integer.parseInt(s));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sleepSpinner = findViewById(R.id.bt_sleep_after);
        sleepAdapter = ArrayAdapter.createFromResource(this, R.array.profile_sleep, android.R.layout.simple_spinner_item);
        sleepAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        sleepSpinner.setAdapter(sleepAdapter);
        sleepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView t = (TextView) parent.getChildAt(0);
                t.setTextColor(getResources().getColor(R.color.common_text));
                String s = parent.getSelectedItem().toString();
                // the spinner shows seconds, the profile stores milliseconds
                viewModel.setSleepAfter(Integer.parseInt(s) * 1000);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Only the two byte strings are written here, because every spinner value already reached
        // the viewModel when it was picked. If setBytes throws, a generic error toast is shown
        // instead.
        findViewById(R.id.buttonSave).setOnClickListener(v -> {
            try {
                viewModel.setBytesInitAndFinish(((EditText) findViewById(R.id.bytes_init)).getText().toString(),
                        ((EditText) findViewById(R.id.bytes_finish)).getText().toString());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }

        });

        findViewById(R.id.syntax).setOnClickListener(v -> {

            // An explicit ACTION_SEND intent carries the path of a bundled HTML page as its text,
            // so only MainActivity receives it.
            Intent sendIntent = new Intent(this, MainActivity.class);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "file:///android_asset/how_bytes.html");
            sendIntent.setType("text/html");
            startActivity(sendIntent);

        });


        // Registered last so the spinners and adapters that applyEntity uses already exist.
        viewModel.getCurrentPrinterLive().observe(this, p -> {
            applyEntity(p);
        });


    }
}
