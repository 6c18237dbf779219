/*
 * Records which category and selector pairs are present for each shared price list.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.BaseLineItem;
import com.selrolix.mobile.data.PriceListCategorySelector;

public class PriceListCategorySelectorRepository extends EntityRepository<PriceListCategorySelector> {

    public PriceListCategorySelectorRepository(Context context) {
        super(context, PriceListCategorySelector.class);
    }

    /**
     * A limit of 1 and a projection of only the category column make this an existence check. The
     * result is true when no row matches the price list name, category and selector together.
     */
    public boolean doesNotHaveItem(BaseLineItem item, String sharedPriceListName) {
        PriceListCategorySelector dbItem = query()
                .withSelection("sharedPriceListName = ? and category = ? and selector = ?",
                        sharedPriceListName, item.getCategory(), item.getSelector())
                .limit(1)
                .withProjection("category")
                .get();
        return dbItem == null;
    }

}
