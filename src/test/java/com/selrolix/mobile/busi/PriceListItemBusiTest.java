/*
 * Checks the static activity rules in PriceListItemBusi and its naming of shared price lists.
 * setupActivities appends compound activities to a list in place, depending on which base symbols
 * it finds. The naming tests read the month-year prefix and region suffix, and pick the latest
 * list with items from the stored DownloadStatus rows. activities() and symbols() convert between
 * symbol strings and Activity lists.
 */
package com.selrolix.mobile.busi;

import com.selrolix.mobile.Host;
import com.selrolix.mobile.data.Activity;
import com.selrolix.mobile.data.DownloadStatus;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.repository.DownloadStatusRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PriceListItemBusiTest {

    @Test
    public void removeAndReplaceMakeTheCompoundActivities() {
        List<Activity> both = activities("-", "+", "R");
        PriceListItemBusi.setupActivities(both);
        assertEquals("[-, +, R, &, M, I]", symbols(both));
        assertEquals("Remove and Replace", both.get(3).getName());
        assertEquals("Reset", both.get(2).getName());

        List<Activity> replaceOnly = activities("+");
        PriceListItemBusi.setupActivities(replaceOnly);
        assertEquals("[+, M, I]", symbols(replaceOnly));
        List<Activity> removeOnly = activities("-");
        PriceListItemBusi.setupActivities(removeOnly);
        assertEquals("[-]", symbols(removeOnly));

        PriceListItem item = new PriceListItem();
        item.setActivities(activities("+"));
        assertTrue(PriceListItemBusi.isValidCompoundActivity(item, 'I'));
        assertFalse(PriceListItemBusi.isValidCompoundActivity(item, '&'));
        item.setActivity("&");
        // Setting an activity the item cannot take leaves it null, while a valid one such as M is
        // kept.
        assertEquals(null, item.getActivity());
        item.setActivity("M");
        assertEquals("M", item.getActivitySymbol());
    }

    @Test
    public void sharedPriceListNamesAreMonthYearAndUsOrCanada() throws Exception {
        Host.reset();
        // The expected prefix is the current three-letter month and two-digit year, upper case,
        // formatted in US English.
        String month = new SimpleDateFormat("MMMyy", Locale.US).format(new Date()).toUpperCase(Locale.US);
        RuntimeEnvironment.setQualifiers("en-rCA");
        PriceListItemBusi busi = PriceListItemBusi_.getInstance_(RuntimeEnvironment.getApplication());
        // A Canadian region gives the CA suffix, and France, the other region tried here, gives
        // US.
        assertEquals(month + "CA", busi.getSharedPriceListName());
        RuntimeEnvironment.setQualifiers("fr-rFR");
        assertEquals(month + "US", busi.getSharedPriceListName());
    }

    @Test
    public void theMostRecentPriceListWithItemsIsTheOneAvailable() throws Exception {
        Host.reset();
        // With no status rows no list is available, so the result is null.
        assertEquals(null, PriceListItemBusi_.getInstance_(RuntimeEnvironment.getApplication()).getMostRecentAvailablePriceListName());
        DownloadStatusRepository statuses = new DownloadStatusRepository(RuntimeEnvironment.getApplication());
        for (String month : new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"}) {
            new DownloadStatus(36, month + "25US", statuses);
        }
        // Twelve months of one year are created with a nonzero first argument. The later list
        // created with 0 is passed over, so the answer is the last month of that year.
        new DownloadStatus(0, "JAN26US", statuses);
        Host.reset();
        assertEquals("DEC25US", PriceListItemBusi_.getInstance_(RuntimeEnvironment.getApplication()).getMostRecentAvailablePriceListName());
    }

    private static List<Activity> activities(String... symbols) {
        List<Activity> list = new ArrayList<>();
        for (String symbol : symbols) {
            list.add(Activity.createActivity(symbol));
        }
        return list;
    }

    private static String symbols(List<Activity> activities) {
        List<String> symbols = new ArrayList<>();
        for (Activity activity : activities) {
            symbols.add(activity.getSymbol());
        }
        return Arrays.toString(symbols.toArray());
    }
}
