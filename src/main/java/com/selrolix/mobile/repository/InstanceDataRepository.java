/*
 * Repository for PrmEntity types that adds a private reentrant lock field and otherwise inherits
 * all of its behaviour.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.PrmEntity;

import java.util.concurrent.locks.ReentrantLock;

class InstanceDataRepository<T extends PrmEntity> extends PrmEntityRepository<T> {
    private final ReentrantLock mLock = new ReentrantLock();

    InstanceDataRepository(Context context, Class<T> type) {
        super(context, type);
    }
}
