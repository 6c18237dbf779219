/*
 * Holds an image URL for binding, starting empty; setting it notifies only the imageUrl property.
 */
package com.selrolix.mobile.vm;

import android.databinding.BaseObservable;

import com.selrolix.mobile.BR;

public class ImagesViewModel extends BaseObservable {
    String imageUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyPropertyChanged(BR.imageUrl);
    }
}
