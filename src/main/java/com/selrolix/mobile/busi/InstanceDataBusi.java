/*
 * Keeps the shared reference data in the local database in step with the server: estimate types,
 * estimators, profiles, zip code matches and forms. Each kind has a preference flag. Its ensure
 * method downloads from PrmNet only while that flag is true or unset, replaces all local rows of
 * that kind, and clears the flag on success. ensureInstanceDataAsync runs every ensure step, plus
 * the empty price list check, and reports one combined result. resetInstanceData empties the three
 * tables it covers and sets their flags, so the next ensure call downloads them again.
 */
package com.selrolix.mobile.busi;

import android.content.Context;

import com.selrolix.mobile.data.EstimateType;
import com.selrolix.mobile.data.Estimator;
import com.selrolix.mobile.data.Profile;
import com.selrolix.mobile.data.ZipCodeMatch;
import com.selrolix.mobile.data.forms.InstanceForms;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.repository.EstimateTypeRepository;
import com.selrolix.mobile.repository.EstimatorRepository;
import com.selrolix.mobile.repository.ProfileRepository;
import com.selrolix.mobile.repository.ZipCodeMatchRepository;

import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class InstanceDataBusi {

    private final ProfileRepository mProfileRepository;
    private final EstimateTypeRepository mEstimateTypeRepository;
    private final EstimatorRepository mEstimatorRepository;
    private final ZipCodeMatchRepository mZipCodeMatchRepository;

    /**
     * These collaborators are not set by the constructor; they stay null until assigned from
     * outside, and the ensure methods dereference them.
     */
    DefaultPreferences_ mDefaultPreferences;

    PrmNet mPRMNet;

    PriceListItemBusi mPriceListItemBusi;

    FormBusi mFormBusi;

    FormAnswerBusi mFormAnswerBusi;

    public InstanceDataBusi(Context context) {
        mEstimateTypeRepository = new EstimateTypeRepository(context);
        mEstimatorRepository = new EstimatorRepository(context);
        mZipCodeMatchRepository = new ZipCodeMatchRepository(context);
        mProfileRepository = new ProfileRepository(context);
    }

    //region sync
    public Single<Void> ensureInstanceDataAsync(){
        // Each call creates a new Single, and its work runs only when someone subscribes.
        return  Single.create(new Single.OnSubscribe<Void>() {
            @Override
            public void call(SingleSubscriber<? super Void> singleSubscriber) {
                boolean success = ensureEstimateTypes();
                // Boolean &= evaluates both sides, so every step still runs after an earlier
                // failure, and success stays true only if all steps succeed. Example: if
                // estimators fail, profiles, zip codes, forms and the price list check are still
                // attempted, and the subscriber then receives an error.
                success &= ensureEstimators();
                success &= ensureProfiles();
                success &= ensureZipCodes();
                success &= ensureInstanceForms();
                success &= mPriceListItemBusi.ensureEmptyPriceListAvailable();

                if (success) {
                    // The Single carries Void, so success is signalled with null.
                    singleSubscriber.onSuccess(null);
                } else {
                    singleSubscriber.onError(new Exception("Could not ensure instance data"));
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public boolean ensureEstimateTypes() {
        // getOr(true) treats an unset flag as needing an update, so data is fetched on first use.
        if (mDefaultPreferences.estimateTypesNeedUpdate().getOr(true)) {
            if (!addOrUpdateEstimateTypesFromServer()) {
                Timber.i("InstanceData = Estimate Types not updated");
                return false;
            }

            // The flag is cleared only after the data is stored. After a failure it stays set, so
            // the next call tries again.
            mDefaultPreferences.edit().estimateTypesNeedUpdate().put(false).apply();
            Timber.i("InstanceData = Estimate Types updated");
        }
        return true;
    }

    public boolean ensureEstimators() {
        if (mDefaultPreferences.estimatorsNeedUpdate().getOr(true)) {
            if (!addOrUpdateEstimatorsFromServer()) {
                Timber.i("InstanceData = Estimators not updated");
                return false;
            }

            mDefaultPreferences.edit().estimatorsNeedUpdate().put(false).apply();
            Timber.i("InstanceData = Estimators updated");
        }
        return true;
    }

    public boolean ensureProfiles() {
        if (mDefaultPreferences.profilesNeedUpdate().getOr(true)) {
            if (!addOrUpdateProfilesFromServer()) {
                Timber.i("InstanceData = Profiles not updated");
                return false;
            }

            mDefaultPreferences.edit().profilesNeedUpdate().put(false).apply();
            Timber.i("InstanceData = Profiles updated");
        }
        return true;
    }

    private boolean ensureZipCodes() {
        if (mDefaultPreferences.zipCodesNeedUpdate().getOr(true)) {
            if (!addOrUpdateZipcodeMatchesFromServer()) {
                Timber.i("InstanceData = Zip Codes not updated");
                return false;
            }

            mDefaultPreferences.edit().zipCodesNeedUpdate().put(false).apply();
            Timber.i("InstanceData = Zip Codes updated");
        }
        return true;
    }

    public boolean ensureInstanceForms() {
        // Same flag pattern as the other ensure methods, applied to the instance forms.
        if (mDefaultPreferences.instanceFormsNeedUpdate().getOr(true) ) {
            if (!addOrUpdateInstanceFormDataFromServer()) {
                Timber.i("InstanceData = Instance Forms not updated");
                return false;
            }

            mDefaultPreferences.edit().instanceFormsNeedUpdate().put(false).apply();
            Timber.i("InstanceData = Instance Forms Updated");
        }
        return  true;
    }

    public void ensureProfileFormMapping(){
        // Delegates without checking any preference flag.
        mFormBusi.ensureProfileFormMapping();
    }

    private boolean addOrUpdateZipcodeMatchesFromServer() {
        boolean updated = false;

        List<ZipCodeMatch> matchList = mPRMNet.getZipCodeMatches();
        // A null list counts as a failed fetch, and the existing rows are kept. An empty non-null
        // list still clears the table and counts as updated.
        if (matchList != null) {
            // Existing rows are removed first, so after the insert the table holds exactly the
            // server's list.
            if (!mZipCodeMatchRepository.IsEmpty())
                mZipCodeMatchRepository.deleteAll();

            mZipCodeMatchRepository.optimizedInsert(matchList);
            updated = true;
        }
        return updated;
    }

    private boolean addOrUpdateProfilesFromServer() {
        boolean updated = false;

        List<Profile> profiles = mPRMNet.getProfiles();
        // Same replace-all pattern as the zip codes: null keeps the old rows, anything else
        // replaces them.
        if (profiles != null) {
            if (!mProfileRepository.IsEmpty())
                mProfileRepository.deleteAll();

            mProfileRepository.put(profiles);
            updated = true;
        }
        return updated;
    }

    private boolean addOrUpdateEstimatorsFromServer() {
        boolean updated = false;

        List<Estimator> estimators = mPRMNet.getEstimators();
        if (estimators != null) {
            if (!mEstimatorRepository.IsEmpty())
                mEstimatorRepository.deleteAll();

            mEstimatorRepository.put(estimators);
            updated = true;
        }
        return updated;
    }

    private boolean addOrUpdateEstimateTypesFromServer() {
        boolean updated = false;
        final List<EstimateType> estimateTypeList = mPRMNet.getEstimateTypes();
        // Same replace-all pattern as above, applied to estimate types.
        if (estimateTypeList != null) {
            if (!mEstimateTypeRepository.IsEmpty())
                mEstimateTypeRepository.deleteAll();

            mEstimateTypeRepository.put( estimateTypeList);
            updated = true;
        }

        return updated;
    }

    private boolean addOrUpdateInstanceFormDataFromServer() {
        InstanceForms data = mPRMNet.getForms(true);
        // When no form data arrives, the stored forms are left untouched. Otherwise all of them
        // are deleted before the new set is stored.
        if (data == null) {
            return false;
        }
        mFormBusi.deleteAll();
        mFormBusi.storeInstanceForms(data);
        return true;
    }
    //endregion

    public void resetInstanceData() {
        // Zip code matches and forms are not cleared here, and their flags are not set.
        mProfileRepository.deleteAll();
        mEstimateTypeRepository.deleteAll();
        mEstimatorRepository.deleteAll();

        //will cause the ensure methods to perform a server update again
        mDefaultPreferences.edit()
                .profilesNeedUpdate().put(true)
                .estimateTypesNeedUpdate().put(true)
                .estimatorsNeedUpdate().put(true)
                .apply();
    }
}
