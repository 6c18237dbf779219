/*
 * Supplies one lazily created SearchBusi bound to the application context. Before returning it,
 * the code fills all six collaborator fields from their own singletons, so each SearchQuery can
 * reach the parser, repository, price list, connectivity, project and network layers.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.repository.PriceListItemRepository_;
import com.selrolix.mobile.utils.PrmConnectivityManager_;
import com.selrolix.mobile.utils.search.CommandProcessor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchBusi_ extends SearchBusi {
    private Context context_;
    private static SearchBusi_ instance_;

    public static SearchBusi_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active OnViewChangedNotifier is detached while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SearchBusi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private SearchBusi_(Context context) {
        // The parent needs no constructor arguments, so the context is only kept here for init_.
        context_ = context;
    }

    /**
     * Each collaborator comes from its own getInstance_ with the same application context, so the
     * process shares a single instance of each.
     */
    private void init_() {
        mPriceListRepository = PriceListItemRepository_.getInstance_(context_);
        mCommandProcessor = CommandProcessor_.getInstance_(context_);
        mPriceListItemBusi = PriceListItemBusi_.getInstance_(context_);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(context_);
        mProjectBusi = ProjectBusi_.getInstance_(context_);
        mPrmNet = PrmNet_.getInstance_(context_);
    }
}
