/*
 * Entity identified only by a username, which getId and setId read and write.
 */
package com.selrolix.mobile.data;

public class User extends Entity {
    private String mUsername;

    public User() {

    }

    public User(String username) {
        this.mUsername = username;
    }

    public String getId() {
        return mUsername;
    }

    public void setId(String id) {
        this.mUsername = id;
    }

}
