/*
 * Builds the one shared FormBusi. The first getInstance_ call creates it with the application
 * context and wires the network client and seven repositories from their own shared instances.
 * Every later call returns that same object and ignores the context passed in.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.repository.ConditionRepository_;
import com.selrolix.mobile.repository.ControlRepository_;
import com.selrolix.mobile.repository.FormRepository_;
import com.selrolix.mobile.repository.LineItemQualityBinRepository_;
import com.selrolix.mobile.repository.OptionLineItemRepository_;
import com.selrolix.mobile.repository.OptionRepository_;
import com.selrolix.mobile.repository.ProfileFormRepository_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormBusi_
        extends FormBusi {

    private static FormBusi_ instance_;
    private Context context_;

    private FormBusi_(Context context) {
        context_ = context;
    }

    public static FormBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is cleared while the instance is built and put back
            // after init_, the step that fills the fields every FormBusi method uses.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FormBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * FormBusi's methods depend on this having run, since each one reaches storage or the network
     * only through these fields.
     */
    private void init_() {
        mPRMNet = PrmNet_.getInstance_(context_);
        mFormRepository = FormRepository_.getInstance_(context_);
        mProfileFormRepository = ProfileFormRepository_.getInstance_(context_);
        mLineItemQualityBinRepository = LineItemQualityBinRepository_.getInstance_(context_);
        mControlRepository = ControlRepository_.getInstance_(context_);
        mOptionRepository = OptionRepository_.getInstance_(context_);
        mConditionRepository = ConditionRepository_.getInstance_(context_);
        mOptionLineItemRepository = OptionLineItemRepository_.getInstance_(context_);
    }

}
