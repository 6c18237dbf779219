/*
 * Builds a tab pager with a camera page and a gallery page, or only the gallery when the device
 * reports no back-facing camera. The camera check runs once in the constructor. getCount, getItem
 * and getPageTitle all branch on that flag, so page count, contents and titles stay in step: with
 * a camera, position 0 is camera and 1 is gallery; without one, position 0 is gallery.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.selrolix.mobile.R;
import com.selrolix.mobile.fragments.CameraFragment;
import com.selrolix.mobile.fragments.GalleryFragment;

public class ImagePickerPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final boolean mBackCameraIsNotAvailable;

    public ImagePickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        // FEATURE_CAMERA reports the back-facing camera only, so a device with just a front camera
        // gets the gallery-only layout.
        mBackCameraIsNotAvailable =
                !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for positions other than 0 and 1; getCount keeps the pager from asking for
        // those.
        Fragment fragment = null;

        if (mBackCameraIsNotAvailable) {
            fragment = new GalleryFragment();
        } else {
            switch (position) {
                case 0:
                    fragment = new CameraFragment();
                    break;
                case 1:
                    fragment = new GalleryFragment();
                    break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mBackCameraIsNotAvailable ? 1 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        if (mBackCameraIsNotAvailable) {
            title = mContext.getResources().getString(R.string.gallery);
        } else {
            switch (position) {
                case 0:
                    title = mContext.getResources().getString(R.string.picture);
                    break;
                case 1:
                    title = mContext.getResources().getString(R.string.gallery);
                    break;
            }
        }
        return title;
    }

    @Override
    public int getItemPosition(Object item) {
        // The set of pages never changes for this adapter, so notifyDataSetChanged never makes the
        // pager recreate existing fragments.
        return PagerAdapter.POSITION_UNCHANGED;
    }
}
