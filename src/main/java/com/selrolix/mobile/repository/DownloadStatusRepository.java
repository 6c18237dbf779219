/*
 * Binds the inherited EntityRepository operations to the DownloadStatus entity and adds no
 * queries.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.DownloadStatus;

public class DownloadStatusRepository extends EntityRepository<DownloadStatus>{
	public DownloadStatusRepository(Context context)
	{
		super(context, DownloadStatus.class);		
	}
}
