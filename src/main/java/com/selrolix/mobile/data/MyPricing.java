package com.selrolix.mobile.data;

/**
 * A user price list that can be applied to a project; shown by its name in spinners.
 */
public class MyPricing extends PrmEntity {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
