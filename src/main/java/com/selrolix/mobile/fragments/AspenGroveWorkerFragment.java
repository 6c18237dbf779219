/*
 * Collects a new worker's number, first name, last name and company, and hands the built Worker to
 * the hosting activity when the add button or the keyboard's done action fires. The hosting
 * activity must implement the nested listener interface: onAttach casts it and onDetach clears it.
 * Before anything is added, validate() sets mSucceedCount to the number of validators, and each
 * onValidationSucceeded callback counts it down. The worker is added once that counter reaches
 * zero. After a successful add, the boolean argument set in newInstance decides whether to go back
 * or to show the worker list.
 */
package com.selrolix.mobile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.selrolix.mobile.R;
import com.selrolix.mobile.data.Worker;
import com.selrolix.mobile.utils.ValidationHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.LinkedList;

@EFragment(R.layout.fragment_aspen_grove_worker)
public class AspenGroveWorkerFragment extends Fragment implements Validator.ValidationListener {

    /**
     * No validator covers this field, so getWorkerInfo passes its text on as typed, even when it
     * is empty.
     */
    @ViewById
    TextView mAbcNumberTextView;

    @ViewById
    TextView mFirstNameTextView;

    @ViewById
    TextView mLastNameTextView;

    @ViewById
    TextView mCompanyTextView;

    /**
     * Set in onAttach and cleared in onDetach; every callback below calls it without a null check.
     */
    private AspenGroveWorkerListener mListener;
    /**
     * Lets only the first failing EditText in one validation pass take focus; validate() resets it
     * to false.
     */
    private boolean mHasErrorFocus = false;
    private LinkedList<Validator> mValidators;
    /**
     * Number of validators still expected to report success in the current pass. With three
     * validators it starts at 3, and the third success takes it to 0, which triggers the add.
     */
    private int mSucceedCount;

    public AspenGroveWorkerFragment() {
        // Required empty public constructor
    }

    public static AspenGroveWorkerFragment newInstance(boolean calledFromWorkerListFragment) {
        AspenGroveWorkerFragment fragment = new AspenGroveWorkerFragment_();
        Bundle args = new Bundle();
        args.putBoolean("calledFromWorkerListFragment", calledFromWorkerListFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Click
    void add() {
        validate();
    }

    /**
     * Builds one required-field validator each for first name, last name and company, in that
     * order. afterViews must run this before validate() iterates mValidators.
     */
    private void setupValidation() {
        mValidators = new LinkedList<>();
        mValidators.add(ValidationHelper.getRequiredValidator(getActivity(), mFirstNameTextView, getString(R.string.aspen_grove_add_worker_first_name_required_message)));
        mValidators.add(ValidationHelper.getRequiredValidator(getActivity(), mLastNameTextView, getString(R.string.aspen_grove_add_worker_last_name_required_message)));
        mValidators.add(ValidationHelper.getRequiredValidator(getActivity(), mCompanyTextView, getString(R.string.aspen_grove_add_worker_company_required_message)));
    }

    @AfterViews
    void afterViews() {
        setupValidation();

        // Change keyboard action button title
        mCompanyTextView.setImeActionLabel("SAVE", EditorInfo.IME_ACTION_DONE);
        // Pressing the relabelled done key on the company field submits the form the same way the
        // add button does.
        mCompanyTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action is consumed; returning false for any other action leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    add();
                    handled = true;
                }
                return handled;
            }
        });

        // Puts the cursor in the number field and asks the activity to raise the keyboard, so
        // entry starts at the first field.
        mAbcNumberTextView.performClick();
        mListener.showKeyboard();
    }

    private Worker getWorkerInfo() {
        Worker worker = new Worker();
        if (mAbcNumberTextView != null) {
            worker.setAbcNumber(mAbcNumberTextView.getText().toString());
        }
        worker.setFirstName(mFirstNameTextView.getText().toString());
        worker.setLastName(mLastNameTextView.getText().toString());
        worker.setCompanyName(mCompanyTextView.getText().toString());
        return worker;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
            try {
            mListener = (AspenGroveWorkerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onValidationSucceeded() {
        mSucceedCount--;
        if (mSucceedCount <= 0) {
            // Navigation happens only when the listener reports that it accepted the worker; on
            // false the form stays open with its values.
            if (mListener.addWorker(getWorkerInfo())) {
                // True returns to the screen that opened this one; false shows the worker list
                // instead.
                if (getArguments().getBoolean("calledFromWorkerListFragment")) {
                    mListener.onBackPressed();
                } else {
                    mListener.showWorkerListFragment();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the focus and keyboard step from afterViews each time the fragment resumes.
        mAbcNumberTextView.requestFocus();
        mListener.showKeyboard();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        if (failedView instanceof EditText) {
            if (!mHasErrorFocus) {
                failedView.requestFocus();
                mHasErrorFocus = true;
            }
            ((EditText) failedView).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ((EditText) failedView).setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ((EditText) failedView).setError(message);
        } else {
            // Views that cannot show an inline error get the failure message as a short toast.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void validate() {
        mHasErrorFocus = false;
        mSucceedCount = mValidators.size();
        for (Validator validator : mValidators) {
            // The listener is set on every validator before each run, so all callbacks come back
            // to this fragment.
            validator.setValidationListener(this);
            validator.validate();
        }
    }

    /**
     * Operations the hosting activity provides. addWorker's return value decides whether
     * onValidationSucceeded navigates away.
     */
    public interface AspenGroveWorkerListener {
        boolean addWorker(Worker worker);
        void showWorkerListFragment();
        void showKeyboard();
        void onBackPressed();
    }
}
