/*
 * Shows one line item's code, description, quantity, notes, total price and first image in a
 * data-bound layout, and passes taps on its three cards to the hosting line item details activity.
 * The hosting context must implement LineItemInfoFragmentListener. On each resume the fragment
 * asks the host to push details, setup and the sample image back through the public setters here.
 * The view fields are filled by the LineItemInfoFragment_ subclass only once the view exists, so
 * the setters work only between view creation and onDestroyView. Editing mode and clickability are
 * kept in separate flags.
 */
package com.selrolix.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.selrolix.mobile.activities.LineItemDetailsFragmentActivity;
import com.selrolix.mobile.analytics.PrmScreen;
import com.selrolix.mobile.analytics.Tracker;
import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.busi.LineItemBusi;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.databinding.LineItemInfoFragmentBinding;
import com.selrolix.mobile.network.ImageHelper;
import com.selrolix.mobile.network.PrmAccountManager;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.views.ViewBinder;
import com.selrolix.mobile.vm.LineItemInfoViewModel;

import java.util.List;

public class LineItemInfoFragment extends Fragment {
    /**
     * View fields are package-visible so the subclass can assign them from the inflated layout and
     * clear them when the view is destroyed.
     */
    TextView mLineItemCode;

    TextView mLineItemText2;

    TextView mLineItemText3;

    ImageView mImageView;

    ImageView mNotesTextIcon;

    ImageView mImageIcon;

    TextView mNotes;

    TextView mTotalPriceTextView;

    // Images start here
    TextView mImagesHeaderTextView;

    ImageView mSampleImage;

    LinearLayout mAttachmentRow;
    // Images end here. Line Item details and notes start here.

    CardView mLineItemDetailsCardView;

    CardView mLineItemNotesCardView;

    CardView mImagesCardView;
    // Line item details and notes end here.

    private LineItemInfoFragmentListener mLineItemInfoFragmentListener;

    /**
     * Set from the "enabled" argument by the subclass during onCreate; nothing in this class reads
     * it.
     */
    boolean mEnableEditing;

    LineItemBusi mLineItemBusi;

    PrmNet mPRMNet;

    PriceListItemBusi mPriceListItemBusi;

    PrmConnectivityManager mPrmConnectivityManager;

    Tracker mTracker;

    ImageHelper mImageHelper;

    ImageInfoBusi mImageInfoBusi;

    PrmAccountManager mPRMAccountManager;

    ProjectBusi mProjectBusi;

    /**
     * Starts true, so cards respond to taps until toggleInfoVisibility turns this off; all three
     * card listeners read it at click time.
     */
    private boolean mLineItemInfoIsClickable = true;

