package com.selrolix.mobile.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Covers the app with a message the user has to act on ("Overlay Message") and a button that opens
 * the place to act in ("Overlay Addition": the Google Play Store page of the app, or the storage
 * settings).
 */
public class OverlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String addition = getIntent().getStringExtra("Overlay Addition");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(getIntent().getStringExtra("Overlay Message"));
        layout.addView(message);
        Button button = new Button(this);
        button.setText(addition);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity("Google Play Store".equals(addition)
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                        : new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
            }
        });
        layout.addView(button);
        setContentView(layout);
    }
}
