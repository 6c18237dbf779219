package com.selrolix.mobile.data;

/**
 * A person who can be assigned to estimate a project; shown by its name in spinners.
 */
public class Estimator extends PrmEntity {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
