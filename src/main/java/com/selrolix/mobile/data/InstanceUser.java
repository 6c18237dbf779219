package com.selrolix.mobile.data;

import java.util.Date;

/**
 * The signed in user as the server knows them; agreedToEula stays null until the user agreed.
 */
public class InstanceUser {

    private String name;
    private Date agreedToEula;

    public String getName() {
        return name;
    }

    public Date getAgreedToEula() {
        return agreedToEula;
    }
}
