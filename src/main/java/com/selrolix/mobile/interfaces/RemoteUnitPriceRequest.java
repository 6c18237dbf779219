package com.selrolix.mobile.interfaces;

import com.selrolix.mobile.data.LineItem;

/**
 * Interface for an activity to set unit prices being retrieved from a network query.
 */
public interface RemoteUnitPriceRequest {
    /**
     * Set the unit price retrieved for the estimate
     *
     * @param lineItem line item to update with price
     */
    public void setUnitPrice(LineItem lineItem);
}
