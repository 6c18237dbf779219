/*
 * Compares an old and a new Project and writes the differences into a diff container. Project
 * fields are compared first, then, unless the old project is a form, groups and their line items
 * matched by remote id. New items with no old match are added as copies, and old items with no new
 * match become deletion stubs. Matched items get field-by-field diffs that are attached only when
 * they report a change. Utils turns each pair of values into a diff value in which null means no
 * change. calculateImageDiff separately builds a diff holding only line-item images, pairing local
 * and remote items by list position.
 */
package com.selrolix.mobile.utils.projectDiff;

import com.selrolix.mobile.busi.ImageInfoBusi;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;
import com.selrolix.mobile.data.Project;

import java.util.Date;
import java.util.List;

public class ProjectDiff {

	public static void calculateProjectDifferences(final Project oldProject, final Project newProject,
			final BaseProjectDiffContainer projectDiffContainer, final ImageInfoBusi imageInfoBusi) {
		projectDiffContainer.setSqliteId(oldProject.get_id());
		projectDiffContainer.setRemoteId(newProject.getId());

		calculateProjectInfoDifferences(oldProject, newProject, projectDiffContainer);

		// Forms skip the group comparison entirely, so only project fields can differ for them.
		if (!oldProject.isForm()) {
			calculateGroupDifferences(oldProject, newProject, projectDiffContainer, imageInfoBusi);
		}

		// These run after all diffs, so once anything changed the diff states the completed flag
		// when it is true and the new-project flag when it is false, even if those flags did not
		// change; each call also raises the project change flag.
		if (projectDiffContainer.hasChanged() && newProject.isCompleted()) {
			projectDiffContainer.setIsCompleted(true);
		}

		if (projectDiffContainer.hasChanged() && !newProject.isNewProject()) {
			projectDiffContainer.setIsNewProject(false);
		}
	}

	/**
	 * Each field goes through a Utils diff and straight to its setter; the container ignores
	 * nulls, so unchanged fields leave no trace in the diff.
	 */
	private static void calculateProjectInfoDifferences(final Project oldProject, final Project newProject,
			final BaseProjectDiffContainer projectDiffContainer) {

		String estimateTypeId = Utils.calculateStringDifferences(oldProject.getEstimateTypeId(),
				newProject.getEstimateTypeId());
		projectDiffContainer.setEstimateTypeId(estimateTypeId);

		String estimatorId = Utils.calculateStringDifferences(oldProject.getEstimatorId(), newProject.getEstimatorId());
		projectDiffContainer.setEstimatorId(estimatorId);

		Date jobBegan = Utils.calculateDateDifferences(oldProject.getJobBegan(), newProject.getJobBegan());
		projectDiffContainer.setJobBegan(jobBegan);

		Date jobCompleted = Utils.calculateDateDifferences(oldProject.getJobCompleted(), newProject.getJobCompleted());
		projectDiffContainer.setJobCompleted(jobCompleted);

		String myPricingId = Utils.calculateStringDifferences(oldProject.getMyPricingId(), newProject.getMyPricingId());
		projectDiffContainer.setMyPricingId(myPricingId);

		String jurisdiction = Utils.calculateStringDifferences(oldProject.getJurisdiction(), newProject.getJurisdiction());
		projectDiffContainer.setJurisdiction(jurisdiction);

		Integer grossLivingArea = Utils.calculateIntDifferences(oldProject.getGrossLivingArea(),
				newProject.getGrossLivingArea());
		projectDiffContainer.setGrossLivingArea(grossLivingArea);

		String fileNumber = Utils.calculateStringDifferences(oldProject.getFileNumber(), newProject.getFileNumber());
		projectDiffContainer.setFileNumber(fileNumber);

		String allowableListId = Utils.calculateStringDifferences(oldProject.getAllowableListId(),
				newProject.getAllowableListId());
		projectDiffContainer.setAllowableListId(allowableListId);

		String projectNotes = Utils.calculateStringDifferences(oldProject.getProjectNotes(), newProject.getProjectNotes());
		projectDiffContainer.setProjectNotes(projectNotes);

		Boolean isCompleted = Utils.calculateBooleanDifferences(oldProject.isCompleted(), newProject.isCompleted());
		projectDiffContainer.setIsCompleted(isCompleted);

		Boolean newProjectDiff = Utils.calculateBooleanDifferences(oldProject.isNewProject(), newProject.isNewProject());
		projectDiffContainer.setIsNewProject(newProjectDiff);
	}

