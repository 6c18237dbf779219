/*
 * Binds a completion screen's views to a BaseCompleteViewModel. The constructor looks up 22 views,
 * and setVm registers the model as the observed object in slot 0 and marks it dirty.
 * executeBindings later copies model values into the views. Change events from the model arrive
 * through onFieldChange and onChangeVm, which set bits in pendingFlags. executeBindings takes and
 * clears those bits under the instance lock and refreshes only the view groups they select: most
 * texts, visibilities and the status button listener refresh together, while the line item adapter
 * and the status button label each have their own bit so they can refresh alone.
 */
package com.selrolix.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrolix.mobile.BR;
import com.selrolix.mobile.R;
import com.selrolix.mobile.adapters.GroupSummaryAdapter;
import com.selrolix.mobile.views.RemeasuredListView;
import com.selrolix.mobile.vm.BaseCompleteViewModel;

public class CompleteBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view IDs to slots 17 to 21 of the bindings array, so those views are found by ID; slots
     * 0 to 16 are found through binding tags instead.
     */
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.estimate_total_adj, 17);
        viewsWithIds.put(R.id.item_definition_title, 18);
        viewsWithIds.put(R.id.labor_minimums_row, 19);
        viewsWithIds.put(R.id.offline_header, 20);
        viewsWithIds.put(R.id.message_text, 21);
    }
    // views
    @NonNull
    public final TextView address;
    @NonNull
    public final LinearLayout estimateReviewAndTotals;
    @NonNull
    public final TextView estimateTotalAdj;
    @NonNull
    public final TextView fileNum;
    @NonNull
    public final TextView grandTotal;
    @NonNull
    public final TextView itemDefinitionTitle;
    @NonNull
    public final RelativeLayout laborMinimumsRow;
    // variables
    private BaseCompleteViewModel viewModel;
    /**
     * A single listener reused on every rebind; setValue points it at the current model instead of
     * allocating a new listener each pass.
     */
    private OnClickListenerImpl onStatusButtonClickListener;
    @NonNull
    private final RelativeLayout detailsLayout;
    @NonNull
    private final TextView taxText;
    @NonNull
    private final TextView laborMinimumsText;
    @NonNull
    private final TextView adjustmentsText;
    @NonNull
    private final RelativeLayout taxRow;
    @NonNull
    private final RelativeLayout laborRow;
    @NonNull
    private final RelativeLayout adjustmentsRow;
    @NonNull
    private final RemeasuredListView lineItemList;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final TextView offlineHeader;
    @NonNull
    public final TextView priceList;
    @NonNull
    public final LinearLayout pricingMissingMsgSection;
    @NonNull
    public final Button statusButton;
    @NonNull
    public final TextView subTotal;
    @NonNull
    public final TextView taxJurisdiction;
    // dirty flag
    private  long pendingFlags = -1;

    /**
     * Passing 1 to the superclass reserves one observed-object slot, index 0, which setVm fills.
     * Views found through binding tags have their tag cleared after lookup, while the views found
     * only by ID (slots 17 to 21) keep theirs.
     */
    public CompleteBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // The array has 22 slots, indexes 0 to 21, matching the highest index read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, includes, viewsWithIds);
        this.address = (TextView) bindings[1];
        this.address.setTag(null);

        this.estimateReviewAndTotals = (LinearLayout) bindings[8];
        this.estimateReviewAndTotals.setTag(null);

        this.estimateTotalAdj = (TextView) bindings[17];
        this.fileNum = (TextView) bindings[2];
        this.fileNum.setTag(null);

        this.grandTotal = (TextView) bindings[14];
        this.grandTotal.setTag(null);

        this.itemDefinitionTitle = (TextView) bindings[18];
        this.laborMinimumsRow = (RelativeLayout) bindings[19];
        this.detailsLayout = (RelativeLayout) bindings[0];
        this.detailsLayout.setTag(null);
        this.taxText = (TextView) bindings[11];
        this.taxText.setTag(null);
        this.laborMinimumsText = (TextView) bindings[12];
        this.laborMinimumsText.setTag(null);
        this.adjustmentsText = (TextView) bindings[13];
        this.adjustmentsText.setTag(null);
        this.taxRow = (RelativeLayout) bindings[3];
        this.taxRow.setTag(null);
        this.laborRow = (RelativeLayout) bindings[5];
        this.laborRow.setTag(null);
        this.adjustmentsRow = (RelativeLayout) bindings[7];
        this.adjustmentsRow.setTag(null);
        this.lineItemList = (RemeasuredListView) bindings[9];
        this.lineItemList.setTag(null);
        this.messageText = (TextView) bindings[21];
        this.offlineHeader = (TextView) bindings[20];
        this.priceList = (TextView) bindings[4];
        this.priceList.setTag(null);
        this.pricingMissingMsgSection = (LinearLayout) bindings[15];
        this.pricingMissingMsgSection.setTag(null);
        this.statusButton = (Button) bindings[16];
        this.statusButton.setTag(null);
        this.subTotal = (TextView) bindings[10];
        this.subTotal.setTag(null);
        this.taxJurisdiction = (TextView) bindings[6];
        this.taxJurisdiction.setTag(null);
        // Stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Ends with a full refresh request so the first executeBindings pass writes every bound
        // view.
        invalidateAll();
    }

    /**
     * Bit 0x8 means refresh everything. It replaces the flags rather than ORing them, because
     * every mask tested in executeBindings (0x9, 0xd, 0xb) already includes it.
     */
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * True while any dirty bit is set. The field starts at -1, with all bits set, so a binding
     * counts as pending even before invalidateAll runs.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.vm is accepted; any other id returns false so the caller knows the variable is not
     * part of this layout. A value of the wrong type makes the cast throw ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        if (BR.vm == variableId) {
            setVm((BaseCompleteViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * Order matters: updateRegistration moves the change listener from the old model to the new
     * one, or drops it for null, before the field is swapped. Bit 0x1 then marks every
     * model-driven view dirty, and a rebind is requested.
     */
    public void setVm(@Nullable BaseCompleteViewModel Vm) {
        updateRegistration(0, Vm);
        this.viewModel = Vm;
        synchronized(this) {
            pendingFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    public BaseCompleteViewModel getVm() {
        return viewModel;
    }

    /**
     * Slot 0 is the only observed object, so events for any other slot return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVm((BaseCompleteViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a model property id into a dirty bit: 0x1 for a whole-object change, 0x2 for
     * groupSummaryAdapter and 0x4 for statusButtonText. Returning true tells the base class to
     * schedule a rebind; any other property id returns false and causes no refresh.
     */
    private boolean onChangeVm(BaseCompleteViewModel Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    pendingFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.groupSummaryAdapter) {
            synchronized(this) {
                    pendingFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.statusButtonText) {
            synchronized(this) {
                    pendingFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Locals start as null or 0. When vm is null, the texts are therefore cleared, every
        // visibility becomes 0 (View.VISIBLE) and the button listener is removed.
        long dirtyFlags = 0;
        String vmAdjustments = null;
        int vmVisibilityForEstimateViews = 0;
        String vmGrandTotal = null;
        String vmStatusButtonText = null;
        String vmJurisdiction = null;
        String vmLaborMinimums = null;
        String vmTax = null;
        View.OnClickListener vmOnStatusButtonClickedAndroidViewViewOnClickListener = null;
        int vmConnectionRequiredMsgVisibility = 0;
        GroupSummaryAdapter vmGroupSummaryAdapter = null;
        String vmFileNumber = null;
        String vmPriceListName = null;
        String vmAddress = null;
        String vmSubTotal = null;
        // Taking a snapshot and clearing it under the lock means a change that arrives while views
        // are being written sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        // field initialization
        BaseCompleteViewModel vm = viewModel;

        // 0xf is the union of all four bits; when none is set, nothing is read or written.
        if (((dirtyFlags & 0xfL)) != 0) {

                // 0x9 is the model-replaced bit plus the full-refresh bit, so a single-property
                // change (0x2 or 0x4) skips these eleven reads.
                if ((dirtyFlags & 0x9L) != 0) {

                        // The listener is attached only for a non-null model; setValue hands back
                        // the shared instance.
                        if (vm != null) {
                            // read vm.adjustments
                            vmAdjustments = vm.getAdjustments();
                            // read vm.grandTotal
                            vmGrandTotal = vm.getGrandTotal();
                            // read vm.connectionRequiredMsgVisibility
                            vmConnectionRequiredMsgVisibility = vm.getConnectionRequiredMsgVisibility();
                            // read vm.jurisdiction
                            vmJurisdiction = vm.getJurisdiction();
                            // read vm.address
                            vmAddress = vm.getAddress();
                            // read vm.laborMinimums
                            vmLaborMinimums = vm.getLaborMinimums();
                            // read vm.tax
                            vmTax = vm.getTax();
                            // read vm.fileNumber
                            vmFileNumber = vm.getFileNumber();
                            // read vm.priceListName
                            vmPriceListName = vm.getPriceListName();
                            // read vm.subTotal
                            vmSubTotal = vm.getSubTotal();
                            // read vm.visibilityForEstimateViews
                            vmVisibilityForEstimateViews = vm.getVisibilityForEstimateViews();
                            // read (vm)::onStatusButtonClicked
                            vmOnStatusButtonClickedAndroidViewViewOnClickListener = (((onStatusButtonClickListener == null) ? (onStatusButtonClickListener = new CompleteBinding.OnClickListenerImpl()) : onStatusButtonClickListener).setValue(vm));
                        }
                }
                // 0xd adds bit 0x4. For example, dirty 0x4 from a statusButtonText change gives
                // 0x4 & 0x9 = 0 and 0x4 & 0xb = 0, so only this test passes and only the button
                // label is rewritten.
                if ((dirtyFlags & 0xdL) != 0) {

                        if (vm != null) {
                            // read vm.statusButtonText
                            vmStatusButtonText = vm.getStatusButtonText();
                        }
                }
                // 0xb adds bit 0x2, so a groupSummaryAdapter change replaces the list's adapter
                // without touching any text field.
                if ((dirtyFlags & 0xbL) != 0) {

                        if (vm != null) {
                            // read vm.groupSummaryAdapter
                            vmGroupSummaryAdapter = vm.getGroupSummaryAdapter();
                        }
                }
        }
        // One estimate visibility value drives the totals section and the tax, labor and
        // adjustments rows, so they show and hide together.
        if ((dirtyFlags & 0x9L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.address, vmAddress);
            this.estimateReviewAndTotals.setVisibility(vmVisibilityForEstimateViews);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileNum, vmFileNumber);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.grandTotal, vmGrandTotal);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.taxText, vmTax);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.laborMinimumsText, vmLaborMinimums);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.adjustmentsText, vmAdjustments);
            this.taxRow.setVisibility(vmVisibilityForEstimateViews);
            this.laborRow.setVisibility(vmVisibilityForEstimateViews);
            this.adjustmentsRow.setVisibility(vmVisibilityForEstimateViews);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceList, vmPriceListName);
            this.pricingMissingMsgSection.setVisibility(vmConnectionRequiredMsgVisibility);
            // When vm is null this passes null, which removes any earlier click handler.
            this.statusButton.setOnClickListener(vmOnStatusButtonClickedAndroidViewViewOnClickListener);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subTotal, vmSubTotal);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.taxJurisdiction, vmJurisdiction);
        }
        // Runs when the adapter, the model or everything changed; a null model sets a null
        // adapter.
        if ((dirtyFlags & 0xbL) != 0) {

            this.lineItemList.setAdapter(vmGroupSummaryAdapter);
        }
        // The label is written apart from the listener set above because it has its own dirty bit.
        if ((dirtyFlags & 0xdL) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusButton, vmStatusButtonText);
        }
    }
    @NonNull
    public static CompleteBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; a view from any other layout fails here at once
        // rather than later on a cast.
        if (!"layout/complete_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CompleteBinding(bindingComponent, view);
    }
    /**
     * Forwards clicks to the model's onStatusButtonClicked and holds no other state.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private BaseCompleteViewModel value;
        public OnClickListenerImpl setValue(BaseCompleteViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller set or clear the button's listener
            // in one expression.
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Uses the model last passed to setValue, so a rebind with a new model redirects later
            // clicks.
            this.value.onStatusButtonClicked(arg0);
        }
    }
}
