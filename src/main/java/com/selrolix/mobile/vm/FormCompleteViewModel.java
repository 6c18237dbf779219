/*
 * Form variant of the completion view model: estimate views are always hidden, and completing is
 * blocked until both the project info and the form's controls pass validation. It reuses the
 * FormDataProvider returned by FormMaster when there is one, otherwise it builds one from the
 * project's form and the answer, image and group-instance services. The Listener shows the chosen
 * dialog or carries out the completion.
 */
package com.selrolix.mobile.vm;

import android.view.View;

import com.selrolix.mobile.FormMaster;
import com.selrolix.mobile.busi.FormAnswerBusi;
import com.selrolix.mobile.busi.FormBusi;
import com.selrolix.mobile.busi.FormGroupInstanceBusi;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.FormDataProvider;

public class FormCompleteViewModel extends BaseCompleteViewModel {

    private final Listener mListener;
    private FormDataProvider mFormDataProvider;

    public FormCompleteViewModel(long projectId,
                                 ProjectBusi projectBusi,
                                 FormBusi formBusi,
                                 FormAnswerBusi formAnswerBusi,
                                 ImageInfoBusi imageInfoBusi,
                                 FormGroupInstanceBusi formGroupInstanceBusi,
                                 Listener listener) {
        super(projectId, projectBusi);

        mFormDataProvider = FormMaster.getFormDataProvider();

        // Fallback provider: the form is looked up by the project's form id, so mProject must
        // already be loaded by the superclass constructor.
        if (mFormDataProvider == null) {
            Form form = formBusi.getForm(mProject.getFormId());
            mFormDataProvider = new FormDataProvider(form, mProjectId, formAnswerBusi, imageInfoBusi, formGroupInstanceBusi, mProjectBusi);
        }
        mListener = listener;
    }

    @Override
    public int getVisibilityForEstimateViews() {
        return View.GONE;
    }

    @Override
    public void notifyStatusButtonClicked(View view) {
        mProject = mProjectBusi.getProjectById(mProjectId);

        boolean previousStatusIsComplete = mProject.isCompleted();

        // Checks run only when completing and in this order, so with both project info and form
        // controls invalid only the project info dialog appears.
        if (!previousStatusIsComplete && mProjectBusi.hasInvalidProjectInfo(mProject)) {
            mListener.showIncompleteProjectInfoDialog();
        } else if (!previousStatusIsComplete && mFormDataProvider.hasInvalidControls()) {
            mListener.showIncompleteFormFieldsDialog();
        } else {
            mListener.completeProject(!previousStatusIsComplete);
        }
    }

    public boolean isProfileAddLocked() {
        return mProjectBusi.isProfileAddLocked(mProject.getProfileId());
    }

    public String getFormId() {
        return mProject.getFormId();
    }

    public interface Listener {
        void showIncompleteProjectInfoDialog();

        void showIncompleteFormFieldsDialog();

        void completeProject(boolean complete);
    }

}
