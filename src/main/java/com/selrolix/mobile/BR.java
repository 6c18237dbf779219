/*
 * Fixed int ids for the bindable properties and binding variables, numbered without gaps from 0 to
 * 26, so that each id doubles as the index of its name in DataBinderMapper's BR_NAMES.
 */
package com.selrolix.mobile;

/**
 * Ids of the bindable properties and binding variables, in name order, as the binding classes
 * and view models number them.
 */
public class BR {
    /**
     * Id 0 is the data binding library's id for all properties of an object at once.
     */
    public static final int _all = 0;
    public static final int allowableAdapter = 1;
    public static final int allowableId = 2;
    public static final int estimateTypeAdapter = 3;
    public static final int estimateTypeId = 4;
    public static final int estimateTypeLabelColor = 5;
    public static final int estimatorId = 6;
    public static final int estimatorsAdapter = 7;
    public static final int fileNumberLabelColor = 8;
    public static final int grossLivingArea = 9;
    public static final int groupSummary = 10;
    public static final int groupSummaryAdapter = 11;
    public static final int imageUrl = 12;
    public static final int jobBegan = 13;
    public static final int jobBeganLabelColor = 14;
    public static final int jobCompleted = 15;
    public static final int jobCompletedLabelColor = 16;
    public static final int lineItemImageIconVisibility = 17;
    public static final int lineItemImageVisibility = 18;
    public static final int myPricingAdapter = 19;
    public static final int myPricingId = 20;
    public static final int pricingSectionMissingMsgVisibility = 21;
    public static final int pricingSectionVisibility = 22;
    public static final int statusButtonText = 23;
    public static final int taxJurisdiction = 24;
    public static final int taxJurisdictionAdapter = 25;
    /**
     * Highest id, and the last index convertBrIdToString accepts, since BR_NAMES holds 27 names.
     */
    public static final int vm = 26;
}
