/*
 * Keeps a local table of child entities in step with the server for one parent entity. sync runs
 * the steps in a fixed order while holding a lock: upload local rows that have no remote id, let
 * the subclass handle deleted items, fetch the server's list, then match each fetched entity to
 * its stored row and write them all back. Subclasses supply read, destroy and onChangeItem, and
 * supply insert only if they upload. The parent passed to sync is kept in a field that
 * beforePuttingInDatabase reads during the same locked pass.
 */
package com.selrolix.mobile.datasource;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.selrolix.mobile.data.DeletablePrmEntity;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.interfaces.ChildEntity;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.repository.PrmChildEntityRepository;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import nl.qbusict.cupboard.QueryResultIterable;

import timber.log.Timber;

/**
 * Base class for managing data synchronization.
 * @param <T> Type of PrmEntity
 */
public abstract class DataSource<T extends DeletablePrmEntity & ChildEntity, R extends PrmChildEntityRepository<T>> {

    final PrmNet mPrmNet;
    private final PrmConnectivityManager mPrmConnectivityManager;
    final R mRepository;
    /**
     * Allows only one sync to run at a time on this instance, which also guards mPrmParentEntity.
     */
    private final ReentrantLock mLock;
    /**
     * Set at the start of each sync and read while fetched entities are prepared; it keeps the
     * last parent after sync returns.
     */
    private PrmEntity mPrmParentEntity;

    DataSource(Context context, R repository) {
        this(PrmNet_.getInstance_(context), PrmConnectivityManager_.getInstance_(context), repository);
    }

    private DataSource(PrmNet prmNet, PrmConnectivityManager prmConnectivityManager, R repository) {
        mPrmNet = prmNet;
        mPrmConnectivityManager = prmConnectivityManager;
        mRepository = repository;
        mLock = new ReentrantLock();
    }

    /**
     * Action for retrieving entities from the server
     * @param parentId
     */
    abstract List<T> read(String parentId);

    /**
     * Action for inserting a local entity on the server
     * @param item
     * @param parentEntity
     */
    boolean insert(T item, PrmEntity parentEntity) {
        // A subclass that never overrides this makes sync throw as soon as the repository has any
        // row without a remote id.
        throw new UnsupportedOperationException();
    }

    /**
     * Action for handling deleted items.
     * @param parentEntity
     */
    abstract void destroy(PrmEntity parentEntity);

    /**
     * Hook that transfers information from oldEntity to newEntity.
     * @param oldEntity
     * @param newEntity
     */
    abstract void onChangeItem(T oldEntity, T newEntity);

    /**
     * Synchronizes all descendants of the parent entity.
     * @param parent
     */
    public boolean sync(PrmEntity parent) {
        Timber.i("ImageDataSource sync started");
        // A null parent throws NullPointerException before any network check or locking.
        Preconditions.checkNotNull(parent, "Parent entity must not be null");

        boolean successful = false;

        // When network work is not allowed or the parent has no remote id, nothing is done and
        // false is returned.
        if (mPrmConnectivityManager.shouldPerformNetworkOperation() && parent.hasId()) {
            mLock.lock();
            try {
                mPrmParentEntity = parent;
                // Uploads come first; if any upload fails, deletion and download are skipped so
                // the server list is never merged over rows that are still only local.
                successful = insertNewItems(mPrmParentEntity);

                if (successful) {
                    destroy(mPrmParentEntity);

                    // The fetch uses the parent's remote id, whereas local rows are linked through
                    // its local _id in beforePuttingInDatabase.
                    List<T> entities = read(mPrmParentEntity.getId());

                    if (entities != null) {
                        for (T entity : entities) {
                            beforePuttingInDatabase(entity);
                        }
                        mRepository.put(entities);
                        Timber.i("ImageDataSource sync finished");
                    } else {
                        // A null list from read is treated as a failed sync; an empty list still
                        // reaches put, with nothing to store.
                        successful = false;
                    }

                } else {
                    Timber.i("ImageDataSource sync finished");
                }
            } finally {
                mLock.unlock();
            }
        }

        return successful;
    }

    /**
     * Put any new items on the server.
     * @param parentEntity
     */
    private boolean insertNewItems(PrmEntity parentEntity) {
        boolean successful = false;
        int successfulUpload = 0;
        QueryResultIterable<T> newPrmEntities = mRepository.getPrmEntitiesWithNoRemoteId(parentEntity);
        // Runs the same query a second time only to count the rows for the progress log.
        String total = String.valueOf(mRepository.getPrmEntitiesWithNoRemoteId(parentEntity).list().size());

        try {
            // Each uploaded entity is saved at once, so if a later upload fails, the earlier
            // successes keep their new state in the database.
            for (T newPrmEntity : newPrmEntities) {
                if (insert(newPrmEntity, parentEntity)) {
                    mRepository.put(newPrmEntity);
                    successfulUpload++;
                } else {
                    Timber.i("Datasource -- %s of %s images were successfully uploaded.", String.valueOf(successfulUpload), total);
                    // Returns false at the first failed upload; the remaining rows stay unsent
                    // until the next sync.
                    return successful;
                }
            }
        } finally {
            // The query result is closed in finally, so it is released on the early return and
            // when insert throws.
            newPrmEntities.close();
        }

        successful = true;
        Timber.i("Datasource -- %s of %s images were successfully uploaded.", String.valueOf(successfulUpload), total);

        return successful;
    }

    /**
     * Assigns the parentID to a new item and sets the items system id.
     * @param newEntity
     */
    private void beforePuttingInDatabase(T newEntity ) {
        // Each fetched entity must carry a remote id, otherwise NullPointerException; that id is
        // used to find any stored row for the same item.
        T existingEntity = mRepository.get(Preconditions.checkNotNull(newEntity.getId(), "Must have remote id"));

        if (mPrmParentEntity != null) {
            // The parent link is set to the parent's local _id.
            newEntity.setParentId(mPrmParentEntity.get_id());
        }

        if (existingEntity != null) {
            // Reusing the stored row's local _id ties the fetched entity to that row, and
            // onChangeItem lets the subclass carry local-only fields across.
            newEntity.set_id(existingEntity.get_id());

            onChangeItem(existingEntity, newEntity);
        }
    }

    public void put(T newEntity) {
        // Stores the id returned by the repository back on the entity, so callers can use its
        // local _id afterwards.
        final long id = mRepository.put(newEntity);
        newEntity.set_id(id);
    }

    public Long getLocalId(String remoteImageId) {
        return mRepository.getLocalId(remoteImageId);
    }

    public String getRemoteId(Long localImageId) {
        return mRepository.getRemoteId(localImageId);
    }
}
