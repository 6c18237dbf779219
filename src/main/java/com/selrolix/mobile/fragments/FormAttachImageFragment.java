/*
 * Form control that lets the user attach photos to one form question, reusing
 * AttachImageFragment's image grid and camera flow. Images are grouped under a form key:
 * afterViews takes it from the saved answer or makes a random UUID, attachImage stamps each image
 * with it, getImageIds loads images by it and saveAnswer writes it back as the answer value. The
 * control path comes from the "CONTROL_ID" argument and the view model from ProjectActivity's
 * FormFragmentController, so the host must be a ProjectActivity.
 */
package com.selrolix.mobile.fragments;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.controllers.forms.FormFragmentController;
import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.fragments.forms.UniqueRequestCodes;
import com.selrolix.mobile.views.ControlViewModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@EFragment
public class FormAttachImageFragment extends AttachImageFragment {

  @ViewById TextView label;
  @ViewById TextView description;
  @ViewById ImageView mCameraButton;

  String mFormKey;

  public static FormAttachImageFragment newInstance(String remoteProjectId, long localProjectId, boolean isReadonly) {
    return FormAttachImageFragment_.builder()
        .mRemoteProjectId(remoteProjectId)
        .mLocalProjectId(localProjectId)
        .mIsReadonly(isReadonly)
        .build();
  }

  @AfterViews
  void afterViews() {
    setupCameraButton();

    SingleAnswerAdapter answer = new SingleAnswerAdapter(getAnswer());
    // Reusing the saved value keeps earlier images under the same key; a null or empty answer gets
    // a new UUID, which is stored only once saveAnswer runs.
    mFormKey = Strings.isNullOrEmpty(answer.getValue()) ? UUID.randomUUID().toString() : answer.getValue();
    mGridView.setExpanded(true);

    setupImagesGridView();

    label.setText(getControlViewModel().getLabel());

    String descriptionText = getControlViewModel().getDescription();
    // The description is shown only when non-empty; otherwise its visibility stays as set in the
    // layout.
    if (!Strings.isNullOrEmpty(descriptionText)) {
      description.setText(descriptionText);
      description.setVisibility(View.VISIBLE);
    }
  }

  private void setupCameraButton() {
    mCameraButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showCameraChooserDialog(false);
      }
    });

    // Read-only mode uses INVISIBLE, not GONE, so the button keeps its space in the layout.
    if (!mIsReadonly) {
      mCameraButton.setVisibility(View.VISIBLE);
    } else {
      mCameraButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  void initializeHeader() {
    // do nothing
  }

  @Override
  void attachImage(ImageInfo imageInfo) {
    imageInfo.setFormKey(mFormKey);

    // If the image is already attached somewhere in the project, its id is compared with the
    // images on this control; a match shows a toast and skips the insert.
    if (mImageInfoBusi.findLocalIdFromImageAlreadyAttachedToProject(imageInfo)) {
      ArrayList<Long> alreadyAttachedImages = mImageInfoBusi.getImageIdsForFormControl(mLocalProjectId,
          imageInfo.getFormKey());
      boolean imageAlreadyAttached = alreadyAttachedImages.contains(imageInfo.get_id());
      if (imageAlreadyAttached) {
        showToast("Image(s) already attached", Toast.LENGTH_SHORT);
        return;
      }
    }
    mImageInfoBusi.addImageInfo(imageInfo);
  }

  @Override
  void deleteImage(ImageInfo imageInfo) {
    mImageInfoBusi.deleteImageInfo(imageInfo);
  }

  @Override
  void saveAnswer() {
    SingleAnswerAdapter answer = new SingleAnswerAdapter(getAnswer());
    answer.setValue(mFormKey);
    getController().saveImageAnswer(answer.getFormAnswer());
  }

  @Override
  List<Long> getImageIds() {
    return mImageInfoBusi.getImageIdsForFormControl(mLocalProjectId, mFormKey);
  }

  @Override
  int getAttachImageRequestCode() {
    // Both numbers derive from the control path; for example a base of 1000 gives request code
    // 1300 and loader id 1003.
    return UniqueRequestCodes.get(getControlPath()) + 300;
  }

  @Override
  int getImagesLoaderId() {
    return UniqueRequestCodes.get(getControlPath()) + 3;
  }

  @Override
  int getToolbarColor() {
    // API 23 and up use the theme-aware getColor overload; older versions use the single-argument
    // form.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ? getResources().getColor(R.color.xtraclaim_color_primary, null)
        : getResources().getColor(R.color.xtraclaim_color_primary);
  }

  //-----------------------
  // Utilities
  //-----------------------

  private FormFragmentController getController() {
    ProjectActivity activity = (ProjectActivity) getActivity();
    // Returns null when the fragment is detached from its activity.
    return activity != null ? activity.getFormFragmentController() : null;
  }

  private ControlPath getControlPath() {
    // The fragment needs a serializable ControlPath under "CONTROL_ID" in its arguments.
    return (ControlPath) getArguments().getSerializable("CONTROL_ID");
  }

  private ControlViewModel getControlViewModel() {
    return getController().getControlViewModel(getControlPath());
  }

  private FormAnswer getAnswer() {
    // Wraps the view model's current answer in a new FormAnswer for SingleAnswerAdapter.
    return new FormAnswer(getControlViewModel().getFormAnswer());
  }
}
