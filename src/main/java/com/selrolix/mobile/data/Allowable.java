package com.selrolix.mobile.data;

/**
 * An allowable list a project's prices can be checked against; shown by its name in spinners.
 */
public class Allowable extends PrmEntity {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
