/*
 * Holds an address both as entered and normalized, with normalized street and city-state-zip
 * strings, a validity flag and a list of result codes. Only messages can be changed through a
 * method; nothing in this class assigns the other fields, so they keep their defaults unless set
 * by other means.
 */
package com.selrolix.mobile.data;

import java.util.List;

public class AddressMetaData {
    private Address addressAsEntered;
    private Address addressNormalized;
    private String normalizedCityStateZip;
    private String normalizedStreet;
    private String addressResults;
    private boolean valid;
    private List<ResultCode> messages;

    public Address getAddressAsEntered() {
        return addressAsEntered;
    }

    public Address getAddressNormalized() {
        return addressNormalized;
    }

    public String getNormalizedCityStateZip() {
        return normalizedCityStateZip;
    }

    public String getNormalizedStreet() {
        return normalizedStreet;
    }

    public String getAddressResults() {
        return addressResults;
    }

    public boolean isValid() {
        return valid;
    }

    public List<ResultCode> getMessages() {
        return messages;
    }

    public void setMessages(List<ResultCode> messages) {
        this.messages = messages;
    }
}
