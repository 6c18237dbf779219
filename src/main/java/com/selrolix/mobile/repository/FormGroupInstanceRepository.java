/*
 * Queries a project's FormGroupInstance rows by their isDeleted and isAdded flags, finds one group
 * by its id, and clears all of a project's instances. The flags are bound as the strings 1 or 0
 * through getBoolString.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.forms.FormGroupInstance;

import java.util.List;

public class FormGroupInstanceRepository extends EntityRepository<FormGroupInstance>
{
	FormGroupInstanceRepository(Context context)
	{
		super(context, FormGroupInstance.class);
	}

	public List<FormGroupInstance> getFormGroupInstances(long projectId, boolean deleted)
	{
		return query().withSelection("projectId = ? and isDeleted = ?", Long.toString(projectId), getBoolString(deleted))
				.orderBy("headerId, orderId")
				.list();
	}

	public List<FormGroupInstance> getAddedFormGroupInstances(long projectId, boolean added)
	{
		return query().withSelection("projectId = ? and isAdded = ?", Long.toString(projectId), getBoolString(added))
			.list();
	}

	public FormGroupInstance getGroup(long projectId, String groupId)
	{
		return query().withSelection("projectId = ? and id = ?", Long.toString(projectId), groupId).get();
	}

	public boolean hasDirtyGroupInstances(long projectId)
	{
		// A project counts as dirty if any of its instances has isAdded or isDeleted set to 1; one
		// added instance is enough to return true.
		return count("projectId = ? and (isAdded = 1 or isDeleted = 1)", Long.toString(projectId)) > 0;
	}

	public void deleteAllFromGroupInstances(long projectId)
	{
		// The rows are removed outright rather than flagged.
		delete("projectId = ?", Long.toString(projectId));
	}
}
