/*
 * Holds a project migration repository field and has no behavior of its own.
 */
package com.selrolix.mobile.busi;

import com.selrolix.mobile.repository.ProjectMigrationRepository;

public class ProjectMigrationBusi
{
	ProjectMigrationRepository mProjectMigrationRepository;
}
