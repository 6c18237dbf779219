package com.selrolix.mobile.repository;

import android.content.ContentValues;
import android.content.Context;

import com.selrolix.mobile.data.DeletablePrmEntity;

public class DeletablePrmEntityRepository<T extends DeletablePrmEntity> extends PrmEntityRepository<T>
{
	DeletablePrmEntityRepository(Context context, Class<T> type) {
		super(context, type);		
	}

	public void markDeleted(T entity)
	{
		singleDeleteOrUnDelete(true, entity);
	}

	private static final ContentValues sValue = new ContentValues(1);
	private void singleDeleteOrUnDelete(boolean delete, T entity)
	{
		sValue.put("isDeleted", delete);
		update(sValue, entity.get_id());
	}
		
	public void unDelete(T entity)
	{
		singleDeleteOrUnDelete(false, entity);
	}

	private void deleteOrUnDeleteById(boolean delete, Iterable<Long> localIds)
	{
		sValue.put("isDeleted", delete);
		update(sValue, multipleIdSelection(localIds));
	}

	public void deleteByIds(Iterable<Long> localIds)
	{
		deleteOrUnDeleteById(true, localIds);
	}

	public void unDeleteByIds(Iterable<Long> localIds)
	{
		deleteOrUnDeleteById(false, localIds);
	}

	public void permanentDelete(T deletablePrmEntity)
	{
		super.delete(deletablePrmEntity);
	}

}
