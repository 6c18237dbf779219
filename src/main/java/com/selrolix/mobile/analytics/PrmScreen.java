/*
 * Gives each app screen a fixed display name for analytics, exposed through the Screen interface.
 * Callers use the shared constants rather than building their own screens.
 */
package com.selrolix.mobile.analytics;

public class PrmScreen implements Screen {

    public static final Screen PROJECTS = new PrmScreen("Projects");
    public static final Screen SETTINGS = new PrmScreen("Settings");
    public static final Screen ADD_NEW_PROJECT = new PrmScreen("Add New Project");
    public static final Screen ESTIMATE = new PrmScreen("Estimate");
    public static final Screen PROJECT_INFO = new PrmScreen("Project Info");
    public static final Screen COMPLETE = new PrmScreen("Complete");
    public static final Screen GROUP_DETAILS = new PrmScreen("Group Details");
    public static final Screen LINE_ITEM_ATTACHMENTS = new PrmScreen("Line Item Attachments");
    public static final Screen LINE_ITEM_INFO = new PrmScreen("Line Item Info");
    public static final Screen LOGIN = new PrmScreen("Login");
    public static final Screen IMAGE_VIEWER = new PrmScreen("Image Viewer");

    private final String mName;

    /**
     * The constructor is private, so the constants above are the only instances and two screens
     * can be compared by reference.
     */
    private PrmScreen(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

}
