package com.selrolix.mobile.busi;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.selrolix.mobile.data.Activity;
import com.selrolix.mobile.data.DownloadStatus;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.DownloadStatusRepository;
import com.selrolix.mobile.repository.PriceListCategorySelectorRepository;
import com.selrolix.mobile.repository.PriceListItemRepository;
import com.selrolix.mobile.utils.PrmConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

public class PriceListItemBusi {

    private static final ReentrantLock sDownloadLock = new ReentrantLock();
    private static final Map<String, DownloadStatus> sDownloadStatus = new HashMap<String, DownloadStatus>();
    private final DownloadStatusRepository mDownloadStatusRepository;
    private boolean mStopDownloadTask = false;

    private Context mContext;

    SearchBusi mSearchBusi;

    PrmNet mPrmNet;

    PrmConnectivityManager mPrmConnectivityManager;

    DefaultPreferences_ mPrefs;

    PriceListItemRepository mPriceListItemRepository;

    PriceListCategorySelectorRepository mPriceListCategorySelectorRepository;

    public PriceListItemBusi(Context context) {
        mDownloadStatusRepository = new DownloadStatusRepository(context);
        mContext = context;
        updateStatusFromDatabase();
    }

    private void updateStatusFromDatabase() {
        final List<DownloadStatus> priceLists = mDownloadStatusRepository.query().list();
        if (priceLists != null) {
            for (final DownloadStatus downloadStatus : priceLists) {
                sDownloadStatus.put(downloadStatus.getSharedPriceListName(), downloadStatus);
            }
        }
    }

    /**
     * Makes sure the current month's price list, or failing that last month's, is available.
     *
     * @return true if the current month's price list is available, otherwise whether last month's is
     */
    public synchronized boolean ensureEmptyPriceListAvailable() {
        final String sharedPriceListName = getSharedPriceListName();
        boolean result = ensureEmptyPriceListAvailable(sharedPriceListName);


        if (!result) {
            // Try last months price list
            result = ensureEmptyPriceListAvailable(getSharedPriceListName(1));
        }

        return result;
    }

    /**
     * Makes sure the first section of the given price list is downloaded, and continues downloading the rest of it
     * when that is already the case.
     *
     * @return false if the first section could not be downloaded
     */
    public synchronized boolean ensureEmptyPriceListAvailable(final String sharedPriceListName) {
        boolean result = true;

        DownloadStatus downloadStatus = sDownloadStatus.get(sharedPriceListName);
        if (downloadStatus == null) {
            // A price list has never been downloaded on the device
            downloadStatus = new DownloadStatus(0, sharedPriceListName, null);
            sDownloadStatus.put(sharedPriceListName, downloadStatus);
            // Download the first section of items
            result = downloadFirstSectionOfPriceList(sharedPriceListName, downloadStatus, true);
        } else if (downloadStatus.getCurrentItem() < 50 && !downloadStatus.isComplete()) {
            // A price list has been downloaded, but holds fewer than 50 items
            result = downloadFirstSectionOfPriceList(sharedPriceListName, downloadStatus, false);
        } else if (!downloadStatus.isComplete()) {
            // A price list has been downloaded and holds at least 50 items
            // Download the rest of the price list
            downloadRestOfPriceList(sharedPriceListName, downloadStatus);
        }

        return result;
    }

    /**
     * Downloads the first 'page' of a price list
     */
    private boolean downloadFirstSectionOfPriceList(String sharedPriceListName, DownloadStatus downloadStatus, boolean firstDownload) {
        boolean result = true;
        List<PriceListItem> priceListItems = null;
        if (mPrmConnectivityManager.shouldPerformNetworkOperation(firstDownload)) {
            Timber.i("SELROLIX-PRICELIST = downloading %s", sharedPriceListName);
            // Download the price list items
            priceListItems = downloadPriceList(sharedPriceListName, downloadStatus, true);
        }

        if (priceListItems != null && !priceListItems.isEmpty()) {
            // Save downloaded items.
            mPriceListItemRepository.addOrUpdatePriceListItems(priceListItems, sharedPriceListName);
            // If no exception occurs, remove any override.
            mSearchBusi.removeOverride(sharedPriceListName);
        } else {
            // Couldn't download price list, or download was not attempted
            mSearchBusi.addOverride(sharedPriceListName);
            result = false;
        }

        return result;
    }

    public void resumePriceListDownload() {
        if (mStopDownloadTask) {
            mStopDownloadTask = false;
            ensureEmptyPriceListAvailable();
        }
    }

    public void stopPriceListDownload() {
        mStopDownloadTask = true;
    }

    public void downloadRestOfPriceList(final String sharedPriceListName,
                                        final DownloadStatus downloadStatus) {
        while (!downloadStatus.isComplete() &&
                mPrmConnectivityManager.shouldPerformNetworkOperation() &&
                !mPrefs.useFirstResultOnTextSearch().get()) {

            sDownloadLock.lock();

            try {
                final List<PriceListItem> priceListItems =
                        downloadPriceList(sharedPriceListName, downloadStatus, false);

                if (priceListItems == null) {
                    break;
                }
                mPriceListItemRepository.addOrUpdatePriceListItems(priceListItems, sharedPriceListName);

                if (priceListItems.isEmpty() || mStopDownloadTask) {
                    if (mStopDownloadTask) {
                        Timber.i("SELROLIX-PRICELIST = price list download stopped");
                    }
                    break;
                }
            } finally {
                sDownloadLock.unlock();
            }
        }
    }

