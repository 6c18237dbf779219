/*
 * Keeps the widgets of the project_info layout and a ProjectInfoViewModel in step in both
 * directions. The constructor finds the views once through mapBindings. From then on,
 * property-change events from the view model arrive in onChangeVm, which sets one bit per property
 * in mDirtyFlags and asks for a rebind. A later executeBindings pass reads only the properties
 * whose bits are set and pushes them into the widgets. The reverse path runs through the
 * InverseBindingListener fields: when a spinner selection or an edit text changes, the listener
 * reads the widget and writes the value to the current view model. mDirtyFlags is shared by these
 * paths and is only read or written while holding this binding's lock.
 */
package com.selrolix.mobile.databinding;

import com.selrolix.mobile.BR;
import com.selrolix.mobile.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a single variable, the view model, observed as local field 0. While it is null, each bound
 * widget gets the default values declared in executeBindings: null text, color 0, visibility 0 and
 * enabled false. User edits are also dropped by the inverse listeners while it is null.
 */
public class ProjectInfoBinding extends android.databinding.ViewDataBinding  {

    /**
     * No included layouts are bound, so mapBindings receives null here.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that have an id but no binding expression; the values 21 to 29 are their
        // slots in the 30-entry bindings array, after the tagged views in slots 0 to 20.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.textView2, 21);
        sViewsWithIds.put(R.id.linearLayout, 22);
        sViewsWithIds.put(R.id.gross_living_area_unit, 23);
        sViewsWithIds.put(R.id.estimator_label, 24);
        sViewsWithIds.put(R.id.offline_header, 25);
        sViewsWithIds.put(R.id.tax_jurisdiction, 26);
        sViewsWithIds.put(R.id.textView3, 27);
        sViewsWithIds.put(R.id.textView7, 28);
        sViewsWithIds.put(R.id.textView9, 29);
    }
    // views
    public final android.widget.TextView address;
    /**
     * Each spinner field below is filled by executeBindings with an adapter and a selection, and
     * its selected value flows back through the matching inverse listener.
     */
    public final android.widget.Spinner allowablesSpinner;
    public final android.widget.TextView dateBegan;
    public final android.widget.TextView dateBeganLabel;
    public final android.widget.TextView dateCompleted;
    public final android.widget.TextView dateCompletedLabel;
    public final android.widget.Spinner estimateTypeSpinner;
    public final android.widget.TextView estimateTypeSpinnerLabel;
    public final android.widget.TextView estimatorLabel;
    public final android.widget.Spinner estimatorSpinner;
    public final android.widget.EditText fileNumber;
    public final android.widget.TextView fileNumberLabel;
    public final android.widget.EditText grossLivingArea;
    public final android.widget.TextView grossLivingAreaUnit;
    public final android.widget.Spinner jurisdictionSpinner;
    /**
     * Taken from slot 22 of the id table; executeBindings never writes it.
     */
    public final android.widget.LinearLayout linearLayout;
    /**
     * Root ScrollView from slot 0; it is kept only so its tag can be cleared in the constructor.
     */
    private final android.widget.ScrollView mboundView0;
    public final android.widget.TextView messageText;
    public final android.widget.Spinner myPricingSpinner;
    public final android.widget.TextView offlineHeader;
    public final android.widget.TextView priceListName;
    public final android.widget.LinearLayout pricingInfoSection;
    public final android.widget.LinearLayout pricingMissingMsgSection;
    public final android.widget.TextView projectName;
    public final android.widget.EditText projectNotes;
    public final android.widget.TextView taxJurisdiction;
    /**
     * textView2, textView3, textView7 and textView9 come from the id table, as do linearLayout,
     * estimatorLabel, grossLivingAreaUnit, offlineHeader and taxJurisdiction; none of them is
     * written by executeBindings.
     */
    public final android.widget.TextView textView2;
    public final android.widget.TextView textView3;
    public final android.widget.TextView textView7;
    public final android.widget.TextView textView9;
    // variables
    private com.selrolix.mobile.vm.ProjectInfoViewModel mVm;
    // listeners
    private OnClickListenerImpl mVmOnDatePickerClickedAndroidViewViewOnClickListener;
    /**
     * Reverse path for the allowables spinner: reads the selected entity id through
     * PrmBindingAdapters and stores it with setAllowableId. mVm is copied to a local first, so the
     * null check and the call see the same reference even if setVm runs in between. With no view
     * model the selection is dropped.
     */
    private android.databinding.InverseBindingListener allowablesSpinnerselectedPrmEntityIdAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.allowableId
            //         is vm.setAllowableId((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.selrolix.mobile.utils.binding.PrmBindingAdapters.getPrmEntitySpinnerSelection(allowablesSpinner);
            // localize variables for thread safety
            // vm
            com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.setAllowableId((java.lang.String) callbackArg_0)
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setAllowableId(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern as the allowables listener, but for the estimate type spinner and
     * setEstimateTypeId.
     */
    private android.databinding.InverseBindingListener estimateTypeSpinnerselectedPrmEntityIdAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.estimateTypeId
            //         is vm.setEstimateTypeId((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.selrolix.mobile.utils.binding.PrmBindingAdapters.getPrmEntitySpinnerSelection(estimateTypeSpinner);
            // localize variables for thread safety
            // vm
            com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.setEstimateTypeId((java.lang.String) callbackArg_0)
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setEstimateTypeId(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for the estimator spinner, writing through setEstimatorId.
     */
    private android.databinding.InverseBindingListener estimatorSpinnerselectedPrmEntityIdAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.estimatorId
            //         is vm.setEstimatorId((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.selrolix.mobile.utils.binding.PrmBindingAdapters.getPrmEntitySpinnerSelection(estimatorSpinner);
            // localize variables for thread safety
            // vm
            com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.setEstimatorId((java.lang.String) callbackArg_0)
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setEstimatorId(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Writes the EditText's current string to setGrossLivingArea, including empty text; no number
     * parsing happens on this path.
     */
    private android.databinding.InverseBindingListener grossLivingAreaandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.grossLivingArea
            //         is vm.setGrossLivingArea((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(grossLivingArea);
            // localize variables for thread safety
            // vm
            com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.setGrossLivingArea((java.lang.String) callbackArg_0)
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setGrossLivingArea(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Uses the string variant of the selection getter, because this spinner gets an ArrayAdapter
     * of strings rather than an entity adapter.
     */
    private android.databinding.InverseBindingListener jurisdictionSpinnerselectedStringAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.taxJurisdiction
            //         is vm.setTaxJurisdiction((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.selrolix.mobile.utils.binding.PrmBindingAdapters.getStringSpinnerSelection(jurisdictionSpinner);
            // localize variables for thread safety
            // vm
            com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.setTaxJurisdiction((java.lang.String) callbackArg_0)
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setTaxJurisdiction(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same entity-id pattern for the pricing spinner, writing through setMyPricingId.
     */
    private android.databinding.InverseBindingListener myPricingSpinnerselectedPrmEntityIdAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.myPricingId
            //         is vm.setMyPricingId((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = com.selrolix.mobile.utils.binding.PrmBindingAdapters.getPrmEntitySpinnerSelection(myPricingSpinner);
            // localize variables for thread safety
            // vm
            com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.setMyPricingId((java.lang.String) callbackArg_0)
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setMyPricingId(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Writes the notes EditText's string to setProjectNotes on each edit that reaches this
     * listener.
     */
    private android.databinding.InverseBindingListener projectNotesandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of vm.projectNotes
            //         is vm.setProjectNotes((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(projectNotes);
            // localize variables for thread safety
            // vm
            com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
            // vm != null
            boolean vmJavaLangObjectNull = false;
            // vm.setProjectNotes((java.lang.String) callbackArg_0)
            vmJavaLangObjectNull = (vm) != (null);
            if (vmJavaLangObjectNull) {
                vm.setProjectNotes(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = -1L;

    /**
     * The 1 passed to super is the number of observed fields, which here is only the view model at
     * local field id 0. mapBindings fills a 30-slot array: slots 0 to 20 hold the tagged views and
     * slots 21 to 29 come from sViewsWithIds.
     */
    public ProjectInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds);
        this.address = ((android.widget.TextView) bindings[2]);
        // Clears the binding tag that each tagged view carries in the layout; the views from the
        // id table have no such tag and are left alone below.
        this.address.setTag(null);
        this.allowablesSpinner = ((android.widget.Spinner) bindings[19]);
        this.allowablesSpinner.setTag(null);
        this.dateBegan = ((android.widget.TextView) bindings[10]);
        this.dateBegan.setTag(null);
        this.dateBeganLabel = ((android.widget.TextView) bindings[9]);
        this.dateBeganLabel.setTag(null);
        this.dateCompleted = ((android.widget.TextView) bindings[12]);
        this.dateCompleted.setTag(null);
        this.dateCompletedLabel = ((android.widget.TextView) bindings[11]);
        this.dateCompletedLabel.setTag(null);
        this.estimateTypeSpinner = ((android.widget.Spinner) bindings[7]);
        this.estimateTypeSpinner.setTag(null);
        this.estimateTypeSpinnerLabel = ((android.widget.TextView) bindings[6]);
        this.estimateTypeSpinnerLabel.setTag(null);
        // estimatorLabel is from the id table (slot 24), so its tag is not cleared and no binding
        // writes it.
        this.estimatorLabel = ((android.widget.TextView) bindings[24]);
        this.estimatorSpinner = ((android.widget.Spinner) bindings[8]);
        this.estimatorSpinner.setTag(null);
        this.fileNumber = ((android.widget.EditText) bindings[4]);
        this.fileNumber.setTag(null);
        this.fileNumberLabel = ((android.widget.TextView) bindings[3]);
        this.fileNumberLabel.setTag(null);
        this.grossLivingArea = ((android.widget.EditText) bindings[5]);
        this.grossLivingArea.setTag(null);
        this.grossLivingAreaUnit = ((android.widget.TextView) bindings[23]);
        this.jurisdictionSpinner = ((android.widget.Spinner) bindings[17]);
        this.jurisdictionSpinner.setTag(null);
        this.linearLayout = ((android.widget.LinearLayout) bindings[22]);
        this.mboundView0 = ((android.widget.ScrollView) bindings[0]);
        this.mboundView0.setTag(null);
        this.messageText = ((android.widget.TextView) bindings[14]);
        this.messageText.setTag(null);
        this.myPricingSpinner = ((android.widget.Spinner) bindings[18]);
        this.myPricingSpinner.setTag(null);
        this.offlineHeader = ((android.widget.TextView) bindings[25]);
        this.priceListName = ((android.widget.TextView) bindings[16]);
        this.priceListName.setTag(null);
        this.pricingInfoSection = ((android.widget.LinearLayout) bindings[15]);
        this.pricingInfoSection.setTag(null);
        this.pricingMissingMsgSection = ((android.widget.LinearLayout) bindings[13]);
        this.pricingMissingMsgSection.setTag(null);
        this.projectName = ((android.widget.TextView) bindings[1]);
        this.projectName.setTag(null);
        this.projectNotes = ((android.widget.EditText) bindings[20]);
        this.projectNotes.setTag(null);
        this.taxJurisdiction = ((android.widget.TextView) bindings[26]);
        this.textView2 = ((android.widget.TextView) bindings[21]);
        this.textView3 = ((android.widget.TextView) bindings[27]);
        this.textView7 = ((android.widget.TextView) bindings[28]);
        this.textView9 = ((android.widget.TextView) bindings[29]);
        // Stores this binding on the root view, so the binding can later be found again from that
        // view.
        setRootTag(root);
        // Sets only flag 20. Every read and apply mask in executeBindings contains that bit, so
        // the first pass binds everything and also installs the edit text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 20 alone already selects every block, so any bits
                // it overwrites would have been covered anyway.
                mDirtyFlags = 0x100000L;
        }
        // Only schedules executeBindings; nothing is bound synchronously here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True for any nonzero flags, including the initial -1 that is in place until the
            // constructor's invalidateAll replaces it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only the vm id and returns false for any other id without changing anything. A
     * non-null value of the wrong type fails with ClassCastException in the cast.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.selrolix.mobile.vm.ProjectInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setVm(com.selrolix.mobile.vm.ProjectInfoViewModel Vm) {
        // Moves the property-change registration for local field 0 to the new view model, or drops
        // it for null, so later events from the previous model no longer dirty this binding.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            // Flag 0 is in every read mask, so a new view model refreshes each bound value. The
            // edit text watchers are the exception, because they depend on flag 20 alone.
            mDirtyFlags |= 0x1L;
        }
        // Announces the swap to anything observing this binding's own vm property.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only registered field. Returning true lets the base class schedule
        // a rebind; any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeVm((com.selrolix.mobile.vm.ProjectInfoViewModel) object, fieldId);
        }
        return false;
    }
    // Maps a changed property id of the view model to the dirty flags of the bindings reading it
    private boolean onChangeVm(com.selrolix.mobile.vm.ProjectInfoViewModel Vm, int fieldId) {
        // BR._all maps to flag 0, so a whole-object notice rereads every property. Ids not listed
        // here, such as those for address, projectName or editable, return false and trigger no
        // rebind.
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            // Each spinner owns two bits, one for its adapter and one for its selected id. A new
            // allowableId (bit 19) therefore reapplies only the selection, and a new
            // allowableAdapter (bit 18) only the adapter.
            case BR.allowableAdapter: {
                synchronized(this) {
                        mDirtyFlags |= 0x40000L;
                }
                return true;
            }
            case BR.allowableId: {
                synchronized(this) {
                        mDirtyFlags |= 0x80000L;
                }
                return true;
            }
            case BR.estimateTypeAdapter: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case BR.estimateTypeId: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case BR.estimateTypeLabelColor: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case BR.estimatorId: {
                synchronized(this) {
                        mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case BR.estimatorsAdapter: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
            // Label colors have their own bits, so a validation color change repaints only that
            // label: fileNumberLabelColor sets 0x2, which matches only the masks 0x100003 at read
            // and apply time.
            case BR.fileNumberLabelColor: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case BR.grossLivingArea: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case BR.jobBegan: {
                synchronized(this) {
                        mDirtyFlags |= 0x200L;
                }
                return true;
            }
            case BR.jobBeganLabelColor: {
                synchronized(this) {
                        mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case BR.jobCompleted: {
                synchronized(this) {
                        mDirtyFlags |= 0x800L;
                }
                return true;
            }
            case BR.jobCompletedLabelColor: {
                synchronized(this) {
                        mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case BR.myPricingAdapter: {
                synchronized(this) {
                        mDirtyFlags |= 0x10000L;
                }
                return true;
            }
            case BR.myPricingId: {
                synchronized(this) {
                        mDirtyFlags |= 0x20000L;
                }
                return true;
            }
            // The two visibility bits are separate, so the pricing section and its missing-pricing
            // message can be toggled independently.
            case BR.pricingSectionMissingMsgVisibility: {
                synchronized(this) {
                        mDirtyFlags |= 0x1000L;
                }
                return true;
            }
            case BR.pricingSectionVisibility: {
                synchronized(this) {
                        mDirtyFlags |= 0x2000L;
                }
                return true;
            }
            case BR.taxJurisdiction: {
                synchronized(this) {
                        mDirtyFlags |= 0x8000L;
                }
                return true;
            }
            case BR.taxJurisdictionAdapter: {
                synchronized(this) {
                        mDirtyFlags |= 0x4000L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock, so bits set by events
        // during this pass are kept for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mVm is read once; every getter below goes through this local, so one pass uses a single
        // view model throughout.
        com.selrolix.mobile.vm.ProjectInfoViewModel vm = mVm;
        // These defaults are what gets applied when vm is null: null text and adapters, color 0
        // (transparent), visibility 0 (View.VISIBLE) and editable false, which disables the
        // inputs.
        android.view.View.OnClickListener vmOnDatePickerClickedAndroidViewViewOnClickListener = null;
        int vmEstimateTypeLabelColor = 0;
        java.lang.String vmEstimateTypeId = null;
        java.lang.String vmAddress = null;
        int vmJobBeganLabelColor = 0;
        java.lang.String vmJobCompleted = null;
        int vmJobCompletedLabelColor = 0;
        int vmFileNumberLabelColor = 0;
        java.lang.String vmEstimatorId = null;
        com.selrolix.mobile.adapters.PrmEntitySpinnerAdapter<com.selrolix.mobile.data.EstimateType> vmEstimateTypeAdapter = null;
        android.text.TextWatcher vmFileNumberTextWatcher = null;
        java.lang.String vmPriceListName = null;
        com.selrolix.mobile.adapters.PrmEntitySpinnerAdapter<com.selrolix.mobile.data.Allowable> vmAllowableAdapter = null;
        java.lang.String vmGrossLivingArea = null;
        com.selrolix.mobile.adapters.PrmEntitySpinnerAdapter<com.selrolix.mobile.data.MyPricing> vmMyPricingAdapter = null;
        java.lang.String vmProjectNotes = null;
        java.lang.String vmJobBegan = null;
        java.lang.String vmTaxJurisdiction = null;
        com.selrolix.mobile.adapters.PrmEntitySpinnerAdapter<com.selrolix.mobile.data.Estimator> vmEstimatorsAdapter = null;
        java.lang.String vmAllowableId = null;
        java.lang.String vmProjectName = null;
        android.widget.ArrayAdapter<java.lang.String> vmTaxJurisdictionAdapter = null;
        java.lang.String vmMyPricingId = null;
        int vmPricingSectionMissingMsgVisibility = 0;
        int vmPricingSectionVisibility = 0;
        java.lang.String vmFileNumber = null;
        java.lang.String vmPricingSectionMissingMsg = null;
        boolean vmEditable = false;

        // 0x1fffff covers bits 0 to 20, which are all the defined flags, so this guard only skips
        // the reads when nothing is dirty.
        if ((dirtyFlags & 0x1fffffL) != 0) {


            // Each mask is bit 20 plus bit 0 plus the property's own bit. For example, 0x100021 is
            // 0x100000 for a full rebind, 0x1 for a new view model and 0x20 for estimateTypeId.
            if (((dirtyFlags & 0x100021L) != 0)) {

                    if (vm != null) {
                        // read vm.estimateTypeId
                        vmEstimateTypeId = vm.getEstimateTypeId();
                    }
            }
            // This mask has no property bit. Address, file number, names, notes, price list name,
            // editable, the missing-pricing message and the date listener are reread only on a
            // view model swap, on _all, or on invalidateAll.
            if (((dirtyFlags & 0x100001L) != 0)) {

                    if (vm != null) {
                        // read vm::onDatePickerClicked
                        vmOnDatePickerClickedAndroidViewViewOnClickListener = (((mVmOnDatePickerClickedAndroidViewViewOnClickListener == null) ? (mVmOnDatePickerClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mVmOnDatePickerClickedAndroidViewViewOnClickListener).setValue(vm));
                        // read vm.address
                        vmAddress = vm.getAddress();
                        // read vm.fileNumberTextWatcher
                        vmFileNumberTextWatcher = vm.getFileNumberTextWatcher();
                        // read vm.projectName
                        vmProjectName = vm.getProjectName();
                        // read vm.projectNotes
                        vmProjectNotes = vm.getProjectNotes();
                        // read vm.fileNumber
                        vmFileNumber = vm.getFileNumber();
                        // read vm.priceListName
                        vmPriceListName = vm.getPriceListName();
                        // read vm.editable
                        vmEditable = vm.isEditable();
                        // read vm.pricingSectionMissingMsg
                        vmPricingSectionMissingMsg = vm.getPricingSectionMissingMsg();
                    }
            }
            if (((dirtyFlags & 0x100011L) != 0)) {

                    if (vm != null) {
                        // read vm.estimateTypeAdapter
                        vmEstimateTypeAdapter = vm.getEstimateTypeAdapter();
                    }
            }
            if (((dirtyFlags & 0x104001L) != 0)) {

                    if (vm != null) {
                        // read vm.taxJurisdictionAdapter
                        vmTaxJurisdictionAdapter = vm.getTaxJurisdictionAdapter();
                    }
            }
            if (((dirtyFlags & 0x100101L) != 0)) {

                    if (vm != null) {
                        // read vm.jobBeganLabelColor
                        vmJobBeganLabelColor = vm.getJobBeganLabelColor();
                    }
            }
            if (((dirtyFlags & 0x100005L) != 0)) {

                    if (vm != null) {
                        // read vm.grossLivingArea
                        vmGrossLivingArea = vm.getGrossLivingArea();
                    }
            }
            if (((dirtyFlags & 0x140001L) != 0)) {

                    if (vm != null) {
                        // read vm.allowableAdapter
                        vmAllowableAdapter = vm.getAllowableAdapter();
                    }
            }
            // Trace: an estimatorId event sets 0x80. Since 0x80 & 0x100081 is nonzero, the id is
            // read here, and among the apply blocks only the one with that same mask pushes it to
            // the spinner.
            if (((dirtyFlags & 0x100081L) != 0)) {

                    if (vm != null) {
                        // read vm.estimatorId
                        vmEstimatorId = vm.getEstimatorId();
                    }
            }
            if (((dirtyFlags & 0x100009L) != 0)) {

                    if (vm != null) {
                        // read vm.estimateTypeLabelColor
                        vmEstimateTypeLabelColor = vm.getEstimateTypeLabelColor();
                    }
            }
            if (((dirtyFlags & 0x100041L) != 0)) {

                    if (vm != null) {
                        // read vm.estimatorsAdapter
                        vmEstimatorsAdapter = vm.getEstimatorsAdapter();
                    }
            }
            if (((dirtyFlags & 0x110001L) != 0)) {

                    if (vm != null) {
                        // read vm.myPricingAdapter
                        vmMyPricingAdapter = vm.getMyPricingAdapter();
                    }
            }
            if (((dirtyFlags & 0x101001L) != 0)) {

                    if (vm != null) {
                        // read vm.pricingSectionMissingMsgVisibility
                        vmPricingSectionMissingMsgVisibility = vm.getPricingSectionMissingMsgVisibility();
                    }
            }
            if (((dirtyFlags & 0x100201L) != 0)) {

                    if (vm != null) {
                        // read vm.jobBegan
                        vmJobBegan = vm.getJobBegan();
                    }
            }
            if (((dirtyFlags & 0x108001L) != 0)) {

                    if (vm != null) {
                        // read vm.taxJurisdiction
                        vmTaxJurisdiction = vm.getTaxJurisdiction();
                    }
            }
            if (((dirtyFlags & 0x120001L) != 0)) {

                    if (vm != null) {
                        // read vm.myPricingId
                        vmMyPricingId = vm.getMyPricingId();
                    }
            }
            if (((dirtyFlags & 0x100801L) != 0)) {

                    if (vm != null) {
                        // read vm.jobCompleted
                        vmJobCompleted = vm.getJobCompleted();
                    }
            }
            if (((dirtyFlags & 0x102001L) != 0)) {

                    if (vm != null) {
                        // read vm.pricingSectionVisibility
                        vmPricingSectionVisibility = vm.getPricingSectionVisibility();
                    }
            }
            if (((dirtyFlags & 0x100401L) != 0)) {

                    if (vm != null) {
                        // read vm.jobCompletedLabelColor
                        vmJobCompletedLabelColor = vm.getJobCompletedLabelColor();
                    }
            }
            if (((dirtyFlags & 0x100003L) != 0)) {

                    if (vm != null) {
                        // read vm.fileNumberLabelColor
                        vmFileNumberLabelColor = vm.getFileNumberLabelColor();
                    }
            }
            // A new allowableId (0x80000) matches only this read and its apply block; the
            // allowable adapter itself stays as it is.
            if (((dirtyFlags & 0x180001L) != 0)) {

                    if (vm != null) {
                        // read vm.allowableId
                        vmAllowableId = vm.getAllowableId();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x100001L) != 0) {

            // Uses the same 0x100001 mask as the matching reads, so these views are rewritten only
            // when those values were reread.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.address, vmAddress);
            // editable false, including the null view model case, disables every input: the five
            // spinners, both date views, fileNumber, grossLivingArea and projectNotes.
            this.allowablesSpinner.setEnabled(vmEditable);
            // Both date views share one listener, and onDatePickerClicked receives the clicked
            // view as its argument.
            this.dateBegan.setOnClickListener(vmOnDatePickerClickedAndroidViewViewOnClickListener);
            this.dateBegan.setEnabled(vmEditable);
            this.dateCompleted.setOnClickListener(vmOnDatePickerClickedAndroidViewViewOnClickListener);
            this.dateCompleted.setEnabled(vmEditable);
            this.estimateTypeSpinner.setEnabled(vmEditable);
            this.estimatorSpinner.setEnabled(vmEditable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileNumber, vmFileNumber);
            // fileNumber has no inverse listener; edits reach the view model only through the
            // TextWatcher that the view model supplies.
            this.fileNumber.addTextChangedListener(vmFileNumberTextWatcher);
            this.fileNumber.setEnabled(vmEditable);
            this.grossLivingArea.setEnabled(vmEditable);
            this.jurisdictionSpinner.setEnabled(vmEditable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.messageText, vmPricingSectionMissingMsg);
            this.myPricingSpinner.setEnabled(vmEditable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.priceListName, vmPriceListName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.projectName, vmProjectName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.projectNotes, vmProjectNotes);
            this.projectNotes.setEnabled(vmEditable);
        }
        if ((dirtyFlags & 0x140001L) != 0) {

            // For each spinner the adapter is set before its selection, so when both change in one
            // pass, the selection is applied after the new items are in place.
            this.allowablesSpinner.setAdapter(vmAllowableAdapter);
        }
        if ((dirtyFlags & 0x180001L) != 0) {

            // The inverse listener is passed together with the id; this call is the only place the
            // spinner's listener reaches the widget.
            com.selrolix.mobile.utils.binding.PrmBindingAdapters.setPrmEntitySpinnerSelection(this.allowablesSpinner, vmAllowableId, allowablesSpinnerselectedPrmEntityIdAttrChanged);
        }
        if ((dirtyFlags & 0x100201L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateBegan, vmJobBegan);
        }
        if ((dirtyFlags & 0x100101L) != 0) {

            // The color ints come straight from the view model; with a null view model this paints
            // the label with 0, which is transparent.
            this.dateBeganLabel.setTextColor(vmJobBeganLabelColor);
        }
        if ((dirtyFlags & 0x100801L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.dateCompleted, vmJobCompleted);
        }
        if ((dirtyFlags & 0x100401L) != 0) {

            this.dateCompletedLabel.setTextColor(vmJobCompletedLabelColor);
        }
        if ((dirtyFlags & 0x100011L) != 0) {

            this.estimateTypeSpinner.setAdapter(vmEstimateTypeAdapter);
        }
        if ((dirtyFlags & 0x100021L) != 0) {

            // The estimate type selection uses the same adapter-then-selection order as the other
            // spinners.
            com.selrolix.mobile.utils.binding.PrmBindingAdapters.setPrmEntitySpinnerSelection(this.estimateTypeSpinner, vmEstimateTypeId, estimateTypeSpinnerselectedPrmEntityIdAttrChanged);
        }
        if ((dirtyFlags & 0x100009L) != 0) {

            this.estimateTypeSpinnerLabel.setTextColor(vmEstimateTypeLabelColor);
        }
        if ((dirtyFlags & 0x100041L) != 0) {

            this.estimatorSpinner.setAdapter(vmEstimatorsAdapter);
        }
        if ((dirtyFlags & 0x100081L) != 0) {

            com.selrolix.mobile.utils.binding.PrmBindingAdapters.setPrmEntitySpinnerSelection(this.estimatorSpinner, vmEstimatorId, estimatorSpinnerselectedPrmEntityIdAttrChanged);
        }
        if ((dirtyFlags & 0x100003L) != 0) {

            this.fileNumberLabel.setTextColor(vmFileNumberLabelColor);
        }
        if ((dirtyFlags & 0x100005L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.grossLivingArea, vmGrossLivingArea);
        }
        // Runs only on bit 20, so the watchers are installed at construction and on invalidateAll,
        // not on a view model swap. The listeners read mVm at event time, so they still write to
        // the current model.
        if ((dirtyFlags & 0x100000L) != 0) {

            // The before, on and after callbacks are null, so only the inverse listener is
            // notified when the text changes.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.grossLivingArea, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, grossLivingAreaandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.projectNotes, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, projectNotesandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x104001L) != 0) {

            this.jurisdictionSpinner.setAdapter(vmTaxJurisdictionAdapter);
        }
        if ((dirtyFlags & 0x108001L) != 0) {

            // The jurisdiction spinner selects by string and receives its own string-based inverse
            // listener.
            com.selrolix.mobile.utils.binding.PrmBindingAdapters.setStringSpinnerSelection(this.jurisdictionSpinner, vmTaxJurisdiction, jurisdictionSpinnerselectedStringAttrChanged);
        }
        if ((dirtyFlags & 0x110001L) != 0) {

            this.myPricingSpinner.setAdapter(vmMyPricingAdapter);
        }
        if ((dirtyFlags & 0x120001L) != 0) {

            com.selrolix.mobile.utils.binding.PrmBindingAdapters.setPrmEntitySpinnerSelection(this.myPricingSpinner, vmMyPricingId, myPricingSpinnerselectedPrmEntityIdAttrChanged);
        }
        if ((dirtyFlags & 0x102001L) != 0) {

            // The visibility ints are passed to setVisibility unchanged; the default 0 is
            // View.VISIBLE, so both sections show while vm is null.
            this.pricingInfoSection.setVisibility(vmPricingSectionVisibility);
        }
        if ((dirtyFlags & 0x101001L) != 0) {

            this.pricingMissingMsgSection.setVisibility(vmPricingSectionMissingMsgVisibility);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The view model that clicks are forwarded to; it is replaced on each pass that reads the
         * listener.
         */
        private com.selrolix.mobile.vm.ProjectInfoViewModel value;
        public OnClickListenerImpl setValue(com.selrolix.mobile.vm.ProjectInfoViewModel value) {
            this.value = value;
            // Returns null for a null view model, so the caller installs no listener rather than
            // one holding a null target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever executeBindings installed this listener, because setValue
            // returns null otherwise.
            this.value.onDatePickerClicked(arg0); 
        }
    }

    /**
     * Uses the default binding component from DataBindingUtil.
     */
    public static ProjectInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ProjectInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates the project_info layout; DataBindingUtil constructs this binding for the
        // resulting root.
        return android.databinding.DataBindingUtil.<ProjectInfoBinding>inflate(inflater, com.selrolix.mobile.R.layout.project_info, root, attachToRoot, bindingComponent);
    }
    public static ProjectInfoBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view whose tag equals the project_info layout tag; any other view,
        // including an untagged one, throws before the constructor runs.
        if (!"layout/project_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProjectInfoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): vm
        flag 1 (0x2L): vm.fileNumberLabelColor
        flag 2 (0x4L): vm.grossLivingArea
        flag 3 (0x8L): vm.estimateTypeLabelColor
        flag 4 (0x10L): vm.estimateTypeAdapter
        flag 5 (0x20L): vm.estimateTypeId
        flag 6 (0x40L): vm.estimatorsAdapter
        flag 7 (0x80L): vm.estimatorId
        flag 8 (0x100L): vm.jobBeganLabelColor
        flag 9 (0x200L): vm.jobBegan
        flag 10 (0x400L): vm.jobCompletedLabelColor
        flag 11 (0x800L): vm.jobCompleted
        flag 12 (0x1000L): vm.pricingSectionMissingMsgVisibility
        flag 13 (0x2000L): vm.pricingSectionVisibility
        flag 14 (0x4000L): vm.taxJurisdictionAdapter
        flag 15 (0x8000L): vm.taxJurisdiction
        flag 16 (0x10000L): vm.myPricingAdapter
        flag 17 (0x20000L): vm.myPricingId
        flag 18 (0x40000L): vm.allowableAdapter
        flag 19 (0x80000L): vm.allowableId
        flag 20 (0x100000L): null
    flag mapping end*/
}
