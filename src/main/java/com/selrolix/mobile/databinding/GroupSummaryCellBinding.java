/*
 * Shows a GroupSummaryViewModel's name and total in a cell with two text views. setGroupSummary
 * stores the model and sets dirty bit 0x1, and executeBindings copies the model's name and total
 * fields into the title and value views. The model is never registered as an observable. Later
 * edits to its fields therefore appear only after setGroupSummary is called again or the binding
 * is invalidated.
 */
package com.selrolix.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrolix.mobile.BR;
import com.selrolix.mobile.vm.GroupSummaryViewModel;

public class GroupSummaryCellBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because no view is found by ID here; all three are found through binding tags.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    // views
    @NonNull
    public final TextView itemDefinitionTitle;
    @NonNull
    public final TextView itemDefinitionValue;
    // variables
    private GroupSummaryViewModel viewModel;
    @NonNull
    private final LinearLayout detailsLayout;
    // dirty flag
    private  long pendingFlags = -1;

    public GroupSummaryCellBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed slots, which is why onFieldChange never has an event to handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.itemDefinitionTitle = (TextView) bindings[1];
        this.itemDefinitionTitle.setTag(null);
        this.itemDefinitionValue = (TextView) bindings[2];
        this.itemDefinitionValue.setTag(null);
        this.detailsLayout = (LinearLayout) bindings[0];
        this.detailsLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x2 marks a full refresh and is covered by the 0x3 mask in executeBindings.
     */
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x2L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        if (BR.groupSummary == variableId) {
            setGroupSummary((GroupSummaryViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Unlike setters that observe their model, this makes no updateRegistration call, so only this
     * setter or invalidateAll marks the cell dirty.
     */
    public void setGroupSummary(@Nullable GroupSummaryViewModel GroupSummary) {
        this.viewModel = GroupSummary;
        synchronized(this) {
            pendingFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.groupSummary);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String groupSummaryTotal = null;
        String groupSummaryName = null;
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        // field initialization
        GroupSummaryViewModel groupSummary = viewModel;

        // 0x3 covers both bits. name and total are read directly as fields, and a null summary
        // leaves both views with null text.
        if ((dirtyFlags & 0x3L) != 0) {

                if (groupSummary != null) {
                    // read groupSummary.total
                    groupSummaryTotal = groupSummary.total;
                    // read groupSummary.name
                    groupSummaryName = groupSummary.name;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemDefinitionTitle, groupSummaryName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.itemDefinitionValue, groupSummaryTotal);
        }
    }
    @NonNull
    public static GroupSummaryCellBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise construction stops with a
        // RuntimeException naming the tag found.
        if (!"layout/group_summary_cell_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GroupSummaryCellBinding(bindingComponent, view);
    }
}