	/**
	 * Two passes: the first walks the new groups to find additions and edits, the second walks the
	 * old groups to find removals; both look groups up by remote id only.
	 */
	private static void calculateGroupDifferences(final Project oldProject, final Project newProject,
			final BaseProjectDiffContainer projectDiffContainer, final ImageInfoBusi imageInfoBusi) {
		//Find groups that were added/edited in the new project
		for (Group newGroup : newProject.getGroups()) {
			Group oldGroup = getGroupFromProject(newGroup.getId(), oldProject);
			// No old group has this remote id, which includes any new group whose id is null or
			// empty, so it is treated as added; project id, line-item group ids and remote image
			// ids are set on the new project's own objects before they reach the container.
			if (oldGroup == null) {
				newGroup.setProjectId(oldProject.get_id());
				final BaseGroupDiffContainer groupDiffContainer = projectDiffContainer.addGroup(newGroup);
				// A group without a remote id gets a temp id built from its sqlite id, e.g. sqlite
				// id 12 gives "TempID|12".
				if (newGroup.getId() == null) {
					groupDiffContainer.setTempId(Utils.getTempId(newGroup.get_id()));
				}
				for (final LineItem lineItem : newGroup.getLineItems()) {
					lineItem.setGroupId(newGroup.get_id());
					// Here image ids are resolved only for items that have some, whereas
					// calculateLineItemDifferences resolves them for every added or matched item.
					if (lineItem.getImageIds() != null) {
						imageInfoBusi.setRemoteImageIdsFromLocalIds(lineItem);
					}
					BaseLineItemDiffContainer lineItemDiffContainer = groupDiffContainer.addLineItem(lineItem);
					if (lineItem.getId() == null) {
						lineItemDiffContainer.setTempId(Utils.getTempId(lineItem.get_id()));
					}
				}
			} else {

				// The edit container starts detached; it is attached below only when it reports a
				// change, otherwise its field diffs are discarded.
				final BaseGroupDiffContainer groupDiffContainer = projectDiffContainer.getEditGroupDiffContainer();
				groupDiffContainer.setRemoteId(newGroup.getId());
				groupDiffContainer.setSqliteId(oldGroup.get_id());

				String name = Utils.calculateStringDifferences(oldGroup.getName(), newGroup.getName());
				groupDiffContainer.setName(name);

				String notes = Utils.calculateStringDifferences(oldGroup.getNotes(), newGroup.getNotes());
				groupDiffContainer.setNotes(notes);

				String dimension = Utils.calculateStringDifferences(oldGroup.getDimension(), newGroup.getDimension());
				groupDiffContainer.setDimension(dimension);

				calculateLineItemDifferences(oldGroup, newGroup, groupDiffContainer, imageInfoBusi);

				if (groupDiffContainer.hasChanged()) {
					projectDiffContainer.editGroup(groupDiffContainer);
				}
			}
		}

		//Find groups of the old project that are missing from the new project
		for (Group oldGroup : oldProject.getGroups()) {
			Group newGroup = getGroupFromProject(oldGroup.getId(), newProject);
			// An old group absent from the new project, including an old group with no remote id,
			// becomes a deletion stub, and each of its line items becomes a line-item deletion
			// stub under it.
			if (newGroup == null) {
				final BaseGroupDiffContainer groupDiffContainer = projectDiffContainer.removeGroup(oldGroup);
				for (final LineItem line : oldGroup.getLineItems()) {
					groupDiffContainer.removeLineItem(line);
				}
			}
		}
	}

	/**
	 * Returns the first group whose remote id equals id, or null; a null or empty id never
	 * matches, so such lookups always report the group as missing.
	 */
	private static Group getGroupFromProject(final String id, final Project project) {
		Group groupResult = null;

		if (id != null && !id.isEmpty()) {
			for (Group group : project.getGroups()) {
				if (group.getId() != null && group.getId().equals(id)) {
					groupResult = group;
					break;
				}
			}
		}

		return groupResult;
	}

	/**
	 * Same lookup as getGroupFromProject, over a group's line items.
	 */
	private static LineItem getLineItemFromGroup(final String id, final Group group) {
		LineItem lineResult = null;

		if (id != null && !id.isEmpty()) {
			for (LineItem line : group.getLineItems()) {
				if (line.getId() != null && line.getId().equals(id)) {
					lineResult = line;
					break;
				}
			}
		}

		return lineResult;
	}

