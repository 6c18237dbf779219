/*
 * Sets up FormReviewFragment's review screen. In onCreate it injects four helpers for the hosting
 * activity: form, answer, image info and project business objects. Once the view exists it binds
 * the recycler view, its section title indicator, the vertical fast scroller and the masked
 * progress bar, then runs afterViews. The root comes from the base class's onCreateView or, when
 * that is null, from fragment_form_review. onDestroyView clears the root and the four bound views
 * but keeps the injected helpers.
 */
package com.selrolix.mobile.fragments.forms;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.FormBusi_;
import com.selrolix.mobile.busi.ImageInfoBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.component.MaskedProgressBarRelativeLayout;
import com.selrolix.mobile.sectionIndicator.SectionTitleIndicator;
import com.selrolix.mobile.sectionIndicator.VerticalRecyclerViewFastScroller;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormReviewFragment_
    extends FormReviewFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is swapped in around init_ so the listener registration inside
        // it targets this notifier, and the earlier one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_form_review, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mRecyclerView = null;
        mSectionTitleIndicator = null;
        mVerticalRecyclerViewFastScroller = null;
        mMaskedProgressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Injected before super.onCreate, so the base class can use them from its own onCreate
        // onward.
        mFormBusi = FormBusi_.getInstance_(getActivity());
        mFormAnswerBusi = FormAnswerBusi_.getInstance_(getActivity());
        mImageInfoBusi = ImageInfoBusi_.getInstance_(getActivity());
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field names differ from the ids they are looked up by. Each cast assumes the
        // layout's view has that type, and a wrong type fails here with a ClassCastException.
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        mSectionTitleIndicator = ((SectionTitleIndicator) hasViews.internalFindViewById(R.id.sectionTitleIndicator));
        mVerticalRecyclerViewFastScroller = ((VerticalRecyclerViewFastScroller) hasViews.internalFindViewById(R.id.verticalRecyclerViewFastScroller));
        mMaskedProgressBar = ((MaskedProgressBarRelativeLayout) hasViews.internalFindViewById(R.id.maskedProgressBar));
        afterViews();
    }

}
