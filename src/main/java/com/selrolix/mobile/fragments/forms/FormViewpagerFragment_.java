/*
 * Binds FormViewpagerFragment's previous and next buttons and its ViewPager, wires the buttons to
 * previousClicked and nextClicked, and then calls afterViews. onCreate registers the listener on
 * this fragment's own notifier. onCreateView keeps the root, using fragment_form_viewpager when
 * the base class returns none. onViewCreated triggers the binding, and onDestroyView releases it.
 */
package com.selrolix.mobile.fragments.forms;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrolix.mobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FormViewpagerFragment_
    extends FormViewpagerFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
            contentView_ = inflater.inflate(R.layout.fragment_form_viewpager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        previous = null;
        next = null;
        mPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before the click listeners are attached and before afterViews, so
        // afterViews can rely on mPager and both buttons being set.
        previous = ((Button) hasViews.internalFindViewById(R.id.previous));
        next = ((Button) hasViews.internalFindViewById(R.id.next));
        mPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewPager));
        View view_previous = hasViews.internalFindViewById(R.id.previous);
        // When the layout has no such view, no listener is set and no error is raised.
        if (view_previous != null) {
            view_previous.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The click is forwarded to the outer fragment's previousClicked, so the
                    // handling stays in FormViewpagerFragment.
                    FormViewpagerFragment_.this.previousClicked();
                }

            });
        }
        View view_next = hasViews.internalFindViewById(R.id.next);
        if (view_next != null) {
            view_next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The next button is forwarded the same way, to nextClicked.
                    FormViewpagerFragment_.this.nextClicked();
                }

            });
        }
        // Runs last, after both listeners are in place.
        afterViews();
    }

}
