/*
 * Static helpers that write domain values into Android views and wire view callbacks back out.
 * Formatting uses shared static formatters: US currency, fixed two decimals, up to two decimals,
 * and an unpadded month/day/year date. The spinner helpers cooperate through the spinner's tag.
 * setSpinnerSelectedItem stores the index it selects, and the listener from bindSpinner skips a
 * selection whose position equals the tag. Programmatic picks therefore don't reach the callback
 * but user picks do, and the tag then records the new position.
 */
package com.selrolix.mobile.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Helper for domain -> view support and other random view-related stuff.
 */
public class ViewBinder {
    /**
     * Sample outputs for 1234.5: sFormatter gives $1,234.50, sDecimalFormatter gives 1234.50, and
     * sDoubleFormatter gives 1234.5. The two DecimalFormats use the default locale's separators,
     * while sFormatter is fixed to US.
     */
    private static final NumberFormat sFormatter = NumberFormat.getCurrencyInstance(Locale.US);
    private static final DecimalFormat sDecimalFormatter = new DecimalFormat("0.00");
    private static final DecimalFormat sDoubleFormatter = new DecimalFormat("0.##");
    private static final DateTimeFormatter sDateTimeFormatter = DateTimeFormat.forPattern("M/d/y");

    /**
     * Injects data and listener into the passed-in auto complete text view.
     *
     * @param autoCompleteTextView the autoCompleteTextView to bind to
     * @param data                 the data to get into the autoCompleteTextView
     * @param context              context to use for the new adapter
     * @param listener             callback when the text of the view changes
     */
    public static void bindAutoCompleteTextView(AutoCompleteTextView autoCompleteTextView, String[] data, Context context, OnTextChangeListener listener) {
        // The adapter offers the array's strings as drop-down suggestions. The text watcher is
        // added alongside any the view already has.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, data);
        autoCompleteTextView.setAdapter(adapter);
        bindTextView(autoCompleteTextView, listener);
    }

    /**
     * @param view       the view to attach what's in priceDouble
     * @param priceDouble the double to set the view in currency format
     */
    public static void setToCurrency(TextView view, Double priceDouble) {
        // A null price leaves the view's current text untouched, unlike the EditText overload,
        // which clears it.
        if (priceDouble != null) {
            String priceString = sFormatter.format(priceDouble);
            view.setText(priceString);
        }
    }

    public static void setToDecimal(TextView view, Double price) {
        if (price != null) {
            String priceString = sDecimalFormatter.format(price);
            view.setText(priceString);
        }
    }

    /**
     * Editable fields get plain two-decimal text with no currency symbol; 1234.5 becomes 1234.50.
     */
    public static void setToCurrency(EditText view, Double priceDouble) {
        if (priceDouble == null) {
            view.setText("");
        } else {
            String priceString = decimalFormat(priceDouble);
            view.setText(priceString);
        }
    }

    /**
     * @param view     the view to attach what's in doubleForm to
     * @param doubleForm the double to set the view in readable format
     */
    public static void setToDouble(TextView view, Double doubleForm) {
        // A null value passes null to setText, which TextView shows as empty.
        view.setText(doubleFormat(doubleForm));
    }

    public static String doubleFormat(Double doubleForm) {
        return doubleForm == null ? null : sDoubleFormatter.format(doubleForm);
    }

    private static String decimalFormat(Double priceDouble) {
        return priceDouble == null ? null : sDecimalFormatter.format(priceDouble);
    }

    /**
     * Set all the views in the passed-in array to the passed-in enabled state, if they aren't already.
     *
     * @param enabled whether all the passed-in views should be enabled or disabled.
     * @param views   the views to bind
     */
    public static void setEnabled(boolean enabled, View... views) {
        // Only the first view's state is checked. If it already matches, no view is changed even
        // when others differ, and an empty array does nothing.
        if (views.length != 0 && views[0].isEnabled() != enabled) {
            for (View v : views) {
                v.setEnabled(enabled);
            }
        }
    }

