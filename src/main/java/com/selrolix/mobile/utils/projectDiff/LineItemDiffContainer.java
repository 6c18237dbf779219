/*
 * Records changes to one line item in a sparse LineItem that ProjectDiff fills in and
 * GroupDiffContainer adds to its group's line-item list. Non-null values are written and, except
 * for category and selector, raise the change flag. A null activity symbol, quantity or unit price
 * clears that field without raising the flag. setImages reads the flag that the earlier setters
 * left behind.
 */
package com.selrolix.mobile.utils.projectDiff;

import com.selrolix.mobile.data.LineItem;

public class LineItemDiffContainer extends BaseLineItemDiffContainer {

	private final LineItem mLineItem;

	public LineItemDiffContainer() {
		mLineItem = new LineItem();

	}

	public LineItemDiffContainer(LineItem lineItem) {
		mLineItem = lineItem;
	}

	public LineItem getLineItemDiff() {
		return mLineItem;
	}

	@Override
	public void setSqliteId(final Long id) {
		mLineItem.set_id(id);
	}

	@Override
	public void setRemoteId(final String id) {
		mLineItem.setId(id);
	}

	@Override
	public void setTempId(final String tempId) {
		mLineItem.setTempId(tempId);
	}

	@Override
	public void setCategory(final String category) {
		// Category and selector changes alone never mark the item changed, so when nothing else
		// differs ProjectDiff does not attach the container.
		if (category != null) {
			mLineItem.setCategory(category);
		}
	}

	@Override
	public void setSelector(final String selector) {
		if (selector != null) {
			mLineItem.setSelector(selector);
		}
	}

	@Override
	public void setDescription(final String description) {
		if (description != null) {
			setHasChanged(true);
			mLineItem.setDescription(description);
		}
	}

	@Override
	public void setActivitySymbol(final String activity) {
		if (activity != null) {
			setHasChanged(true);
			mLineItem.setActivitySymbol(activity);
		} else {
			// Null clears the field on the diff item but leaves the change flag as it was;
			// calculateImageDiff uses this to blank the field.
			mLineItem.setActivitySymbol(null);
		}
	}

	@Override
	public void setQuantity(final Double quantity) {
		if (quantity != null) {
			setHasChanged(true);
			mLineItem.setQuantity(quantity);
		} else {
			mLineItem.setQuantity(null);
		}
	}

	@Override
	public void setUnitPrice(final Double unitPrice) {
		if (unitPrice != null) {
			setHasChanged(true);
			mLineItem.setUnitPrice(unitPrice);
		} else {
			mLineItem.setUnitPrice(null);
		}
	}

	@Override
	public void setNotes(final String notes) {
		if (notes != null) {
			setHasChanged(true);
			mLineItem.setNotes(notes);
		}
	}

	@Override
	public void setImages(final LineItem oldLineItem, final LineItem newLineItem) {
		// ProjectDiff calls this after the other setters, so any earlier field change also pulls
		// in the new item's dirty set and images; oldLineItem is not read.
		if (newLineItem.isFieldDirty("imageIds") || hasChanged()) {
			setHasChanged(true);
			mLineItem.setDirtySet(newLineItem);
			mLineItem.setImages(newLineItem.getImages());
		}
	}
}
