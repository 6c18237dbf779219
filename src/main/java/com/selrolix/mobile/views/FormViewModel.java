/*
 * Builds one HeaderViewModel per header from a flat, ordered list of controls and the saved
 * responses, then answers lookups by header, group and control id. A Header-type control starts a
 * HeaderViewModel holding every control that shares its header id, and the first control with
 * header id "-1" starts the headerless one. Most lookups call through the map result directly, so
 * they need the header id to be present.
 */
package com.selrolix.mobile.views;

import com.selrolix.mobile.data.forms.Control;
import com.selrolix.mobile.data.forms.ControlType;
import com.selrolix.mobile.data.forms.FormDataProvider;
import com.selrolix.mobile.data.forms.FormGroup;
import com.selrolix.mobile.data.forms.FormResponses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Aggregates the HeaderViewModels of a form, keyed by header id.
 * Controls without a header ("-1") are collected under a single HeaderViewModel.
 */
public class FormViewModel {

    /**
     * LinkedHashMap keeps headers in the order their starting control appears in the list, and
     * getAllHeaderViewModels returns them in that order.
     */
    private Map<String, HeaderViewModel> mHeaderViewModels = new LinkedHashMap<>();

    public FormViewModel(FormResponses response, ArrayList<Control> newControlsList, long projectId, FormDataProvider contextDelegate) {

        boolean isNoHeader;
        // Makes sure the "-1" entry is built only at the first headerless control.
        boolean firstNoHeader = false;

        for (Control control: newControlsList) {
            isNoHeader = control.getHeaderId().equals("-1");

            // For controls [A(-1), H1 Header, B(H1), C(-1)], entries are made only at A and at H1.
            // B and C get in only through getAllControlsWithHeader.
            if ((isNoHeader && !firstNoHeader) || control.getControlType() ==  ControlType.Header) {
                // The saved group for this header may be missing, and HeaderViewModel then gets
                // null and builds one default group.
                FormGroup formGroup = response.getGroups().get(control.getHeaderId());

                HeaderViewModel headerViewModel = new HeaderViewModel(projectId, isNoHeader ? null : control, formGroup, getAllControlsWithHeader(control.getHeaderId(), newControlsList), contextDelegate);
                mHeaderViewModels.put(control.getHeaderId(), headerViewModel);

                if (isNoHeader) {
                    firstNoHeader = true;
                }
            }
        }
    }

    /**
     * Scans the whole list once per header and keeps list order. A repeated control id leaves the
     * later control in the first slot.
     */
    private Map<String, Control> getAllControlsWithHeader(String headerId, ArrayList<Control> controls) {
        Map<String, Control> controlViewModels = new LinkedHashMap<>();

        for (Control control: controls) {
            if (control.getHeaderId().equals(headerId)) {
                controlViewModels.put(control.getId(), control);
            }
        }
        return controlViewModels;
    }

    public Collection<HeaderViewModel> getAllHeaderViewModels() {
        return mHeaderViewModels.values();
    }

    public ControlViewModel getControlViewModel(String headerId, String groupId, String controlId) {
        // A missing group gives null rather than an exception, but a missing header id does not.
        return mHeaderViewModels.get(headerId).getGroup(groupId) != null
                ? mHeaderViewModels.get(headerId).getGroup(groupId).getControlViewModel(controlId)
                : null;
    }

    public String getGroupSuffix(String headerId, String groupId) {
        return mHeaderViewModels.get(headerId).getGroupSuffix(groupId);
    }

    public boolean groupExists(String headerId, String groupId) {
        return mHeaderViewModels.get(headerId).getGroup(groupId) != null;
    }

    public HeaderViewModel getHeaderViewModel(String headerId) {
        return mHeaderViewModels.get(headerId);
    }

    public String getHeaderLabel(String headerId) {
        return mHeaderViewModels.get(headerId).getHeaderControl().getLabel();
    }

    public int getGroupSizeForHeaderViewModel(String headerId) {
        return mHeaderViewModels.get(headerId).getGroups().size();
    }

    public boolean headerIsRepeatable(String headerId) {
        return mHeaderViewModels.get(headerId).getHeaderControl().isRepeatable();
    }

    public boolean containsHeaderViewModel(String headerId) {
        return mHeaderViewModels.containsKey(headerId);
    }
}
