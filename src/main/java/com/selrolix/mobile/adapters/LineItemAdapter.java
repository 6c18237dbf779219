/*
 * Displays line-item rows from a database cursor in a checkable list, turning each row into a
 * LineItem with Cupboard and filling in its icon, description, details and total price. The parent
 * adapter holds the selection as a set of local row ids. Each row reads that set to show its
 * checked state, and the delete action of the action mode hands a copy of it to the listener. Row
 * clicks are forwarded unchanged to the listener.
 */
package com.selrolix.mobile.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.ItemIconProvider;
import com.selrolix.mobile.component.CheckableLinearLayout;
import com.selrolix.mobile.controllers.ActionModeController;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.views.ViewBinder;

import java.util.ArrayList;

import nl.qbusict.cupboard.CupboardFactory;

public class LineItemAdapter extends CheckableAdapter<Long> {

    private final LineItemAdapterListener mLineItemAdapterListener;
    private final ItemIconProvider mItemIconProvider;

    public LineItemAdapter(Context context, boolean singlePanel, LineItemAdapterListener lineItemAdapterListener, ActionModeController modeController) {
        super(context, singlePanel, R.layout.line_item_cell, modeController);
        this.mLineItemAdapterListener = lineItemAdapterListener;
        mItemIconProvider = ItemIconProvider.getInstance(context);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return super.newView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView description = (TextView) view.findViewById(R.id.description);
        TextView totalPriceTxt = (TextView) view.findViewById(R.id.totalPriceTxt);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
        // Cupboard maps the cursor's current row to a new LineItem on each bind, so the selection
        // is matched by id rather than by object.
        LineItem lineItem = CupboardFactory.cupboard().withCursor(cursor).get(LineItem.class);

        mItemIconProvider.bindLineItemVector(itemIcon, lineItem.getCategory());

        description.setText(lineItem.getDescription());
        ViewBinder.setToCurrency(totalPriceTxt, lineItem.getTotalPrice());
        ((CheckableLinearLayout) view).setChecked(mSelection.contains(lineItem.get_id()));

        TextView lineItemDetailTxt = (TextView) view.findViewById(R.id.lineItemDetailTxt);
        lineItemDetailTxt.setText(lineItem.getDetails());

        // A row whose local id is below zero throws IllegalArgumentException here, before the id
        // is stored as the row's tag.
        Preconditions.checkArgument(lineItem.get_id() > -1, "Must have a local id");
        view.setTag(lineItem.get_id());

        // INVISIBLE rather than GONE keeps the price column's space, so rows line up whether or
        // not they have a unit price.
        if (lineItem.getUnitPrice() == null) {
            totalPriceTxt.setVisibility(View.INVISIBLE);
        } else {
            totalPriceTxt.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void actionModeItemClicked(int item) {
        switch (item) {
            case R.id.action_delete:
                // The selection is copied into a new list so the listener gets a fixed set of ids
                // even if the selection changes while it deletes.
                ArrayList<Long> localIds = new ArrayList<>(Lists.newArrayList(mSelection));
                this.mLineItemAdapterListener.onDeletedItems(localIds);
        }
    }

    @Override
    protected void onClickItem(Object obj) {
        this.mLineItemAdapterListener.onItemClick(obj);
    }

    public interface LineItemAdapterListener {
        void onItemClick(Object obj);

        void onDeletedItems(Iterable<Long> localIds);
    }
}
