/*
 * Binds an image screen to an ImagesViewModel, passing its image URL to
 * PrmBindingAdapters.setImageUrl for the PhotoView. setVm registers the model in observed slot 0.
 * A whole-object change sets bit 0x1, an imageUrl change sets bit 0x2, and invalidateAll sets bit
 * 0x4. executeBindings takes the bits under the lock and, if any is set, rereads the URL and
 * applies it again.
 */
package com.selrolix.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.selrolix.mobile.BR;
import com.selrolix.mobile.R;
import com.selrolix.mobile.vm.ImagesViewModel;

import uk.co.senab.photoview.PhotoView;

public class ImagesBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        // The toolbar is found by ID at slot 2; the photo view at slot 1 and the container at slot
        // 0 come from binding tags.
        viewsWithIds.put(R.id.toolbar, 2);
    }
    // views
    @NonNull
    public final PhotoView ivPhoto;
    @NonNull
    public final Toolbar toolbar;
    // variables
    private ImagesViewModel viewModel;
    @NonNull
    private final LinearLayout container;
    // dirty flag
    private  long pendingFlags = -1;

    public ImagesBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.ivPhoto = (PhotoView) bindings[1];
        this.ivPhoto.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Bit 0x4 requests a full refresh and is covered by the 0x7 mask in executeBindings.
     */
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 0x4L;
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
        if (BR.vm == variableId) {
            setVm((ImagesViewModel) variable);
            return true;
        }
        return false;
    }

    /**
     * The listener moves to the new model before the field is replaced; null unregisters it, and
     * the next pass passes a null URL.
     */
    public void setVm(@Nullable ImagesViewModel Vm) {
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
                return onChangeVm((ImagesViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Both BR._all and BR.imageUrl return true and schedule a rebind; any other property id
     * returns false and is ignored.
     */
    private boolean onChangeVm(ImagesViewModel Vm, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    pendingFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.imageUrl) {
            synchronized(this) {
                    pendingFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String vmImageUrl = null;
        // Snapshot and clear under the lock, so an imageUrl change arriving mid-pass is kept for
        // the next one.
        synchronized(this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        // field initialization
        ImagesViewModel vm = viewModel;

        // 0x7 is the union of all three bits, so every event, whether model replaced, URL changed
        // or full refresh, rereads the URL.
        if ((dirtyFlags & 0x7L) != 0) {

                if (vm != null) {
                    // read vm.imageUrl
                    vmImageUrl = vm.getImageUrl();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Called with null as well when there is no model, so the adapter sees every change,
            // including a cleared URL.
            com.selrolix.mobile.utils.binding.PrmBindingAdapters.setImageUrl(this.ivPhoto, vmImageUrl);
        }
    }
    @NonNull
    public static ImagesBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry this layout's tag; otherwise construction stops with a
        // RuntimeException naming the tag found.
        if (!"layout/images_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ImagesBinding(bindingComponent, view);
    }
}
