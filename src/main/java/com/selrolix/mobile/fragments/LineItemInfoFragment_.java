/*
 * Subclass of LineItemInfoFragment that supplies its helpers and view references. During onCreate
 * it registers itself on its own OnViewChangedNotifier, reads the "enabled" argument and fetches
 * singleton helpers from the activity. After the view is created, the notifier calls
 * onViewChanged, which looks up each view through internalFindViewById on the stored root.
 * onDestroyView clears the root and every view field, so base-class setters only work between
 * onViewCreated and onDestroyView. The nested builder writes the editing flag into the arguments
 * bundle under the same key that is read back.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.LineItemBusi_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.network.ImageHelper_;
import com.selrolix.mobile.network.PrmAccountManager_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LineItemInfoFragment_
    extends LineItemInfoFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for the length of init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier; the previous notifier is restored
        // afterwards. init_ runs before super.onCreate so the helpers exist before any base
        // lifecycle code.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, and the matching view fields
        // are then left null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns the data-binding root. The layout is inflated here only when that
        // comes back null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.line_item_info_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the view fields drops references to the destroyed view hierarchy.
        // Any base-class setter called after this hits a null field.
        contentView_ = null;
        mLineItemDetailsCardView = null;
        mLineItemNotesCardView = null;
        mImagesCardView = null;
        mNotes = null;
        mTotalPriceTextView = null;
        mImagesHeaderTextView = null;
        mLineItemCode = null;
        mLineItemText2 = null;
        mLineItemText3 = null;
        mImageView = null;
        mNotesTextIcon = null;
        mImageIcon = null;
        mSampleImage = null;
        mAttachmentRow = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each helper comes from getInstance_ with the activity as context, so the activity must
        // already be attached when onCreate runs.
        mLineItemBusi = LineItemBusi_.getInstance_(getActivity());
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
        mPRMNet = PrmNet_.getInstance_(getActivity());
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(getActivity());
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
        mTracker = Tracker_.getInstance_(getActivity());
        mImageHelper = ImageHelper_.getInstance_(getActivity());
        mImageInfoBusi = ImageInfoBusi_.getInstance_(getActivity());
        mPRMAccountManager = PrmAccountManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged after the base class has handled onViewCreated; this is the point
        // where the view fields become non-null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LineItemInfoFragment_.FragmentBuilder_ builder() {
        return new LineItemInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLineItemDetailsCardView = ((CardView) hasViews.internalFindViewById(R.id.line_item_cardview));
        mLineItemNotesCardView = ((CardView) hasViews.internalFindViewById(R.id.line_item_notes_cardview));
        mImagesCardView = ((CardView) hasViews.internalFindViewById(R.id.images_cardview));
        mNotes = ((TextView) hasViews.internalFindViewById(R.id.notes));
        mTotalPriceTextView = ((TextView) hasViews.internalFindViewById(R.id.total_price));
        mImagesHeaderTextView = ((TextView) hasViews.internalFindViewById(R.id.images_header_text));
        mLineItemCode = ((TextView) hasViews.internalFindViewById(R.id.line_item_code));
        mLineItemText2 = ((TextView) hasViews.internalFindViewById(R.id.line_item_text2));
        mLineItemText3 = ((TextView) hasViews.internalFindViewById(R.id.line_item_text3));
        mImageView = ((ImageView) hasViews.internalFindViewById(R.id.item_image));
        mNotesTextIcon = ((ImageView) hasViews.internalFindViewById(R.id.notes_text_icon));
        mImageIcon = ((ImageView) hasViews.internalFindViewById(R.id.images_icon));
        mSampleImage = ((ImageView) hasViews.internalFindViewById(R.id.sample_image));
        mAttachmentRow = ((LinearLayout) hasViews.internalFindViewById(R.id.attachment_row));
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no key, mEnableEditing keeps its default of false.
        if (args_!= null) {
            if (args_.containsKey("enabled")) {
                mEnableEditing = args_.getBoolean("enabled");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LineItemInfoFragment>
    {


        public LineItemInfoFragment build() {
            LineItemInfoFragment_ fragment_ = new LineItemInfoFragment_();
            // The builder's args bundle becomes the fragment's arguments, so
            // injectFragmentArguments_ applies the flag again whenever the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

        public LineItemInfoFragment_.FragmentBuilder_ mEnableEditing(boolean mEnableEditing) {
            // This key must match the one read in injectFragmentArguments_.
            args.putBoolean("enabled", mEnableEditing);
            return this;
        }

    }

}
