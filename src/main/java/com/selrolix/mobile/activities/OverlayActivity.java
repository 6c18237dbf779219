package com.selrolix.mobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import timber.log.Timber;

/**
 * Blocks the app with a message ("Overlay Message") and one action ("Overlay Addition"): the
 * "Google Play Store" page of this app when it must be updated, or the "Storage Settings" when
 * storage runs low.
 */
public class OverlayActivity extends AppCompatActivity {

    private String mAddition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAddition = getIntent().getStringExtra("Overlay Addition");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(getIntent().getStringExtra("Overlay Message"));
        layout.addView(message);

        Button action = new Button(this);
        action.setText(mAddition);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddition();
            }
        });
        layout.addView(action);
        setContentView(layout);
    }

    private void openAddition() {
        Intent intent;
        if ("Google Play Store".equals(mAddition)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        }
        Timber.i("Overlay action: %s", mAddition);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the storage settings: the app checks the space again where it needs it
        if ("Storage Settings".equals(mAddition)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The message blocks the app: back leaves the app instead of passing the overlay
        moveTaskToBack(true);
    }
}
