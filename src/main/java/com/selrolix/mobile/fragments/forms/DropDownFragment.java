/*
 * A single-choice spinner over the control's options, with line-item inputs per option shown only
 * for the current selection. With no stored answer, the list starts with a blank placeholder that
 * is removed as soon as a real option is chosen; with a stored answer, that option is preselected.
 * A changed selection saves at once through a SingleAnswerAdapter. Line-item edits only set a
 * flag, and onPause reads the selected option's line items and saves them.
 */
package com.selrolix.mobile.fragments.forms;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selrolix.mobile.controllers.forms.SingleAnswerAdapter;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.Option;
import com.selrolix.mobile.data.forms.OptionLineItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.HashMap;

@EFragment
public class DropDownFragment extends FormControlFragment {
    @ViewById
    Spinner dropDown;

    @ViewById
    LinearLayout container;
    /**
     * Keyed by option value; only options with line items at the current form quality get an
     * entry.
     */
    private final HashMap<String, LinearLayout> mLineItemViews = new HashMap<>();
    private SingleAnswerAdapter mAnswer;
    /**
     * Read by onPause. It is set by line-item text edits and by each saved selection.
     */
    private boolean mOneOrMoreOfTheLineItemQuantitiesHaveChanged = false;

    public static FormControlFragment newInstance() {
        return new DropDownFragment_();
    }

    @AfterViews
    void afterViews() {
        mAnswer = new SingleAnswerAdapter(getAnswer());

        dropDown.setEnabled(isEditable());
        final ArrayList<Option> options = getControlViewModel().getOptions();
        // A separate list, so removing the blank later leaves the view model's options untouched.
        final ArrayList<Option> optionsIncludingBlank = new ArrayList<Option>();
        Option blankOption = new Option();
        blankOption.setValue("");
        optionsIncludingBlank.add(blankOption);
        optionsIncludingBlank.addAll(options);

        ArrayAdapter<Option> adapter;
        // The blank is offered only when nothing is stored. The adapter wraps whichever list it is
        // given, so removing from optionsIncludingBlank changes what it shows.
        if (mAnswer.getValue() == null) {
            adapter = new ArrayAdapter<Option>(getActivity(), android.R.layout.simple_spinner_item, optionsIncludingBlank);
        } else {
            adapter = new ArrayAdapter<Option>(getActivity(), android.R.layout.simple_spinner_item, options);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropDown.setAdapter(adapter);
        final ArrayAdapter<Option> finalAdapter = adapter;
        dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // True only when the first item is the blank and a later item was picked. For
                // example, with a blank plus three options, picking position 2 removes the blank,
                // so the same option moves to position 1 and the selection is moved there.
                boolean optionsContainsEmptyOption = (position > 0 && ((Option) parent.getItemAtPosition(0)).getValue().equals(""));
                if (optionsContainsEmptyOption) {
                    // drop the blank entry once a real option has been picked
                    optionsIncludingBlank.remove(0);
                    finalAdapter.notifyDataSetChanged();
                    // This can fire the listener again for the new position. By then the first
                    // item is a real option, so nothing more is removed.
                    dropDown.setSelection(position - 1);
                }

                // Read from the spinner rather than from position, which is stale after the blank
                // is removed.
                Option selectedItem = (Option) dropDown.getSelectedItem();

                showLineItems(selectedItem);

                // Skips saving when the event repeats the stored value, as when the stored option
                // is preselected during setup.
                if (hasSelectedItemChanged(selectedItem)) {
                    saveAnswer(selectedItem);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextWatcher textWatcher = new TextWatcher() {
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

        //set up line items
        for (Option option : getControlViewModel().getOptions()) {
            //create layout for line items for this dropdown item
            ArrayList<OptionLineItem> lineItems = option.getLineItems().get(getController().getFormQuality());
            if (lineItems != null) {
                // Only the stored option's layout is prefilled with stored line items; the others
                // start empty.
                LinearLayout lineItemLayout = getLineItemLayoutView(lineItems, (option.getValue().equals(mAnswer.getValue())) ? mAnswer.getLineItems() : null, textWatcher);

                lineItemLayout.setTag(option);
                container.addView(lineItemLayout);
                mLineItemViews.put(option.getValue(), lineItemLayout);
            }
        }

        //check what needs checking
        if (mAnswer.getValue() != null) {
            // Searches the list without the blank, which matches the adapter, because the blank is
            // left out whenever a value is stored.
            int selectedIndex = getSelectedIndex(mAnswer.getValue());
            // -1 means the stored value is not among the current options, so the spinner keeps its
            // default first item.
            if (selectedIndex >= 0) {
                dropDown.setSelection(selectedIndex);
            }
        }
    }

    private boolean hasSelectedItemChanged(Option selectedItem) {
        boolean hasChanged;

        // Compares against the first stored option answer. With none stored, any non-null value
        // counts as a change, including the blank, which saveAnswer then ignores.
        if (mAnswer.getFormAnswer().getFormOptionAnswers().size() > 0) {
            String oldValue = mAnswer.getFormAnswer().getFormOptionAnswers().get(0).getValue();
            String newValue = selectedItem.getValue();
            hasChanged = !oldValue.equals(newValue);
        } else {
            hasChanged = selectedItem.getValue() != null;
        }

        return hasChanged;
    }

    private void saveAnswer(Option selectedItem) {
        // The blank placeholder is never saved.
        if (!selectedItem.getValue().equals("")) {
            // Makes onPause save line items for the newly selected option.
            mOneOrMoreOfTheLineItemQuantitiesHaveChanged = true;
            mAnswer.setValue(selectedItem.getValue());
            getController().saveAnswer(mAnswer.getFormAnswer(), true, true);
        }
    }

    private void saveLineItems() {
        String optionValue = mAnswer.getValue();
        // Looks up the layout for the stored value. If that option has no layout, the stored line
        // items are cleared so none left from an earlier option stay with this answer.
        LinearLayout layoutForLineItems = mLineItemViews.get(optionValue);
        if (layoutForLineItems != null) {
            ArrayList<FormAnswerLineItem> formAnswerLineItems = getFormLineItemAnswersFromView(layoutForLineItems);
            mAnswer.setValue(optionValue, formAnswerLineItems);
        } else {
            mAnswer.clearLineItems();
        }

        getController().saveAnswer(mAnswer.getFormAnswer(), false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOneOrMoreOfTheLineItemQuantitiesHaveChanged) {
            saveLineItems();
        }
    }

    private void showLineItems(Option selectedItem) {
        //hide all the line items
        for (LinearLayout currentLayout : mLineItemViews.values()) {
            // Everything is hidden first, so switching options leaves at most one layout visible.
            currentLayout.setVisibility(View.GONE);
        }

        //show the line items for the selected item. If it has line items...
        LinearLayout linearLayout = mLineItemViews.get(selectedItem.getValue());
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    private int getSelectedIndex(String value) {
        ArrayList<Option> options = getControlViewModel().getOptions();
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);

            if (option.getValue().equals(value)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            hideKeyboard();
        }
    }
}
