/*
 * Connects layout resources to their binding classes for the data binding library. getDataBinder
 * compares a layout id against each known layout and binds the view. getLayoutId finds a tag's
 * index in LAYOUT_TAGS and returns the id at the same index of LAYOUT_IDS, and convertBrIdToString
 * reads BR_NAMES at the given id. The two layout arrays must keep equal length and matching order,
 * and BR_NAMES must hold each name at the index equal to its BR id.
 */
package android.databinding;

import android.view.View;

import com.selrolix.mobile.R;
import com.selrolix.mobile.databinding.CompleteBinding;
import com.selrolix.mobile.databinding.GroupBinding;
import com.selrolix.mobile.databinding.GroupSummaryCellBinding;
import com.selrolix.mobile.databinding.ImagesBinding;
import com.selrolix.mobile.databinding.LineItemInfoFragmentBinding;
import com.selrolix.mobile.databinding.ProjectInfoBinding;

/**
 * Maps each binding layout to its binding class, for {@link DataBindingUtil}.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    /**
     * Index i here pairs with index i of LAYOUT_IDS: "layout/group_0" sits at index 1, so
     * getLayoutId returns R.layout.group for it.
     */
    private static final String[] LAYOUT_TAGS = {
            "layout/complete_0", "layout/group_0", "layout/group_summary_cell_0", "layout/images_0",
            "layout/line_item_info_fragment_0", "layout/project_info_0"};
    // ImagesBinding's layout is activity_images_view, its tag keeps the binding's name
    private static final int[] LAYOUT_IDS = {
            R.layout.complete, R.layout.group, R.layout.group_summary_cell, R.layout.activity_images_view,
            R.layout.line_item_info_fragment, R.layout.project_info};

    /**
     * Position equals BR id: index 10 is "groupSummary", matching BR.groupSummary = 10, so a new
     * BR id needs its name inserted at that same position.
     */
    private static final String[] BR_NAMES = {
            "_all", "allowableAdapter", "allowableId", "estimateTypeAdapter", "estimateTypeId",
            "estimateTypeLabelColor", "estimatorId", "estimatorsAdapter", "fileNumberLabelColor",
            "grossLivingArea", "groupSummary", "groupSummaryAdapter", "imageUrl", "jobBegan",
            "jobBeganLabelColor", "jobCompleted", "jobCompletedLabelColor", "lineItemImageIconVisibility",
            "lineItemImageVisibility", "myPricingAdapter", "myPricingId", "pricingSectionMissingMsgVisibility",
            "pricingSectionVisibility", "statusButtonText", "taxJurisdiction", "taxJurisdictionAdapter", "vm"};

    /**
     * Tries the six layout ids in order, and a match binds the existing view through that binding
     * class's static bind with the component passed on. Any other id, including 0 from an unknown
     * tag, returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.complete) {
            return CompleteBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.group) {
            return GroupBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.group_summary_cell) {
            return GroupSummaryCellBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_images_view) {
            return ImagesBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.line_item_info_fragment) {
            return LineItemInfoFragmentBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.project_info) {
            return ProjectInfoBinding.bind(view, bindingComponent);
        }
        return null;
    }

    // no binding layout has a merge root, so none binds several views
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Linear scan over the six tags. Calling equals on the array element means a null tag matches
     * nothing and ends in 0 rather than throwing, and 0 then matches no layout in getDataBinder.
     */
    int getLayoutId(String tag) {
        for (int i = 0; i < LAYOUT_TAGS.length; i++) {
            if (LAYOUT_TAGS[i].equals(tag)) {
                return LAYOUT_IDS[i];
            }
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // BR_NAMES has 27 entries, so ids 0 to 26 map to names (26 gives "vm"), while -1 or 27
        // give null instead of an index exception.
        return id < 0 || id >= BR_NAMES.length ? null : BR_NAMES[id];
    }
}
