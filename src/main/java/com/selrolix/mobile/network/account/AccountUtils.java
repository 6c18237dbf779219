/*
 * Returns the first account of the app's account type known to the given AccountManager, or null
 * when there is none; with several accounts, array order decides which one is returned.
 */
package com.selrolix.mobile.network.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.selrolix.mobile.network.PrmAccountManager;

public class AccountUtils {

    public static Account findAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType(PrmAccountManager.ACCOUNT_TYPE);
        if (accounts.length > 0) {
            return accounts[0];
        } else {
            return null;
        }
    }
}
