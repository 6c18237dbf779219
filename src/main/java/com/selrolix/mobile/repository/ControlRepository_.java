/*
 * Provides one shared ControlRepository and, when it is first created, fills its option and
 * condition repository fields with their own shared instances.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ControlRepository_
    extends ControlRepository
{

    private Context context_;
    private static ControlRepository_ instance_;

    private ControlRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static ControlRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ControlRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // Both fields are null until init_ runs, and getInstance_ calls it right after
        // construction. They receive the shared instances, obtained with the application context
        // kept in context_.
        mOptionRepository = OptionRepository_.getInstance_(context_);
        mConditionRepository = ConditionRepository_.getInstance_(context_);
    }

}
