/*
 * Gives the simple group-details dialog fragment its tracker and a default content layout.
 * onCreate sets mTracker before the superclass's onCreate. onCreateView keeps any view the
 * superclass returns and otherwise inflates the simple group dialog layout without attaching it.
 * No view lookups or click bindings exist, so the root view is only held until onDestroyView
 * clears it.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.R;
import com.selrolix.mobile.analytics.Tracker_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupDetailsSimpleDialogFragment_
    extends GroupDetailsSimpleDialogFragment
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_group_simple, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Set before super.onCreate so the tracker is ready during the superclass's creation.
        mTracker = Tracker_.getInstance_(getActivity());
    }

}
