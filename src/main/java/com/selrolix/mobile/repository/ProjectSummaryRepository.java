/*
 * Supplies project summary lists for search screens as cursors ordered by most recent change, and
 * tracks which summaries are pinned. A summary counts as pinned while its projectLocalId is
 * non-zero, and unpin resets that column to 0. The search methods share one pattern: with no terms
 * they filter only on their own condition plus deletion state. Otherwise they wrap the terms in %
 * wildcards and match name, file number or address. Rows flagged isDeleted are left out of every
 * cursor these methods return.
 */
package com.selrolix.mobile.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.selrolix.mobile.data.ProjectSummary;

import java.util.List;
import java.util.Locale;

import nl.qbusict.cupboard.DatabaseCompartment;

public class ProjectSummaryRepository extends DeletablePrmEntityRepository<ProjectSummary> {
    public ProjectSummaryRepository(Context context) {
        super(context, ProjectSummary.class);
    }

    /**
     * @param terms parameterized query terms
     * @return a query string with SQL LIKE wildcard % before and after the query
     */
    private String getLikeQuery(String terms) {
        // Wildcards go around the whole term, but any % or _ inside it keeps its LIKE meaning.
        // E.g. "oak" becomes "%oak%", which matches "Oakwood Rd" because SQLite LIKE ignores ASCII
        // case by default.
        return "%" + terms + "%";
    }

    /**
     * Queries the db to find projects matching the given search terms
     *
     * @param terms parameterized query terms
     * @return a cursor for the search query
     */
    public Cursor performSearch(String terms) {
        // Null or empty terms return every non-deleted summary instead of running a LIKE search.
        if (terms == null || terms.isEmpty()) {
            return query().withSelection("isDeleted = 0")
                    .orderBy("lastModifiedDate desc")
                    .getCursor();
        }

        String query = getLikeQuery(terms);
        // The same wildcard value is bound three times, once for each column placeholder.
        return query()
                .withSelection(
                        "isDeleted = 0 AND (name like ? OR fileNumber like ? OR address like ?)",
                        query, query, query)
                .orderBy("lastModifiedDate desc")
                .getCursor();
    }

    /**
     * Pinned means a non-zero projectLocalId, the value that unpin resets to 0.
     */
    public Cursor getAllPinned(String terms) {
        if (terms == null || terms.isEmpty()) {
            return query()
                    .withSelection("projectLocalId != ? and isDeleted = 0", String.valueOf(0))
                    .orderBy("lastModifiedDate desc")
                    .getCursor();
        }

        String query = getLikeQuery(terms);
        return query()
                .withSelection(
                        "projectLocalId != ? " +
                        "AND isDeleted = 0" +
                        " AND (name like ? OR fileNumber like ? OR address like ?)",
                        String.valueOf(0), query, query, query)
                .orderBy("lastModifiedDate desc")
                .getCursor();
    }

    /**
     * Limits rows to the given userId, with the same optional term matching as performSearch.
     */
    public Cursor getMine(String userId, String terms) {
        if (terms == null || terms.isEmpty()) {
            return query()
                    .withSelection("userId = ? and isDeleted = 0", userId)
                    .orderBy("lastModifiedDate desc")
                    .getCursor();
        }

        String query = getLikeQuery(terms);
        return query()
                .withSelection(
                        "userId = ? "
                                + "AND isDeleted = 0"
                                + " AND (name like ? OR fileNumber like ? OR address like ?)",
                        userId, query, query, query)
                .orderBy("lastModifiedDate desc")
                .getCursor();
    }