    private LineItemInfoViewModel mLineItemInfoViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view model is made each time the view is created. setSampleImage writes the
        // image URL and visibility into it, so it must not be called before onCreateView.
        mLineItemInfoViewModel = new LineItemInfoViewModel();
        LineItemInfoFragmentBinding binding = LineItemInfoFragmentBinding.inflate(inflater, container, false);
        binding.setVm(mLineItemInfoViewModel);
        return binding.getRoot();
    }

    public LineItemInfoFragment() {
    }

    /**
     * Create a new instance of LineItemInfoFragment that will be initialized
     * with specified arguments.
     *
     * @return A new instance of fragment LineItemInfoFragment.
     */
    public static LineItemInfoFragment newInstance(boolean enableEditing) {
        // The flag travels in the fragment arguments, so it survives the fragment being recreated.
        // The returned object is the LineItemInfoFragment_ subclass, which reads the flag back.
        return LineItemInfoFragment_.builder().mEnableEditing(enableEditing).build();
    }

    public void setLineItemCode(String lineItemCode) {
        mLineItemCode.setText(lineItemCode);
    }

    public ImageView getItemImage() {
        return mImageView;
    }

    public void setTotalPrice(Double totalPrice) {
        // A missing total is shown as zero.
        if (totalPrice != null) {
            ViewBinder.setToCurrency(mTotalPriceTextView, totalPrice);
        } else {
            ViewBinder.setToCurrency(mTotalPriceTextView, 0.0);
        }
    }

    public void updateLineItemTotal(LineItem localLineItem) {
        // The unit price decides the result: when it is null the total is ignored and zero is
        // shown, even if getTotalPrice returns a value.
        setTotalPrice(localLineItem.getUnitPrice() != null ? localLineItem.getTotalPrice() : null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.screenView(PrmScreen.LINE_ITEM_INFO);
        // The three callbacks run in this order on every resume. They rely on onAttach having
        // stored the host as the listener.
        mLineItemInfoFragmentListener.setLineItemDetailsOnFragment();
        mLineItemInfoFragmentListener.setupLineItemInfoFragment();
        mLineItemInfoFragmentListener.setSampleImage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failing cast is rethrown with a message naming the host, so a host without the
            // interface fails at attach time rather than on the first resume.
            mLineItemInfoFragmentListener = (LineItemInfoFragmentListener) context;
        } catch (ClassCastException castException) {
            // The hosting context does not implement our interface
            throw new ClassCastException(context.toString() + " must implement LineItemInfoFragmentListener");
        }
    }

    public interface LineItemInfoFragmentListener {
        void setLineItemDetailsOnFragment();

        void setupLineItemInfoFragment();

        void setSampleImage();
    }

    public void setLineItem(LineItem localLineItem) {
        if (localLineItem != null) {
            mLineItemText2.setText(localLineItem.getDescription());
            mLineItemText3.setText(localLineItem.getActivityQuantityAndUnits());

            // The notes icon is displayed only when the notes are null or empty, and the images
            // icon likewise only when the item has no image ids.
            boolean isNotesIconVisible = Strings.isNullOrEmpty(localLineItem.getNotes());
            ViewBinder.setDisplayed(isNotesIconVisible, mNotesTextIcon);

            ViewBinder.setDisplayed(localLineItem.getImageIds().isEmpty(), mImageIcon);
            mNotes.setText(localLineItem.getNotes());
        }
    }

    /**
     * Nothing changes when the item is null. Otherwise the code text comes from the item's
     * toString, and the total is set without the unit price check that updateLineItemTotal makes.
     */
    public void setLineItemDetails(LineItem localLineItem) {
        setLineItem(localLineItem);
        if (localLineItem != null) {
            setLineItemCode(localLineItem.toString());
            setTotalPrice(localLineItem.getTotalPrice());
        }
    }

    /**
     * Needs measured sizes, so it only has an effect after layout; before that, width and height
     * are 0, giving zero padding and zero max lines. Example: an icon 48 px wide gets padding 4
     * (4.8 truncated). A notes view 200 px high with a line height of 48 gets 4 lines by integer
     * division.
     */
    public void setupFragmentMeasurements() {
        int padding = (int) (mNotesTextIcon.getWidth() * 0.10);
        mNotesTextIcon.setPadding(padding, 0, 0, 0);

        int maxLines = mNotes.getHeight() / mNotes.getLineHeight();
        mNotes.setMaxLines(maxLines);
    }

    /**
     * Only the first id is looked up. If its ImageInfo is missing the image is hidden, while the
     * header still counts all ids.
     */
    public void setSampleImage(List<Long> imageIds, String lineItemUUID) {
        int count = imageIds.size();
        boolean isLineItemImageVisible = false;

        // Get the first imageId and set that as the image in line items fragment.
        if(count > 0) {
            long imageId = imageIds.get(0);
            ImageInfo imageInfoObj = mImageInfoBusi.getImageInfo(imageId);
            if (imageInfoObj != null) {
                isLineItemImageVisible = true;
                mLineItemInfoViewModel.setImageUrl(mImageHelper.getUriOrPath(lineItemUUID, imageInfoObj));
            }
        }
        // Visibility is set on every call, so a previously shown image is hidden when the list is
        // empty or its first id has no info. The header then reads "Images" for zero ids, or for
        // example "Images (3)" for three.
        mLineItemInfoViewModel.setLineItemImageVisibility(isLineItemImageVisible);

        // Set the number of images below the image.
        mImagesHeaderTextView.setText(count == 0 ? "Images" : "Images (" + count + ")");
    }

    public void setTotalPriceColor(int itemIconColor) {
        mTotalPriceTextView.setBackgroundColor(itemIconColor);
    }

    /**
     * Each listener reads mLineItemInfoIsClickable when tapped, so toggleInfoVisibility can
     * disable taps later without registering the listeners again. The listeners keep the activity
     * reference for as long as the card views live.
     */
    public void setClickEventsListener(final LineItemDetailsFragmentActivity lineItemDetailsFragmentActivity) {

        mLineItemDetailsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLineItemInfoIsClickable) {
                    lineItemDetailsFragmentActivity.startLineItemEditActivity();
                }
            }
        });

        mLineItemNotesCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLineItemInfoIsClickable) {
                    lineItemDetailsFragmentActivity.startLineItemNotesEditActivity();
                }
            }
        });

        mImagesCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLineItemInfoIsClickable) {
                    lineItemDetailsFragmentActivity.startEstimateAttachImageActivity();
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the quantity line and the price keep their layout space.
     * The same flag also turns card taps on or off.
     */
    public void toggleInfoVisibility(boolean toggleVisibility) {
        mLineItemInfoIsClickable = toggleVisibility;
        if (toggleVisibility) {
            mLineItemText3.setVisibility(View.VISIBLE);
            mTotalPriceTextView.setVisibility(View.VISIBLE);
        } else {
            mLineItemText3.setVisibility(View.INVISIBLE);
            mTotalPriceTextView.setVisibility(View.INVISIBLE);
        }
    }
}
