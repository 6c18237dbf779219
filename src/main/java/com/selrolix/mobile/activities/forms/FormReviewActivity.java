/*
 * Shows a form review screen whose toolbar has an up arrow; it closes on up or back, and only the
 * back button sets a result.
 */
package com.selrolix.mobile.activities.forms;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.selrolix.mobile.activities.AbstractActivity;
import com.selrolix.mobile.data.forms.ControlPath;

@SuppressLint("Registered")
public class FormReviewActivity extends AbstractActivity {
  Toolbar mToolbar;

  String mFormId;

  ControlPath mLastViewedControlPath;

  long mProjectId;

  protected void afterViews() {
    setSupportActionBar(mToolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);

      actionBar.invalidateOptionsMenu();
    }
  }

  void afterInject() {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    // Result code 5 is returned with the launching intent, so the caller gets its own extras back;
    // the up arrow above finishes without setting a result.
    setResult(5, getIntent());
    finish();
  }
}
