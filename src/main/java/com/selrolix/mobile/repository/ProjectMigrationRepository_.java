/*
 * Creates one ProjectMigrationRepository on first request and returns that same object afterwards,
 * built on the application context the way AndroidAnnotations singleton beans are.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProjectMigrationRepository_
        extends ProjectMigrationRepository {
    private Context context_;
    /**
     * Stays null until the first getInstance_ call, then holds the only instance.
     */
    private static ProjectMigrationRepository_ instance_;

    private ProjectMigrationRepository_(Context context) {
        super(context);
        context_ = context;
    }

    public static ProjectMigrationRepository_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared during construction and restored once
            // init_ has run.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Passing the application context keeps the long-lived instance from holding an
            // activity context.
            instance_ = new ProjectMigrationRepository_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
