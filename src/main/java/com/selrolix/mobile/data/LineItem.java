/*
 * Represents one priced line in a group, adding quantity, unit price, notes, ordering, image
 * references and a set of changed field names to the shared pricing fields. Items are built from a
 * price list item plus a parsed voice command, as a copy of another item, or from a bare group id.
 * The image methods fill the dirty set and isFieldDirty reads it, while one static URI builder is
 * shared by every instance to form image lookup paths.
 */
package com.selrolix.mobile.data;

import com.google.common.collect.Sets;
import com.selrolix.mobile.interfaces.RemoteUnitPriceRequest;
import com.selrolix.mobile.views.ViewBinder;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import nl.qbusict.cupboard.annotation.Ignore;

import org.springframework.web.util.UriComponentsBuilder;

public class LineItem extends BaseLineItem {
    /**
     * Units that get a quantity of 1 when the voice command gave none; any other unit gets 0.
     */
    private static final Set<String> sDefaultOneQuantityUnits = Sets.newHashSet("EA", "HR", "LF");
    /**
     * Static and changed in place by getImageDescriptionPath, so the last call's cat and sel stay
     * on it, and setUri replaces it for every item.
     */
    private static UriComponentsBuilder uri = UriComponentsBuilder.fromPath("/ItemImages");
    private Long groupId;
    private int orderedId;
    private String notes;
    private Double quantity = 0.;
    private Double unitPrice = 0.;
    private String tempId;
    private List<Long> imageIds;
    private String lastSearchQuery;
    /**
     * Cupboard's Ignore annotation leaves this field out of what Cupboard stores.
     */
    @Ignore
    private List<String> images;
    // names of the fields changed on this item
    private Set<String> dirtySet;

    public LineItem() {
    }

    /**
     * With the unit price null, getTotalPrice returns 0 until a price is set.
     */
    public LineItem(long groupId) {
        this.groupId = groupId;
        // the unit price is not known yet
        this.unitPrice = null;
    }

    /**
     * Copy constructor
     *
     * @param original Original item to clone
     */
    public LineItem(LineItem original) {
        super(original);

        this._id = original._id;
        this.id = original.id;
        this.groupId = original.groupId;
        this.orderedId = original.orderedId;
        this.notes = original.notes;
        this.quantity = original.quantity;
        this.unitPrice = original.unitPrice;
        this.tempId = original.tempId;
        this.lastSearchQuery = original.lastSearchQuery;
        // The lists and the dirty set go into new collections, so adding or removing ids on the
        // copy leaves the original untouched.
        this.imageIds = original.imageIds == null ? null : new LinkedList<>(original.imageIds);
        this.images = original.images == null ? null : new LinkedList<>(original.images);
        this.dirtySet = original.dirtySet != null ? new HashSet<>(original.dirtySet) : null;
    }

    /**
     * Order matters: super copies the unit from the price list item before setFromCommand reads it
     * to pick the default quantity, and the command may then replace the unit price passed in.
     */
    public LineItem(PriceListItem priceListItem, Double unitPrice, AddItemCommand addItemCommand, Group group, RemoteUnitPriceRequest remoteUnitPriceRequest) {
        super(priceListItem);
        this.unitPrice = unitPrice;
        setFromCommand(addItemCommand, priceListItem, remoteUnitPriceRequest);
        this.groupId = group.get_id();
    }

    public List<Long> getImageIds() {
        if (imageIds == null) {
            imageIds = new LinkedList<>();
        }
        return imageIds;
    }

    public void setImageIds(List<Long> imageIds) {
        this.imageIds = imageIds;
    }

    public void addImageId(Long imageId) {
        getImageIds().add(imageId);
        getDirtySet().add("imageIds");

    }

    public void removeImageId(Long imageId) {
        // Since imageId is a Long, this is List.remove(Object), which drops the first equal id
        // rather than using the value as an index; both names are marked dirty even if the id was
        // absent.
        getImageIds().remove(imageId);
        getDirtySet().add("imageIds");
        getDirtySet().add("imageRemoved");
    }

