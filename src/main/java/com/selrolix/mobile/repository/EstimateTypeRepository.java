/*
 * Binds the inherited InstanceDataRepository operations to the EstimateType entity and adds no
 * methods.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.EstimateType;

public class EstimateTypeRepository extends InstanceDataRepository<EstimateType>
{
	public EstimateTypeRepository(Context context)
	{
		super(context, EstimateType.class);
	}
}
