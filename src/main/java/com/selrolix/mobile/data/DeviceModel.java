package com.selrolix.mobile.data;

/**
 * A device registered with the server to receive mobile updates.
 */
public class DeviceModel {

    private String registrationId;
    private String type;
    private String token;

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
