/*
 * Wraps price list search results together with the add-item command that produced them and an
 * optional unit price, and turns a chosen result into a LineItem. Items are prepared lazily: the
 * first call to getItems or get runs setupActivities on each item's activities, and a flag stops
 * that work from repeating. Only the first result is given the unit price.
 */
package com.selrolix.mobile.network.voiceCommands;

import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.busi.SearchBusi;
import com.selrolix.mobile.data.AddItemCommand;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.interfaces.RemoteUnitPriceRequest;

import java.util.ArrayList;

public class ItemSearchResponse {

    private ArrayList<PriceListItem> items;
    private AddItemCommand mCommand;
    private Double mUnitPrice;
    private boolean mProcessed;

    public ItemSearchResponse() {}

    public ItemSearchResponse(ArrayList<PriceListItem> results, AddItemCommand addItemCommand) {
        items = results;
        mCommand = addItemCommand;
    }

    public ItemSearchResponse(SearchBusi.SearchQuery searchQuery, AddItemCommand addItemCommand) {
        items = searchQuery.results();
        mCommand = addItemCommand;
        mUnitPrice = searchQuery.getUnitPrice();
    }

    public ArrayList<PriceListItem> getItems() {
        process();
        return items;
    }

    // Sets up the activities of every item, once, on first access
    private void process() {
        if(!mProcessed) {
            for(PriceListItem item : items) {
                PriceListItemBusi.setupActivities(item.getActivities());
            }
            mProcessed = true;
        }
    }

    public boolean empty() {
        return items.isEmpty();
    }

    private PriceListItem get(int position) {
        process();
        return items.get(position);
    }

    /**
     * Returns null when there are no results; otherwise i must be a valid index or items.get
     * throws. For example, i = 0 passes mUnitPrice, while i = 2 passes null.
     */
    public LineItem getLineItem(int i, Group group, RemoteUnitPriceRequest remoteUnitPriceRequest) {
        return !getItems().isEmpty() ?
                new LineItem(get(i), i == 0 ? mUnitPrice : null, mCommand, group, remoteUnitPriceRequest)
                : null;
    }

    public boolean hasQuantity() {
        return mCommand.getQuantity() != null;
    }
}
