/*
 * Gives ProjectMigration rows the shared repository behaviour of its base class, with no queries
 * of its own.
 */
package com.selrolix.mobile.repository;

import android.content.Context;

import com.selrolix.mobile.data.ProjectMigration;

public class ProjectMigrationRepository extends PrmEntityRepository<ProjectMigration> {
    public ProjectMigrationRepository(Context context) {
        super(context, ProjectMigration.class);
    }
}
