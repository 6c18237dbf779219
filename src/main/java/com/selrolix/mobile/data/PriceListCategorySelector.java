/*
 * Stores the category and selector of a base line item together with the name of its shared price
 * list; only the two-argument constructor assigns them.
 */
package com.selrolix.mobile.data;

/**
 * A category/selector pair of a shared price list
 */
public class PriceListCategorySelector extends Entity {
    private String category;
    private String selector;
    private String sharedPriceListName;

    public PriceListCategorySelector() {
    }

    public PriceListCategorySelector(BaseLineItem baseLineItem, String sharedPriceListName) {
        this.category = baseLineItem.getCategory();
        this.selector = baseLineItem.getSelector();
        this.sharedPriceListName = sharedPriceListName;
    }
}
