package com.selrolix.mobile.busi;

import com.selrolix.mobile.data.forms.FormGroupInstance;
import com.selrolix.mobile.repository.FormGroupInstanceRepository;

import java.util.List;

public class FormGroupInstanceBusi {
    FormGroupInstanceRepository mFormGroupInstanceRepository;

    /**
     * Inserts or updates a FormGroupInstance into the database.
     */
    public void addOrUpdateFormGroupInstance(FormGroupInstance formGroupInstance) {
        mFormGroupInstanceRepository.put(formGroupInstance);
    }

    /**
     * Gets all delete markers within the project
     */
    public List<FormGroupInstance> getDeletedGroups(long project) {
        return mFormGroupInstanceRepository.getFormGroupInstances(project, true);
    }

    public FormGroupInstance getGroup(long project, String formGroupId) {
        return mFormGroupInstanceRepository.getGroup(project, formGroupId);
    }

    /**
     * Set the FormGroupInstance IsDeleted to status
     */
    public void setDeletedGroup(Long prjID, String instanceId, boolean status) {
        mFormGroupInstanceRepository.updateValue("isDeleted", status,
                "id = ? and projectId = ?", instanceId, prjID.toString());
    }

    /**
     * Deletes FormGroupInstance from the database.
     */
    public void deleteFormGroupInstance(Long prjID, String instanceId) {
        mFormGroupInstanceRepository.delete("id=? and projectId = ?", instanceId, prjID.toString());
    }

    /***
     * Returns all newly added group instances for the given projectId.
     */
    public List<FormGroupInstance> getNewGroupInstances(Long projectLocalId) {
        return mFormGroupInstanceRepository.getAddedFormGroupInstances(projectLocalId, true);
    }

    public boolean hasDirtyGroupInstances(long projectId) {
        return mFormGroupInstanceRepository.hasDirtyGroupInstances(projectId);
    }
}
