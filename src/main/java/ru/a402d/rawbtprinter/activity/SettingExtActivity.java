/*
 * Edits app-wide printing options held by the PrinterSettings singleton: fonts, condensed and
 * international modes, several flags, copies, cut values, size limits and the TrueType font size.
 * Every control writes to settings at once. refresh then rebuilds all spinners and re-reads every
 * control, so the screen mirrors what is stored. onCreate loads the paper maps and wires the fixed
 * controls once, then calls refresh. refresh runs again in onResume and after most checkbox and
 * copy changes. The limit spinners show map values but store map keys.
 */
package ru.a402d.rawbtprinter.activity;

import app.printer.settings2.PrinterSettings;

import util.PrinterLanguages;
import util.StatusBarHelper;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SettingExtActivity extends androidx.appcompat.app.AppCompatActivity {


    /**
     * Bounds of the TrueType font size. The seek bar runs from 0 to maxSize-minSize, which is 0 to
     * 80, and its position plus minSize is the size, so sizes span 16 to 96.
     */
    final int minSize = 16;
    final int maxSize = 96;
    private Spinner fontSpinner;
    private Spinner cpiSpinner;
    private Spinner countrySpinner;
    private SeekBar seekBar;
    /**
     * Both maps are TreeMaps, so their keys iterate in sorted order. The spinner positions in
     * refresh and the key lookups in the listeners both come from that same order, which keeps a
     * position and its key aligned.
     */
    private Map<String, String> widthOptions;
    private Map<String, String> lengthOptions;
    private PrinterSettings settings;

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        settings = PrinterSettings.getInstance();
        // Copying into a TreeMap gives the same sorted order on every pass over keySet and values.
        lengthOptions = new TreeMap<>(PrinterLanguages.loadMap(this, R.raw.paper_length));
        widthOptions = new TreeMap<>(PrinterLanguages.loadMap(this, R.raw.paper_weigth));


        setContentView(R.layout.activity_setting_ext);

        View rootView = findViewById(R.id.root_container);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            androidx.core.graphics.Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarHelper.setStatusBarColor(this, getColor(R.color.fragment_bg));
        }


        setTitle(getString(R.string.extended_settings));
        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fontSpinner = findViewById(R.id.spinner2);
        cpiSpinner = findViewById(R.id.spinner);
        countrySpinner = findViewById(R.id.spinner0);


        // The checkbox handlers share one pattern. Each reads the box's new state, writes it to
        // settings, shows an error toast if that throws, and then calls refresh so dependent views
        // follow.
        findViewById(R.id.cp_fix).setOnClickListener(v->{

            try {
                settings.setUtfAscii(((CheckBox) findViewById(R.id.cp_fix)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }

            refresh();

        });

        findViewById(R.id.exturl).setOnClickListener(v->{

            try {
                settings.setDontAskUrl(((CheckBox) findViewById(R.id.exturl)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }

            refresh();

        });

        ((SeekBar)findViewById(R.id.seekBar2)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The copy count never goes below 1, so a bar at 0 is saved as 1. Only changes
                // made by the user are written, but refresh runs for programmatic changes too.
                if (progress < 1) progress = 1;
                if (fromUser) {
                    try {
                        settings.setPrintCopies(progress);
                    } catch (Exception e) {
                        showToast(getString(R.string.error));
                    }
                }

                refresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });


        findViewById(R.id.cutAfter).setOnClickListener(v->{

            try {
                settings.setMozillaTruncate(((CheckBox) findViewById(R.id.cutAfter)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }

            refresh();

        });



        findViewById(R.id.pdf_roll).setOnClickListener(v->{
            try {
                settings.setPdfRoll(((CheckBox) findViewById(R.id.pdf_roll)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }

            refresh();

        });



        // Here refresh sits inside the try, so when setCutTop throws, the need_cut_top panel is
        // not updated.
        findViewById(R.id.cut_top).setOnClickListener(v->{
            try {
                settings.setCutTop(((CheckBox) findViewById(R.id.cut_top)).isChecked());
                refresh();
            } catch (Exception e) {
                showToast(getString(R.string.error));
                e.printStackTrace();
            }
        });

        // The typed text must parse as an integer. Empty or non-numeric text goes to the catch,
        // nothing is saved, no success toast appears and the keyboard stays open.
        findViewById(R.id.buttonSaveCutTop).setOnClickListener(v->{
            String val = ((EditText) findViewById(R.id.cut_top_val)).getText().toString();
            try {
                settings.setCutTopVal(Integer.parseInt(val));
                Toast.makeText(context, R.string.save_ok, Toast.LENGTH_SHORT).show();
                RawPrinterApp.hideKeyboard((EditText) findViewById(R.id.cut_top_val), (Activity) context);
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });

        findViewById(R.id.cut_frame).setOnClickListener(v->{
            try {
                settings.setCutFrame(((CheckBox) findViewById(R.id.cut_frame)).isChecked());
                refresh();
            } catch (Exception e) {
                showToast(getString(R.string.error));
                e.printStackTrace();
            }
        });

        // Same flow as the cut top save button, applied to the frame value.
        findViewById(R.id.buttonSaveCutFrame).setOnClickListener(v->{
            String val = ((EditText) findViewById(R.id.cut_frame_val)).getText().toString();
            try {
                settings.setCutFrameVal(Integer.parseInt(val));
                Toast.makeText(context, R.string.save_ok, Toast.LENGTH_SHORT).show();
                RawPrinterApp.hideKeyboard((EditText) findViewById(R.id.cut_frame_val), (Activity) context);
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }
        });


        findViewById(R.id.page_cut).setOnClickListener(v->{

            try {
                settings.setPageCut(((CheckBox) findViewById(R.id.page_cut)).isChecked());
            } catch (Exception e) {
                showToast(getString(R.string.error));
            }

            refresh();

        });


        seekBar = findViewById(R.id.seekBar);

        seekBar.setMax(maxSize-minSize);

        // the seek bar position is the font size shifted by minSize
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Seeded from settings when the listener is created in onCreate and updated on every
            // move. Dragging only updates the label; settings are written when the touch ends.
            int progress = settings.getTruetypeFontSize() - minSize;

            @Override
            public void onProgressChanged(SeekBar seekBar, int val,
                                          boolean fromUser) {
                progress = val;
                ((TextView)findViewById(R.id.font_size)).setText(String.format(getString(R.string.font_size), val+minSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Turns the position back into a size, so a bar released at 24 saves 40.
                int val = progress + minSize;

                settings.setTruetypeFontSize(val);

            }
        });


        refresh();

    }

    /**
     * The home item closes this screen, and the call still falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The stored CPI value is used as the list index when loading, and CpiListener writes the
     * picked position back, so the value and the position must stay the same number.
     */
    private void setupCpiSpinner() {
        ArrayList spinnerArray = settings.getCondensedModes();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        cpiSpinner.setAdapter(spinnerArrayAdapter);

        cpiSpinner.setSelection(settings.getInternalPrinterCpi());
        cpiSpinner.setOnItemSelectedListener(new CpiListener());
    }

    /**
     * Country codes fill countrySpinner. The stored international chars value is the index, and
     * CountryListener saves the picked position.
     */
    private void setupCountrySpinner() {
        ArrayList spinnerArray = settings.getCountryCodes();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        countrySpinner.setAdapter(spinnerArrayAdapter);

        countrySpinner.setSelection(settings.getInternationalChars());
        countrySpinner.setOnItemSelectedListener(new CountryListener());

    }


    /**
     * Font options fill fontSpinner, indexed by the stored internal printer fonts value.
     * FontListener saves the picked position.
     */
    private void setupFontSpinner() {
        ArrayList spinnerArray = settings.getFontOptions();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        fontSpinner.setAdapter(spinnerArrayAdapter);
        fontSpinner.setSelection(settings.getInternalPrinterFonts());
        fontSpinner.setOnItemSelectedListener(new FontListener());

    }


    /**
     * Turns the chosen position into the widthOptions key at that place in sorted order, parses it
     * and stores it as limit pages. Any exception, such as a key that does not parse, is swallowed
     * and nothing is stored.
     */
    class LimitPagesListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                settings.setLimitPages(Integer.parseInt(new ArrayList<String>(widthOptions.keySet()).get(i)));
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Reads the key at the chosen position from widthOptions and stores it as limit images.
     * Failures are swallowed in the same way.
     */
    class LimitImagesListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                settings.setLimitImages(Integer.parseInt(new ArrayList<String>(widthOptions.keySet()).get(i)));
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Maps the position to a lengthOptions key and stores it as the limit file size.
     */
    class LimitFileSizeListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                settings.setLimitFileSize(Integer.parseInt(new ArrayList<String>(lengthOptions.keySet()).get(i)));
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Same as LimitFileSizeListener, but stores the limit download file size.
     */
    class LimitDownloadSizeListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                settings.setLimitDownloadFileSize(Integer.parseInt(new ArrayList<String>(lengthOptions.keySet()).get(i)));
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }


    /**
     * The position goes straight into settings as the internal printer fonts value.
     */
    class FontListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                settings.setInternalPrinterFonts(i);
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * The position goes straight into settings as the internal printer CPI.
     */
    class CpiListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                settings.setInternalPrinterCpi(i);
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }


    /**
     * The position goes straight into settings as the international chars value.
     */
    class CountryListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            try {
                ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                settings.setInternationalChars(i);
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }


    private void showToast(String msg) {
        Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * Rebuilds every spinner with new adapters and listeners and resets each control from
     * settings. Because it runs after most writes, the screen shows what settings returns rather
     * than what was clicked.
     */
    private void refresh() {


        setupFontSpinner();
        setupCpiSpinner();
        setupCountrySpinner();

        ((CheckBox)findViewById(R.id.cp_fix)).setChecked(settings.isUtfAscii());
        ((CheckBox)findViewById(R.id.exturl)).setChecked(settings.isDontAskUrl());

        ((SeekBar)findViewById(R.id.seekBar2)).setProgress(settings.getPrintCopies());

        ((CheckBox)findViewById(R.id.cutAfter)).setChecked(settings.isMozillaTruncate());

        ((CheckBox)findViewById(R.id.pdf_roll)).setChecked(settings.isPdfRoll());

        // The truncate type is stored as its position in truncate_types.
        Spinner spinner3 = (Spinner)findViewById(R.id.spinner3);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.truncate_types, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner3.setAdapter(adapter3);
        spinner3.setSelection(settings.getPdfWidthTruncated());
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                    settings.setPdfWidthTruncated(position);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ((CheckBox)findViewById(R.id.cut_top)).setChecked(settings.isCutTop());
        // The field for the cut value is visible only while its checkbox is ticked; the same holds
        // for the frame value below.
        findViewById(R.id.need_cut_top).setVisibility(settings.isCutTop()?View.VISIBLE:View.GONE);
        ((EditText)findViewById(R.id.cut_top_val)).setText(String.format("%d", settings.getCutTopVal()));

        ((CheckBox)findViewById(R.id.cut_frame)).setChecked(settings.isCutFrame());
        findViewById(R.id.need_cut_frame).setVisibility(settings.isCutFrame()?View.VISIBLE:View.GONE);

        ((EditText)findViewById(R.id.cut_frame_val)).setText(String.format("%d", settings.getCutFrameVal()));


        ((CheckBox)findViewById(R.id.page_cut)).setChecked(settings.isPageCut());

        // the map keys are zero-padded numbers, so the stored value is formatted the same way to find its position
        Spinner spinner = (Spinner)findViewById(R.id.limit_pages);
        // adapter4weigth shows the map values. adapter5weigth is never attached to a view; it
        // holds the keys in the same order and is used only to find the position of a stored key.
        // For example, a limit of 58 is formatted as "058", and that key's index becomes the
        // selection.
        ArrayAdapter<String> adapter4weigth = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<>(widthOptions.values()));
        ArrayAdapter<String> adapter5weigth = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<>(widthOptions.keySet()));
        adapter4weigth.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner.setAdapter(adapter4weigth);
        spinner.setSelection(adapter5weigth.getPosition(String.format("%03d", settings.getLimitPages())));
        spinner.setOnItemSelectedListener(new LimitPagesListener());

        // This spinner shares the width adapter but selects by the stored limit images.
        Spinner spinner6 = (Spinner)findViewById(R.id.spinner6);
        spinner6.setAdapter(adapter4weigth);
        spinner6.setSelection(adapter5weigth.getPosition(String.format("%03d", settings.getLimitImages())));
        spinner6.setOnItemSelectedListener(new LimitImagesListener());

        Spinner spinner7 = (Spinner)findViewById(R.id.spinner7);
        ArrayAdapter<String> adapter4length = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<>(lengthOptions.values()));
        ArrayAdapter<String> adapter5length = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<>(lengthOptions.keySet()));
        adapter4length.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner7.setAdapter(adapter4length);
        // Length keys are seven digits wide, so a limit of 1024 is looked up as "0001024".
        spinner7.setSelection(adapter5length.getPosition(String.format("%07d", settings.getLimitFileSize())));
        spinner7.setOnItemSelectedListener(new LimitFileSizeListener());

        Spinner spinner72 = (Spinner)findViewById(R.id.spinner72);
        // Gets its own pair of lengthOptions adapters, built the same way as the pair above.
        ArrayAdapter<String> adapter4length2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<>(lengthOptions.values()));
        ArrayAdapter<String> adapter5length2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<>(lengthOptions.keySet()));
        adapter4length2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner72.setAdapter(adapter4length2);
        spinner72.setSelection(adapter5length2.getPosition(String.format("%07d", settings.getLimitDownloadFileSize())));
        spinner72.setOnItemSelectedListener(new LimitDownloadSizeListener());


        ((TextView)findViewById(R.id.font_size)).setText(String.format(getString(R.string.font_size), settings.getTruetypeFontSize()));
        // Set right after the label so the two agree; a size of 40 puts the bar at 24.
        seekBar.setProgress(settings.getTruetypeFontSize() - minSize);

    }

    /**
     * Re-reading settings here keeps the controls in step with the singleton whenever the screen
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }


}
