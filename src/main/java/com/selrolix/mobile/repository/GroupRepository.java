/*
 * Queries a project's Group rows, hiding soft-deleted ones unless asked, and computes each group's
 * subtotal from its line items with a raw SQL join that Cupboard maps back to Group.
 */
package com.selrolix.mobile.repository;

import android.content.Context;
import android.database.Cursor;

import com.selrolix.mobile.data.Group;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class GroupRepository extends DeletablePrmEntityRepository<Group>
{
	public GroupRepository(Context context)
	{
		super(context, Group.class);
	}

	public DatabaseCompartment.QueryBuilder<Group> getProjectGroups(long projectId)
	{
		return getProjectGroups(projectId, false);
	}

	/**
	 * The builder is returned without being run, so callers can add ordering or limits before
	 * listing.
	 */
	public DatabaseCompartment.QueryBuilder<Group> getProjectGroups(long projectId, boolean includeDeleted)
	{
		if (includeDeleted)
		{
			return query()
					.withSelection("projectId = ?", Long.toString(projectId));
		}

		return query()
				.withSelection("projectId = ? and isDeleted = ?", Long.toString(projectId), "0");
	}

	public Group getGroupWithName(long projectId, String name)
	{
		// The name match ignores case, so Roof and ROOF find the same group.
		return query()
				.withSelection("isDeleted = ? and projectId = ? AND name = ? COLLATE NOCASE", "0", Long.toString(projectId), name)
				.get();
	}

	public List<Group> getGroupsWithSubtotal(long projectId)
	{
		// TOTAL sums quantity times unitPrice over line items that are not deleted, giving 0.0
		// rather than NULL when a group has none. The left join keeps such groups, and HAVING
		// drops deleted ones. Line items of 2 x 5 and 1 x 3 give a subtotal of 13.
		final Cursor cursor = rawQuery("SELECT projectId, G._id, G.id, name, dimension, G.notes, TOTAL(quantity * unitPrice) as subtotal from \"Group\" as G " +
				"LEFT JOIN \"LineItem\" as L on G._id = L.groupId and L.isDeleted = 0 " +
				"WHERE projectId = ? GROUP BY G._id HAVING G.isDeleted = 0", projectId);

		return CupboardFactory.cupboard().withCursor(cursor).list(Group.class);

	}

	public Group getGroupWithSubtotal(long groupId)
	{
		final Cursor cursor = rawQuery("SELECT projectId, G._id, G.id, name, dimension, G.notes, TOTAL(quantity * unitPrice) as subtotal from \"Group\" as G " +
				"LEFT JOIN \"LineItem\" as L on G._id = L.groupId and L.isDeleted = 0 " +
				"WHERE G._id = ? GROUP BY G._id HAVING G.isDeleted = 0", groupId);

		// The first row is mapped to a Group; a deleted or missing group produces no row.
		return CupboardFactory.cupboard().withCursor(cursor).get(Group.class);
	}
}
