/*
 * Adds remote-id lookups for entities that carry both a local _id and a remote id, along with an
 * isOriginal flag. Most reads filter on isOriginal = "0" and return the working row. getOriginal
 * asks for "1" instead, and delete by remote id applies no flag filter. Remote and local ids are
 * translated both ways through single-column projections.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.PrmEntity;

import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.QueryResultIterable;

public class PrmEntityRepository<T extends PrmEntity> extends EntityRepository<T> {

    PrmEntityRepository(Context context, Class<T> type) {
        super(context, type);
    }

    /**
     * Returns the row with this remote id whose isOriginal is "0", or null when there is none.
     */
    public T get(String remoteId) {
        return query().withSelection("id = ? and isOriginal = ?", remoteId, "0").get();
    }

    /**
     * Returns an unexecuted builder already restricted to non-original rows, so callers can add
     * ordering or limits before running it.
     */
    public DatabaseCompartment.QueryBuilder<T> get() {
        return query().withSelection("isOriginal = ?", "0");
    }

    public T getOriginal(String remoteId) {
        return query().withSelection("id = ? and isOriginal = ?", remoteId, "1").get();
    }

    /**
     * Deletes by remote id without an isOriginal filter, so rows with either flag value are
     * removed.
     */
    public void delete(String remoteId) {
        delete("id = ?", remoteId);
    }

    /**
     * Fetches only the id column for the given local _id and returns null when no row exists.
     */
    public String getRemoteId(long _id) {
        T entity = query().withSelection("_id = ?", Long.toString(_id)).withProjection("id").get();
        return entity == null ? null : entity.getId();
    }

    public Long getLocalId(String id) {
        return getLocalId(id, false);
    }

    /**
     * Projects only _id. getLocalId(String) passes false, so it finds the non-original row.
     */
    private Long getLocalId(String id, boolean original) {
        T entity = query().withSelection("id = ? and isOriginal = ?", id, getBoolString(original)).withProjection("_id").get();
        return entity == null ? null : entity.get_id();
    }

    /**
     * Package-private. PrmChildEntityRepository uses it when no parent is given, and the caller
     * closes the returned iterable.
     */
    QueryResultIterable<T> getNewItems() {
        DatabaseCompartment.QueryBuilder<T> query = query().withSelection("id = ?", "");
        return resultIterator(query);
    }
}