    /**
     * @param property the string name of the property to check
     * @return boolean indicating whether the provided property name has been marked dirty
     */
    public boolean isFieldDirty(String property) {
        return dirtySet != null && dirtySet.contains(property);
    }

    private Set<String> getDirtySet() {
        if (dirtySet == null) {
            dirtySet = new HashSet<>();
        }
        return dirtySet;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public static UriComponentsBuilder getUri() {
        return uri;
    }

    public static void setUri(UriComponentsBuilder uri) {
        LineItem.uri = uri;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public int getOrderedId() {
        return orderedId;
    }

    public void setOrderedId(int orderedId) {
        this.orderedId = orderedId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    /**
     * Example: unit price 2.5 and quantity 4 give 10.0; a null in either gives 0.
     */
    public double getTotalPrice() {
        if (unitPrice != null && quantity != null) {
            return unitPrice * quantity;
        } else {
            return 0.;
        }
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getLastSearchQuery() {
        return lastSearchQuery;
    }

    public void setLastSearchQuery(String lastSearchQuery) {
        this.lastSearchQuery = lastSearchQuery;
    }

    public String getDetails() {
        return getCategory() + getSelector() + " - " + getActivityQuantityAndUnits();
    }

    public String getActivityQuantityAndUnits() {
        // The name comes from Activity.getActivityName, which throws for a symbol it does not
        // know.
        return Activity.getActivityName(getActivitySymbol()) + " " + ViewBinder.doubleFormat(getQuantity()) + " " + getUnit();
    }

    /**
     * Returns null only when category and selector are both null; otherwise it sets cat and sel on
     * the shared builder and encodes, so category "DRY" with selector "12" gives
     * "/ItemImages?cat=DRY&sel=12".
     */
    public String getImageDescriptionPath() {
        if (getCategory() == null && getSelector() == null) {
            return null;
        } else {
            uri.replaceQueryParam("cat", getCategory());
            uri.replaceQueryParam("sel", getSelector());
            return uri.build(false).encode().toUriString();
        }
    }

    @Override
    public String toString() {
        return getCode();
    }

    /**
     * A spoken activity is written onto the price list item before the comparison below, and the
     * command's raw text is kept as the last search query.
     */
    private void setFromCommand(AddItemCommand addItemCommand, PriceListItem priceListItem, RemoteUnitPriceRequest remoteUnitPriceRequest) {
        if (addItemCommand.getQuantity() == null) {
            setQuantity(sDefaultOneQuantityUnits.contains(getUnit()) ? 1. : 0.);
        } else {
            setQuantity(addItemCommand.getQuantity());
        }
        if (addItemCommand.getActivity() != null) {
            priceListItem.setActivity(addItemCommand.getActivity());
            updateActivityIfNotAvailable(priceListItem, remoteUnitPriceRequest);
        }
        lastSearchQuery = addItemCommand.getQuery();
    }

    private void updateActivityIfNotAvailable(PriceListItem priceListItem, RemoteUnitPriceRequest remoteUnitPriceRequest) {
        // Compares this item's symbol with the price list item's getActivity value; on a
        // difference it takes that item's symbol and either has the remote request set a new unit
        // price or clears the price to null, so the earlier price is not kept.
        if (!getActivitySymbol().equals(priceListItem.getActivity())) {
            setActivitySymbol(priceListItem.getActivitySymbol());
            if (remoteUnitPriceRequest != null) {
                remoteUnitPriceRequest.setUnitPrice(this);
            } else {
                setUnitPrice(null);
            }
        }
    }

    public void setDirtySet(LineItem original) {
        // Shares the original's set object rather than copying it, so later changes through either
        // item show up in both.
        this.dirtySet = original.dirtySet;
    }
}
