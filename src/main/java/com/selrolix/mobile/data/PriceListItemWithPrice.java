/*
 * Price list item that also carries a unit price, which stays 0.0 until set.
 */
package com.selrolix.mobile.data;

public class PriceListItemWithPrice extends PriceListItem {

    private Double unitPrice = 0.0;

    public Double getUnitPrice() {
        return this.unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

}
