/*
 * Subclass of AddNewProjectFragment that supplies its dependencies, its arguments and its views.
 * onCreate installs this instance's notifier, and init_ fills the preferences and the busi,
 * network, sync and connectivity helpers and reads mProjectId from the arguments. onCreateView
 * inflates fragment_add_new_project unless the base class returns a view. onViewCreated fires the
 * notifier, which calls onViewChanged to look up each view by id and then afterViews.
 * onDestroyView drops every view reference, and FragmentBuilder_ puts mProjectId into the
 * arguments.
 */
package com.selrolix.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.FormAnswerBusi_;
import com.selrolix.mobile.busi.FormBusi_;
import com.selrolix.mobile.busi.PriceListItemBusi_;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.busi.ProjectSummaryBusi_;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddNewProjectFragment_
    extends AddNewProjectFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * One notifier per fragment instance, so the listener registered in init_ belongs to this
     * instance alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the static register call in init_ attach to this fragment's notifier. The previous
        // notifier is restored afterwards, so an outer one still being built is not disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first so the injected fields are already set when the base onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. The default layout is inflated only when it
        // returns null, with attachToRoot false because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_new_project, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are released when the view is destroyed and the fragment lives on; the next
        // onViewCreated binds them again.
        contentView_ = null;
        mLocationBtn = null;
        mProjectNameTextView = null;
        mFileNumberTextView = null;
        mStreetTextView = null;
        mCityTextView = null;
        mZipCodeTextView = null;
        mProfileSpinner = null;
        mProjectTypeSpinner = null;
        mProjectTypeLabel = null;
        mFormSpinner = null;
        mFormQualityLabel = null;
        mFormQualitySpinner = null;
        mFormLabel = null;
        mStateAutoCompleteTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is usable here because init_ runs from onCreate, after the fragment is
        // attached.
        mPrefs = new DefaultPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the base onCreate, so mProjectId is ready for it.
        injectFragmentArguments_();
        mProjectBusi = ProjectBusi_.getInstance_(getActivity());
        mPrmNet = PrmNet_.getInstance_(getActivity());
        mProjectSummaryBusi = ProjectSummaryBusi_.getInstance_(getActivity());
        mFormAnswerBusi = FormAnswerBusi_.getInstance_(getActivity());
        mFormBusi = FormBusi_.getInstance_(getActivity());
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(getActivity());
        mSyncScheduler = SyncScheduler_.getInstance_(getActivity());
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated, once contentView_ is set, so internalFindViewById can
        // find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddNewProjectFragment_.FragmentBuilder_ builder() {
        return new AddNewProjectFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLocationBtn = ((ImageButton) hasViews.internalFindViewById(R.id.project_gps_btn));
        mProjectNameTextView = ((TextView) hasViews.internalFindViewById(R.id.project_name));
        mFileNumberTextView = ((TextView) hasViews.internalFindViewById(R.id.file_number));
        mStreetTextView = ((TextView) hasViews.internalFindViewById(R.id.street));
        mCityTextView = ((TextView) hasViews.internalFindViewById(R.id.city));
        mZipCodeTextView = ((TextView) hasViews.internalFindViewById(R.id.zipCode));
        mProfileSpinner = ((Spinner) hasViews.internalFindViewById(R.id.profile));
        mProjectTypeSpinner = ((Spinner) hasViews.internalFindViewById(R.id.projectType));
        mProjectTypeLabel = ((TextView) hasViews.internalFindViewById(R.id.projectType_label));
        mFormSpinner = ((Spinner) hasViews.internalFindViewById(R.id.formType));
        mFormQualityLabel = ((TextView) hasViews.internalFindViewById(R.id.formQuality_label));
        mFormQualitySpinner = ((Spinner) hasViews.internalFindViewById(R.id.formQuality));
        mFormLabel = ((TextView) hasViews.internalFindViewById(R.id.formType_label));
        mStateAutoCompleteTextView = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.state));
        // Called only after all the view fields are assigned, so afterViews can use any of them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // When the key is missing, mProjectId keeps its field default, which is told apart
            // from an explicit 0.
            if (args_.containsKey("mProjectId")) {
                mProjectId = args_.getLong("mProjectId");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AddNewProjectFragment_.FragmentBuilder_, AddNewProjectFragment>
    {


        @Override
        public AddNewProjectFragment build() {
            AddNewProjectFragment_ fragment_ = new AddNewProjectFragment_();
            // args holds whatever the setter methods put in before build was called.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AddNewProjectFragment_.FragmentBuilder_ mProjectId(long mProjectId) {
            // The key must match the one injectFragmentArguments_ reads, or the id is silently not
            // restored.
            args.putLong("mProjectId", mProjectId);
            return this;
        }

    }

}
