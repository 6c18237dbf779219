/*
 * Bundles a group's id, its order number and its controls' view models, and gathers the answers
 * those view models currently hold. The passed control map is stored as is, so later changes to it
 * show through here.
 */
package com.selrolix.mobile.views;

import com.selrolix.mobile.data.forms.FormAnswer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds the ControlViewModels of one group instance of a header, keyed by control id.
 */
public class GroupViewModel {
    private String mGroupId;
    private Map<String, ControlViewModel> mControlViewModels;
    /**
     * Fixed at creation; HeaderViewModel sets it to one above the highest order id among the
     * groups already present.
     */
    private final int mOrderId;

    public GroupViewModel(String groupId, Map<String, ControlViewModel> controls, int orderId) {
        mControlViewModels = controls;
        mGroupId = groupId;
        mOrderId = orderId;
    }

    public List<FormAnswer> getFormAnswersList() {
        List<FormAnswer> formAnswers = new ArrayList<>();

        // Answers come out in the map's iteration order, which for the LinkedHashMap built by
        // HeaderViewModel is the template's control order.
        for (ControlViewModel controlView: mControlViewModels.values()) {
            formAnswers.add(controlView.getFormAnswer());
        }

        return formAnswers;
    }

    public String getId() {
        return mGroupId;
    }

    public Collection<ControlViewModel> getControlViewModels() {
        return mControlViewModels.values();
    }

    public ControlViewModel getControlViewModel(String controlId) {
        return mControlViewModels.get(controlId);
    }

    public int getOrderId() {
        return mOrderId;
    }
}
