/*
 * Screen that sets its toolbar as the action bar with an up arrow and closes itself when home is
 * selected.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

@SuppressLint("Registered")
public class AspenGroveCodeOfConductActivity extends AbstractActivity {

    Toolbar mToolbar;

    void homeSelected() {
        finish();
    }

    void afterViews() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
