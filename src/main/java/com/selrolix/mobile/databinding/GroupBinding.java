/*
 * Binds a group detail layout to a GroupViewModel, filling the amount, dimensions and notes text
 * views. setVm registers the model in observed slot 0 and sets dirty bit 0x1, and invalidateAll
 * sets bit 0x2. executeBindings takes both bits under the lock and, if either is set, rereads all
 * three values. Only a whole-object change event from the model triggers a refresh, so
 * notifications for single properties leave the views as they are. The app bar, toolbar, button,
 * description and line item list are exposed as fields but receive no values from the model.
 */
package com.selrolix.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.mobile.BR;
import com.selrolix.mobile.R;
import com.selrolix.mobile.vm.GroupViewModel;

public class GroupBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // These five views are found by ID at slots 4 to 8; slots 0 to 3 come from binding tags,
        // which are cleared below.
        viewsWithIds.put(R.id.group_cell_line_item_list, 4);
        viewsWithIds.put(R.id.appbar, 5);
        viewsWithIds.put(R.id.collapsingtoolbar, 6);
        viewsWithIds.put(R.id.group_description, 7);
        viewsWithIds.put(R.id.group_cell_button, 8);
    }
    // views
    @NonNull
    public final AppBarLayout appbar;
    @NonNull
    public final CollapsingToolbarLayout collapsingtoolbar;
    @NonNull
    public final TextView groupCellAmount;
    @NonNull
    public final ImageButton groupCellButton;
    @NonNull
    public final TextView groupCellDimensions;
    // variables
    private GroupViewModel viewModel;
    @NonNull
    public final TextView groupCellNotes;
    @NonNull
    public final CoordinatorLayout groupCellGroupHeader;
    @NonNull
    public final ListView groupCellLineItemList;
    @NonNull
    public final LinearLayout groupDescription;
    // dirty flag
    private  long pendingFlags = -1;

    public GroupBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Nine slots, indexes 0 to 8, matching the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, includes, viewsWithIds);
        this.appbar = (AppBarLayout) bindings[5];
        this.collapsingtoolbar = (CollapsingToolbarLayout) bindings[6];
        this.groupCellAmount = (TextView) bindings[1];
        this.groupCellAmount.setTag(null);
        this.groupCellButton = (ImageButton) bindings[8];
        this.groupCellDimensions = (TextView) bindings[2];
        this.groupCellDimensions.setTag(null);
        this.groupCellGroupHeader = (CoordinatorLayout) bindings[0];
        this.groupCellGroupHeader.setTag(null);
        this.groupCellLineItemList = (ListView) bindings[4];
        this.groupCellNotes = (TextView) bindings[3];
        this.groupCellNotes.setTag(null);
        this.groupDescription = (LinearLayout) bindings[7];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x2 requests a full refresh. It replaces the flags because the only mask used, 0x3,
     * already includes it.
     */
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Starts true, since pendingFlags begins at -1, and stays true until executeBindings clears
     * the bits.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        if (BR.vm == variableId) {
            setVm((GroupViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * updateRegistration swaps the observed model before the field changes. For null it
     * unregisters, and the next pass clears the three texts.
     */
    public void setVm(@Nullable GroupViewModel Vm) {
        updateRegistration(0, Vm);
        this.viewModel = Vm;
        synchronized(this) {
            pendingFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVm((GroupViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only BR._all is handled; events for a single property return false and schedule no rebind.
     */
    private boolean onChangeVm(GroupViewModel Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    pendingFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String vmNotes = null;
        String vmDimension = null;
        String vmSubtotal = null;
        // Snapshot and clear under the lock, so bits set during the pass survive for the next one.
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        // field initialization
        GroupViewModel vm = viewModel;

        // Both blocks test 0x3, so any pending bit rereads and rewrites all three views; with vm
        // null each gets null text.
        if ((dirtyFlags & 0x3L) != 0) {

                if (vm != null) {
                    // read vm.notes
                    vmNotes = vm.getNotes();
                    // read vm.dimension
                    vmDimension = vm.getDimension();
                    // read vm.subtotal
                    vmSubtotal = vm.getSubtotal();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.groupCellAmount, vmSubtotal);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.groupCellDimensions, vmDimension);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.groupCellNotes, vmNotes);
        }
    }
    @NonNull
    public static GroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component registered with DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static GroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates R.layout.group through DataBindingUtil, which returns the binding created for
        // the inflated root.
        return (GroupBinding)DataBindingUtil.<GroupBinding>inflate(inflater, R.layout.group, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static GroupBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise construction stops with a
        // RuntimeException naming the tag found.
        if (!"layout/group_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GroupBinding(bindingComponent, view);
    }
}
