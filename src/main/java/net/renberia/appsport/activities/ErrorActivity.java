/*
 * Builds its screen in code. It shows the stack trace of the Throwable from the starting intent's
 * "error" extra as padded text inside a ScrollView, so a long trace can be read to its end.
 */
package net.renberia.appsport.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import net.renberia.appsport.R;

/**
 * Crash screen opened by DefaultExceptionHandler: shows the Throwable passed as extra "error".
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.err_title);

        Throwable error = (Throwable) getIntent().getSerializableExtra("error");
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        // A missing extra leaves the screen empty under the title.
        text.setText(error != null ? Log.getStackTraceString(error) : "");

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
