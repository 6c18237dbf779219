package com.selrolix.mobile.vm;

import android.databinding.BaseObservable;

public class ImagesViewModel extends BaseObservable {
    String imageUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        // Data-binding property id of imageUrl
        notifyPropertyChanged(12);
    }
}
