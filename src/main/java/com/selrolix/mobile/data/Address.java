/*
 * A street address in four string parts, set only by the constructor and printed on two lines.
 */
package com.selrolix.mobile.data;

/**
 * A street address, as entered or as normalized by the address verification.
 */
public class Address {

    private String street;
    private String city;
    private String state;
    private String zip;

    public Address(String street, String city, String state, String zip) {
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    @Override
    public String toString() {
        // Example: street "S", city "C", state "ST", zip "Z" print as "S", then a line break, then
        // "C, ST Z". A null part prints as "null".
        return street + '\n' + city + ", " + state + " " + zip;
    }
}
