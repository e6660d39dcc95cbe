package ru.a402d.rawbtprinter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import jalvivia.sdk.dao.PrinterEntity;

import ru.a402d.rawbtprinter.R;

/**
 * Works out the print width in dots of the printer given in the extra "printer" from the printable
 * width in millimetres (as the ruler print shows it): 8 dots a millimetre at 203 dpi, 12 at 304.
 * OK returns it to EditPrinterActivity in the extra "dots".
 */
public class CalcDotsActivity extends AppCompatActivity {

    private EditText mmEdit;
    private int dotsInMm;

    private int dots() {
        try {
            return Integer.parseInt(mmEdit.getText().toString()) * dotsInMm;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_dots);
        setTitle(R.string.calc_dots);

        PrinterEntity printer = (PrinterEntity) getIntent().getSerializableExtra("printer");
        dotsInMm = printer.getDensity() == 304 ? 12 : 8;

        mmEdit = findViewById(R.id.calc_mm);
        TextView dotsText = findViewById(R.id.calc_dots);
        mmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                dotsText.setText(String.format(Locale.US, "%d dots (%d dpi)", dots(), printer.getDensity()));
            }
        });
        mmEdit.setText(String.valueOf(printer.getDots_per_line() / dotsInMm));

        findViewById(R.id.calc_ok).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("dots", dots()));
            finish();
        });
    }
}
