/*
 * Gives a screen a display name through one accessor.
 */
package com.selrolix.mobile.analytics;

public interface Screen {

    String getName();
}
