/*
 * Collects a project-level diff in a sparse Project. Each setter copies only non-null diff values
 * and raises the project change flag. The groups list accumulates added group copies, deletion
 * stubs, and the edited group diffs that ProjectDiff hands back through editGroup. getProjectDiff
 * returns the result.
 */
package com.selrolix.mobile.utils.projectDiff;

import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.Project;

import java.util.Date;

public class ProjectDiffContainer extends BaseProjectDiffContainer {

	/**
	 * Every setter and group method writes into this one object, so getProjectDiff returns
	 * everything recorded so far.
	 */
	private final Project mProjectDiff;

	public ProjectDiffContainer() {
		mProjectDiff = new Project();
		mProjectDiff.setFormAnswers(null);
	}

	@Override
	public void setSqliteId(final Long id) {
		mProjectDiff.set_id(id);
	}

	@Override
	public void setRemoteId(final String id) {
		mProjectDiff.setId(id);
	}

	@Override
	public void setEstimatorId(final String estimatorId) {
		// A null diff means no change, so the field keeps its value and no change flag is raised;
		// every setter below follows the same rule.
		if (estimatorId != null) {
			mProjectDiff.setEstimatorId(estimatorId);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setEstimateTypeId(final String estimateTypeId) {
		if (estimateTypeId != null) {
			mProjectDiff.setEstimateTypeId(estimateTypeId);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setJobBegan(final Date jobBegan) {
		if (jobBegan != null) {
			mProjectDiff.setJobBegan(jobBegan);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setJobCompleted(final Date jobCompleted) {
		if (jobCompleted != null) {
			mProjectDiff.setJobCompleted(jobCompleted);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setMyPricingId(final String myPricingId) {
		if (myPricingId != null) {
			mProjectDiff.setMyPricingId(myPricingId);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setJurisdiction(final String jurisdiction) {
		if (jurisdiction != null) {
			mProjectDiff.setJurisdiction(jurisdiction);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setGrossLivingArea(final Integer grossLivingArea) {
		if (grossLivingArea != null) {
			mProjectDiff.setGrossLivingArea(grossLivingArea);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setFileNumber(final String fileNumber) {
		if (fileNumber != null) {
			mProjectDiff.setFileNumber(fileNumber);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setAllowableListId(final String allowableListId) {
		if (allowableListId != null) {
			mProjectDiff.setAllowableListId(allowableListId);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setProjectNotes(final String projectNotes) {
		if (projectNotes != null) {
			mProjectDiff.setProjectNotes(projectNotes);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setIsCompleted(final Boolean isCompleted) {
		if (isCompleted != null) {
			mProjectDiff.setCompleted(isCompleted);
			setHasProjectChanged(true);
		}
	}

	@Override
	public void setIsNewProject(final Boolean isNewProject) {
		if (isNewProject != null) {
			mProjectDiff.setNewProject(isNewProject);
			setHasProjectChanged(true);
		}
	}

	@Override
	public BaseGroupDiffContainer addGroup(final Group group) {
		//Return a GroupDiffContainer so editGroup can cast it back later; the added group is copied.
		final Group groupDiff = new Group(group);
		mProjectDiff.getGroups().add(groupDiff);
		final GroupDiffContainer groupDiffContainer = new  GroupDiffContainer(groupDiff);
		// Only added groups get a change type set here; containers from removeGroup and
		// getEditGroupDiffContainer are returned without one.
		groupDiffContainer.setChangeType(BaseGroupDiffContainer.ChangeType.NEW);

		return groupDiffContainer;
	}

	@Override
	public BaseGroupDiffContainer removeGroup(final Group group) {
		// The deletion stub holds only the remote id and the deleted flag; the returned container
		// lets callers append line-item deletion stubs to it.
		final Group groupDiff = new Group();
		groupDiff.setId(group.getId());
		groupDiff.setDeleted(true);
		mProjectDiff.getGroups().add(groupDiff);
		return new GroupDiffContainer(groupDiff);
	}

	@Override
	public BaseGroupDiffContainer getEditGroupDiffContainer() {
		return new GroupDiffContainer();
	}

	@Override
	public void editGroup(BaseGroupDiffContainer groupDiffContainer) {
		Class<?> groupClassType = groupDiffContainer.getClass();
		// Exact class match: containers of any other BaseGroupDiffContainer subclass are ignored
		// without notice.
		if (groupClassType == GroupDiffContainer.class) {
			mProjectDiff.getGroups().add(((GroupDiffContainer) groupDiffContainer).getGroupDiff());
		}
	}

	@Override
	public boolean haveGroupsChanged() {
		// True once any group entry exists, additions and deletion stubs included.
		return mProjectDiff.getGroups().size() > 0;
	}

	public Project getProjectDiff() {
		return mProjectDiff;
	}
}
