package com.selrolix.mobile.fragments.forms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.Option;
import com.selrolix.mobile.data.forms.OptionLineItem;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Radio button list
 * <p/>
 * If the user selects one of the nested line items the new value is stored both when
 * the radio selection changes and when this fragment goes away.
 */
@EFragment
public class RadioFragment extends FormControlFragment {

    // The line items for each option are in views stored here, keyed by the option value.
    private final HashMap<String, LinearLayout> mLineItemViews = new HashMap<String, LinearLayout>();

    // The answer for this control
    private SingleAnswerAdapter mAnswer;

    // Set to true when one of the line item quantities is changed, so that
    // when the question loses focus we can save the new values
    private boolean mOneOrMoreOfTheLineItemQuantitiesHaveChanged = false;

    // Set to true while the radio controls are first being initialized. This prevents
    // the save being triggered due to the radio button value change listener firing
    // as we go through each option.
    private boolean mIsInitializing;

    @ViewById
    RadioGroup radioGroup;

    void afterView() {

        mIsInitializing = true;

        // Load the answer into our controller
        mAnswer = new SingleAnswerAdapter(getAnswer());

        ArrayList<Option> options = getControlViewModel().getOptions();
        TextWatcher editorTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mOneOrMoreOfTheLineItemQuantitiesHaveChanged = true;
            }
        };

        for (int optionIndex = 0; optionIndex < options.size(); ++optionIndex) {
            Option option = options.get(optionIndex);
            RadioButton radio = new RadioButton(getActivity());
            radio.setText(option.getValue());
            radio.setTag(option);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radio.setLayoutParams(params);
            radio.setEnabled(isEditable());
            radioGroup.addView(radio);
            ArrayList<OptionLineItem> lineItems = option.getLineItems().get(getController().getFormQuality());
            if (lineItems != null) {
                LinearLayout lineItemView = getLineItemLayoutView(lineItems,
                        option.getValue().equals(mAnswer.getValue()) ? mAnswer.getLineItems() : null,
                        editorTextWatcher);
                lineItemView.setTag(option);
                RadioGroup.LayoutParams rparams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.addView(lineItemView, rparams);
                mLineItemViews.put(option.getValue(), lineItemView);
            }
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Option option = (Option) buttonView.getTag();
                    LinearLayout lineItemView = mLineItemViews.get(option.getValue());
                    if (isChecked) {
                        if (!mIsInitializing) {
                            saveAnswer(option);
                        }
                        if (lineItemView != null) {
                            lineItemView.setVisibility(LinearLayout.VISIBLE);
                        }
                    } else {
                        if (lineItemView != null) {
                            lineItemView.setVisibility(LinearLayout.GONE);
                        }
                    }
                }
            });
            if (option.getValue().equals(mAnswer.getValue())) {
                radio.setChecked(true);
            }
        }
        mIsInitializing = false;
    }

    private void saveAnswer(Option option) {
        // The answer is saved as soon as the selected radio option changes.

        // Store the new value to the answer
        mAnswer.setValue(option.getValue());

        // The selected radio button might have no line items
        mOneOrMoreOfTheLineItemQuantitiesHaveChanged = true;

        getController().saveAnswer(mAnswer.getFormAnswer(), true, true);
    }

    private void saveLineItems() {

        String selectedValue = mAnswer.getValue();

        LinearLayout selectedLineItemLayout = mLineItemViews.get(selectedValue);
        if (selectedLineItemLayout != null) {
            ArrayList<FormAnswerLineItem> formAnswerLineItems = getFormLineItemAnswersFromView(
                    selectedLineItemLayout);
            mAnswer.setValue(selectedValue, formAnswerLineItems);
        } else {
            // The selected option has no line items. Clear any previous selections so
            // they won't be saved.
            mAnswer.clearLineItems();
        }

        // Pass along the updated values to the controller.
        getController().saveAnswer(mAnswer.getFormAnswer(), false, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mOneOrMoreOfTheLineItemQuantitiesHaveChanged) {
            saveLineItems();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hideKeyboard();
        }
    }

    public static RadioFragment newInstance() {
        return new RadioFragment_();
    }
}
