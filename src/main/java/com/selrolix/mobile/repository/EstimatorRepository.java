/*
 * Binds the inherited InstanceDataRepository operations to the Estimator entity and adds no
 * methods.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.Estimator;

public class EstimatorRepository extends InstanceDataRepository<Estimator>
{
	public EstimatorRepository(Context context) {
		super(context, Estimator.class);
	}
}
