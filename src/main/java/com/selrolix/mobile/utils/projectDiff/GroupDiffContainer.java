/*
 * Records changes to one group as a sparse Group that ProjectDiff fills in. Each field setter
 * writes only a non-null diff value and raises the group change flag. The group's line-item list
 * collects three kinds of entry: added line-item copies, deletion stubs, and edited line-item
 * diffs. ProjectDiffContainer either holds the wrapped group from the start or attaches it through
 * getGroupDiff.
 */
package com.selrolix.mobile.utils.projectDiff;

import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.LineItem;

public class GroupDiffContainer extends BaseGroupDiffContainer {

	/**
	 * The group being built; every setter and line-item method writes into it, so getGroupDiff
	 * returns everything recorded so far.
	 */
	private final Group mGroup;

	public GroupDiffContainer() {
		mGroup = new Group();
	}

	public GroupDiffContainer(final Group group) {
		mGroup = group;
	}

	@Override
	public void setSqliteId(final Long id) {
		mGroup.set_id(id);
	}

	@Override
	public void setRemoteId(final String id) {
		mGroup.setId(id);
	}

	@Override
	public void setTempId(final String tempId) {
		mGroup.setTempId(tempId);
	}

	@Override
	public void setName(final String name) {
		// A null diff value means no change, so the field keeps its value and the group change
		// flag is left alone; the same holds for setDimension and setNotes.
		if (name != null) {
			mGroup.setName(name);
			setHasGroupChanged(true);
		}
	}

	@Override
	public void setDimension(final String dimension) {
		if (dimension != null) {
			mGroup.setDimension(dimension);
			setHasGroupChanged(true);
		}
	}

	@Override
	public void setNotes(final String notes) {
		if (notes != null) {
			mGroup.setNotes(notes);
			setHasGroupChanged(true);
		}
	}

	@Override
	public BaseLineItemDiffContainer addLineItem(final LineItem lineItem) {
		final LineItem lineItemDiff = new LineItem(lineItem);
		mGroup.getLineItems().add(lineItemDiff);
		return new LineItemDiffContainer(lineItemDiff);
	}

	@Override
	public BaseLineItemDiffContainer removeLineItem(final LineItem lineItem) {
		// A deletion stub carries only the remote id and the deleted flag.
		final LineItem lineItemDiff = new LineItem();
		lineItemDiff.setId(lineItem.getId());
		lineItemDiff.setDeleted(true);
		mGroup.getLineItems().add(lineItemDiff);
		return new LineItemDiffContainer(lineItemDiff);
	}

	@Override
	public BaseLineItemDiffContainer getEditLineItemDiffContainer() {
		return new LineItemDiffContainer();
	}

	@Override
	public void editLineItem(BaseLineItemDiffContainer lineItemDiffContainer) {
		Class<?> lineItemClassType = lineItemDiffContainer.getClass();
		// Exact class match: containers of any other BaseLineItemDiffContainer subclass are
		// dropped without notice.
		if (lineItemClassType == LineItemDiffContainer.class) {
			mGroup.getLineItems().add(((LineItemDiffContainer) lineItemDiffContainer).getLineItemDiff());
		}
	}

	@Override
	public boolean haveLineItemsChanged() {
		// True as soon as any line-item entry exists, deletion stubs included; the contents of
		// those entries are not inspected.
		return mGroup.getLineItems().size() > 0;
	}

	public Group getGroupDiff() {
		return mGroup;
	}

}