    private List<PriceListItem> downloadPriceList(final String sharedPriceListName,
                                                  final DownloadStatus downloadStatus,
                                                  boolean firstExecution) {

        final int paginationSize = firstExecution ? 150 : 50;
        // Download the price list
        final List<PriceListItem> priceListItems =
                mPrmNet.downloadEmptyPriceList(sharedPriceListName,
                        paginationSize, downloadStatus.getCurrentItem());

        // Update the status of the download object
        downloadStatus.incrementCurrentPage(priceListItems, paginationSize, mDownloadStatusRepository);

        if (downloadStatus.isComplete()) {
            Timber.i("DOWNLOAD %s finished", sharedPriceListName);
        }
        return priceListItems;
    }

    /**
     * Check if an activity can be entered as a compound activity into a custom activity dialog
     */
    public static boolean isValidCompoundActivity(PriceListItem activity, char activityCode) {
        return new CompoundActivities(activity).contains(activityCode);
    }

    /**
     * Returns the activities available for the given category and selector. When they are not stored locally,
     * the item is searched online, added to the price list and read again.
     *
     * @return the activities including the compound ones, or null if they are not available
     */
    public List<Activity> getAvailableActivities(
            String sharedPriceListName, final String category, final String selector) {
        List<Activity> result = mPriceListItemRepository.getAvailableActivities(category, selector);
        if (result == null) {
            // We don't have the activities locally. Download the price list item and cache it for future use
            if (!mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                return result;
            } else {
                final ArrayList<PriceListItem> priceItems =
                        mPrmNet.performSearch(category + selector, sharedPriceListName, 20);

                if (null == priceItems) {
                    return result;
                }

                addToPriceList(priceItems, sharedPriceListName);

                // The item is cached by now, unless the search did not find it
                result = mPriceListItemRepository.getAvailableActivities(category, selector);
                if (result == null) {
                    return result;
                }
            }
        }
        setupActivities(result);
        return result;
    }

    /**
     * Creates CompoundActivities instance from the given available activities and inserts
     * the synthesized compound activities into the mutable availableActivities List.
     */
    public static void setupActivities(List<Activity> availableActivities) {
        final CompoundActivities compoundActivities = new CompoundActivities();
        for (final Activity activity : Preconditions.checkNotNull(availableActivities)) {
            compoundActivities.addActivity(activity);
            final String activityName = Activity.getActivityName(activity.getSymbol());
            activity.setName(activityName);
        }
        compoundActivities.insertActivitiesInto(availableActivities);
    }

    /**
     * Adds a list of items to the price list.
     *
     * @return the given items
     */
    public ArrayList<PriceListItem> addToPriceList(final ArrayList<PriceListItem> priceListItems, String sharedPriceListName) {
        mPriceListItemRepository.addOrUpdatePriceListItems(priceListItems, sharedPriceListName);
        return priceListItems;
    }

    public String getMostRecentAvailablePriceListName() {
        DateTimeFormatter month = DateTimeFormat.forPattern("MMMYY").withLocale(Locale.US);
        String mostRecent = null;
        for (DownloadStatus status : sDownloadStatus.values()) {
            String name = status.getSharedPriceListName();
            if (status.getCurrentItem() > 0 && (mostRecent == null || month.parseDateTime(name.substring(0, 5))
                    .isAfter(month.parseDateTime(mostRecent.substring(0, 5))))) {
                mostRecent = name;
            }
        }
        return mostRecent;
    }

    public String getSharedPriceListName() {
        return getSharedPriceListName(0);
    }

    private String getSharedPriceListName(int backTrackMonths) {
        return DateTimeFormat.forPattern("MMMYY").withLocale(Locale.US).print(new DateTime().minusMonths(backTrackMonths)).toUpperCase() +
                getCountryCode(); // append CA or US based on the current locale

    }

    /**
     * Valid country codes are only CA and US. Anything other than that defaults to US.
     */
    public String getCountryCode() {

        String result = mContext.getResources().getConfiguration().locale.getCountry();

        switch (result) {
            case "US":
            case "CA":
                break;
            default:
                result = "US";
        }

        return result;
    }

    /**
     * Keeps track of the progress toward a valid compound activity. CompoundActivities instances
     * are meant to be used transiently.
     */
    public static class CompoundActivities {

        private boolean remove;
        private boolean replace;

        public CompoundActivities(final PriceListItem priceListItem) {
            for (final Activity activity : priceListItem.getActivities()) {
                addActivity(activity);
            }
        }

        public CompoundActivities() {
        }

        /**
         * Checks the symbol's first character and sets remove or replace semantics as appropriate.
         */
        public void addActivity(Activity activity) {
            switch (activity.getSymbol().charAt(0)) {
                case '-':
                    remove = true;
                    break;
                case '+':
                    replace = true;
                    break;
            }
        }

        /**
         * Checks whether the given compound activity is possible with the remove and/or replace activities seen.
         */
        public boolean contains(char activity) {
            boolean result = false;
            switch (activity) {
                case '&':
                    if (remove && replace) {
                        result = true;
                    }
                    break;
                case 'I':
                case 'M':
                    result = replace;
                    break;
            }
            return result;
        }

        /**
         * Appends the possible compound activities to the given List of availableActivities.
         */
        public void insertActivitiesInto(final List<Activity> availableActivities) {
            if (remove && replace) {
                availableActivities.add(Activity.createActivity("&"));
            }
            if (replace) {
                availableActivities.add(Activity.createActivity("M"));
                availableActivities.add(Activity.createActivity("I"));
            }
        }

    }
}
