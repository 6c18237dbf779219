/*
 * Binds the inherited PrmEntityRepository operations to the AspenGroveAnswer entity type and adds
 * no queries of its own.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.AspenGroveAnswer;

public class AspenGroveAnswerRepository extends PrmEntityRepository<AspenGroveAnswer> {

    public AspenGroveAnswerRepository(Context context)
    {
        super(context,AspenGroveAnswer.class);
    }

}
