/*
 * Reads a group's line items ordered by orderedId, finds the group's highest orderedId, and
 * deletes whole groups. The cursor and iterable entry points share one private builder, which
 * decides whether rows flagged deleted are included.
 */
package com.selrolix.mobile.repository;

import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.data.LineItem;

import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class LineItemRepository extends DeletablePrmEntityRepository<LineItem> {

    public LineItemRepository(Context context) {
        super(context, LineItem.class);
    }

    public Cursor getLineItemCursor(long groupId) {
        return getLineItemQueryBuilder(groupId, false).getCursor();
    }

    public QueryResultIterable<LineItem> getLineItemsIterable(long groupId, boolean includeDeletedItems) {
        return getLineItemQueryBuilder(groupId, includeDeletedItems).query();
    }

    /**
     * MAX over no rows returns a single NULL row, which getInt reads as 0, so an empty group
     * reports 0.
     */
    public int getCurrentHighestOrderedIdForGroup(long groupId) {
        Cursor cursor = rawQuery(
                "SELECT MAX(orderedId) FROM \"LineItem\" WHERE groupId = ?",
                groupId);
        cursor.moveToFirst();
        int highestOrderedId = cursor.getInt(0);
        cursor.close();
        return highestOrderedId;
    }

    /**
     * With includeDeletedItems false, only rows whose isDeleted is "0" are kept. Both branches
     * sort ascending by orderedId.
     */
    private DatabaseCompartment.QueryBuilder<LineItem> getLineItemQueryBuilder(long groupId, boolean includeDeletedItems) {
        return includeDeletedItems
                ? query().withSelection("groupId = ?", Long.toString(groupId)).orderBy("orderedId")
                : query().withSelection("groupId = ? and isDeleted = ?", Long.toString(groupId), "0").orderBy("orderedId");
    }

    /**
     * Removes every row of the group, whether or not it is flagged deleted.
     */
    public void deleteAllWithGroupId(long groupId) {
        delete("groupId = ?", Long.toString(groupId));
    }
}