	/**
	 * Mirrors calculateGroupDifferences one level down: unmatched new items are added with the old
	 * group's sqlite id as group id, matched items get a field-by-field diff, and unmatched old
	 * items become deletion stubs.
	 */
	private static void calculateLineItemDifferences(final Group oldGroup, final Group newGroup,
			final BaseGroupDiffContainer groupDiffContainer, final ImageInfoBusi imageInfoBusi) {
		//Find Line Items that were added/edited in the new group
		for (LineItem newLineItem : newGroup.getLineItems()) {
			LineItem oldLineItem = getLineItemFromGroup(newLineItem.getId(), oldGroup);
			if (oldLineItem == null) {
				newLineItem.setGroupId(oldGroup.get_id());
				imageInfoBusi.setRemoteImageIdsFromLocalIds(newLineItem);
				BaseLineItemDiffContainer lineItemDiffContainer = groupDiffContainer.addLineItem(newLineItem);
				if (newLineItem.getId() == null) {
					lineItemDiffContainer.setTempId(Utils.getTempId(newLineItem.get_id()));
				}
			} else {
				final BaseLineItemDiffContainer lineItemDiffContainer = groupDiffContainer.getEditLineItemDiffContainer();
				lineItemDiffContainer.setRemoteId(newLineItem.getId());
				lineItemDiffContainer.setSqliteId(oldLineItem.get_id());

				String category = Utils.calculateStringDifferences(oldLineItem.getCategory(), newLineItem.getCategory());
				lineItemDiffContainer.setCategory(category);

				String selector = Utils.calculateStringDifferences(oldLineItem.getSelector(), newLineItem.getSelector());
				lineItemDiffContainer.setSelector(selector);

				String description = Utils.calculateStringDifferences(oldLineItem.getDescription(),
						newLineItem.getDescription());
				lineItemDiffContainer.setDescription(description);

				String activitySymbol = Utils.calculateStringDifferences(oldLineItem.getActivitySymbol(),
						newLineItem.getActivitySymbol());
				lineItemDiffContainer.setActivitySymbol(activitySymbol);

				Double quantity = Utils.calculateDoubleDifferences(oldLineItem.getQuantity(), newLineItem.getQuantity());
				lineItemDiffContainer.setQuantity(quantity);

				if (oldLineItem.getUnitPrice() == null) {
					//no original unit price: take the new value as the diff
					lineItemDiffContainer.setUnitPrice(newLineItem.getUnitPrice());
				} else {
					Double unitPrice = Utils.calculateDoubleDifferences(oldLineItem.getUnitPrice(),
							newLineItem.getUnitPrice());
					lineItemDiffContainer.setUnitPrice(unitPrice);
				}

				String notes = Utils.calculateStringDifferences(oldLineItem.getNotes(), newLineItem.getNotes());
				lineItemDiffContainer.setNotes(notes);

				// Remote image ids are filled in on the new item before setImages reads it, and
				// setImages stays after the other setters because it also copies images whenever
				// an earlier field changed.
				imageInfoBusi.setRemoteImageIdsFromLocalIds(newLineItem);
				lineItemDiffContainer.setImages(oldLineItem, newLineItem);

				if (lineItemDiffContainer.hasChanged()) {
					groupDiffContainer.editLineItem(lineItemDiffContainer);
				}
			}
		}

		//Find Line Items of the old group that are missing from the new group
		for (LineItem oldLineItem : oldGroup.getLineItems()) {
			LineItem newLineItem = getLineItemFromGroup(oldLineItem.getId(), newGroup);
			if (newLineItem == null) {
				groupDiffContainer.removeLineItem(oldLineItem);
			}
		}
	}

