/*
 * Binds the dimension form's views to DimensionFragment's fields and then runs its afterViews.
 * onCreate registers this fragment with its own OnViewChangedNotifier. onCreateView keeps the root
 * view, inflating fragment_dimension when the base class returns none. When onViewCreated fires
 * the notifier, onViewChanged looks up the three feet fields, the three inch fields and the three
 * labels in that root, then calls afterViews. onDestroyView drops the root and all nine views, and
 * the next onViewCreated binds them again.
 */
package com.selrolix.mobile.fragments.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrolix.mobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DimensionFragment_
    extends DimensionFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while init_ runs, so the registration inside it
        // lands there. The previous notifier is put back afterwards so that registrations
        // elsewhere are not caught by this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The root is null before onCreateView and after onDestroyView, so a lookup then binds
        // null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null from the base class means it built no view of its own, so the layout file is
        // inflated; a non-null view is used as it is.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dimension, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mLength_ft = null;
        mWidth_ft = null;
        mHeight_ft = null;
        mLength_in = null;
        mWidth_in = null;
        mHeight_in = null;
        mLength_label = null;
        mWidth_label = null;
        mHeight_label = null;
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
        mLength_ft = ((EditText) hasViews.internalFindViewById(R.id.mLength_ft));
        mWidth_ft = ((EditText) hasViews.internalFindViewById(R.id.mWidth_ft));
        mHeight_ft = ((EditText) hasViews.internalFindViewById(R.id.mHeight_ft));
        mLength_in = ((EditText) hasViews.internalFindViewById(R.id.mLength_in));
        mWidth_in = ((EditText) hasViews.internalFindViewById(R.id.mWidth_in));
        mHeight_in = ((EditText) hasViews.internalFindViewById(R.id.mHeight_in));
        mLength_label = ((TextView) hasViews.internalFindViewById(R.id.mLength_label));
        mWidth_label = ((TextView) hasViews.internalFindViewById(R.id.mWidth_label));
        mHeight_label = ((TextView) hasViews.internalFindViewById(R.id.mHeight_label));
        afterViews();
    }

}
