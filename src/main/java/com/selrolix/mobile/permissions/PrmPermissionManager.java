/*
 * Process-wide holder of the permissions granted to the current account. initInstance must run
 * before getInstance, which returns null until then; later calls keep the first instance.
 * setAccountPermissions grants or revokes access to debug settings based on the account name, so
 * calling it again after an account change updates the set.
 */
package com.selrolix.mobile.permissions;

import android.accounts.Account;

import java.util.HashSet;
import java.util.Set;

public class PrmPermissionManager {

    private static PrmPermissionManager sPRMPermissionManager;
    private final Set<Permission> mPermissions = new HashSet<>();

    public static void initInstance() {
        if(sPRMPermissionManager == null) {
            sPRMPermissionManager = new PrmPermissionManager();
        }
    }

    public static PrmPermissionManager getInstance() {
        return sPRMPermissionManager;
    }

    public boolean getPermission(Permission p) {
        return mPermissions.contains(p);
    }

    /**
     * A null account or a null name revokes the permission.
     */
    public void setAccountPermissions(Account account) {
        // Debug settings are only granted to accounts on the company domain
        if(account != null && account.name != null && account.name.endsWith("@staff.example")) {
            mPermissions.add(Permission.SHOW_DEBUG_SETTINGS);
        } else {
            mPermissions.remove(Permission.SHOW_DEBUG_SETTINGS);
        }
    }
}
