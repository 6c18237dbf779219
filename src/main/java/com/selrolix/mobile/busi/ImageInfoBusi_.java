/*
 * Returns a new ImageInfoBusi on every getInstance_ call, with no shared instance. The constructor
 * fills the preferences and image helper fields before returning the object.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.preferences.DefaultPreferences_;

public final class ImageInfoBusi_
    extends ImageInfoBusi
{

    private Context context_;

    private ImageInfoBusi_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ImageInfoBusi_ getInstance_(Context context) {
        return new ImageInfoBusi_(context);
    }

    private void init_() {
        mDefaultPreferences = new DefaultPreferences_(context_);
        mImageHelper = ImageHelper_.getInstance_(context_);
    }

}
