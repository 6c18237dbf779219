/*
 * Provides one shared FormGroupInstanceRepository built from the application context: the first
 * getInstance_ call creates it and every later call returns it.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormGroupInstanceRepository_
    extends FormGroupInstanceRepository
{

    private Context context_;
    private static FormGroupInstanceRepository_ instance_;

    private FormGroupInstanceRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static FormGroupInstanceRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared around construction and init_, then the previous one is
            // restored, so it is left as it was once the instance exists.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FormGroupInstanceRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
