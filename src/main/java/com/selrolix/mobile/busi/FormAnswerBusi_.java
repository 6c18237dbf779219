/*
 * Creates and wires the one shared FormAnswerBusi. The first getInstance_ call builds it with the
 * application context and fills its four repositories from their own shared instances; later calls
 * return that same object.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.repository.AnswerLineItemRepository_;
import com.selrolix.mobile.repository.AnswerRepository_;
import com.selrolix.mobile.repository.FormGroupInstanceRepository_;
import com.selrolix.mobile.repository.OptionAnswerRepository_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormAnswerBusi_
        extends FormAnswerBusi {

    private static FormAnswerBusi_ instance_;
    private Context context_;

    private FormAnswerBusi_(Context context) {
        context_ = context;
    }

    public static FormAnswerBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current OnViewChangedNotifier is cleared while the instance is built and the
            // previous one is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is stored, so the shared instance holds no reference to
            // the caller's context.
            instance_ = new FormAnswerBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mAnswerRepository = AnswerRepository_.getInstance_(context_);
        mOptionAnswerRepository = OptionAnswerRepository_.getInstance_(context_);
        mAnswerLineItemRepository = AnswerLineItemRepository_.getInstance_(context_);
        mFormGroupInstanceRepository = FormGroupInstanceRepository_.getInstance_(context_);
    }
}
