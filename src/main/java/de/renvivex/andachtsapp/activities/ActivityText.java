package de.renvivex.andachtsapp.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.renvivex.andachtsapp.R;

/**
 * Shows the extras "title", "subtitle" and "text" of an item; back and the up button return
 * to the list.
 */
public class ActivityText extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        ((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.text_subtitle)).setText(getIntent().getStringExtra("subtitle"));
        ((TextView) findViewById(R.id.text_body)).setText(getIntent().getStringExtra("text"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
