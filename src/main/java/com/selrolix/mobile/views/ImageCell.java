/*
 * Shows one image with a check-mark overlay in a square cell whose height is set to its measured
 * width. The image helper and both image views are null in this class and must be assigned, as
 * ImageCell_ does, before setImage or toggleChecked runs.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrolix.mobile.network.ImageHelper;

public class ImageCell extends RelativeLayout {

    ImageHelper mImageHelper;

    ImageView attachedLineItemImageView;

    ImageView checkMarkImageview;

    public ImageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleChecked(boolean check) {
        // GONE rather than INVISIBLE, so a hidden check mark takes no layout space.
        this.checkMarkImageview.setVisibility(check ? VISIBLE : GONE);
    }

    public void setImage(String attachedLineItemImageUri, Boolean isChecked) {
        mImageHelper.load(attachedLineItemImageUri, this.attachedLineItemImageView);
        // isChecked is unboxed here, so a null Boolean throws NullPointerException.
        toggleChecked(isChecked);
    }

    // keeps the cell square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children with the width as the height too, so the image fills the square;
        // a 120px-wide column gives a 120x120 cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
