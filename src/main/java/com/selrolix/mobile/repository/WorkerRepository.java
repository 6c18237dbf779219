/*
 * Ties Worker rows to the shared repository base class, with no queries of its own.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.Worker;

public class WorkerRepository extends PrmEntityRepository<Worker> {
    public WorkerRepository(Context context) {
        super(context, Worker.class);
    }
}
