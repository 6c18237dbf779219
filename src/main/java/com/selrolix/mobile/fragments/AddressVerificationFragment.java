/*
 * Shows the address as entered and a normalized suggestion as two radio choices, plus a bulleted
 * list of the result messages. It reports the chosen address to a listener and can copy the
 * suggestion into a Project. setup uses the bound view fields, so it must be called after views
 * are bound. mSuggestedAddressIsChecked is the state shared by the listener callback,
 * notifyAddressChangeListener and updateAddress.
 */
package com.selrolix.mobile.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.data.Address;
import com.selrolix.mobile.data.AddressMetaData;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ResultCode;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * AddressVerificationFragment lets the user choose between the address as entered and the
 * suggested normalized address.
 */
@EFragment
public class AddressVerificationFragment extends Fragment {

    private AddressChangeListener mAddressChangeListener;

    /**
     * Null until setup; addressExists checks for this.
     */
    private AddressMetaData mAddressMetaData;

    @ViewById
    TextView mAddressVerificationWarningTextView;

    @ViewById
    RadioButton mAddressEnteredRadioButton;

    @ViewById
    RadioButton mSuggestedAddressRadioButton;

    @ViewById
    ListView mModificationsAndErrorsListView;

    /**
     * Changed only by the listener that setup attaches when a suggestion exists. Without a
     * suggestion it stays false, so updateAddress leaves the project alone.
     */
    private boolean mSuggestedAddressIsChecked = false;

    public void setup(AddressMetaData addressMetaData) {
        mAddressMetaData = addressMetaData;
        mAddressEnteredRadioButton.setText(mAddressMetaData.getAddressAsEntered().toString());
        if (addressExists()) {
            mSuggestedAddressRadioButton.setText(mAddressMetaData.getAddressNormalized().toString());
            // The listener is attached before setChecked(true). If the button was unchecked, the
            // initial check fires it, which sets the flag and reports the normalized address.
            mSuggestedAddressRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mSuggestedAddressIsChecked = isChecked;
                    notifyAddressChangeListener();
                }
            });
            mSuggestedAddressRadioButton.setEnabled(true);
            mSuggestedAddressRadioButton.setChecked(true);
            mAddressVerificationWarningTextView.setText(R.string.alert_address_issues_text_found);
        } else {
            // Without a suggestion, the button only shows a notice, is disabled and gets no
            // listener.
            mSuggestedAddressRadioButton.setText(R.string.alert_address_issues_text_no);
            mSuggestedAddressRadioButton.setEnabled(false);
            mAddressEnteredRadioButton.setChecked(true);
            mAddressVerificationWarningTextView.setText(R.string.alert_address_issues_text_not_found);
        }
        ArrayList<String> modAndErrorStrings = new ArrayList<>();
        for (ResultCode resultCode : addressMetaData.getMessages()) {
            // One bulleted line per result message; an empty message list gives an empty list
            // view.
            modAndErrorStrings.add("• " + resultCode.getDetail());
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.text_view, modAndErrorStrings);
        mModificationsAndErrorsListView.setAdapter(
                arrayAdapter
        );
        adjustModificationsAndErrorsListViewHeight(arrayAdapter);
    }

    private void adjustModificationsAndErrorsListViewHeight(ArrayAdapter arrayAdapter) {
        int totalHeight = 0;
        // The list view height is set to the sum of its measured items so it shows fully
        // inside a scroll view.
        for (int i = 0; i < arrayAdapter.getCount(); i++) {
            View listItem = arrayAdapter.getView(i, null, mModificationsAndErrorsListView);
            // Measuring with 0,0 (unspecified specs) makes each row report its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mModificationsAndErrorsListView.getLayoutParams();
        // For three 40px rows and a 2px divider the height is 120 + 2×2 = 124. The max keeps an
        // empty list at 0 rather than minus one divider.
        params.height = totalHeight
                + (mModificationsAndErrorsListView.getDividerHeight() * Math.max(arrayAdapter.getCount() - 1, 0));
        mModificationsAndErrorsListView.setLayoutParams(params);
        mModificationsAndErrorsListView.requestLayout();
    }

    private void notifyAddressChangeListener() {
        if (mAddressChangeListener != null) {
            // Which address is reported depends only on the flag, not on which radio button is
            // checked.
            if (mSuggestedAddressIsChecked) {
                mAddressChangeListener.addressHasChanged(mAddressMetaData.getAddressNormalized());
            } else {
                mAddressChangeListener.addressHasChanged(mAddressMetaData.getAddressAsEntered());
            }
        }
    }

    private boolean addressExists() {
        // A normalized street equal to "No Address Found!" counts as no suggestion.
        return (mAddressMetaData != null &&
                !"No Address Found!".equals(mAddressMetaData.getNormalizedStreet()));
    }

    /**
     * @param project The verified address is saved to the project if the verified option is selected
     */

    public void updateAddress(Project project) {
        // Both are needed: the flag can only be true when a suggestion exists, and addressExists
        // also guards against setup never having run.
        if (mSuggestedAddressIsChecked && addressExists()) {
            project.setStreet(mAddressMetaData.getAddressNormalized().getStreet());
            project.setCity(mAddressMetaData.getAddressNormalized().getCity());
            project.setState(mAddressMetaData.getAddressNormalized().getState());
            project.setZip(mAddressMetaData.getAddressNormalized().getZip());
        }
    }

    /**
     * Selects the address as entered
     *
     * @param project The project whose address is updated
     */
    public void unselectSuggestedAddressAndUpdateAddress(Project project) {
        // Checking the entered button affects updateAddress only through
        // mSuggestedAddressIsChecked, which changes only when the suggested button's listener
        // fires.
        mAddressEnteredRadioButton.setChecked(true);
        updateAddress(project);
    }

    public void setAddressChangeListener(AddressChangeListener addressChangeListener) {
        mAddressChangeListener = addressChangeListener;
    }


    /**
     * Implemented by the host to receive the address chosen each time the suggested button's
     * checked state changes.
     */
    public interface AddressChangeListener {
        void addressHasChanged(Address address);
    }
}
