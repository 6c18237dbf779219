/*
 * Fills a shared ProjectInfoViewModel with estimators and estimate types from ProjectBusi. When
 * the connectivity manager allows network use, it also adds the tax jurisdiction list, pricing
 * names and allowables from PrmNet, then returns that same instance.
 */
package com.selrolix.mobile.fragments;

import android.content.Context;

import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.ProjectBusi_;
import com.selrolix.mobile.loaders.SimpleObjectLoader;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.network.PrmNet_;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.PrmConnectivityManager_;
import com.selrolix.mobile.vm.ProjectInfoViewModel;

import java.util.List;

import org.springframework.http.ResponseEntity;

class ProjectInfoLoader extends SimpleObjectLoader<ProjectInfoViewModel> {
    private final ProjectBusi mProjectBusi;
    private final PrmNet mPrmNet;
    private final PrmConnectivityManager mPrmConnectivityManager;
    private final ProjectInfoViewModel mProjectInfoViewModel;

    ProjectInfoLoader(Context context, ProjectInfoViewModel projectInfoViewModel) {
        super(context);
        mProjectBusi = ProjectBusi_.getInstance_(context);
        mPrmConnectivityManager = PrmConnectivityManager_.getInstance_(context);
        mPrmNet = PrmNet_.getInstance_(context);
        // The view model is not copied: results are written into the instance the fragment has
        // bound.
        mProjectInfoViewModel = projectInfoViewModel;
    }

    @Override
    public ProjectInfoViewModel loadInBackground() {
        mProjectInfoViewModel.setEstimators(mProjectBusi.getEstimators());
        mProjectInfoViewModel.setEstimateTypes(mProjectBusi.getEstimateTypes());

        // When offline, only the two local lists change, and the network-backed lists keep
        // whatever values they already had.
        if (mPrmConnectivityManager.shouldPerformNetworkOperation()) {
            ResponseEntity<List<String>> entity = mPrmNet.getJurisdictionList(mProjectInfoViewModel.getProjectId());
            // A null body leaves the existing jurisdiction list unchanged, while the pricing and
            // allowable results are set without such a check.
            if (entity.getBody() != null) {
                mProjectInfoViewModel.setTaxJurisdictionList(entity.getBody());
            }
            mProjectInfoViewModel.setMyPricingList(mPrmNet.getMyPricingNames(mProjectInfoViewModel.getProfileId()));
            mProjectInfoViewModel.setAllowableList(mPrmNet.getAllowables(mProjectInfoViewModel.getProfileId()));
        }

        return mProjectInfoViewModel;
    }
}
