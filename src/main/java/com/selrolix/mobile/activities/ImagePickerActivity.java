/*
 * Lets the user collect images from the tabs of a ViewPager into a set, shows each one as a 60dp
 * thumbnail in a strip, and returns their Uris to the caller. The public addImage, removeImage and
 * containsImage methods are the entry points for picking. mSelectedImagePickerInfos is the record
 * of what is picked, and each thumbnail is tagged with its Uri so removeImage can find it. Done
 * saves every image through ImageHelper on an io thread while a progress dialog counts up, then
 * finishes with RESULT_OK. Cancel removes camera images and finishes with RESULT_CANCELED. The
 * selection is saved to and rebuilt from instance state under key_list.
 */
package com.selrolix.mobile.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selrolix.mobile.R;
import com.selrolix.mobile.adapters.ImagePickerPagerAdapter;
import com.selrolix.mobile.imagePicker.ImagePickerInfo;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.network.ImageHelper_;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class ImagePickerActivity extends AbstractActivity {

    ImageHelper mImageHelper;

    private LinearLayout mSelectedImagesContainer;

    protected TextView mSelectedImageEmptyMessage;

    private ViewPager mViewPager;

    private Set<ImagePickerInfo> mSelectedImagePickerInfos;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        mSelectedImagesContainer = (LinearLayout) findViewById(R.id.selected_images_container);
        mSelectedImageEmptyMessage = (TextView) findViewById(R.id.selected_image_empty_message);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        Button cancelButtonView = (Button) findViewById(R.id.cancel);
        Button doneButtonView = (Button) findViewById(R.id.done);

        mSelectedImagePickerInfos = new HashSet<>();

        mImageHelper = ImageHelper_.getInstance_(this);

        mProgressDialog = new ProgressDialog(ImagePickerActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setTitle("Saving Images");
        mProgressDialog.setMessage("Processing...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        cancelButtonView.setOnClickListener(mOnFinishGettingImages);
        doneButtonView.setOnClickListener(mOnFinishGettingImages);

        setupTabStrip();

        // Restore the previously selected images
        if (savedInstanceState != null) {
            populateUi(savedInstanceState);
        }
    }

    /**
     * Both buttons share this listener, which branches on the clicked view's id.
     */
    private View.OnClickListener mOnFinishGettingImages = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.done) {
                saveImagesAsync();
            } else if (v.getId() == R.id.cancel) {
                // Delete the camera cancelled image
                for (ImagePickerInfo img : mSelectedImagePickerInfos) {
                    // Only images flagged as from the camera go to removeCanceledImage; other
                    // picked images are left as they are.
                    if (img.isFromCamera()) {
                        mImageHelper.removeCanceledImage(img.getUri());
                    }
                }

                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    };

    private void populateUi(Bundle savedInstanceState) {
        ArrayList<ImagePickerInfo> imagePickerInfos;
        // The key matches the one written in onSaveInstanceState; the list is null when nothing
        // was stored under it.
        imagePickerInfos = savedInstanceState.getParcelableArrayList("key_list");
        if (imagePickerInfos != null) {
            for (ImagePickerInfo imagePickerInfo : imagePickerInfos) {
                // Rebuilding goes through addImage, so the thumbnails are drawn again and any
                // entry the set already holds is rejected.
                addImage(imagePickerInfo);
            }
        }
    }

    private void setupTabStrip() {
        TabLayout tabStrip = (TabLayout) findViewById(R.id.tabs);

        mViewPager.setAdapter(new ImagePickerPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
        tabStrip.setupWithViewPager(mViewPager);
    }

    /**
     * @param imagePickerInfo
     * @return Returns true if image is successfully added to HashSet
     * false if image is already added.
     */
    public boolean addImage(final ImagePickerInfo imagePickerInfo) {
        // A raw file path is turned into a file provider Uri
        if (imagePickerInfo.getUri().toString().startsWith("/")) {
            // The Uri is replaced on the caller's object. If the helper returns null, the image is
            // rejected before it reaches the set, so nothing is drawn.
            imagePickerInfo.setUri(mImageHelper.getUriFromFileProvider(imagePickerInfo.getUri()));
            if (imagePickerInfo.getUri() == null) {
                return false;
            }
        }

        // The set's add returns false for an entry equal to one already picked, and in that case
        // no thumbnail is made.
        if (addImageToSet(imagePickerInfo)) {
            // With a null parent, the layout_ attributes of the inflated root are not applied.
            View imageThumbnailView = LayoutInflater.from(this).inflate(R.layout.image_thumbnail, null);
            ImageView imageView = (ImageView) imageThumbnailView.findViewById(R.id.imageview);

            // Tag each image thumbnail with its uri so it can be removed later
            imageThumbnailView.setTag(imagePickerInfo.getUri());

            // The image is not cached on disk, and a half-size version is loaded first while the
            // full one arrives.
            Glide
                    .with(this)
                    .load(imagePickerInfo.getUri())
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);

            // Index 0 puts the newest thumbnail at the front of the strip.
            mSelectedImagesContainer.addView(imageThumbnailView,0);

            // Resize imageview to 60x60dp
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            // The int cast truncates the result, so 60dp at a density of 2.0 gives 120 px.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(px, px));

            // Set visibility of container and message when we are drawing the first selected image
            if (mSelectedImagePickerInfos.size() >= 1) {
                // After a successful add the size is at least 1, so this runs for every added
                // image and reapplies the non-empty state.
                mSelectedImagesContainer.setVisibility(View.VISIBLE);
                mSelectedImageEmptyMessage.setVisibility(View.GONE);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * @param imagePickerInfo
     * @return returns true if image is successfully removed from HashSet
     * false if image doesn't exist in the HashSet
     */
    public boolean removeImage(ImagePickerInfo imagePickerInfo) {
        if (removeImageFromSet(imagePickerInfo)) {
            // Scans the thumbnails linearly and removes only the first one whose tag equals the
            // image's Uri.
            for (int i = 0; i < mSelectedImagesContainer.getChildCount(); ++i) {
                View childView = mSelectedImagesContainer.getChildAt(i);
                if (childView.getTag().equals(imagePickerInfo.getUri())) {
                    mSelectedImagesContainer.removeViewAt(i);
                    break;
                }
            }

            // Set visibility of container and message when we are not drawing any image
            if (mSelectedImagePickerInfos.size() == 0) {
                mSelectedImagesContainer.setVisibility(View.GONE);
                mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * @param imagePickerInfo
     * @return Returns true if image is successfully added to HashSet
     * false if image is already added.
     */
    public boolean addImageToSet(ImagePickerInfo imagePickerInfo) {
        // Covers calls made before onCreate has created the set.
        if (mSelectedImagePickerInfos == null) {
            mSelectedImagePickerInfos = new HashSet<>();
        }
        return mSelectedImagePickerInfos.add(imagePickerInfo);
    }

    /**
     * @param imagePickerInfo
     * @return returns true if image is successfully removed from HashSet
     * false if image doesn't exist in the HashSet
     */
    public boolean removeImageFromSet(ImagePickerInfo imagePickerInfo) {
        return mSelectedImagePickerInfos.remove(imagePickerInfo);
    }

    /**
     * @param imagePickerInfo
     * @return returns true if the HashSet contains the image
     * false if image doesn't exist in the HashSet
     */
    public boolean containsImage(ImagePickerInfo imagePickerInfo) {
        return mSelectedImagePickerInfos.contains(imagePickerInfo);
    }


    // Shows or dismisses the progress dialog on the UI thread
    private void showProgressDialog(final boolean show) {
        // Callbacks from saveImagesAsync run on an io thread, so showing and dismissing the dialog
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mProgressDialog.show();
                } else {
                    mProgressDialog.dismiss();
                }
            }
        });
    }


    private void saveImagesAsync() {
        // The bar runs from 0 to the number of picked images, so three images give a maximum of 3.
        // With an empty set the completion callback fires at once with an empty array.
        mProgressDialog.setMax(mSelectedImagePickerInfos.size());
        mProgressDialog.setProgress(0);
        showProgressDialog(true);

        // Items are emitted on the calling thread, but saveImage and all three callbacks run on an
        // io scheduler thread.
        Observable
                .from(mSelectedImagePickerInfos)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<ImagePickerInfo>() {
                    @Override
                    public void call(ImagePickerInfo imagePickerInfo) {
                        // Images are saved one at a time in set order, and the bar advances by one
                        // after each save.
                        saveImage(imagePickerInfo);
                        mProgressDialog.incrementProgressBy(1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error ends the stream, so later images are not saved. The dialog
                        // closes, but no result is set and the activity stays open.
                        Timber.e(throwable, "Error saving images");
                        showProgressDialog(false);

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // The Uris are collected in HashSet iteration order, which need not match
                        // the order in which the user picked them.
                        Uri[] uris = new Uri[mSelectedImagePickerInfos.size()];

                        int i = 0;
                        for (ImagePickerInfo imagePickerInfo : mSelectedImagePickerInfos) {
                            uris[i++] = imagePickerInfo.getUri();
                        }

                        showProgressDialog(false);

                        Intent intent = new Intent();
                        // The caller reads the picked images back from this extra as a Uri array.
                        intent.putExtra("selected_image_uris", uris);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }

    private void saveImage(ImagePickerInfo imagePickerInfo) {
        // Camera images go through saveCopy and all other images through addExistingImage.
        if (!imagePickerInfo.isFromCamera()) {
            mImageHelper.addExistingImage(imagePickerInfo.getUri());
        } else {
            mImageHelper.saveCopy(imagePickerInfo.getUri());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ensure that the ProgressDialog does not get leaked.
        showProgressDialog(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ensure that the ProgressDialog is dismissed when leaving the page.
        showProgressDialog(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The set is copied into an ArrayList because putParcelableArrayList takes an ArrayList.
        ArrayList<ImagePickerInfo> imagePickerInfos = new ArrayList<>(mSelectedImagePickerInfos);
        outState.putParcelableArrayList("key_list", imagePickerInfos);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // On recreation onCreate has already called populateUi with the same bundle, so entries
        // equal to ones the set already holds get no second thumbnail.
        populateUi(savedInstanceState);
    }
}
