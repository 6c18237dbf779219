/*
 * Turns a typed or spoken item query into a list of price list items for a project. indexSearch
 * parses the text into an AddItemCommand, and the SearchQuery constructor runs the whole search.
 * It tries an online search first when connectivity allows, and otherwise widens a series of local
 * queries step by step until maxResults items are held. Results are keyed by item code in
 * insertion order, so duplicates collapse and earlier steps rank first. A static override set
 * redirects chosen price list names for local searches.
 */
package com.selrolix.mobile.busi;

import android.database.Cursor;

import com.selrolix.mobile.data.AddItemCommand;
import com.selrolix.mobile.data.Group;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.data.PriceListItemWithPrice;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.voiceCommands.ItemSearchResponse;
import com.selrolix.mobile.repository.PriceListItemRepository;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.search.CommandProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.QueryResultIterable;

public class SearchBusi {

    private static final OverrideSet sOverrideSet = new OverrideSet();
    CommandProcessor mCommandProcessor;
    PriceListItemRepository mPriceListRepository;
    PriceListItemBusi mPriceListItemBusi;
    PrmConnectivityManager mPrmConnectivityManager;
    ProjectBusi mProjectBusi;
    PrmNet mPrmNet;

    /**
     * currentGroup is not used; the response wraps the finished query together with the parsed
     * command.
     */
    public ItemSearchResponse indexSearch(String query, int maxResults, Group currentGroup, Project project) {
        AddItemCommand addItemCommand = mCommandProcessor.parseCommand(query);
        SearchQuery searchQuery = new SearchQuery(addItemCommand, maxResults, project);
        return new ItemSearchResponse(searchQuery, addItemCommand);
    }

    public CommandProcessor getCommandProcessor() {
        return mCommandProcessor;
    }

    public class SearchQuery {

        /**
         * Order of widening for local search. null stands for the quoted phrase, and each other
         * entry replaces the spaces between words, so wall patch becomes wall NEAR/5 patch, then
         * wall patch, then wall OR patch.
         */
        private final String[] joiners = new String[] { null, " NEAR/5 ", " ", " OR " };
        private final int mMaxResults;
        private final String mQuery;
        private final String mActivity;
        private final Map<String, PriceListItem> mSearchResults;
        private Project mProject;
        private Cursor mCursor;
        private Double mUnitPrice;

        /**
         * The description is trimmed and a null becomes empty. The search runs inside the
         * constructor, so results() and getUnitPrice() are ready once construction returns.
         */
        public SearchQuery(AddItemCommand addItemCommand, int maxResults, Project project) {
            mMaxResults = maxResults;
            String query = addItemCommand.getDescription();
            mQuery = query == null ? "" : query.trim();
            mActivity = addItemCommand.getActivity();
            mSearchResults = new LinkedHashMap<>();
            mProject = project;
            performSearch();
        }

        /**
         * Returns null to mean fall back to local search. That happens when network use is not
         * advised, or when the project still lacks a shared price list name after being reloaded.
         */
        private ArrayList<PriceListItem> performOnlineSearch() {
            if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {

                //Try looking up project again to see if we have price list name that we may have gotten from sync
                if (mProject.getSharedPriceListName() == null) { //shared price list name should not be null
                    // The reloaded project replaces mProject, so every later step uses the
                    // refreshed copy.
                    mProject = mProjectBusi.getProjectById(mProject.get_id());

                    if (mProject.getSharedPriceListName() == null) { //if it is still not available then don't try the search
                        return null;
                    }
                }

                // A single requested result uses the single-item call, which also yields a unit
                // price. Larger requests are added to the local price list, and what
                // addToPriceList returns is used.
                if (mMaxResults == 1) {
                    List<PriceListItemWithPrice> searchResults = mPrmNet.performSingleSearch(mQuery, mProject.getPriceListName(),
                                                mProject.getSharedPriceListName(), mProject.getId(), mActivity);

                    ArrayList<PriceListItem> items = new ArrayList<>(1);
                    // An empty online answer still returns an empty list rather than null, so no
                    // local fallback happens.
                    if (searchResults != null && !searchResults.isEmpty()) {
                        mUnitPrice = searchResults.get(0).getUnitPrice();
                        items.add(searchResults.get(0));
                    }
                    return items;

                } else { //perform normal search

                    ArrayList<PriceListItem> searchResults =
                            mPrmNet.performSearch(mQuery, mProject.getSharedPriceListName(), mMaxResults);

                    //populate local price list with search results
                    return mPriceListItemBusi.addToPriceList(searchResults, mProject.getSharedPriceListName());
                }
            }
            return null;
        }

