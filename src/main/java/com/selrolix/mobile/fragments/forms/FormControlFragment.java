/*
 * Base for fragments that edit one form control, found through the ControlPath stored under
 * "CONTROL_ID" in the fragment arguments. The host ProjectActivity supplies the
 * FormFragmentController, from which the control's view model, the project's completed state and
 * the header answer are read. Line items travel both ways: getLineItemLayoutView builds one row
 * per OptionLineItem with an editable quantity, and getFormLineItemAnswersFromView reads those
 * rows back by position into FormAnswerLineItem objects. Once the project is completed, quantity
 * fields are disabled and the keyboard stays hidden.
 */
package com.selrolix.mobile.fragments.forms;

import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.AbstractActivity;
import com.selrolix.mobile.activities.ProjectActivity;
import com.selrolix.mobile.controllers.forms.FormFragmentController;
import com.selrolix.mobile.controllers.forms.HeaderAnswerAdapter;
import com.selrolix.mobile.data.dim.Dimension;
import com.selrolix.mobile.data.forms.ControlPath;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.FormAnswerLineItem;
import com.selrolix.mobile.data.forms.Option;
import com.selrolix.mobile.data.forms.OptionLineItem;
import com.selrolix.mobile.views.ControlViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public abstract class FormControlFragment extends Fragment {
    /**
     * Looked up through the controller on every call instead of being kept in a field.
     */
    protected ControlViewModel getControlViewModel() {
        return getController().getControlViewModel(getControlPath());
    }

    protected ControlPath getControlPath() {
        return (ControlPath) getArguments().getSerializable("CONTROL_ID");
    }

    protected FormAnswer getAnswer() {
        // returns a copy of the answer
        return new FormAnswer(getControlViewModel().getFormAnswer());
    }

    /**
     * Shows the keyboard and focuses the field only when the project is still open and the field
     * holds nothing but whitespace. A filled field or a completed project hides the keyboard
     * instead, so reopening an answered control does not raise it.
     */
    void showKeyboard(TextView editTextToShow) {
        if (editTextToShow == null) {
            return;
        }
        String text = editTextToShow.getText().toString();
        boolean textIsBlank = text.trim().equals("");

        if (isEditable() && textIsBlank) {
            AbstractActivity activity = (AbstractActivity) getActivity();
            activity.showKeyboard();
            editTextToShow.requestFocus();
        } else {
            hideKeyboard();
        }
    }

    /**
     * Controls become read-only once the project is completed.
     */
    boolean isEditable() {
        return !getController().getProject().isCompleted();
    }

    /**
     * Inflates a container and adds one row per line item, each tagged with its OptionLineItem and
     * showing description, quantity and unit. Saved answers are matched to rows by index, so
     * lineItemAnswers must follow the order of lineItems. The shared watcher is attached only
     * after the initial text is set, so filling in saved or default values does not fire it.
     */
    LinearLayout getLineItemLayoutView(ArrayList<OptionLineItem> lineItems, List<FormAnswerLineItem> lineItemAnswers, TextWatcher optionTextWatcher) {

        LinearLayout parentLinearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_line_items, null);
        FormAnswer answer = getController().getFormDataProvider().getHeaderAnswer(getControlPath());
        HeaderAnswerAdapter headerAnswerAdapter = new HeaderAnswerAdapter(answer);

        Dimension dimension = headerAnswerAdapter.getDimension();
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(true);

        for (int lineItemIndex = 0; lineItemIndex < lineItems.size(); lineItemIndex++) {
            // get the line item model
            final OptionLineItem lineItem = lineItems.get(lineItemIndex);

            LinearLayout emptyLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_line_item, null);

            // save the line item to the view as a tag
            emptyLayout.setTag(lineItem);

            // always add the label value. Not editable.
            final TextView lineItemDescriptionTextView = ((TextView) emptyLayout.findViewById(R.id.description));
            lineItemDescriptionTextView.setText(lineItem.getDescription());

            final EditText lineItemQuantityEditText = (EditText) emptyLayout.findViewById(R.id.quantity);
            lineItemQuantityEditText.setEnabled(isEditable());

            if (lineItemAnswers != null && lineItemAnswers.size() > 0) {
                // if there are line item answers, get the current line item answer at the same index as the line item model
                FormAnswerLineItem lineItemAnswer = lineItemAnswers.get(lineItemIndex);
                lineItemQuantityEditText.setText(lineItemAnswer.getCalculation());
            } else {
                // if there are no line item answers, compute the default quantity from the header dimension
                if( dimension != null){
                    // A non-blank calculation names a variable of the header dimension, shown with
                    // one decimal in US format, so 12.34 becomes "12.3". A blank calculation shows
                    // "0.0". Without a dimension the field is left empty.
                    if (lineItem.getCalculation() != null && !"".equals(lineItem.getCalculation())) {
                        lineItemQuantityEditText.setText(String.format(Locale.US, "%.1f", dimension.getVariable(lineItem.getCalculation())));
                    } else {
                        lineItemQuantityEditText.setText("0.0");
                    }
                }
            }
            lineItemQuantityEditText.addTextChangedListener(optionTextWatcher);

            final TextView lineItemUnitTextView = ((TextView) emptyLayout.findViewById(R.id.unit));
            lineItemUnitTextView.setText(lineItem.getUnit());

            parentLinearLayout.addView(emptyLayout);
        }

        return parentLinearLayout;
    }

    /**
     * The null check covers calls made after the fragment has left its activity.
     */
    protected void hideKeyboard() {
        AbstractActivity activity = (AbstractActivity) getActivity();
        if (activity != null) {
            activity.hideKeyboard();
        }
    }

    /**
     * Returns null when the fragment is not attached, and the methods above use the result without
     * checking, so they must run while attached.
     */
    protected FormFragmentController getController() {
        ProjectActivity activity = (ProjectActivity) getActivity();

        if (activity != null) {
            return activity.getFormFragmentController();
        }

        return null;
    }

    /**
     * Reads quantities back from rows built by getLineItemLayoutView. The container's own tag must
     * hold the parent Option. Its line items for the controller's current form quality are paired
     * with the child rows by position.
     */
    ArrayList<FormAnswerLineItem> getFormLineItemAnswersFromView(LinearLayout linearLayout) {
        Option parentOption = (Option) linearLayout.getTag();
        ArrayList<OptionLineItem> lineItems = parentOption.getLineItems().get(getController().getFormQuality());
        ArrayList<FormAnswerLineItem> answers = new ArrayList<>();

        // get the child views
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            final EditText lineItemQuantityEditText = (EditText) view.findViewById(R.id.quantity);
            String quantity = lineItemQuantityEditText.getText().toString();
            try{
                // Normalises the entry through a double, so "5" becomes "5.0". Text that does not
                // parse, such as "abc", becomes "" and is still stored as an answer.
                quantity = String.valueOf(Double.parseDouble(quantity));
            }
            catch (Exception e){
                Timber.d("FormControlFragment = Error parsing line item quantity");
                quantity = "";
            }
            FormAnswerLineItem answer = getController().getFormAnswerLineItem(lineItems.get(i), quantity);
            answers.add(answer);
        }
        return answers;
    }

}
