/*
 * Feeds search suggestions for price-list items into a list. As the filter runs, the typed text is
 * parsed as a command and searched, and the results are stored and turned into a MatrixCursor.
 * Each cursor row is then shown with its icon, code and description. The parsed command and the
 * latest results are kept in fields so the click handler can use them later. A click reorders the
 * stored results so the chosen item comes first and sends them with the command to the listener.
 * The listener must also be a LineItemDetailsFragmentActivity, because both handlers cast it.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrolix.mobile.R;
import com.selrolix.mobile.activities.LineItemDetailsFragmentActivity;
import com.selrolix.mobile.busi.ItemIconProvider;
import com.selrolix.mobile.busi.SearchBusi;
import com.selrolix.mobile.data.AddItemCommand;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.interfaces.SuccessListener;
import com.selrolix.mobile.network.voiceCommands.ItemSearchResponse;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

public class SearchSuggestionAdapter extends CursorAdapter {

    private AddItemCommand mCommand;
    private ItemSearchResponse mResults;
    private final SuccessListener<ItemSearchResponse> mLineItemDetailsFragmentActivity;
    private final SearchBusi mSearchBusi;
    private final Project mProject;
    private final ItemIconProvider mItemIconProvider;

    public SearchSuggestionAdapter(Context context, SuccessListener<ItemSearchResponse> lineItemDetailsFragmentActivity, Project project, SearchBusi searchBusi) {
        // Starts with no cursor; rows appear only after the filter supplies one.
        super(context, null, false);
        mLineItemDetailsFragmentActivity = lineItemDetailsFragmentActivity;
        this.mSearchBusi = searchBusi;
        this.mProject = project;

        mItemIconProvider = ItemIconProvider.getInstance(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.line_item_suggestion_cell, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tagged item was built from the cursor in bindView, so it is a different
                // object from the one in the stored results.
                PriceListItem priceListItem = (PriceListItem) v.getTag();

                ArrayList<PriceListItem> moddedPriceListItems = new ArrayList<>(mCursor.getCount());
                List<PriceListItem> priceListItems = mResults.getItems();
                // Looks up the stored result with the same code so that the original object, not
                // the cursor copy, is moved to the front. With no match, the tagged copy goes
                // first.
                for (PriceListItem item : priceListItems) {
                    if (item.getCode().equals(priceListItem.getCode())) {
                        priceListItem = item;
                        break;
                    }
                }
                // Example: stored results A, B, C with B clicked become the list B, A, C.
                priceListItems.remove(priceListItem);
                moddedPriceListItems.add(priceListItem);
                moddedPriceListItems.addAll(priceListItems);
                mLineItemDetailsFragmentActivity.onSuccess(new ItemSearchResponse(moddedPriceListItems, mCommand));
                ((LineItemDetailsFragmentActivity) mLineItemDetailsFragmentActivity).onSearchResultSelected(true);
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((LineItemDetailsFragmentActivity) mLineItemDetailsFragmentActivity).hideKeyboard();
                // Returning false leaves the touch unconsumed, so the click listener still fires
                // after the keyboard is hidden.
                return false;
            }
        });
        return v;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView itemDescription = (TextView) view.findViewById(R.id.itemDescription);
        TextView itemCode = (TextView) view.findViewById(R.id.itemCode);

        PriceListItem priceListItem = CupboardFactory.cupboard().withCursor(cursor).get(PriceListItem.class);

        ImageView itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
        mItemIconProvider.bindLineItemVector(itemIcon, priceListItem.getCategory());

        view.setTag(priceListItem);
        itemCode.setText(priceListItem.getCode());
        itemDescription.setText(priceListItem.getDescription());

    }

    private MatrixCursor convertPriceListItemsToCursor(List<PriceListItem> priceListItems) {
        // CursorAdapter needs an "_id" column, so each row gets a running number. The other
        // columns carry the PriceListItem values that Cupboard reads back in bindView.
        String[] columns = new String[]{"_id", "code", "category", "selector", "calculation", "description", "unit", "activitySymbol"};
        MatrixCursor cursor = new MatrixCursor(columns);
        int count = 0;
        for (PriceListItem item : priceListItems) {
            // The pre-increment numbers rows 1, 2, 3 and so on, in result order.
            cursor.addRow(new String[]{Integer.toString(++count), item.getCode(), item.getCategory(), item.getSelector(),
                    item.getCalculation(), item.getDescription(), item.getUnit(), item.getActivitySymbol()});
        }
        return cursor;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        MatrixCursor cursor = null;
        // A null constraint yields a null cursor, which leaves the list empty and keeps the stored
        // command and results unchanged.
        if (constraint != null) {
            // Runs on the filter's background thread; every non-null query replaces mCommand and
            // mResults before the click handler reads them.
            this.mCommand = mSearchBusi.getCommandProcessor().parseCommand(constraint.toString());
            this.mResults = mSearchBusi.indexSearch(constraint.toString(), 20, null, mProject);
            cursor = convertPriceListItemsToCursor(mResults.getItems());
        }
        return cursor;
    }
}
