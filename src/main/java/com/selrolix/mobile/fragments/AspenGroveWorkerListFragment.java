/*
 * Shows the workers collected so far next to a work order number field, lets the user add or
 * delete workers, and on next moves to the following step. Moving on requires a non-empty work
 * order number and at least one worker. The worker list is held by the hosting activity through
 * AspenGroveFragmentListener: the adapter is built from getWorkerList(), and deletions go through
 * the listener before the adapter is told to refresh. Validation uses a counter: validate() sets
 * mSucceedCount to the validator count and each success callback counts it down.
 */
package com.selrolix.mobile.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.selrolix.mobile.R;
import com.selrolix.mobile.adapters.AspenGroveWorkerListAdapter;
import com.selrolix.mobile.interfaces.AspenGroveFragmentListener;
import com.selrolix.mobile.utils.ValidationHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.LinkedList;

@EFragment(R.layout.fragment_aspen_grove_worker_list)
public class AspenGroveWorkerListFragment extends Fragment implements Validator.ValidationListener, AspenGroveWorkerListAdapter.AspenGroveWorkerListCellListener {

    @ViewById
    EditText mWorkOrderEditText;

    @ViewById
    ListView mWorkerListView;

    @ViewById
    Button mAddButton;

    /**
     * Hosting activity, cast in onAttach and cleared in onDetach; it supplies the worker list and
     * performs saving and navigation.
     */
    private AspenGroveFragmentListener mListener;
    private LinkedList<Validator> mValidators;
    private boolean mHasErrorFocus = false;
    /**
     * Successes still awaited in the current validation pass. With the single work order validator
     * it goes from 1 to 0 on success.
     */
    private int mSucceedCount = 0;
    private AspenGroveWorkerListAdapter mAspenGroveWorkerListAdapter;

    public AspenGroveWorkerListFragment() {
        // Required empty public constructor
    }

    public static AspenGroveWorkerListFragment newInstance() {
        return new AspenGroveWorkerListFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (AspenGroveFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the work order field on every resume, so the keyboard appears only while that
        // field is still blank.
        showKeyboard();
    }

    @Click
    void next() {
        onNextButtonClicked();
    }

    private void showKeyboard() {
        // Trimming makes a field holding only spaces count as empty, which raises the keyboard and
        // focuses the field.
        String s = mWorkOrderEditText.getText().toString().trim();
        if (s.equals("")) {
            mListener.showKeyboard();
            mWorkOrderEditText.requestFocus();
        } else {
            // With a work order already entered the keyboard is closed, leaving the worker list
            // visible.
            mListener.closeKeyboard(getView());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @AfterViews
    public void afterViews() {
        // The adapter receives this fragment as its cell listener, so delete taps come back to
        // onDeleteNameClicked.
        mAspenGroveWorkerListAdapter = new AspenGroveWorkerListAdapter(getActivity(), mListener.getWorkerList(), this);
        mWorkerListView.setAdapter(mAspenGroveWorkerListAdapter);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a worker is delegated to the activity, which shows the add-worker screen.
                mListener.showAddWorkerFragment();
            }
        });

        // Validators are built before the first keyboard check so that next() can validate at any
        // time after the views are bound.
        setupValidation();
        showKeyboard();
    }

    private void onNextButtonClicked() {
        validate();
    }

    @Override
    public void onDeleteNameClicked(int position) {
        // The last remaining worker cannot be deleted; the user is asked to add another one first.
        if (mListener.getWorkerList().size() == 1) {
            Toast.makeText(getActivity(), "Add another worker to delete", Toast.LENGTH_LONG).show();
        } else {
            mListener.onDeleteNameClicked(position);
            // The activity removes the worker, and the adapter then redraws from the list it was
            // given.
            mAspenGroveWorkerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onValidationSucceeded() {
        mSucceedCount--;
        // Once every validator has passed, the worker count is checked separately, because no
        // validator covers it.
        if (mSucceedCount <= 0) {
            if (mListener.getWorkerList().size() > 0 ) {
                mListener.saveWorkOrderNumber(mWorkOrderEditText.getText().toString());
                // The work order number is saved before the next fragment is requested, so that
                // fragment can use it.
                mListener.loadNextFragment("0");
            } else {
                Toast.makeText(getActivity(), "Worker required", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        if (failedView instanceof EditText) {
            // Only the first failing EditText takes focus; mHasErrorFocus is reset at the start of
            // each validate().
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
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void validate() {
        mHasErrorFocus = false;
        // Resetting the counter on every run means an earlier incomplete pass does not carry over
        // into this one.
        mSucceedCount = mValidators.size();
        for (Validator validator : mValidators) {
            validator.setValidationListener(this);
            validator.validate();
        }
    }

    private void setupValidation() {
        mValidators = new LinkedList<>();
        // The work order prompt string serves as the failure message when the field is empty.
        String workOrderMessage = getResources().getString(R.string.work_order_query_prompt);
        mValidators.add(ValidationHelper.getRequiredValidator(getActivity(), mWorkOrderEditText, workOrderMessage));
    }
}
