/*
 * Edits one line item's activity, description, quantity and unit price, and shows the running
 * total. Loader 2 is started in onCreate and fetches the activities allowed for the item's
 * category and selector from the shared price list, once. Choosing an activity in the spinner
 * restarts loader 1, which asks the network for that activity's unit price. Field edits are
 * written straight into mLineItem; the description is saved on each change, and when offline every
 * total update saves as well.
 */
package com.selrolix.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.data.Activity;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.loaders.SimpleObjectLoader;
import com.selrolix.mobile.views.ViewBinder;

import java.util.List;

import timber.log.Timber;

public class LineItemEditActivity
        extends AbstractLineItemActivity {

    PriceListItemBusi mPriceListItemBusi;

    Spinner mActivitySpinner;

    EditText mDescriptionEditText;
    EditText mQuantityEditText;
    EditText mUnitPriceEditText;
    TextView mUnitTextView;

    TextView mTotalPriceTextView;

    /**
     * The selected activity, first built from the line item's stored symbol and then replaced by
     * spinner choices; the unit price loader reads it on its background thread.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader 2 is destroyed after its first result, so the activity list is fetched once per
        // onCreate.
        getSupportLoaderManager().initLoader(2, null, mActivityLoaderCallbacks);
    }

    void afterViews() {
        mToolbar.setBackgroundColor(mToolbarColor);
        setupActionBarAndMenu(mToolbar, getString(R.string.edit) + mLineItem.getCode());
        mUnitTextView.setText(mLineItem.getUnit());
        loadLineItem(mLineItem);

        // The price request is issued before the symbol is copied into the line item; that is fine
        // because the loader reads mActivity directly rather than the line item.
        ViewBinder.bindSpinner(mActivitySpinner, new ViewBinder.OnSpinnerSelectedListener() {
            @Override
            public void onSpinnerSelected(Object item, int index) {
                mActivity = (Activity) item;
                getAndSetUnitPrice();
                mLineItem.setActivitySymbol(mActivity.getSymbol());
            }
        });

        // Leaving the field empty while online fills it with the zero-dollar string; focusing an
        // empty field while offline shows a toast, since no price can be fetched then.
        mUnitPriceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus && mUnitPriceEditText != null) {
                    if (mPrmConnectivityManager.shouldPerformNetworkOperation()
                            && Strings.isNullOrEmpty(mUnitPriceEditText.getText().toString())) {
                        mUnitPriceEditText.setText(R.string.dollar_zero);
                    }
                } else if (!mPrmConnectivityManager.shouldPerformNetworkOperation() && focus) {
                    String currentTextValue = mUnitPriceEditText.getText().toString();
                    if (currentTextValue.equals("")) {
                        Toast.makeText(view.getContext(),
                                "Prices will populate when connectivity is restored",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Completed projects get read-only fields; otherwise the description takes focus and the
        // keyboard opens.
        if (mProject.isCompleted()) {
            ViewBinder.setEnabled(false, mActivitySpinner, mQuantityEditText, mUnitPriceEditText,
                    mDescriptionEditText);
        } else {
            mDescriptionEditText.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Null or empty text counts as 0; the text is otherwise parsed as written, e.g. "2.5" gives
     * 2.5.
     */
    private Double getQuantity() {
        Double quantity = 0d;
        Editable quantityEditable = mQuantityEditText.getText();
        if (quantityEditable != null) {
            String quantityString = quantityEditable.toString();
            //If the user enters only a decimal point (".")
            //it is parsed as ".0"
            if (".".equals(quantityString)) {
                // "." becomes ".0", which parses to 0.0, so a lone decimal point counts as zero.
                quantityString += "0";
            }
            if (!Strings.isNullOrEmpty(quantityString)) {
                quantity = Double.parseDouble(quantityString);
            }
        }
        return quantity;
    }

    /**
     * Returns the parsed price, or 0 when the field is empty, focused and online, or null when it
     * is empty otherwise. Text that Double.parseDouble rejects is logged and yields null.
     */
    private Double getUnitPrice() {
        Double unitPrice = null;
        try{
            Editable unitPriceEditable = mUnitPriceEditText.getText();
            if (unitPriceEditable != null && !unitPriceEditable.toString().isEmpty()) {
                unitPrice = Double.parseDouble(unitPriceEditable.toString());
            } else if (mUnitPriceEditText.hasFocus() && mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                //If there is no network, do not set unit price automatically
                unitPrice = 0d;
            }
        }catch (Exception e) {
            Timber.e(e, "LineItemEditActivity = Unable to parse user entered unit price");
        }

        return unitPrice;
    }

    /**
     * A price is only requested when the item has a category or selector and the network may be
     * used; restartLoader drops any earlier request, so the latest selection wins.
     */
    private void getAndSetUnitPrice() {
        if (!Strings.isNullOrEmpty(mLineItem.getCategory())
                || !Strings.isNullOrEmpty(mLineItem.getSelector())) {
            if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                getSupportLoaderManager().restartLoader(1, null, mUnitPriceLoader);
            }
        }
    }

    private void setUnitPrice(Double unitPrice) {
        ViewBinder.setToCurrency(mUnitPriceEditText, unitPrice);
    }

    /**
     * Each field is filled before its change listener is attached.
     */
    private void loadLineItem(LineItem lineItem) {
        mActivity = Activity.createActivity(mLineItem.getActivitySymbol());

        mDescriptionEditText.setText(lineItem.getDescription());
        ViewBinder.bindTextView(mDescriptionEditText, new ViewBinder.OnTextChangeListener() {
            @Override
            public void onTextChange(String newValue) {
                mLineItem.setDescription(newValue);
                // Description changes are saved right away whatever the connectivity, unlike
                // quantity and price, which save only through updateLineItemTotal when offline.
                saveLineItemWithoutHidingKeyboard();
            }
        });

        ViewBinder.setToDouble(mQuantityEditText, lineItem.getQuantity());
        ViewBinder.bindTextView(mQuantityEditText, new ViewBinder.OnTextChangeListener() {
            @Override
            public void onTextChange(String newValue) {
                // Quantity is re-read through getQuantity rather than from newValue, so empty text
                // or "." turns into 0.
                mLineItem.setQuantity(getQuantity());
                updateLineItemTotal();
            }
        });

        ViewBinder.setToCurrency(mUnitPriceEditText, lineItem.getUnitPrice());
        ViewBinder.bindTextView(mUnitPriceEditText, new ViewBinder.OnTextChangeListener() {
            @Override
            public void onTextChange(String newValue) {
                mLineItem.setUnitPrice(getUnitPrice());
                updateLineItemTotal();
            }
        });

        updateLineItemTotal();
    }

    private void setActivity(Activity activity) {
        ViewBinder.setSpinnerSelectedItem(mActivitySpinner, activity);
    }

    /**
     * A null or empty list leaves the spinner untouched, e.g. when the project has no shared price
     * list.
     */
    private void reloadActivities(List<Activity> availableActivities) {
        if (availableActivities != null && availableActivities.size() > 0) {
            ViewBinder.setSpinnerItems(mActivitySpinner, availableActivities, this);
            // After the items are replaced, the current activity is selected again so the spinner
            // matches the line item.
            setActivity(mActivity);
        }
    }

    private void updateLineItemTotal() {
        // The total comes from the line item itself, so the quantity and price setters must run
        // before this call.
        ViewBinder.setToDecimal(mTotalPriceTextView, mLineItem.getTotalPrice());

        if(!mPrmConnectivityManager.shouldPerformNetworkOperation()){
            // While offline no price is fetched, so each change is saved here instead.
            saveLineItemWithoutHidingKeyboard();
        }
    }

    //Unit Price Loader
    private final LoaderManager.LoaderCallbacks<Double> mUnitPriceLoader =
            new LoaderManager.LoaderCallbacks<Double>() {
                @Override
                public Loader<Double> onCreateLoader(int i, Bundle bundle) {
                    return new SimpleObjectLoader<Double>(LineItemEditActivity.this.getApplicationContext()) {
                        @Override
                        public Double loadInBackground() {
                            // Runs on a background thread, reading mProject, mLineItem and
                            // mActivity as they are when the load starts.
                            return mPRMNet.getUnitPrice(mProject.getId(),
                                    mProject.getPriceListName(),
                                    mLineItem.getCategory(),
                                    mLineItem.getSelector(),
                                    mActivity.getSymbol());
                        }
                    };
                }

                @Override
                public void onLoadFinished(Loader<Double> loader, Double unitPrice) {
                    // The fetched price, which may be null, is shown first; updateLineItemTotal
                    // then redraws the total.
                    setUnitPrice(unitPrice);
                    updateLineItemTotal();
                }

                @Override
                public void onLoaderReset(Loader<Double> loader) {
                }
            };

    //Activity Loader
    private final LoaderManager.LoaderCallbacks<List<Activity>> mActivityLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Activity>>() {
                @Override
                public Loader<List<Activity>> onCreateLoader(int id, Bundle args) {
                    return new SimpleObjectLoader<List<Activity>>(LineItemEditActivity.this.getApplicationContext()) {
                        @Override
                        public List<Activity> loadInBackground() {
                            // Without a shared price list name the result is null, which
                            // reloadActivities ignores.
                            if (mProject.getSharedPriceListName() == null) {
                                return null;
                            }
                            return mPriceListItemBusi.getAvailableActivities(
                                    mProject.getSharedPriceListName(),
                                    mLineItem.getCategory(),
                                    mLineItem.getSelector());
                        }
                    };
                }

                @Override
                public void onLoadFinished(Loader<List<Activity>> loader, List<Activity> availableActivities) {
                    reloadActivities(availableActivities);
                    // Destroying the loader here stops the result from being delivered again;
                    // another fetch happens only when onCreate calls initLoader.
                    getSupportLoaderManager().destroyLoader(2);
                }

                @Override
                public void onLoaderReset(Loader<List<Activity>> loader) {
                }
            };
}