        private void performSearch() {
            //First try to do an online search with current price list name
            ArrayList<PriceListItem> searchResults = performOnlineSearch();

            // Example for wall patch with maxResults 10: each joiner runs unstemmed and then
            // stemmed, stopping as soon as 10 results are held. A single-word query stops after
            // the phrase step, because the joiners would change nothing.
            if (searchResults == null) { //online search did not return anything, try searching by joining keywords
                boolean singleWord = !mQuery.contains(" ");
                // Starts as true so that the first toggle in the do-while makes it false.
                boolean stemmed = true;
                for (String joiner : joiners) {
                    // each joiner is searched unstemmed first, then stemmed
                    do {
                        stemmed = !stemmed;
                        Map<String, PriceListItem> items = getPriceListItems(stemmed, joiner);
                        mSearchResults.putAll(items);
                        // Exact equality is enough here, because each search only asks for the
                        // room left, which keeps the size from going past mMaxResults.
                        if (mSearchResults.size() == mMaxResults)
                            return;
                    }
                    while (!stemmed);
                    if (singleWord)
                        return;
                }
            }
            else {
                for (PriceListItem pli : searchResults) {
                    mSearchResults.put(pli.getCode(), pli);
                }
            }

        }

        /**
         * Runs the exact form first and, if room remains, a prefix form, turning wall NEAR/5 patch
         * into wall* NEAR/5 patch*. The exact hits go into mSearchResults at once so that the
         * second search's limit shrinks.
         */
        private Map<String, PriceListItem> getPriceListItems(boolean stemmed, String joiner) {
            String fullQuery;
            if (joiner == null) {
                fullQuery = phraseQuery(false);
            } else {
                fullQuery = mQuery.replace(" ", joiner);
            }
            Map<String, PriceListItem> items = search(fullQuery, stemmed);
            mSearchResults.putAll(items);
            if (mMaxResults != mSearchResults.size()) {
                if (joiner == null) {
                    // With the wildcard phrase "wall patch*", this replacement gives "wall*
                    // patch*".
                    fullQuery = phraseQuery(true).replace(" ", "* ");
                } else {
                    fullQuery = mQuery.replace(" ", "*" + joiner) + "*";
                }
                items.putAll(search(fullQuery, stemmed));
            }
            return items;
        }

        private Map<String, PriceListItem> search(String fullQuery, boolean stemmed) {
            Map<String, PriceListItem> results = new LinkedHashMap<>();
            // A name that is in the override set is swapped for the most recent available price
            // list before the query runs.
            String priceListName = sOverrideSet.checkIfAvailable(mProject.getSharedPriceListName(), mPriceListItemBusi);
            mCursor = mPriceListRepository.search(fullQuery, mMaxResults - mSearchResults.size(), priceListName,
                    stemmed);
            QueryResultIterable<PriceListItem> queryResultIterable = CupboardFactory.cupboard().withCursor(mCursor).iterate(
                    PriceListItem.class);
            for (PriceListItem pli : queryResultIterable) {
                // Rows with the same code overwrite each other, leaving one entry per code.
                results.put(pli.getCode(), pli);
            }
            queryResultIterable.close();
            return results;
        }

        private String phraseQuery(boolean wildcard) {
            // Wraps the query in double quotes; with wildcard set, a * goes before the closing
            // quote.
            return '"' + mQuery + (wildcard ? "*\"" : '"');
        }

        public ArrayList<PriceListItem> results() {
            return new ArrayList<PriceListItem>(mSearchResults.values());
        }

        /**
         * Set only by the single-result online path and null in every other case.
         */
        public Double getUnitPrice() {
            return mUnitPrice;
        }
    }

    /**
     * Static, so an override added through any SearchBusi affects every search in the process.
     */
    private static class OverrideSet extends HashSet<String> {
        public String checkIfAvailable(String priceListName, PriceListItemBusi priceListItemBusi) {
            return contains(priceListName) ? priceListItemBusi.getMostRecentAvailablePriceListName() : priceListName;
        }
    }

    public void addOverride(String priceListName) {
        sOverrideSet.add(priceListName);
    }

    public void removeOverride(String priceListName) {
        sOverrideSet.remove(priceListName);
    }
}
