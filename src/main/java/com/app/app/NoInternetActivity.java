/*
 * Shows the configured no-connection message, and when the retry button is tapped starts
 * Secondactivity and finishes itself so this screen does not stay on the back stack.
 */
package com.app.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);

        TextView tvmsg = findViewById(R.id.tvNoInternetMsg);
        tvmsg.setText(AppConstants.NO_INTERNET_MESSAGE);

        findViewById(R.id.btnTryAgain).setOnClickListener(v -> {
            startActivity(new Intent(NoInternetActivity.this, Secondactivity.class));
            finish();
        });
    }
}