    /**
     * Set all the views in the passed-in array to the passed-in displayed state, if they aren't already.
     *
     * @param displayed                whether all the passed-in views should be displayed or not.
     * @param viewsToAdjustVisibilityOf the views to bind
     */
    public static void setDisplayed(boolean displayed, View... viewsToAdjustVisibilityOf) {
        // Hidden views become INVISIBLE, keeping their layout space, and the same first-view check
        // as setEnabled applies.
        int visibility = displayed ? View.VISIBLE : View.INVISIBLE;
        if (viewsToAdjustVisibilityOf.length != 0 && viewsToAdjustVisibilityOf[0].getVisibility() != visibility) {
            for (View v : viewsToAdjustVisibilityOf) {
                v.setVisibility(visibility);
            }
        }
    }

    public static String dateToString(DateTime dateTime) {
        // A null DateTime throws NullPointerException here.
        return dateTime.toString(sDateTimeFormatter);
    }

    public static String dateToString(Date date) {
        // Converts through a DateTime in the default time zone before formatting.
        return dateToString(new DateTime(date));
    }

    public interface OnSpinnerSelectedListener {
        void onSpinnerSelected(Object item, int newPosition);
    }

    /**
     * firedByUser true stores -1, which no position equals, so the next selection reaches the
     * callback. False stores the index, so the listener ignores that selection.
     */
    private static void setSpinnerSelectedItem(AdapterView<SpinnerAdapter> spinner, int index, boolean firedByUser) {
        // disable the next onspinnerselected by the listener
        spinner.setTag(firedByUser ? -1 : index);
        spinner.setSelection(index);
    }

    /**
     * Select the provided object from the already-set-up spinner.
     *
     * @param spinner the spinner to change
     * @param object  the object to be selected
     */
    public static void setSpinnerSelectedItem(AdapterView<SpinnerAdapter> spinner, Object object) {
        SpinnerAdapter adapter = spinner.getAdapter();
        // Falls back to row 0 when object is null or not found. For items [A,B,C], C selects 2 and
        // D selects 0. Each item's equals is called, so a null item throws.
        int index = 0;
        if (object != null) {
            for(int i=0;i<adapter.getCount();i++) {
                if(adapter.getItem(i).equals(object)) {
                    index = i;
                    break;
                }
            }
        }
        setSpinnerSelectedItem(spinner, index, false);
    }

    /**
     * Set the data in the spinner.
     *
     * @param spinner the spinner to change
     * @param list    the data to put in
     * @param context the context for the new views
     * @param <T>
     */
    public static <T> void setSpinnerItems(AdapterView<SpinnerAdapter> spinner, List<T> list, Context context) {
        // The list is passed straight to the adapter, and each item is shown through its toString
        // in both the closed and drop-down layouts.
        ArrayAdapter<T> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Bind the spinner to be able to execute the callback when a new row is selected.
     *
     * @param spinner  the spinner to tie the callback to.
     * @param callback the callback
     */
    public static void bindSpinner(Spinner spinner, final OnSpinnerSelectedListener callback) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowID) {
                // this is used as a hack to figure out if we programmed the spinner or it was the user
                Object tag = adapterView.getTag();
                // Fires only when a tag exists and differs from the position, so a spinner never
                // tagged by setSpinnerSelectedItem never reaches the callback. Storing the
                // position first makes a repeat of the same position be ignored.
                if (tag != null && !tag.equals(position)) {
                    adapterView.setTag(position);
                    // Reports the selected adapter item with its position.
                    callback.onSpinnerSelected(adapterView.getSelectedItem(), position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /**
     * Bind the text view to execute the callback when it is changed.
     * The callback will be given a string with the text whenever the text changes.
     *
     * @param textView the view to tie the callback to
     * @param callback the callback to execute
     */
    public static void bindTextView(TextView textView, final OnTextChangeListener callback) {
        // Each call adds another watcher, so binding the same view twice runs the callback twice
        // per change.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // clear error
                if (textView.getError() != null) {
                    textView.setError(null);
                }
                // Runs on every change, including setText from code, with the whole new text
                // rather than just the edited part.
                callback.onTextChange(charSequence != null ? charSequence.toString() : null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
