/*
 * Base repository for deletable entities that belong to a parent, adding a lookup of rows that
 * have no remote id yet.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.DeletablePrmEntity;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.interfaces.ChildEntity;

import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class PrmChildEntityRepository<T extends DeletablePrmEntity & ChildEntity> extends DeletablePrmEntityRepository<T> {

    PrmChildEntityRepository(Context context, Class<T> type) {
        super(context, type);
    }

    /**
     * With a null parent, this falls back to the inherited getNewItems. With a parent, it selects
     * rows whose id IS NULL and whose parentLocalId equals the parent's local _id. In both cases
     * the caller must close the returned iterable.
     */
    public QueryResultIterable<T> getPrmEntitiesWithNoRemoteId(PrmEntity prmParentEntity) {

        QueryResultIterable<T> newItems;

        if (prmParentEntity == null) {
            newItems = getNewItems();
        } else {
            DatabaseCompartment.QueryBuilder<T> query = query()
                    .withSelection(
                            "id IS NULL and parentLocalId = ?",
                            String.valueOf(prmParentEntity.get_id()));

            newItems = resultIterator(query);
        }

        return newItems;
    }
}
