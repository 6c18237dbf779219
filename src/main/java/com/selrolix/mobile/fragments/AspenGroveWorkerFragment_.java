/*
 * Binds the worker screen's four text views, hooks the add view's click to add(), and then runs
 * afterViews. onCreate registers the fragment with its own notifier. onCreateView keeps the
 * superclass's root view or inflates the worker layout, and onViewCreated triggers the binding.
 * onDestroyView drops the root and the text views, and lookups made while no root exists return
 * null.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrolix.mobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AspenGroveWorkerFragment_
    extends AspenGroveWorkerFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap scopes init_'s listener registration to this fragment's notifier; the earlier
        // notifier is reinstated once super.onCreate returns.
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
            contentView_ = inflater.inflate(R.layout.fragment_aspen_grove_worker, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mAbcNumberTextView = null;
        mFirstNameTextView = null;
        mLastNameTextView = null;
        mCompanyTextView = null;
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
        mAbcNumberTextView = ((TextView) hasViews.internalFindViewById(R.id.mAbcNumberTextView));
        mFirstNameTextView = ((TextView) hasViews.internalFindViewById(R.id.mFirstNameTextView));
        mLastNameTextView = ((TextView) hasViews.internalFindViewById(R.id.mLastNameTextView));
        mCompanyTextView = ((TextView) hasViews.internalFindViewById(R.id.mCompanyTextView));
        View view_add = hasViews.internalFindViewById(R.id.add);
        // The listener is set only when the layout contains the add view; a layout without it
        // leaves add() unreachable from a click instead of failing.
        if (view_add != null) {
            view_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Qualified with the outer instance because inside the anonymous listener a
                    // plain this would refer to the listener.
                    AspenGroveWorkerFragment_.this.add();
                }

            });
        }
        // Called last so the bound fields and the click listener are in place before afterViews
        // runs.
        afterViews();
    }

}
