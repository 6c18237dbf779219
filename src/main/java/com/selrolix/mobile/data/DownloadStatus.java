/*
 * Tracks the paged download of one shared price list: currentItem counts items received so far,
 * and complete becomes true once a page comes back shorter than the page size. Changes are saved
 * through the repository passed in.
 */
package com.selrolix.mobile.data;

import com.selrolix.mobile.repository.DownloadStatusRepository;

import java.util.List;

public class DownloadStatus extends PrmEntity {
    private String sharedPriceListName;
    private int currentItem;
    private boolean complete;

    public DownloadStatus() {

    }

    public DownloadStatus(int currentItem, String sharedPriceListName, DownloadStatusRepository repository) {
        this.currentItem = currentItem;
        this.sharedPriceListName = sharedPriceListName;
        this.complete = false;

        // Save the download status when a repository is given
        if (repository != null) {
            repository.put(this);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * With pageSize 100, pages of 100 and then 37 items give currentItem 137 and mark it complete;
     * an empty page also completes it. A null list changes and saves nothing.
     */
    public void incrementCurrentPage(List<PriceListItem> priceListItemList, int pageSize, DownloadStatusRepository repository) {
        if (priceListItemList != null) {
            currentItem += priceListItemList.size();
            if (priceListItemList.size() < pageSize) {
                complete = true;
            }
            repository.put(this);
        }
    }

    public boolean isComplete() {
        return complete;
    }

    public String getSharedPriceListName() {
        return sharedPriceListName;
    }
}
