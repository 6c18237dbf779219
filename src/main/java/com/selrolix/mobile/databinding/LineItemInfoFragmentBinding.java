/*
 * Binds a line-item info screen to a LineItemInfoViewModel: it looks up the layout's views once,
 * exposes them as fields, and pushes three view-model values (an image URL and two visibilities)
 * onto an icon and a sample image. Setting the view model or a change notification from it ORs a
 * bit into mDirtyFlags and asks for a rebind. Later, executeBindings takes and clears those bits
 * and updates only the views whose bits are set. Every access to mDirtyFlags happens inside
 * synchronized(this), so notifications and rebinding can come from different threads.
 */
package com.selrolix.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrolix.mobile.BR;
import com.selrolix.mobile.R;
import com.selrolix.mobile.utils.binding.PrmBindingAdapters;
import com.selrolix.mobile.vm.LineItemInfoViewModel;

public class LineItemInfoFragmentBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps each layout view id to its slot in the array filled by mapBindings; slots 0 to 2 are
     * absent because those views are found as bound views rather than by id.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.line_item_cardview, 3);
        sViewsWithIds.put(R.id.item_image, 4);
        sViewsWithIds.put(R.id.line_item_code, 5);
        sViewsWithIds.put(R.id.line_item_text2, 6);
        sViewsWithIds.put(R.id.line_item_text3, 7);
        sViewsWithIds.put(R.id.total_price, 8);
        sViewsWithIds.put(R.id.attachment_row, 9);
        sViewsWithIds.put(R.id.line_item_notes_cardview, 10);
        sViewsWithIds.put(R.id.notes_text_icon, 11);
        sViewsWithIds.put(R.id.notes, 12);
        sViewsWithIds.put(R.id.notes_label, 13);
        sViewsWithIds.put(R.id.edit_label, 14);
        sViewsWithIds.put(R.id.images_cardview, 15);
        sViewsWithIds.put(R.id.images_header_text, 16);
        sViewsWithIds.put(R.id.more_label, 17);
    }
    public final LinearLayout attachmentRowLinearLayout;
    public final ImageView editItemImage;
    public final TextView editLabel;
    public final CardView imagesCardView;
    public final TextView imagesHeaderTextview;
    public final ImageView imagesIcon;
    public final CardView lineItemDetailsCard;
    public final TextView lineItemText1;
    public final TextView lineItemText2;
    public final TextView lineItemText3;
    private final FrameLayout mboundView0;
    public final TextView moreLabel;
    public final CardView notesCardView;
    public final TextView notesLabel;
    public final ImageView notesTextIcon;
    public final TextView notesTextView;
    public final ImageView sampleImage;
    public final TextView totalPriceTextView;
    private LineItemInfoViewModel mVm;
    /**
     * Bits: 0x1 view model replaced or all its properties changed, 0x2 icon visibility, 0x4 image
     * URL, 0x8 image visibility, 0x10 full invalidation; invalidateAll overwrites the initial -1
     * with 0x10.
     */
    private long mDirtyFlags = -1L;

    public LineItemInfoFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observable objects this binding can register, matching the single
        // local field id 0 used by setVm and onFieldChange.
        super(bindingComponent, root, 1);
        // Fills 18 slots, one for the root plus one for each view the fields below read.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.attachmentRowLinearLayout = (LinearLayout) bindings[9];
        this.editItemImage = (ImageView) bindings[4];
        this.editLabel = (TextView) bindings[14];
        this.imagesCardView = (CardView) bindings[15];
        this.imagesHeaderTextview = (TextView) bindings[16];
        this.imagesIcon = (ImageView) bindings[1];
        // Clearing the tag on bound views removes the marker data binding used to find them,
        // leaving the tag free.
        this.imagesIcon.setTag(null);
        this.lineItemDetailsCard = (CardView) bindings[3];
        this.lineItemText1 = (TextView) bindings[5];
        this.lineItemText2 = (TextView) bindings[6];
        this.lineItemText3 = (TextView) bindings[7];
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.moreLabel = (TextView) bindings[17];
        this.notesCardView = (CardView) bindings[10];
        this.notesLabel = (TextView) bindings[13];
        this.notesTextIcon = (ImageView) bindings[11];
        this.notesTextView = (TextView) bindings[12];
        this.sampleImage = (ImageView) bindings[2];
        this.sampleImage.setTag(null);
        this.totalPriceTextView = (TextView) bindings[8];
        setRootTag(root);
        // Forces a first pass in which every binding runs, since no view model has been set yet.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than ORing drops any partial bits, because 0x10 alone already
                // selects all three updates in executeBindings.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public static LineItemInfoFragmentBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static LineItemInfoFragmentBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (LineItemInfoFragmentBinding)DataBindingUtil.<LineItemInfoFragmentBinding>inflate(inflater, com.selrolix.mobile.R.layout.line_item_info_fragment, root, attachToRoot, bindingComponent);
    }
    public static LineItemInfoFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root carrying this exact layout tag is accepted; any other view, including one
        // with no tag, throws instead of binding to the wrong views.
        if (!"layout/line_item_info_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LineItemInfoFragmentBinding(bindingComponent, view);
    }


    /**
     * Turns one property-change id from the view model into its dirty bit and returns true so a
     * rebind is scheduled; ids not listed return false and cause no work.
     */
    private boolean onChangeVm(LineItemInfoViewModel Vm, int fieldId) {
        switch (fieldId) {
            case BR._all:
                {
                    synchronized(this) {
                            mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
            case BR.imageUrl:
                {
                    synchronized(this) {
                            mDirtyFlags |= 0x4L;
                    }
                    return true;
                }
            case BR.lineItemImageIconVisibility:
                {
                    synchronized(this) {
                            mDirtyFlags |= 0x2L;
                    }
                    return true;
                }
            case BR.lineItemImageVisibility:
                {
                    synchronized(this) {
                            mDirtyFlags |= 0x8L;
                    }
                    return true;
                }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeVm((LineItemInfoViewModel) object, fieldId);
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        if (BR.vm == variableId) {
            setVm((LineItemInfoViewModel) variable);
            return true;
        }
        return false;
    }

    public void setVm(LineItemInfoViewModel Vm) {
        // Moves the change listener from any previous view model to this one, so its notifications
        // arrive through onFieldChange with local id 0; null simply unregisters.
        updateRegistration(0, Vm);
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.vm);
        // Setting bit 0x1 makes the next executeBindings reread all three values from the new view
        // model.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags in one locked step means a change arriving during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmImageUrl = null;
        com.selrolix.mobile.vm.LineItemInfoViewModel vm = mVm;
        int vmLineItemImageIconVisibility = 0;
        int vmLineItemImageVisibility = 0;

        // 0x1f covers all five bits, so with nothing dirty none of the values are read.
        if ((dirtyFlags & 0x1fL) != 0) {

            // Each mask is the property's own bit plus 0x1 and 0x10; for example, only an imageUrl
            // change gives 0x4, and 0x4 & 0x15 is nonzero while 0x4 & 0x13 and 0x4 & 0x19 are
            // zero, so only the URL is reread and applied.
            if ((dirtyFlags & 0x15L) != 0) {
                if (vm != null) {
                    // read vm.imageUrl
                    vmImageUrl = vm.getImageUrl();
                }
            }
            if ((dirtyFlags & 0x13L) != 0) {
                if (vm != null) {
                    // read vm.lineItemImageIconVisibility
                    vmLineItemImageIconVisibility = vm.getLineItemImageIconVisibility();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (vm != null) {
                    // read vm.lineItemImageVisibility
                    vmLineItemImageVisibility = vm.getLineItemImageVisibility();
                }
            }
        }
        // With a null view model the visibility stays 0, which is View.VISIBLE, and the URL stays
        // null.
        if ((dirtyFlags & 0x13L) != 0) {

            this.imagesIcon.setVisibility(vmLineItemImageIconVisibility);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // Image loading goes through the app's PrmBindingAdapters.setImageUrl, called with the
            // sampleImage view and the URL.
            PrmBindingAdapters.setImageUrl(this.sampleImage, vmImageUrl);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.sampleImage.setVisibility(vmLineItemImageVisibility);
        }
    }

}
