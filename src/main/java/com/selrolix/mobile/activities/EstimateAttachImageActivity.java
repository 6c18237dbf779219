/*
 * Hosts an EstimateAttachImageFragment for one line item and acts as its listener. The fragment
 * asks here for the line item's image ids, code and icon colour, and reports image additions and
 * deletions back. onCreate loads the line item and project using ids kept by the superclass, and
 * attaches the fragment only on a fresh start.
 */
package com.selrolix.mobile.activities;

import android.os.Bundle;
import com.selrolix.mobile.R;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.fragments.EstimateAttachImageFragment;
import com.selrolix.mobile.listener.MaskedProgressBarListener;

import java.util.List;

public class EstimateAttachImageActivity extends AbstractLineItemActivity implements
        EstimateAttachImageFragment.EstimateAttachImageFragmentListener,
        MaskedProgressBarListener{

    ImageInfoBusi mImageInfoBusi;

    MaskedProgressBarRelativeLayout mMaskedProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The line item and project must be loaded before the fragment is built, because
        // newInstance reads both project ids and the project's completed flag.
        mLineItem = mLineItemBusi.getLineItem(mLineItemId);
        mProject = mProjectBusi.getProjectById(mProjectId);

            // On recreation the fragment manager restores the earlier fragment, so adding a new
            // one here would stack a second copy in the container.
            if (savedInstanceState == null) {
            EstimateAttachImageFragment estimateAttachImageFragment = EstimateAttachImageFragment.newInstance(
                    mProject.get_id(), mProject.getId(), mProject.isCompleted());

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .add(R.id.container, estimateAttachImageFragment, null)
                    .commit();
        }
    }
    @Override
    public void setupActionBarAndMenu(Toolbar toolbar, boolean showNavigation, String title) {
        // The showNavigation flag is dropped and the two-argument superclass version is called
        // instead.
        super.setupActionBarAndMenu(toolbar, title);
    }

    @Override
    public List<Long> getImageIds() {
        return mLineItem.getImageIds();
    }

    @Override
    public String getLineItemCode() {
        return mLineItem.getCode();
    }

    @Override
    public int getIconColor() {
        return mToolbarColor;
    }

    @Override
    public void addImage(ImageInfo imageInfo) {
        // Stores the image record and then adds its id to the in-memory line item; unlike
        // deleteImage, the line item itself is not written back here.
        mImageInfoBusi.addImageInfo(imageInfo);
        mLineItem.addImageId(imageInfo.get_id());
    }

    @Override
    public void deleteImage(ImageInfo imageInfo) {
        // The id is removed and the line item is written through mLineItemBusi.add before the
        // image record itself is deleted.
        mLineItem.removeImageId(imageInfo.get_id());
        mLineItemBusi.add(mLineItem);
        mImageInfoBusi.deleteImageInfo(imageInfo);
    }

    @Override
    public void saveLineItem() {
        super.saveLineItem();
    }

    @Override
    public void showProgress() {
        if(mMaskedProgressBar!=null)
            mMaskedProgressBar.show();
    }

    @Override
    public void hideProgress() {
        if(mMaskedProgressBar!=null)
            mMaskedProgressBar.hide();
    }
}
