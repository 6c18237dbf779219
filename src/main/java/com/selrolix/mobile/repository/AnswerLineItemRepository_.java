/*
 * Supplies one shared AnswerLineItemRepository: getInstance_ builds it from the application
 * context on the first call and returns that same object on every later call.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerLineItemRepository_
    extends AnswerLineItemRepository
{

    private Context context_;
    private static AnswerLineItemRepository_ instance_;

    private AnswerLineItemRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static AnswerLineItemRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The static notifier is cleared while the instance is built and init_ runs, then the
            // previous one is put back, so building happens without it.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AnswerLineItemRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
