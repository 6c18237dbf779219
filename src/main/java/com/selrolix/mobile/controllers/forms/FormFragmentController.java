/*
 * Builds the fragments that show each control of one form for one project, and passes answer edits
 * to a FormDataProvider shared through FormMaster. Setup loads the form and the business objects.
 * It then reuses the provider already held by FormMaster when that provider has the same project
 * id, refreshing it first; otherwise it builds and registers a new one. Pager positions map to
 * control paths through the provider, and the save methods forward answers to it, notifying the
 * ViewPagerListener when it reports a change. saveState and getRestoredController carry the
 * project and form ids through a Bundle.
 */
package com.selrolix.mobile.controllers.forms;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selrolix.mobile.FormMaster;
import com.selrolix.mobile.busi.FormAnswerBusi;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.FormBusi;
import com.selrolix.mobile.busi.FormBusi_;
import com.selrolix.mobile.busi.FormGroupInstanceBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.FormDataProvider;
import com.selrolix.mobile.data.forms.OptionLineItem;
import com.selrolix.mobile.fragments.FormAttachImageFragment;
import com.selrolix.mobile.fragments.forms.CheckBoxFragment;
import com.selrolix.mobile.fragments.forms.DateTimeFragment;
import com.selrolix.mobile.fragments.forms.DimensionFragment;
import com.selrolix.mobile.fragments.forms.DropDownFragment;
import com.selrolix.mobile.fragments.forms.FormFragment;
import com.selrolix.mobile.fragments.forms.RadioFragment;
import com.selrolix.mobile.fragments.forms.TextBlockFragment;
import com.selrolix.mobile.fragments.forms.TextBoxFragment;
import com.selrolix.mobile.fragments.forms.TextFieldFragment;
import com.selrolix.mobile.views.ControlViewModel;

import timber.log.Timber;

public class FormFragmentController {

  /**
   * Optional; set through setViewpagerListener, and every save method skips notification while it
   * is null.
   */
  private ViewPagerListener mViewPagerListener;

  public interface ViewPagerListener {
    public void notifyAnswerChanged(boolean hasValidInput);
  }

  public interface FormControllerListener {
    public void showFormReview(ControlPath controlPath);
  }

  private FormControllerListener mListener;

  /**
   * Loaded on first use by getProject and reloaded by refreshProject; both look it up by
   * mProjectId.
   */
  private Project mProject;
  private long mProjectId;
  private ProjectBusi mProjectBusi;

  private Form mForm;
  private FormAnswerBusi mFormAnswerBusi;

  private FormDataProvider mFormDataProvider;

  /**
   * Used only by getRestoredController, which then calls sharedInit itself, so both ways of
   * building a controller run the same setup.
   */
  private FormFragmentController() {

  }

  public FormFragmentController(long projectId, String formId, FormControllerListener listener, Context context) {
    sharedInit(projectId, formId, listener, context);
  }

  /**
   * Order matters: the business objects must exist before getForm runs, and getFormQuality already
   * loads and caches the project through mProjectBusi. The provider is set up last because it
   * needs mForm, mProjectId and mProjectBusi.
   */
  private void sharedInit(long projectId, String formId, FormControllerListener listener, Context context) {
    mProjectId = projectId;
    mListener = listener;
    FormBusi formBusi = FormBusi_.getInstance_(context);
    mFormAnswerBusi = FormAnswerBusi_.getInstance_(context);
    mProjectBusi = ProjectBusi_.getInstance_(context);

    mForm = formBusi.getForm(formId);
    Timber.i("Form Quality is %s", getFormQuality());

    InitializeFormDataProvider(context);
  }

  /**
   * The provider is shared through FormMaster and is reused only when it was built for the same
   * project id. For example, reopening project 42 while 42's provider is held reuses and refreshes
   * it, while opening project 43 builds a new one that replaces it.
   */
  private void InitializeFormDataProvider(Context context) {
    if (FormMaster.getFormDataProvider() == null) {
      mFormDataProvider =
          new FormDataProvider(mForm, mProjectId, mFormAnswerBusi, ImageInfoBusi_.getInstance_(context), FormGroupInstanceBusi_.getInstance_(context), mProjectBusi);
      FormMaster.setFormDataProvider(mFormDataProvider);
    } else if (FormMaster.getFormDataProvider().getProjectId() == mProjectId) {
      mFormDataProvider = FormMaster.getFormDataProvider();
      // A reused provider is refreshed before use so that it reflects current data.
      mFormDataProvider.updateFormViewModelFromRemote();
    } else {
      mFormDataProvider =
          new FormDataProvider(mForm, mProjectId, mFormAnswerBusi, ImageInfoBusi_.getInstance_(context), FormGroupInstanceBusi_.getInstance_(context), mProjectBusi);
      FormMaster.setFormDataProvider(mFormDataProvider);
    }
  }

