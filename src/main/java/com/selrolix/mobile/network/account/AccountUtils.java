package com.selrolix.mobile.network.account;

import android.accounts.Account;
import android.accounts.AccountManager;

public class AccountUtils {

    public static Account findAccount(AccountManager accountManager) {
        Account[] accounts = accountManager.getAccountsByType("selrolix.com");
        if (accounts.length > 0) {
            return accounts[0];
        } else {
            return null;
        }
    }
}
