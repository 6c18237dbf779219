/*
 * Provides one shared ConditionRepository, created from the application context on the first
 * getInstance_ call and reused after that.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConditionRepository_
    extends ConditionRepository
{

    private Context context_;
    private static ConditionRepository_ instance_;

    private ConditionRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static ConditionRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set aside while the instance is built and init_ runs, then
            // restored once both are done.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ConditionRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
