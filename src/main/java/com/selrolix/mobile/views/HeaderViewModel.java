/*
 * Builds and manages the group instances of one form header, each a GroupViewModel made from a
 * shared template of the header's controls. The constructor makes one group per saved
 * FormGroupInstance, or one default group when none is saved, and asks the listener to create a
 * stored instance for a default group of a real header. duplicate appends a fresh group, and
 * deleteDuplicateGroup with undoDuplicateGroupDeletion removes a group and reinserts it at its old
 * index.
 */
package com.selrolix.mobile.views;

import com.google.common.collect.Lists;
import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormGroup;
import com.selrolix.mobile.data.forms.FormGroupInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HeaderViewModel {
    private Control mHeaderControl;
    private List<GroupViewModel> mGroups = new ArrayList<>();
    private CreateFormGroupInstanceListener mCreateFormGroupInstanceListener;
    /**
     * The control id to Control template for every group, including groups added later by
     * duplicate.
     */
    private final Map<String, Control> mGroupControlsTemplate;
    private final long mProjectId;
    /**
     * Only the latest deletion is kept, and undo restores that one.
     */
    private GroupViewModel mDeletedGroup;
    private int mDeletedGroupIndex;

    public HeaderViewModel(long projectId, Control headerControl, FormGroup formGroup, Map<String, Control> headerGroupControls, CreateFormGroupInstanceListener contextDelegate) {
        mHeaderControl = headerControl;
        mProjectId = projectId;
        mGroupControlsTemplate = headerGroupControls;
        mCreateFormGroupInstanceListener = contextDelegate;

        // With no saved FormGroup one default group is made; with one, there are exactly as many
        // groups as it has instances, which may be zero.
        int howManyGroups = 1;
        List<Map.Entry<String, FormGroupInstance>> groupInstanceMap = null;

        if (formGroup != null) {
            howManyGroups = formGroup.getGroupInstances().size();
            groupInstanceMap = Lists.newArrayList(formGroup.getGroupInstances().entrySet());
        }

        for (int x = 0; x < howManyGroups; x++) {
            Map.Entry<String, FormGroupInstance> groupKeyValue = null;
            String groupId;

            if (groupInstanceMap != null && x < groupInstanceMap.size()) {
                groupKeyValue = groupInstanceMap.get(x);
            }

            if (groupKeyValue == null) {
                if (headerControl == null) {
                    // Headerless controls share the fixed group id "-1", and the listener is not
                    // called.
                    groupId = "-1";
                } else {
                    // A repeatable header gets a random UUID; a non-repeatable one reuses the
                    // header's own id as its single group id.
                    groupId = headerControl.isRepeatable() ? UUID.randomUUID().toString() : headerControl.getId();
                    mCreateFormGroupInstanceListener.onCreateFormGroupInstance(headerControl.getId(), groupId);
                }
                duplicateGroup(groupId, null, headerGroupControls);
            } else {
                duplicateGroup(groupKeyValue.getKey(), groupKeyValue.getValue(), headerGroupControls);
            }
        }
    }

    /**
     * Uses the saved answer when the instance has one for the control id, and a new empty answer
     * otherwise.
     */
    private void duplicateGroup(String groupId, FormGroupInstance formGroupInstance, Map<String, Control> controls) {
        Map<String, ControlViewModel> controlViewModelList = new LinkedHashMap<>();
        FormAnswer formAnswer;
        for (Control control: controls.values()) {
            formAnswer = getFormAnswer(formGroupInstance, control.getId());
            if (formAnswer == null) {
                formAnswer = getNewFormAnswer(control.getHeaderId(), groupId, control.getId());
            }
            controlViewModelList.put(control.getId(), new ControlViewModel(control, formAnswer, getHeaderLabel()));
            // The group id is taken from each answer in turn, so a saved group ends up with its
            // last answer's group id. With an empty template the passed id stays.
            groupId = formAnswer.getGroupId();
        }
        // The order id is computed before the group is added: with groups ordered 1 and 3 the new
        // one gets 4, and with no groups it gets 1.
        mGroups.add(new GroupViewModel(groupId, controlViewModelList, getNextGroupOrderId()));
    }

    private int getNextGroupOrderId() {
        List<GroupViewModel> groupViewModels = getGroups();
        int groupOrderId = 0;
        for (GroupViewModel groupViewModel : groupViewModels) {
            int otherItemOrderId = groupViewModel.getOrderId();
            groupOrderId = groupOrderId < otherItemOrderId ? otherItemOrderId : groupOrderId;
        }
        return groupOrderId + 1;
    }

    private FormAnswer getNewFormAnswer(String headerId, String groupId, String controlId) {
        FormAnswer formAnswer = new FormAnswer();
        formAnswer.setHeaderId(headerId);
        formAnswer.setGroupId(groupId);
        formAnswer.setControlId(controlId);
        formAnswer.setProjectId(mProjectId);
        return formAnswer;
    }

    private FormAnswer getFormAnswer(FormGroupInstance formGroupInstance, String controlId) {
        boolean isFormGroupInstanceNonNull = formGroupInstance != null;

        return (isFormGroupInstanceNonNull && formGroupInstance.getAnswers().get(controlId) != null)
                ? formGroupInstance.getAnswers().get(controlId)
                : null;
    }

    public List<GroupViewModel> getGroups() {
        return mGroups;
    }

    public GroupViewModel getGroup(String groupId) {
        for(GroupViewModel groupViewModel: mGroups) {
            if (groupViewModel.getId().equals(groupId)) {
                return groupViewModel;
            }
        }
        return null;
    }

    public Control getHeaderControl() {
        return mHeaderControl;
    }

    public FormGroupInstance duplicate() {
        //creates a new group from the group control model
        final String groupId = UUID.randomUUID().toString();
        duplicateGroup(groupId, null, mGroupControlsTemplate);
        GroupViewModel groupViewModel = getGroup(groupId);
        return groupViewModel != null
          ? new FormGroupInstance(
              mProjectId,
              mHeaderControl.getId(),
              groupId,
              groupViewModel.getOrderId())
          : null;
    }

    public void deleteDuplicateGroup(String groupId) {
        // The index is saved before removal so that undo can reinsert the group at the same
        // position.
        mDeletedGroupIndex = getIndexOfGroup(groupId);
        mDeletedGroup =  getGroup(groupId);
        getGroups().remove(mDeletedGroup);
    }

    public List<FormAnswer> undoDuplicateGroupDeletion() {
        List<FormAnswer> formAnswerList =  mDeletedGroup.getFormAnswersList();
        mGroups.add(mDeletedGroupIndex, mDeletedGroup);
        return formAnswerList;
    }

    private int getIndexOfGroup(String groupId) {
        int x = 0;
        for(GroupViewModel groupViewModel: mGroups) {
            if (groupViewModel.getId().equals(groupId)) {
                return x;
            }
            x++;
        }
        return -1;
    }

    public String getGroupSuffix(String groupId) {
        // The first group gets "" and the third gets " 3"; an unknown id gives index -1 and so
        // also "".
        int xthItem = getIndexOfGroup(groupId) + 1;
        return xthItem > 1 ? " " + String.valueOf(xthItem) : "";
    }

    public String getHeaderLabel() {
        return mHeaderControl == null ? "" : mHeaderControl.getLabel();
    }

    public FormAnswer getDimensionAnswer(String groupId) {
        return mHeaderControl != null
                ? getGroup(groupId).getControlViewModel(mHeaderControl.getHeaderId()).getFormAnswer()
                : null;
    }

    /**
     * Called by the constructor for a default group of a real header, with the header id and the
     * new group id.
     */
    public interface CreateFormGroupInstanceListener {
        public void onCreateFormGroupInstance(String headerId, String groupId);
    }
}
