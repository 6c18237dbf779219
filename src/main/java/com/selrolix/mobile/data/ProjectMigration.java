/*
 * Pairs a project's local long id with a migration number.
 */
package com.selrolix.mobile.data;

public class ProjectMigration extends PrmEntity {

    private long projectId;
    private int migrationNumber;

    /**
     * The Long projectId is unboxed into a primitive field, so a null argument throws
     * NullPointerException.
     */
    public ProjectMigration(Long projectId, int migrationNumber) {
        this.projectId = projectId;
        this.migrationNumber = migrationNumber;
    }

    public int getMigrationNumber() {
        return migrationNumber;
    }

    public void setMigrationNumber(int migrationNumber) {
        this.migrationNumber = migrationNumber;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
