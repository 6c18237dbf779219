/*
 * Gives the process one PriceListItemBusi and moves its two long download entry points onto
 * BackgroundExecutor. The parent constructor has already loaded the saved download statuses. init_
 * fills the network, connectivity, search and repository fields that the download paths use. Both
 * overridden methods return at once, and their work and any failure happen on an executor thread.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.data.DownloadStatus;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.PriceListCategorySelectorRepository_;
import com.selrolix.mobile.repository.PriceListItemRepository_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PriceListItemBusi_
    extends PriceListItemBusi
{

    private Context context_;
    private static PriceListItemBusi_ instance_;

    private PriceListItemBusi_(Context context) {
        super(context);
        context_ = context;
    }

    public static PriceListItemBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PriceListItemBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * This must run before ensureEmptyPriceListAvailable, because that method reaches
     * mPrmConnectivityManager, mPrmNet, mSearchBusi and mPriceListItemRepository.
     */
    private void init_() {
        mPrefs = new DefaultPreferences_(context_);
        mPrmNet = PrmNet_.getInstance_(context_);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(context_);
        mSearchBusi = SearchBusi_.getInstance_(context_);
        mPriceListItemRepository = PriceListItemRepository_.getInstance_(context_);
        mPriceListCategorySelectorRepository = PriceListCategorySelectorRepository_.getInstance_(context_);
    }

    @Override
    public void resumePriceListDownload() {
        // The resumed download may run a full first-section fetch, so it is kept off the calling
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PriceListItemBusi_.super.resumePriceListDownload();
                } catch (Throwable e) {
                    // The error goes to the thread's default handler, so the executor does not
                    // drop it silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void downloadRestOfPriceList(final String sharedPriceListName, final DownloadStatus downloadStatus) {
        // ensureEmptyPriceListAvailable in the parent reaches this override. That synchronized
        // method therefore returns without waiting for the remaining pages, which are fetched 50
        // at a time under sDownloadLock.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PriceListItemBusi_.super.downloadRestOfPriceList(sharedPriceListName, downloadStatus);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
