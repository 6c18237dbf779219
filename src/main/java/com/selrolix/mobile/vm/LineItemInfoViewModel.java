/*
 * Binding state for a line item's image, where the image and its placeholder icon are shown in
 * turn. It starts with the icon visible and the image hidden. It also holds an image URL that
 * notifies its own property when set.
 */
package com.selrolix.mobile.vm;

import android.databinding.BaseObservable;
import android.view.View;

import com.selrolix.mobile.BR;

public class LineItemInfoViewModel extends BaseObservable {

    private int lineItemImageVisibility = View.GONE;
    private int lineItemImageIconVisibility = View.VISIBLE;
    private String imageUrl = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyPropertyChanged(BR.imageUrl);
    }

    public int getLineItemImageVisibility() {
        return lineItemImageVisibility;
    }

    public int getLineItemImageIconVisibility() {
        return lineItemImageIconVisibility;
    }


    /**
     * Always puts the two views in opposite states, so true shows the image and hides the icon,
     * and false does the reverse; both properties are then notified.
     */
    public void setLineItemImageVisibility(boolean lineItemImageVisibility) {
        if(lineItemImageVisibility)
        {
            this.lineItemImageIconVisibility = View.GONE;
            this.lineItemImageVisibility = View.VISIBLE;

        }else{
            this.lineItemImageIconVisibility = View.VISIBLE;
            this.lineItemImageVisibility = View.GONE;
        }

        notifyPropertyChanged(BR.lineItemImageIconVisibility);
        notifyPropertyChanged(BR.lineItemImageVisibility);
    }


}
