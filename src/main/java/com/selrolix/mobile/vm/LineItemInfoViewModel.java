package com.selrolix.mobile.vm;

import android.databinding.BaseObservable;
import android.view.View;

public class LineItemInfoViewModel extends BaseObservable {

    private int lineItemImageVisibility = View.GONE;
    private int lineItemImageIconVisibility = View.VISIBLE;
    private String imageUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        // Data-binding property id of imageUrl
        notifyPropertyChanged(12);
    }

    public int getLineItemImageVisibility() {
        return lineItemImageVisibility;
    }

    public int getLineItemImageIconVisibility() {
        return lineItemImageIconVisibility;
    }


    public void setLineItemImageVisibility(boolean lineItemImageVisibility) {
        if(lineItemImageVisibility)
        {
            this.lineItemImageIconVisibility = View.GONE;
            this.lineItemImageVisibility = View.VISIBLE;

        }else{
            this.lineItemImageIconVisibility = View.VISIBLE;
            this.lineItemImageVisibility = View.GONE;
        }

        // Data-binding property ids of the two visibility properties
        notifyPropertyChanged(17);
        notifyPropertyChanged(18);
    }


}
