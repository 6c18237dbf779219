/*
 * Loader that fetches project totals from the network for the view model's project and stores them
 * on that same view model. The network call happens only when the connectivity manager allows it.
 * Otherwise, or when the response has no body, the view model comes back unchanged. The loader
 * always returns the instance it was given, never a new object.
 */
package com.selrolix.mobile.loaders;

import android.content.Context;

import com.selrolix.mobile.data.ProjectTotals;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.PrmConnectivityManager_;
import com.selrolix.mobile.vm.EstimateCompleteViewModel;

import org.springframework.http.ResponseEntity;

/**
 * A custom Loader that loads {@link ProjectTotals} and adds them to the view model {@link EstimateCompleteViewModel}
 */
public class ProjectTotalsLoader extends SimpleObjectLoader<EstimateCompleteViewModel> {

    /**
     * Shared with the caller: loadInBackground writes the totals into this very instance.
     */
    private final EstimateCompleteViewModel mCompleteViewModel;

    private final PrmConnectivityManager mPrmConnectivityManager;

    private final PrmNet mPrmNet;

    public ProjectTotalsLoader(Context context, EstimateCompleteViewModel completeViewModel) {
        super(context);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(context);
        mPrmNet = PrmNet_.getInstance_(context);
        mCompleteViewModel = completeViewModel;
    }

    @Override
    public EstimateCompleteViewModel loadInBackground() {
        if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
            ResponseEntity<ProjectTotals> projectTotalsEntity = mPrmNet.getProjectTotals(mCompleteViewModel.getProjectId());
            // A null body leaves any totals already set on the view model in place.
            if (projectTotalsEntity.getBody() != null) {
                mCompleteViewModel.setProjectTotals(projectTotalsEntity.getBody());
            }
        }
        return mCompleteViewModel;
    }
}
