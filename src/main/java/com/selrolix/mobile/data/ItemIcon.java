/*
 * Immutable pair of a display character and an int color for an item's icon; both are fixed at
 * construction and only read afterwards.
 */
package com.selrolix.mobile.data;

/**
 * Store icon character and color for an Item
 */
public class ItemIcon {
    private final String itemIconCharacter;
    private final int itemIconColor;

    public ItemIcon(String itemIconCharacter, int itemIconColor) {
        this.itemIconCharacter = itemIconCharacter;
        this.itemIconColor = itemIconColor;
    }

    public String getItemIconCharacter() {
        return itemIconCharacter;
    }

    public int getItemIconColor() {
        return itemIconColor;
    }
}
