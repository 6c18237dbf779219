/*
 * Binds the question screen's text view, radio group and code-of-conduct layout, then runs
 * afterViews, and routes the options-menu action to next(). init_ runs inside onCreate while this
 * fragment's notifier is installed; it registers the fragment for view callbacks and turns on its
 * options menu. onViewCreated later fires onViewChanged. Views are looked up in the stored root
 * view, which onDestroyView clears along with the bound fields.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrolix.mobile.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AspenGroveQuestionFragment_
    extends AspenGroveQuestionFragment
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
            contentView_ = inflater.inflate(R.layout.fragment_aspen_grove_question, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mQuestionTextView = null;
        mRadioGroup = null;
        mShowCodeOfConduct = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Without this the host never calls onCreateOptionsMenu or onOptionsItemSelected for this
        // fragment, so the next/submit action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fragment's own items are added first, and then the superclass may add or change
        // entries.
        inflater.inflate(R.menu.aspen_grove_question, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the next/submit item is handled here; returning true marks it consumed, and every
        // other item falls through to the superclass.
        if (item.getItemId() == R.id.action_next_or_submit) {
            next();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mQuestionTextView = ((TextView) hasViews.internalFindViewById(R.id.mQuestionTextView));
        mRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.mRadioGroup));
        mShowCodeOfConduct = ((LinearLayout) hasViews.internalFindViewById(R.id.mShowCodeOfConduct));
        // Runs after all three fields are assigned, so afterViews can rely on them, except that a
        // field is null when the layout lacks its id.
        afterViews();
    }

}
