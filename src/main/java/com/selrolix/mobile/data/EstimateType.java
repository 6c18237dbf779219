package com.selrolix.mobile.data;

/**
 * A type of estimate a project can be; shown by its name in spinners.
 */
public class EstimateType extends PrmEntity {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
