/*
 * Hosts the estimator list and copies the launch extras into preferences on each create. Crash
 * reporting is registered on every resume. Back cancels a project download that is in progress
 * instead of leaving; the list fragment reports that state through setIsDownloadingProject.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.selrolix.mobile.R;
import com.selrolix.mobile.fragments.EstimatorListFragment;
import com.selrolix.mobile.listener.CustomCrashManagerListener;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.utils.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity
@SuppressLint("Registered")
public class DashboardActivity extends AbstractActivity implements EstimatorListFragment.OnProjectListener {
    /**
     * Primitive extras default to false when absent, so every create overwrites those four
     * preferences; the voice setting is a Boolean and is written only when the extra is present.
     */
    @Extra
    boolean mShowOfflineModeSetting;
    @Extra
    boolean mUseFirstResultOnTextSearch;
    @Extra
    Boolean mVoiceEnabled;
    @Extra
    boolean mVoiceSearchTesting;
    @Extra
    boolean mPrePopulateProject;
    @ViewById
    Toolbar mToolbar;
    /**
     * Set by the list fragment through setIsDownloadingProject and checked on back.
     */
    private boolean mIsDownloadingProject;

    @OptionsItem
    void settingsSelected() {
        Intent intent = new Intent(this, SettingsActivity_.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs.edit()
                .showOfflineModeSetting().put(mShowOfflineModeSetting)
                .useFirstResultOnTextSearch().put(mUseFirstResultOnTextSearch)
                .useVoiceSearchTesting().put(mVoiceSearchTesting)
                .prepopulateAddProject().put(mPrePopulateProject)
                .apply();
        if (mVoiceEnabled != null) {
            mPrefs.enableVoiceRecognition().put(mVoiceEnabled);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
    }

    /**
     * Registers with HockeyApp to report crashes
     */
    private void checkForCrashes() {
        CrashManager.register(this, Util.getAppIdentifier(this), new CustomCrashManagerListener(this));
    }

    @AfterViews
    void afterViews() {
        setSupportActionBar(mToolbar);
    }

    @Override
    public void onBackPressed() {
        if (mIsDownloadingProject) {
            // The list is looked up by its layout id, and clearing its download flag takes the
            // place of the normal back action.
            final EstimatorListFragment fragment = (EstimatorListFragment) getSupportFragmentManager().findFragmentById(R.id.estimator_list);
            fragment.setIsDownloadingProject(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setIsDownloadingProject(boolean isDownloadingProject) {
        mIsDownloadingProject = isDownloadingProject;
    }
}
