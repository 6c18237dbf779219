/*
 * Keeps a single shared ProjectBusi built on the application context and fills its busi
 * collaborator fields from their own shared instances.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectBusi_
        extends ProjectBusi {

    private static ProjectBusi_ instance_;
    private Context context_;

    private ProjectBusi_(Context context) {
        super(context);
        context_ = context;
    }

    /**
     * Creates the instance on the first call only; later calls return it whatever context they
     * pass. The view notifier is cleared while the instance is built and restored afterwards.
     */
    public static ProjectBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ProjectBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The inherited busi fields are null until they are assigned here.
     */
    private void init_() {
        mProjectSummaryBusi = ProjectSummaryBusi_.getInstance_(context_);
        mLineItemBusi = LineItemBusi_.getInstance_(context_);
        mGroupBusi = GroupBusi_.getInstance_(context_);
        mImageInfoBusi = ImageInfoBusi_.getInstance_(context_);
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(context_);
        mFormAnswerBusi = FormAnswerBusi_.getInstance_(context_);
        mFormGroupInstanceBusi = FormGroupInstanceBusi_.getInstance_(context_);
    }
}
