package com.selrolix.mobile.data.forms;

import com.selrolix.mobile.data.Entity;

/**
 * A form that can be filled in for projects of a profile; shown by its name in spinners.
 */
public class ProfileForm extends Entity {

    private int profileId;
    private String formId;
    private String formName;

    public ProfileForm() {
    }

    public ProfileForm(String formName) {
        this.formName = formName;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    @Override
    public String toString() {
        return formName;
    }
}