	/**
	 * Groups and line items are paired by list position, not by id, so the remote lists need at
	 * least as many entries at each level as the local ones or List.get throws
	 * IndexOutOfBoundsException; local items without image ids are skipped.
	 */
	public static ProjectDiffContainer calculateImageDiff(final Project localProject, final Project remoteProject,
	                                                      final ImageInfoBusi imageInfoBusi) {
		final ProjectDiffContainer projectDiffContainer = new ProjectDiffContainer();
		projectDiffContainer.setRemoteId(remoteProject.getId());
		final List<Group> localGroups = localProject.getGroups();
		final List<Group> remoteGroups = remoteProject.getGroups();
		for (int groupPosition = 0; groupPosition < localGroups.size(); ++groupPosition) {
			final Group localGroup = localGroups.get(groupPosition);
			final Group remoteGroup = remoteGroups.get(groupPosition);
			GroupDiffContainer groupDiffContainer = null;
			final List<LineItem> localLineItems = localGroup.getLineItems();
			final List<LineItem> remoteLineItems = remoteGroup.getLineItems();
			for (int lineItemPosition = 0; lineItemPosition < localLineItems.size(); ++lineItemPosition) {
				final LineItem localLineItem = localLineItems.get(lineItemPosition);
				final LineItem remoteLineItem = remoteLineItems.get(lineItemPosition);
				// only need diff if local line item has image
				if (localLineItem.getImageIds() != null) {
					// A group container is made and attached on the first local item with images,
					// so groups without such an item are absent; since editGroup adds the wrapped
					// Group itself, items added afterwards still appear in the diff.
					if (groupDiffContainer == null) {
						groupDiffContainer = new GroupDiffContainer();
						groupDiffContainer.setRemoteId(remoteGroup.getId());
						projectDiffContainer.editGroup(groupDiffContainer);
					}
					imageInfoBusi.setRemoteImageIdsFromLocalIds(localLineItem);
					final LineItemDiffContainer lineItemDiffContainer = new LineItemDiffContainer();
					lineItemDiffContainer.setRemoteId(remoteLineItem.getId());
					// On a fresh container the change flag is still false, so images are copied
					// only when the local item reports imageIds as dirty.
					lineItemDiffContainer.setImages(null, localLineItem);
					// null out the quantity, unit price and activity symbol of the diff
					lineItemDiffContainer.setQuantity(null);
					lineItemDiffContainer.setUnitPrice(null);
					lineItemDiffContainer.setActivitySymbol(null);
					// The container is attached whether or not setImages copied anything.
					groupDiffContainer.editLineItem(lineItemDiffContainer);
				}
			}
		}
		return projectDiffContainer;
	}

	public static class Utils {

		/**
		 * Returns null for no change, newObj for a set or changed value, and defaultDelete for a
		 * value cleared to null; with Integers, 5 against 5 gives null, 5 against 7 gives 7, and 5
		 * against null gives the default 0.
		 */
		public static <E> E calculateObjectDifferences(E oldObj, E newObj, E defaultDelete) {
			E result;
			if (oldObj == null) {
				if (newObj != null) {
					result = newObj;
				} else {
					//newObj is null - no change
					result = null;
				}
			} else {
				if (newObj == null) {
					result = defaultDelete;
				} else if (!oldObj.equals(newObj)) {
					result = newObj;
				} else {
					//newObj is same as oldObj - no change
					result = null;
				}
			}
			return result;
		}

		/**
		 * With null as the delete default, a cleared Boolean or Double cannot be told apart from
		 * no change.
		 */
		public static Boolean calculateBooleanDifferences(Boolean oldObj, Boolean newObj) {
			return calculateObjectDifferences(oldObj, newObj, null);
		}

		public static Date calculateDateDifferences(Date oldDate, Date newDate) {
			// A cleared date is reported as new Date(0), the epoch.
			return calculateObjectDifferences(oldDate, newDate, new Date(0));
		}

		public static Integer calculateIntDifferences(Integer oldInt, Integer newInt) {
			return calculateObjectDifferences(oldInt, newInt, 0);
		}

		public static Double calculateDoubleDifferences(Double oldDouble, Double newDouble) {
			return calculateObjectDifferences(oldDouble, newDouble, null);
		}

		/**
		 * Cleared strings come back as empty, and the checks below drop empty diffs that mean no
		 * change: null to "" gives null, "" to null gives null, "a" to null gives "", and "a" to
		 * "" gives "".
		 */
		public static String calculateStringDifferences(String oldStr, String newStr) {
			String result = calculateObjectDifferences(oldStr, newStr, "");

			if ((oldStr == null) && (result != null) && result.isEmpty()) {
				result = null;
			} else if (((oldStr != null) && oldStr.isEmpty()) && (result != null) && result.isEmpty()) {
				//an empty diff against an empty original is no change
				result = null;
			}

			return result;
		}

		/**
		 * Concatenation turns a null sqlite id into "TempID|null".
		 */
		public static String getTempId(final Long sqliteId) {
			return "TempID|" + sqliteId;
		}

	}
}