    public Cursor getNearMe(double latitude, double longitude, String query) {

        // Orders by |Δlat| + |Δlon| in degrees as a cheap nearness measure. Locale.US keeps the
        // decimal point a dot so the SQL parses. E.g. 45.5, -122.6 yields "abs(latitude -
        // 45.500000) + abs(longitude - -122.600000)".
        String order = String.format(Locale.US, "abs(latitude - %f) + abs(longitude - %f)",
                latitude, longitude);
        DatabaseCompartment.QueryBuilder<ProjectSummary> queryBuilder = query().orderBy(order);

        // A latitude or longitude of exactly 0 is treated as having no position, and the row is
        // left out.
        queryBuilder.withSelection("latitude != 0 AND longitude != 0 and isDeleted = 0");

        if (!Strings.isNullOrEmpty(query)) {
            query = getLikeQuery(query);

            // Restates the position and deletion filters in full alongside the term match, so the
            // search narrows the located rows rather than replacing that filter.
            queryBuilder.withSelection("latitude != 0 AND longitude != 0 and isDeleted = 0 AND (name like ? OR fileNumber like ? OR address like ?)",
                    query,
                    query,
                    query);
        }

        return queryBuilder.getCursor();
    }

    public boolean projectNameAlreadyExists(String projectName) {
        // COLLATE NOCASE makes "Main St" clash with "main st". Only the name column is read, since
        // the result is just tested for null, and deleted summaries are counted too.
        ProjectSummary project = query().withSelection("name =? COLLATE NOCASE", projectName)
                .withProjection("name")
                .get();
        return project != null;
    }

    public List<ProjectSummary> getProjectsThatNeedToBeDownloaded() {
        return query().withSelection("needsDownload = ?", "1").list();
    }

    /**
     * Gets a single project by its local ID
     *
     * @param projectLocalId project's local ID
     * @return Project summary (not including project data)
     */
    public ProjectSummary getProjectSummary(Long projectLocalId) {
        // Matches the projectLocalId column, not the row's _id.
        return query().withSelection("projectLocalId = ?",
                Long.toString(projectLocalId)).get();
    }

    /**
     * Gets a single project by its remote ID
     *
     * @param id project's remote ID
     * @return Project summary (not including project data)
     */
    public ProjectSummary getProjectSummary(String id) {
        // The remote id is kept in the id column, separate from the local ids.
        return query().withSelection("id = ?", id).get();
    }

    public List<ProjectSummary> getAllInvalid() {
        return query().withSelection("isValid = ?", "0").list();
    }

    public long addProjectSummary(ProjectSummary projectSummary) {
        return put(projectSummary);
    }

    public List<ProjectSummary> getAll() {
        // Starts from get() rather than query() and reads only the listed columns, so fields
        // outside this list are not loaded.
        return get().withProjection("_id", "id", "projectLocalId", "latitude", "longitude",
                "userId", "estimateType", "fileNumber", "name").list();
    }

    public Iterable<ProjectSummary> getAllPinned() {
        // Unlike getAllPinned(String), this also drops rows marked isOriginal and returns a list
        // rather than a cursor.
        return query().withSelection("projectLocalId != ? and isDeleted = 0 and isOriginal = ?", String.valueOf(0), "0").list();
    }

    public void unpin(Iterable<ProjectSummary> unpinnedItems) {
        // Iterables.size walks the items once to size the array, and the loop walks them again, so
        // the iterable must yield the same items both times.
        int size = Iterables.size(unpinnedItems);
        String[] unpinnedIds = new String[size];

        StringBuilder bldQuestionMarks = new StringBuilder("?");
        int index = 0;
        for (ProjectSummary item : unpinnedItems) {
            // Each item's local id is bound as a string argument to the IN clause.
            unpinnedIds[index++] = String.valueOf(item.getProjectLocalId());
            if (size > 1) {
                bldQuestionMarks.append(", ?");
            }
        }

        ContentValues values = new ContentValues(1);
        // Unpinning sets projectLocalId to 0, which the pinned queries exclude.
        values.put("projectLocalId", 0);

        update(values, "projectLocalId in (" + bldQuestionMarks +")", unpinnedIds);
    }

    public void setSyncFailed(long projectLocalId, boolean isSyncFailed) {
        updateValue(projectLocalId, "syncFailed", isSyncFailed);
    }


}
