/*
 * Keeps one shared OptionAnswerRepository instance, created the first time it is requested.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OptionAnswerRepository_
        extends OptionAnswerRepository {

    private Context context_;

    private OptionAnswerRepository_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Builds the instance once with the application context and clears the view-change notifier
     * while init_ runs, then restores it. Later calls return the same object and ignore the
     * context they pass.
     */
    public static OptionAnswerRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new OptionAnswerRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static OptionAnswerRepository_ instance_;

    private void init_() {
    }

}
