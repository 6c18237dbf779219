package com.selrolix.mobile.controllers;

import android.view.ActionMode;

import org.androidannotations.annotations.EBean;

/**
 * Keeps the action mode started by a list selection, so that a screen change (tab switch,
 * drawer, pause) can end it.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ActionModeController {

    private ActionMode mActionMode;

    public void setActionMode(ActionMode actionMode) {
        mActionMode = actionMode;
    }

    public void finishActionMode() {
        if (mActionMode != null) {
            ActionMode actionMode = mActionMode;
            mActionMode = null;
            actionMode.finish();
        }
    }
}
