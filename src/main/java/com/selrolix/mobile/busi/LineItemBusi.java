package com.selrolix.mobile.busi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.repository.LineItemRepository;

import timber.log.Timber;

public class LineItemBusi {

    private final LineItemRepository mLineItemRepository;

    ImageInfoBusi mImageInfoBusi;

    LineItemBusi(Context context) {
        mLineItemRepository = new LineItemRepository(context);
    }

    /**
     * Add a new line item, and assign it the next higher ordered_id in the group if necessary
     */
    public long add(final LineItem lineItem) {
        // assign an ordered_id for pre-synced items
        if (lineItem.getOrderedId() == 0) {
            lineItem.setOrderedId(getNextPreSyncedOrderedId(lineItem.getGroupId()));
        }
        long id = mLineItemRepository.put(lineItem);
        Timber.d("SELROLIX-ADD-UNITPRICE %s", lineItem.getUnitPrice() == null ? "null" : lineItem.getUnitPrice().toString());

        return id;
    }

    private long add(final LineItem lineItem, final Group group) {
        lineItem.setOriginal(group.isOriginal());
        lineItem.setGroupId(group.get_id());
        lineItem.set_id(null);

        return mLineItemRepository.put(lineItem);
    }

    private int getNextPreSyncedOrderedId(final long groupId) {
        return mLineItemRepository.getCurrentHighestOrderedIdForGroup(groupId) + 1;
    }

    void updateLineItemRemoteIds(final LineItem lineItem) {
        // A synced line item carries the temp id it was created with; use it to find
        // the local record and store the remote id on it
        String tempId = lineItem.getTempId();

        if (tempId != null) {
            final ContentValues contentValues = mLineItemRepository.getTempIdUpdateValues(tempId, lineItem.getId());
            mLineItemRepository.update(contentValues);
        }
    }

    public void deleteLineItemsById(final Iterable<Long> lineItemIds) {
        mLineItemRepository.deleteByIds(lineItemIds);
    }

    public void undoDelete(final Iterable<Long> lineItemIds) {
        mLineItemRepository.unDeleteByIds(lineItemIds);
    }

    public Cursor getCursor(final long groupId) {
        return mLineItemRepository.getLineItemCursor(groupId);
    }

    public Iterable<LineItem> getLineItems(long groupId, boolean includeDeleted) {
        return mLineItemRepository.getLineItemsIterable(groupId, includeDeleted);
    }

    public LineItem getLineItem(final long id) {
        return mLineItemRepository.get(id);
    }

    void deleteAllInGroup(final Group group) {
        // delete all the images for this group
        final Iterable<LineItem> lineItems = getLineItems(group.get_id(), false);

        for (final LineItem lineItem : lineItems) {
            // only delete images for line items that are not original
            if (!lineItem.isOriginal()) {
                mImageInfoBusi.deleteImageInfo(lineItem);
            }
        }

        mLineItemRepository.deleteAllWithGroupId(group.get_id());
    }

    /**
     * Save the line items for the given group.
     */
    void addLineItems(final Group group) {
        for (final LineItem lineItem : group.getLineItems()) {
            // Look for cached images and set the imageinfo connection if we find a match
            if (lineItem.getImages() != null) {
                mImageInfoBusi.setLocalImageIdsFromRemoteIds(lineItem);
            }
            add(lineItem, group);
        }
    }
}
