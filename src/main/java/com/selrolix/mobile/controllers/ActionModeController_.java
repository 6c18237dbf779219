/*
 * Hands out one ActionModeController per process, created on the first call, so every screen
 * stores and ends the same action mode.
 */
package com.selrolix.mobile.controllers;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActionModeController_
    extends ActionModeController
{

    private Context context_;
    private static ActionModeController_ instance_;

    private ActionModeController_(Context context) {
        context_ = context;
    }

    public static ActionModeController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // No setup runs after construction; the stored action mode starts null.
            instance_ = new ActionModeController_(context.getApplicationContext());
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

}
