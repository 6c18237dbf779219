/*
 * Stores price list items, keeps two FTS3 full-text tables in step with them, and searches those
 * tables. addOrUpdatePriceListItems records each item's category and selector pair per shared
 * price list through the selector repository. Only for pairs not stored under any price list does
 * it also write the item and its SEARCH and PORTER_SEARCH rows. search matches text against one of
 * the two tables and joins back to the selector and item tables. ensureSearchTables must have
 * created both virtual tables before either path runs.
 */
package com.selrolix.mobile.repository;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selrolix.mobile.data.Activity;
import com.selrolix.mobile.data.PriceListCategorySelector;
import com.selrolix.mobile.data.PriceListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class PriceListItemRepository extends DeletablePrmEntityRepository<PriceListItem> {

    /**
     * Static, so all instances share one lock. It makes concurrent addOrUpdatePriceListItems calls
     * run one at a time, so each call's existence checks see the rows written by the previous
     * call.
     */
    private final static ReentrantLock mLock = new ReentrantLock();

    /**
     * Set by PriceListItemRepository_.init_; addOrUpdatePriceListItems needs it to be non-null.
     */
    PriceListCategorySelectorRepository mPriceListCategorySelectorRepository;

    public PriceListItemRepository(Context context) {
        super(context, PriceListItem.class);
    }

    /**
     * stemmedSearch chooses PORTER_SEARCH, whose porter tokenizer matches word stems, over SEARCH.
     * When sharedPriceListName is null, both the price list condition and its argument are
     * dropped, so the argument array stays aligned with the ? marks. Rows are ranked ascending by
     * description length over popularity+1, where the +1 prevents division by zero when popularity
     * is 0. results is appended as the row limit.
     */
    public Cursor search(String query, int results, String sharedPriceListName, boolean stemmedSearch) {
        query = handleSpecialCases(query);
        String table = stemmedSearch ? "PORTER_SEARCH" : "SEARCH";

        String setPriceListString = sharedPriceListName == null ? "" : "C.sharedPriceListName = ? and ";
        // FTS3 has no escape for a double quote: one in the words becomes a space (the tokenizer
        // splits there anyway), only the quotes that enclose a phrase stay.
        boolean phrase = query.length() > 1 && query.startsWith("\"") && query.endsWith("\"");
        query = query.replace("\"", " ");
        if (phrase) {
            // For example, the input "red "oak"" (outer quotes included) becomes " red  oak "
            // after the replace, then "red  oak" inside restored quotes. A lone quote character is
            // not treated as a phrase because of the length check.
            query = '"' + query.substring(1, query.length() - 1) + '"';
        }
        String[] queryArgs = sharedPriceListName == null
                ? new String[]{query}
                : new String[]{sharedPriceListName, query};
        return rawQuery("select P.* from " + table + " as S"
                        + " join priceListCategorySelector as C ON (S.category = C.category AND S.selector = C.selector) "
                        + " JOIN priceListItem AS P ON (S.category = P.category AND S.selector = P.selector) "
                        + "WHERE " + setPriceListString + table + " MATCH ? order by length(P.description) / (P.popularity+1) LIMIT 0, " + results,
                queryArgs);
    }

    /**
     * Rewrites every listed phrase, such as "bored of " or "port up ", to "board up ", so these
     * variants search as that one phrase. The match is a case-sensitive regex, and each
     * alternative needs its trailing space.
     */
    private String handleSpecialCases(String query) {
        query = query.replaceAll("board up |bored up |board of |bored of |ford up |ford of |port up |port of ", "board up ");
        return query;
    }

    /**
     * Reads only the activities column of the first item with this category and selector. It
     * returns null when no such item exists, and otherwise whatever getActivities gives.
     */
    public List<Activity> getAvailableActivities(String category, String selector) {
        PriceListItem item = query().withSelection("category = ? and selector = ?", category, selector).withProjection("activities").get();
        return item == null ? null : item.getActivities();
    }

    /**
     * Each table is created only if it is absent, so calling this again leaves existing tables
     * untouched. Both tables have the same four columns, in the order addNewItemToSearchIndex
     * inserts values; PORTER_SEARCH differs only by its porter tokenizer.
     */
    public static void ensureSearchTables(SQLiteDatabase db) {
        if (virtualTableDoesNotExist(db, "SEARCH")) {
            db.execSQL("CREATE VIRTUAL TABLE SEARCH USING fts3(description, category, selector, code);");
        }
        if (virtualTableDoesNotExist(db, "PORTER_SEARCH")) {
            db.execSQL("CREATE VIRTUAL TABLE PORTER_SEARCH USING fts3(description, category, selector, code, tokenize=porter);");
        }
    }

    /**
     * Looks the name up in sqlite_master and returns true when no row is found. The cursor is
     * closed in finally even if getCount throws.
     */
    private static boolean virtualTableDoesNotExist(SQLiteDatabase db, String virtualTable) {
        Cursor cursor = db.query(true, "sqlite_master", new String[]{"tbl_name"}, "tbl_name = ?",
                new String[]{virtualTable}, "", "", "", "");
        try {
            return cursor.getCount() <= 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds one VALUES list and inserts it into both tables so they hold the same rows, in the
     * description, category, selector, code column order.
     */
    private void addNewItemToSearchIndex(PriceListItem item) {
        String values = escapeAndSeparateWithCommas(new String[]{item.getDescription(),
                item.getCategory(), item.getSelector(), item.getCode()});
        executeSql("insert into SEARCH VALUES(" + values + ")");
        executeSql("insert into PORTER_SEARCH VALUES(" + values + ")");
    }

    /**
     * Each value becomes a single-quoted SQL literal with inner single quotes doubled, and null
     * becomes NULL. For example, {"O'Neil", null} gives 'O''Neil',NULL.
     */
    private static String escapeAndSeparateWithCommas(String[] values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            if (value == null) {
                builder.append("NULL");
            } else {
                DatabaseUtils.appendEscapedSQLString(builder, value);
            }
        }
        return builder.toString();
    }

    /**
     * An item is new to a price list when the selector table has no row for that price list,
     * category and selector; each such item gets a selector row. The item itself is written to the
     * item table and both search tables only when no item with its category and selector exists
     * yet. As a result, an item listed under several price lists is stored and indexed once.
     */
    public void addOrUpdatePriceListItems(List<PriceListItem> priceListItems, String sharedPriceListName) {

        mLock.lock();
        try {
            List<PriceListItem> newItems = new ArrayList<>(priceListItems.size());
            List<PriceListCategorySelector> newPriceListSelectors = new ArrayList<>(priceListItems.size());
            // When the selector table is empty, every item counts as new and both per-item lookups
            // are skipped by the short-circuit.
            boolean empty = mPriceListCategorySelectorRepository.IsEmpty();
            for (PriceListItem item : priceListItems) {
                if (empty || mPriceListCategorySelectorRepository.doesNotHaveItem(item, sharedPriceListName)) {
                    newPriceListSelectors.add(new PriceListCategorySelector(item, sharedPriceListName));

                    if (empty || doesNotHaveItem(item)) {
                        // updateCode must run before indexing because the search rows include
                        // getCode.
                        item.updateCode();
                        newItems.add(item);
                        // Search rows are inserted one item at a time here, while items and
                        // selectors are written in batches after the loop.
                        addNewItemToSearchIndex(item);
                    }
                }
            }
            if (newItems.size() > 0) {
                put(newItems);
            }
            if (newPriceListSelectors.size() > 0) {
                mPriceListCategorySelectorRepository.put(newPriceListSelectors);
            }
        } catch (Exception e) {
            Timber.e(e, "Price list item Repo = Exception updating price list items");
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Checks existence by category and selector alone, across all price lists, fetching at most
     * one row with a single column.
     */
    private boolean doesNotHaveItem(PriceListItem item) {
        PriceListItem dbItem = query()
                .withSelection("category = ? and selector = ?", item.getCategory(), item.getSelector())
                .limit(1)
                .withProjection("category")
                .get();
        return dbItem == null;
    }
}
