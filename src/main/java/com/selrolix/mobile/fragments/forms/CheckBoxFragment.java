/*
 * Shows one checkbox per option of this control, each optionally followed by a layout of line-item
 * inputs chosen by the controller's form quality, and keeps a MultiAnswerAdapter in step with
 * them. afterViews builds the views and then restores checked state from the stored answer while
 * mIsInitializing is set, so restoring does not trigger saves. After that, each user toggle
 * rebuilds the selected values and saves at once. Edits to line-item fields only set a dirty flag,
 * and onPause reads the line items of all checked options and saves them in one pass.
 */
package com.selrolix.mobile.fragments.forms;

import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selrolix.mobile.controllers.forms.MultiAnswerAdapter;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.Option;
import com.selrolix.mobile.data.forms.OptionLineItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;

@EFragment
public class CheckBoxFragment extends FormControlFragment {
    @ViewById
    ViewGroup checkBoxContainer;

    /**
     * Built from the stored answer in afterViews. It holds the selected option values and each
     * option's line items, and every save reads its form answer from here.
     */
    private MultiAnswerAdapter mMultiAnswerAdapter;
    /**
     * True only while afterViews restores checked state, so the check listener can show line items
     * without saving an answer the user did not change.
     */
    private boolean mIsInitializing;
    /**
     * Keyed by option value, which is also the checkbox label. Options with no line items for the
     * current form quality get no entry.
     */
    private final HashMap<String, LinearLayout> mLineItemViews = new HashMap<String, LinearLayout>();
    /**
     * Read by onPause. It is set by any line-item text edit and by every checkbox save, so line
     * items are written out when the fragment pauses.
     */
    private boolean mOneOrMoreOfTheLineItemQuantitiesHaveChanged = false;

    public static CheckBoxFragment newInstance() {
        return new CheckBoxFragment_();
    }

    @AfterViews
    void afterViews() {
        mIsInitializing = true;

        //only on initialization:
        mMultiAnswerAdapter = new MultiAnswerAdapter(getAnswer());
        // Read once here, before any checkbox exists, and matched against checkbox labels below to
        // restore checked state.
        final ArrayList<String> checkedValues = mMultiAnswerAdapter.getValues();

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only marks the line items dirty; the inputs are read later, in onPause.
                mOneOrMoreOfTheLineItemQuantitiesHaveChanged = true;
            }
        };

        //set up checkboxes and line items
        for (final Option option : getControlViewModel().getOptions()) {
            //create checkbox
            AppCompatCheckBox checkBox = new AppCompatCheckBox(getActivity());
            // The option value is both the visible label and the key that the restore and
            // saveAnswer match on.
            checkBox.setText(option.getValue());
            // The listener reads the Option back from this tag rather than capturing the loop
            // variable.
            checkBox.setTag(option);
            checkBoxContainer.addView(checkBox);

            //create layout for line items for this checkbox
            ArrayList<OptionLineItem> lineItems = option.getLineItems().get(getController().getFormQuality());
            // A null list means this option has no line items at the current form quality, so no
            // layout and no map entry are created for it.
            if (lineItems != null) {
                // Prefilled with any line items already stored for this option, and added right
                // after its checkbox so it sits beneath it in the container.
                LinearLayout lineItemLayout = getLineItemLayoutView(lineItems, mMultiAnswerAdapter.getLineItems(option.getValue()), textWatcher);

                lineItemLayout.setTag(option);
                checkBoxContainer.addView(lineItemLayout);
                mLineItemViews.put(option.getValue(), lineItemLayout);
            }

            //create on checked listener
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Option option = (Option) buttonView.getTag();
                    LinearLayout lineItemsForThisCheckBox = mLineItemViews.get(option.getValue());

                    // setChecked(true) during the restore also fires this listener, so the save is
                    // skipped then, but visibility is still updated below.
                    if (!mIsInitializing) {
                        saveAnswer();
                    }

                    if (isChecked) {
                        if (lineItemsForThisCheckBox != null) {
                            lineItemsForThisCheckBox.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // saveAnswer above has already captured the form answer, so these cleared
                        // items reach storage in a later save, such as the one on pause that
                        // saveAnswer's flag triggers.
                        mMultiAnswerAdapter.clearLineItemsForOption(option.getValue());
                        if (lineItemsForThisCheckBox != null) {
                            lineItemsForThisCheckBox.setVisibility(View.GONE);
                        }
                    }
                }
            });

            // Restored checks still show when the answer is not editable, but the user cannot
            // toggle them.
            checkBox.setEnabled(isEditable());
        }

        //check what needs checking
        for (int i = 0; i < checkBoxContainer.getChildCount(); i++) {
            View child = checkBoxContainer.getChildAt(i);
            Class childClass = child.getClass();
            // The exact class comparison skips the line-item LinearLayouts that share this
            // container.
            if (childClass == AppCompatCheckBox.class) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) child;
                if (checkedValues.contains(checkBox.getText().toString())) {
                    // This fires the check listener while mIsInitializing is true, so the line
                    // items of restored options become visible without a save.
                    checkBox.setChecked(true);
                }
            }
        }

        // From here on, every toggle saves.
        mIsInitializing = false;
    }

    /**
     * Rebuilds the whole selected list from checkbox states, in container order, rather than
     * adding or removing a single value.
     */
    private void saveAnswer() {
        ArrayList<String> selectedValues = new ArrayList<String>();

        // Makes onPause re-read and save line items after any change of selection.
        mOneOrMoreOfTheLineItemQuantitiesHaveChanged = true;

        for (int i = 0; i < checkBoxContainer.getChildCount(); i++) {
            View child = checkBoxContainer.getChildAt(i);
            Class childClass = child.getClass();
            if (childClass == AppCompatCheckBox.class) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) child;
                if (checkBox.isChecked()) {
                    selectedValues.add(checkBox.getText().toString());
                }
            }
        }

        mMultiAnswerAdapter.setValues(selectedValues);

        getController().saveAnswer(mMultiAnswerAdapter.getFormAnswer(), true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOneOrMoreOfTheLineItemQuantitiesHaveChanged) {
            saveLineItems();
        }
    }

    /**
     * Only checked options contribute line items. Each one's inputs are read from its layout, and
     * the resulting map replaces the adapter's values and line items together. A checked option
     * with no layout keeps its value but has no map entry.
     */
    private void saveLineItems() {
        ArrayList<String> values = mMultiAnswerAdapter.getValues();
        HashMap<String, ArrayList<FormAnswerLineItem>> lineItems = new HashMap<>();
        for (String optionValue : values) {
            LinearLayout layoutForLineItems = mLineItemViews.get(optionValue);
            if (layoutForLineItems != null) {
                ArrayList<FormAnswerLineItem> formAnswerLineItems = getFormLineItemAnswersFromView(layoutForLineItems);
                lineItems.put(optionValue, formAnswerLineItems);
            }
        }
        mMultiAnswerAdapter.setValues(values, lineItems);

        getController().saveAnswer(mMultiAnswerAdapter.getFormAnswer(), false, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Hides the keyboard whenever this page becomes visible.
            hideKeyboard();
        }
    }
}
