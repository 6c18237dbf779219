/*
 * Provides one shared FormRepository and, when it is first created, fills its control and quality
 * bin repository fields with their shared instances.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormRepository_
    extends FormRepository
{

    private Context context_;
    private static FormRepository_ instance_;

    private FormRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static FormRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FormRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // These fields are null until init_ runs, so getLineItemQualityBins relies on getInstance_
        // having created this object.
        mControlRepository = ControlRepository_.getInstance_(context_);
        mLineItemQualityBinRepository = LineItemQualityBinRepository_.getInstance_(context_);
    }

}
