/*
 * Supplies one shared FormGroupInstanceBusi for the whole process. It is built on the first
 * getInstance_ call and given the repository singleton before it is returned. Later calls return
 * that same object, whatever context they pass.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.repository.FormGroupInstanceRepository_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormGroupInstanceBusi_
    extends FormGroupInstanceBusi
{

    private Context context_;
    private static FormGroupInstanceBusi_ instance_;

    private FormGroupInstanceBusi_(Context context) {
        context_ = context;
    }

    public static FormGroupInstanceBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            // Removes the active view-change notifier while the object is built and puts the
            // previous one back afterwards, so the caller's notifier is left unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context, not the caller's context, because this static
            // instance lives for the whole process.
            instance_ = new FormGroupInstanceBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The inherited repository field is null until this runs, and every FormGroupInstanceBusi
        // method dereferences it.
        mFormGroupInstanceRepository = FormGroupInstanceRepository_.getInstance_(context_);
    }

}
