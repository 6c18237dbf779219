package com.selrolix.mobile.data;

/**
 * A range of zip (or Canadian postal code prefix) values that are valid in a country.
 */
public class ZipCodeMatch extends PrmEntity {

    private String startZip;
    private String endZip;
    private String country;

    public String getStartZip() {
        return startZip;
    }

    public String getEndZip() {
        return endZip;
    }

    public String getCountry() {
        return country;
    }
}
