/*
 * Holds one lazily created AnswerRepository, built from the application context and returned by
 * every later getInstance_ call.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerRepository_
    extends AnswerRepository
{

    private Context context_;
    private static AnswerRepository_ instance_;

    private AnswerRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static AnswerRepository_ getInstance_(Context context) {
        // Only the first call builds the instance, so later calls ignore their context. The
        // notifier is set aside during building and restored afterwards.
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AnswerRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
