/*
 * Gives the process one LineItemBusi, created on the application context at the first getInstance_
 * call. init_ then sets the image-info helper that deleteAllInGroup and addLineItems call, before
 * the instance is handed out.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LineItemBusi_
    extends LineItemBusi
{

    private Context context_;
    private static LineItemBusi_ instance_;

    private LineItemBusi_(Context context) {
        super(context);
        context_ = context;
    }

    public static LineItemBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LineItemBusi_(context.getApplicationContext());
            // Without this step mImageInfoBusi would be null when line items with images are added
            // or deleted.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mImageInfoBusi = ImageInfoBusi_.getInstance_(context_);
    }

}
