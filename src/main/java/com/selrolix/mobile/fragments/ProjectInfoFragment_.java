/*
 * Sets up the project info fragment: it reads the project id argument, fetches project logic,
 * connectivity and tracking helpers, and calls load() once the view exists. onCreate installs this
 * fragment's notifier so that init_ can register it, read arguments and assign helpers before
 * super.onCreate. The builder writes the id under the key that injectFragmentArguments_ reads. No
 * layout is inflated here, so the root view is whatever the superclass's onCreateView returns.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrolix.mobile.analytics.Tracker_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectInfoFragment_
    extends ProjectInfoFragment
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
        // There is no fallback layout: if the superclass returns null, contentView_ stays null and
        // internalFindViewById returns null for every id.
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
        mConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
        mTracker = Tracker_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProjectInfoFragment_.FragmentBuilder_ builder() {
        return new ProjectInfoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds no fields. load() runs after onViewCreated, so it sees mProjectId and the helpers
        // already set in onCreate.
        load();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Missing arguments or a missing mProjectId key leave the field unchanged; otherwise
        // builder().mProjectId(7) results in mProjectId being 7 here.
        if (args_ != null) {
            if (args_.containsKey("mProjectId")) {
                mProjectId = args_.getLong("mProjectId");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProjectInfoFragment_.FragmentBuilder_, ProjectInfoFragment>
    {

        @Override
        public ProjectInfoFragment build() {
            // Creates the concrete subclass and hands it the builder's arguments.
            ProjectInfoFragment_ fragment_ = new ProjectInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProjectInfoFragment_.FragmentBuilder_ mProjectId(long mProjectId) {
            // The key must match the one injectFragmentArguments_ checks, or the id is silently
            // dropped.
            args.putLong("mProjectId", mProjectId);
            return this;
        }

    }

}
