package ru.a402d.rawbtprinter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.a402d.rawbtprinter.R;

/**
 * Shows a print error: the message comes in EXTRA_SUBJECT. "Printing problems" opens the FAQ
 * screen of MainActivity, "Close" closes.
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        ((TextView) findViewById(R.id.errorMessage)).setText(getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
        findViewById(R.id.errorFaq).setOnClickListener(v -> {
            startActivity(new Intent(this, MainActivity.class).setAction("rawbtprinter.a402d.ru.FAQ_ERROR"));
            finish();
        });
        findViewById(R.id.errorClose).setOnClickListener(v -> finish());
    }
}
