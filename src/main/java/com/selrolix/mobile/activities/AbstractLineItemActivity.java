/*
 * Base screen for editing one line item of a project. After injection it looks up the project and
 * the line item by their ids. Every pause saves the item, marks the project dirty and hides the
 * keyboard.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.selrolix.mobile.busi.LineItemBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;

@SuppressLint("Registered")
public abstract class AbstractLineItemActivity extends AbstractActivity {

    LineItemBusi mLineItemBusi;

    ProjectBusi mProjectBusi;

    Toolbar mToolbar;

    /**
     * Both ids stay -1 unless a subclass sets them before afterInject, and the lookups then run
     * with -1.
     */
    long mProjectId = -1;

    long mLineItemId = -1;

    int mToolbarColor;

    protected Project mProject;

    protected LineItem mLineItem;

    @Override
    void afterInject() {
        mProject = mProjectBusi.getProjectById(mProjectId);
        mLineItem = mLineItemBusi.getLineItem(mLineItemId);
    }

    void homeSelected() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveLineItem();
    }

    public void setupActionBarAndMenu(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    public void saveLineItemWithoutHidingKeyboard() {
        // A completed project keeps its stored line items unchanged, though saveLineItem still
        // marks it dirty.
        if (!mProject.isCompleted()) {
            mLineItemBusi.add(mLineItem);
        }
    }

    public void saveLineItem() {
        saveLineItemWithoutHidingKeyboard();
        mProjectBusi.setDirty(mProject, true);
        hideKeyboard();
    }
}
