/*
 * Adds soft deletion to PrmEntityRepository. Rows are flagged through the isDeleted column, either
 * one at a time by the entity's local _id or in bulk by a list of ids. permanentDelete removes the
 * row itself.
 */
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

	private void singleDeleteOrUnDelete(boolean delete, T entity)
	{
		updateValue(entity.get_id(), "isDeleted", delete);
	}
		
	public void unDelete(T entity)
	{
		singleDeleteOrUnDelete(false, entity);
	}

	private void deleteOrUnDeleteById(boolean delete, Iterable<Long> localIds)
	{
		// One ContentValues object covers every id, so the whole set is flagged by a single UPDATE
		// with an _id IN (...) selection.
		ContentValues value = new ContentValues(1);
		value.put("isDeleted", delete);
		update(value, multipleIdSelection(localIds));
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
