/*
 * Keeps one process-wide CommandProcessor, built lazily on the first request from the application
 * context, so the static field does not hold the caller's context.
 */
package com.selrolix.mobile.utils.search;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommandProcessor_
    extends CommandProcessor
{

    private static CommandProcessor_ instance_;
    private Context context_;

    private CommandProcessor_(Context context) {
        super(context);
        context_ = context;
    }

    public static CommandProcessor_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the instance is built and then
            // restored, so building it registers nothing with that notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CommandProcessor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