  public Fragment getInnerControlFragment(
      final ControlViewModel controlViewModel) {
    final Fragment fragment;

    // Number, Phone and TextField share the single-line text fragment, and any type not listed
    // falls back to a radio fragment.
    switch (controlViewModel.getControlType()) {
      case Header:
        fragment = DimensionFragment.newInstance();
        break;
      case Number:
      case Phone:
      case TextField:
        fragment = TextFieldFragment.newInstance();
        break;
      case TextBox:
        fragment = TextBoxFragment.newInstance();
        break;
      case Checkbox:
        fragment = CheckBoxFragment.newInstance();
        break;
      case Radio:
        fragment = RadioFragment.newInstance();
        break;
      case Dropdown:
        fragment = DropDownFragment.newInstance();
        break;
      case AttachImage:
        // Loads the project through getProject if it is not cached yet.
        fragment = FormAttachImageFragment.newInstance(getProject().getId(), mProjectId, getProject().isCompleted());
        break;
      case DateTime:
        fragment = DateTimeFragment.newInstance();
        break;
      case TextBlock:
        fragment = TextBlockFragment.newInstance();
        break;
      default:
        fragment = RadioFragment.newInstance();
    }

    // Existing arguments are kept and extended, so values a factory already put in the bundle
    // survive alongside CONTROL_ID.
    Bundle bundle = fragment.getArguments();

    if (bundle == null) {
      bundle = new Bundle();
    }

    // The created fragment receives its control's ControlPath, serialized under this key.
    bundle.putSerializable("CONTROL_ID", controlViewModel.getControlPath());
    fragment.setArguments(bundle);
    return fragment;
  }

  public void showFormReview(ControlPath controlPath) {
    mListener.showFormReview(controlPath);
  }

  public int getIndexByControlPath(ControlPath controlPath) {
    return mFormDataProvider.getIndexByControlPath(controlPath);
  }

  public String getFormName() {
    return mForm.getName();
  }

  /**
   * The first call queries mProjectBusi; later calls return the cached object until refreshProject
   * reloads it.
   */
  public Project getProject() {
    if (mProject == null)
      mProject = mProjectBusi.getProjectById(mProjectId);

    return mProject;
  }

  public String getFormQuality() {
    return getProject().getFormQuality();
  }

  /**
   * The listener is told only when the provider reports a change and the caller asks for it, and
   * it always receives false as the validity flag.
   */
  public void saveAnswer(FormAnswer formAnswer, boolean refreshViewModel, boolean notifyValidityChange) {
    boolean hasChanges = mFormDataProvider.handleAnswerChange(formAnswer, refreshViewModel, false);

    if (mViewPagerListener != null && notifyValidityChange && hasChanges) {
      mViewPagerListener.notifyAnswerChanged(false);
    }
  }

  /**
   * Unlike saveAnswer, the caller's validity flag is forwarded and the view model is never
   * refreshed.
   */
  public void saveDimensionAnswer(FormAnswer formAnswer, boolean dimensionAreValid) {
    boolean hasChanges = mFormDataProvider.handleAnswerChange(formAnswer, false, false);

    if (mViewPagerListener != null && hasChanges) {
      mViewPagerListener.notifyAnswerChanged(dimensionAreValid);
    }
  }

  /**
   * Only this method passes true as the last argument to handleAnswerChange, and no listener is
   * notified.
   */
  public void saveImageAnswer(FormAnswer formAnswer) {
    mFormDataProvider.handleAnswerChange(formAnswer, false, true);
  }

  /**
   * Only the two ids are saved; the form and the provider are rebuilt from them on restore.
   */
  public void saveState(Bundle outState) {
    outState.putLong("PROJECT_ID", mProjectId);
    outState.putString("FORM_ID", mForm.getId());
  }

  public static FormFragmentController getRestoredController(Bundle inState, FormControllerListener listener, Context context) {
    long projectId = inState.getLong("PROJECT_ID");
    String formId = inState.getString("FORM_ID");
    // Bundle.getLong returns 0 for a missing key, so 0 counts as nothing saved; that, or a missing
    // form id, makes this return null.
    if (projectId != 0 && formId != null) {
      FormFragmentController controller = new FormFragmentController();
      controller.sharedInit(projectId, formId, listener, context);
      return controller;
    } else {
      Timber.d("Unable to restore FormFragmentController");
      return null;
    }
  }

  /**
   * The position is turned into a control path by the provider, and the returned fragment carries
   * only that path.
   */
  public Fragment getControlFragmentByIndex(int position) {
    Fragment fragment = FormFragment.newInstance();
    Bundle bundle = new Bundle();
    bundle.putSerializable("CONTROL_ID", mFormDataProvider.getControlPathAtIndex(position));
    fragment.setArguments(bundle);
    return fragment;
  }

  public FormDataProvider getFormDataProvider() {
    return mFormDataProvider;
  }

  public ControlViewModel getControlViewModel(ControlPath controlPath) {
    return mFormDataProvider.getControlViewModel(controlPath);
  }

  public void setViewpagerListener(ViewPagerListener formViewpagerFragment) {
    mViewPagerListener = formViewpagerFragment;
  }

  /**
   * Forces a reload, replacing the project that getProject would otherwise keep returning.
   */
  public void refreshProject() {
    mProject = mProjectBusi.getProjectById(mProjectId);
  }

  public FormAnswerLineItem getFormAnswerLineItem(OptionLineItem lineItem, String dimension) {
    return mFormAnswerBusi.getAnswerLineItem(lineItem, dimension);
  }
}
