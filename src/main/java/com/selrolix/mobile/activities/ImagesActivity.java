/*
 * Shows a single image, addressed by mUri, through a data-bound ImagesViewModel. The toolbar is
 * coloured with mToolbarColor and titled mTitle, and the status bar takes a darker shade of the
 * same colour. onCreate binds the layout and hands mUri to the view model. afterViews installs the
 * toolbar as the action bar with an up arrow and then tints the status bar. onResume records an
 * image-viewer screen view each time the activity comes to the foreground.
 */
package com.selrolix.mobile.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.common.base.Preconditions;
import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.databinding.ImagesBinding;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.vm.ImagesViewModel;

import uk.co.senab.photoview.PhotoView;

/**
 * Suppresses the lint check that flags activities missing from the manifest.
 */
@SuppressLint("Registered")
public class ImagesActivity extends AbstractActivity {

    String mUri;

    String mTitle;

    int mToolbarColor;

    Toolbar mToolbar;

    PhotoView mPhotoView;

    ImageHelper mImageHelper;

    void homeSelected() {
        finish();
    }

    Tracker mTracker;

    private ImagesViewModel mImagesViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImagesViewModel = new ImagesViewModel();
        ImagesBinding imagesBinding = DataBindingUtil.setContentView(this, R.layout.activity_images_view);
        imagesBinding.setVm(mImagesViewModel);
        mImagesViewModel.setImageUrl(mUri);
    }

    protected void afterViews () {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mToolbar.setBackgroundColor(mToolbarColor);
        setSupportActionBar(mToolbar);
        // Throws NullPointerException if no action bar is installed, so setSupportActionBar must
        // run first.
        ActionBar ab = Preconditions.checkNotNull(getSupportActionBar());
        ab.setTitle(mTitle);
        ab.setDisplayHomeAsUpEnabled(true);
        setLollipopStatusBarColor();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setLollipopStatusBarColor() {
        // The runtime check is what guards the API 21 calls; TargetApi only silences lint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system-bar-background flag must be set and translucent status cleared for
            // setStatusBarColor to take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final float[] hsv = new float[3];
            Color.colorToHSV(mToolbarColor, hsv);
            // Only the HSV value is scaled, so hue and saturation are kept; a value of 0.7 becomes
            // 0.5.
            hsv[2] *= 0.71428571f; // value component
            int darker = Color.HSVToColor(hsv);
            getWindow().setStatusBarColor(darker);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.screenView(PrmScreen.IMAGE_VIEWER);
    }
}
