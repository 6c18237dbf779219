/*
 * Supplies one InstanceDataBusi bound to the application context. It is created on first request,
 * and then its preferences, network client, and price list, form and form answer services are
 * filled in from their own getInstance_ accessors. init_ runs before the instance is returned, so
 * these fields are set before any ensure method can use them.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InstanceDataBusi_
    extends InstanceDataBusi
{

    private Context context_;
    private static InstanceDataBusi_ instance_;

    private InstanceDataBusi_(Context context) {
        super(context);
        context_ = context;
    }

    public static InstanceDataBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            // Removes the active view-change notifier during construction and restores it
            // afterwards, leaving the caller's notifier unchanged.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used because this static instance lives for the whole
            // process.
            instance_ = new InstanceDataBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mDefaultPreferences = new DefaultPreferences_(context_);
        mPRMNet = PrmNet_.getInstance_(context_);
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(context_);
        mFormBusi = FormBusi_.getInstance_(context_);
        mFormAnswerBusi = FormAnswerBusi_.getInstance_(context_);
    }

}
