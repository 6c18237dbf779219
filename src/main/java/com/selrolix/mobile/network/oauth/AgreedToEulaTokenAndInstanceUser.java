/*
 * Pairs an OAuth token with the instance user from the same sign-in, and decides once, at
 * construction, whether that user must still agree to the EULA. That is true when the user is null
 * or has no agreement value.
 */
package com.selrolix.mobile.network.oauth;

import com.selrolix.mobile.data.InstanceUser;

public class AgreedToEulaTokenAndInstanceUser {
    private final Token mToken;
    private final boolean mNeedsToAgreeToEula;
    private final InstanceUser mUser;

    public AgreedToEulaTokenAndInstanceUser(Token token, InstanceUser user) {
        mToken = token;
        mUser = user;
        mNeedsToAgreeToEula = mUser == null || mUser.getAgreedToEula() == null;
    }

    public Token getToken() {
        return mToken;
    }

    public boolean NeedsToAgreeToEula() {
        return mNeedsToAgreeToEula;
    }

    public InstanceUser getUser() {
        return mUser;
    }
}
