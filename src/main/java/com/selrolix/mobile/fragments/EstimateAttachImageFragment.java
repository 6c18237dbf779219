/*
 * Shows and edits the images attached to one estimate line item by filling in the hooks of
 * AttachImageFragment. It keeps no image list of its own: the host activity, which must implement
 * EstimateAttachImageFragmentListener, supplies the attached ids, toolbar color and line item
 * code, and receives image additions, deletions and saves. When the line item has no images and
 * the view is ready, the fragment opens the camera chooser at once.
 */
package com.selrolix.mobile.fragments;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.selrolix.mobile.R;
import com.selrolix.mobile.data.ImageInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EFragment(R.layout.fragment_estimate_attach_image)
public class EstimateAttachImageFragment extends AttachImageFragment {

    @ViewById
    Toolbar mToolbar;

    EstimateAttachImageFragmentListener mListener;

    /**
     * Puts the ids and readonly flag into fragment arguments, which are read back into the fields
     * when the fragment is created.
     */
    public static EstimateAttachImageFragment newInstance(long localProjectId, String remoteProjectId, boolean isReadonly) {
        return EstimateAttachImageFragment_.builder()
                .mLocalProjectId(localProjectId)
                .mRemoteProjectId(remoteProjectId)
                .mIsReadonly(isReadonly)
                .build();
    }

    @AfterViews
    void afterViews() {
        mToolbar.setBackgroundColor(mListener.getIconColor());
        // The toolbar title adds the line item code to the "Images - " prefix.
        mListener.setupActionBarAndMenu(mToolbar, false, "Images - " + mListener.getLineItemCode());

        // Read-only mode adds no menu, so the camera action is never offered.
        if (!mIsReadonly) {
            setHasOptionsMenu(true);
        }

        setupImagesGridView();
        // An empty line item opens the camera chooser at once, without waiting for the user to
        // ask.
        if (mListener.getImageIds().isEmpty()) {
            showCameraChooserDialog(true);
        }
    }

    @Override
    void initializeHeader() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.stub_item_attach_image_header, null);
        // Added as a header that cannot be selected, so it does not act as a grid item.
        mGridView.addHeaderView(view, null, false);
    }

    @Override
    void attachImage(ImageInfo imageInfo) {
        // Shows the duplicate toast only when both checks hold, that is the image is already known
        // to the project and already on this line item; otherwise the image is added.
        if (mImageInfoBusi.findLocalIdFromImageAlreadyAttachedToProject(imageInfo)
                && mListener.getImageIds().contains(imageInfo.get_id())) {
            showToast("Image(s) already attached", Toast.LENGTH_SHORT);
        } else {
            mListener.addImage(imageInfo);
        }
    }

    @Override
    void deleteImage(ImageInfo imageInfo) {
        mListener.deleteImage(imageInfo);
    }

    @Override
    void saveAnswer() {
        mListener.saveLineItem();
    }

    @Override
    List<Long> getImageIds() {
        return mListener.getImageIds();
    }

    @Override
    int getToolbarColor() {
        return mListener.getIconColor();
    }

    @Override
    int getAttachImageRequestCode() {
        return 300;
    }

    @Override
    int getImagesLoaderId() {
        return 3;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast when the host activity does not implement the listener that holds the
            // images.
            mListener = (EstimateAttachImageFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EstimateAttachImageFragmentListener");
        }
    }

    public interface EstimateAttachImageFragmentListener {
        void setupActionBarAndMenu(Toolbar toolbar, boolean setupActionBar, String title);
        String getLineItemCode();
        List<Long> getImageIds();
        void addImage(ImageInfo imageInfo);
        void deleteImage(ImageInfo imageInfo);
        void saveLineItem();
        int getIconColor();
    }


}
