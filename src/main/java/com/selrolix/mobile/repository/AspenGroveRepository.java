/*
 * Binds the inherited PrmEntityRepository operations to AspenGroveFormSubmission and adds no
 * queries of its own.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.AspenGroveFormSubmission;

public class AspenGroveRepository extends PrmEntityRepository<AspenGroveFormSubmission>{

	public AspenGroveRepository(Context context)
	{
		super(context, AspenGroveFormSubmission.class);
	}
}
