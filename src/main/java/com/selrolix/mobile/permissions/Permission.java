package com.selrolix.mobile.permissions;

// Permissions that can be granted to the current account
public enum Permission {
    SHOW_DEBUG_SETTINGS
}
