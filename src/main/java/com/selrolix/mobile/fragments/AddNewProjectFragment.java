/*
 * Runs a form that either creates a new project or, when a project id argument is given, generates
 * an estimate from an existing project under a new name. Text and spinner listeners copy user
 * input into a shared Project model, and in estimate mode also into a GenerateEstimateInfo; the
 * validators read that model rather than the views. Submitting runs every validator, and once each
 * has reported success the host listener is asked to verify the address. In estimate mode the
 * estimate request is sent only when a sync ends while the generating flag is set. When online in
 * add-new mode, a location client lets the user fill the address from the device's last known
 * position through the platform geocoder, and profiles arrive from a background loader.
 */
package com.selrolix.mobile.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Rules;
import com.mobsandgeeks.saripaar.Validator;
import com.selrolix.mobile.BuildConfig;
import com.selrolix.mobile.R;
import com.selrolix.mobile.busi.FormAnswerBusi;
import com.selrolix.mobile.busi.FormBusi;
import com.selrolix.mobile.busi.PriceListItemBusi;
import com.selrolix.mobile.busi.ProjectBusi;
import com.selrolix.mobile.busi.ProjectSummaryBusi;
import com.selrolix.mobile.data.GenerateEstimateInfo;
import com.selrolix.mobile.data.Profile;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectSummary;
import com.selrolix.mobile.data.forms.ProfileForm;
import com.selrolix.mobile.loaders.SimpleObjectLoader;
import com.selrolix.mobile.network.PrmNet;
import com.selrolix.mobile.preferences.DefaultPreferences_;
import com.selrolix.mobile.syncAdapter.SyncScheduler;
import com.selrolix.mobile.utils.PrmConnectivityManager;
import com.selrolix.mobile.utils.StatesOrProvinces;
import com.selrolix.mobile.utils.ValidationHelper;
import com.selrolix.mobile.views.ViewBinder;
import com.selrolix.mobile.views.ViewBinder.OnTextChangeListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * The host must call setAddNewProjectListener before validation completes, before a connection
 * fails with no resolution, and before an estimate result arrives, since those paths call the
 * listener without a null check.
 */
@EFragment(R.layout.add_new_project_fragment)
public class AddNewProjectFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Profile>>, 
                                                               GoogleApiClient.ConnectionCallbacks,
                                                               GoogleApiClient.OnConnectionFailedListener,
                                                               Validator.ValidationListener,
                                                               AddressVerificationFragment.AddressChangeListener,
                                                               SyncScheduler.StatusListener {

    /**
     * Request code sent with the location permission request and checked again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 100;
    /**
     * -1 selects add-new mode; any other value is the local id of the project to generate an
     * estimate from, and afterViews switches the fragment into estimate mode for it.
     */
    @FragmentArg
    long mProjectId;
    @Bean
    ProjectBusi mProjectBusi;
    @Bean
    ProjectSummaryBusi mProjectSummaryBusi;
    @Bean
    FormBusi mFormBusi;
    @Bean
    PriceListItemBusi mPriceListItemBusi;
    @Bean
    FormAnswerBusi mFormAnswerBusi;
    @Bean
    PrmConnectivityManager mPrmConnectivityManager;
    @Bean
    SyncScheduler mSyncScheduler;
    @Pref
    DefaultPreferences_ mPrefs;
    @Bean
    PrmNet mPrmNet;
    @ViewById(R.id.projName)
    TextView mProjectNameTextView;
    @ViewById
    TextView mFileNumberTextView;
    @ViewById
    TextView mStreetTextView;
    @ViewById
    TextView mCityTextView;
    @ViewById
    AutoCompleteTextView mStateAutoCompleteTextView;
    @ViewById
    TextView mZipCodeTextView;
    @ViewById
    ImageButton mLocationBtn;
    @ViewById
    Spinner mProjectTypeSpinner;
    @ViewById(R.id.profSpinner)
    Spinner mProfileSpinner;
    @ViewById
    Spinner mFormSpinner;
    @ViewById
    Spinner mFormQualitySpinner;
    @ViewById
    TextView mFormQualityLabel;
    @ViewById
    TextView mProjectTypeLabel;
    @ViewById
    TextView mFormLabel;
    private AddNewProjectListener mAddNewProjectListener;
    /**
     * Number of validators still expected to report success in the current round; validate()
     * resets it to the validator count and onValidationSucceeded decrements it.
     */
    private int mSucceedCount = 0;
    /**
     * Model that the add-new binders write into and that the state and zip rules read from; it is
     * replaced in estimate mode, after address verification and after a generated estimate is
     * stored. Listeners read this field, not a captured copy, so later edits reach the
     * replacement.
     */
    private Project mProject = new Project();
    /**
     * Set once the profile spinner has its items; both profile selection handlers do nothing until
     * then.
     */
    private boolean mProfileInitialized = false;
    /**
     * True for estimate generation, meaning a project id was passed; this differs from
     * mIsGeneratingEstimate, which marks a request that is waiting for a sync to end.
     */
    private boolean mIsGenerateEstimate = false;
    private boolean mIsGeneratingEstimate = false;
    private GenerateEstimateInfo mGenerateEstimateInfo;
    /**
     * Sequence number of the profile the estimate is generated into; it defaults to the first
     * spinner entry once profiles load.
     */
    private int mNewProfileIdForGeneratedEstimate;
    /**
     * In estimate mode, the name for the new project; it starts as the suggestion from
     * getNextProjectName and then follows the name field.
     */
    private String mNewProjectName;
    /**
     * Generated project kept for the Open Estimate button.
     */
    private Project mProjectResult;
    private Location mCurrentLocation;
    // Google client of api to work with coordinates
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stops a second failure from starting another resolution or error dialog; once true, later
     * failures only disable the button and log.
     */
    private boolean mResolvingError = false;
    /**
     * Validators in the order setupValidation adds them; the list's size sets how many successes
     * validate() waits for.
     */
    private LinkedList<Validator> mValidators;
    /**
     * True after a failed EditText has taken focus, so later failures in the same round only show
     * their error; it is cleared through setHasErrorFocus.
     */
    private boolean mHasErrorFocus = false;

    /**
     * Runs after view injection. The mode must be decided first, because setupValidation and the
     * binders both branch on mIsGenerateEstimate. In estimate mode the stored project is loaded
     * here so the binders can prefill the views from it.
     */
    @SuppressWarnings("unused")
    @AfterViews
    void afterViews() {

        if (mProjectId != -1) {
            mIsGenerateEstimate = true;
            mProject = mProjectBusi.getProjectById(mProjectId);
            mGenerateEstimateInfo = new GenerateEstimateInfo();
        }

        // The location client is built only when online and not in estimate mode; onStart and
        // onStop repeat this test before they connect or disconnect.
        if (mPrmConnectivityManager.shouldPerformNetworkOperation() && !mIsGenerateEstimate) {
            // If have connection - Initialise my Google Api Client
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                                                  .addApi(LocationServices.API)
                                                  .addConnectionCallbacks(this)
                                                  .addOnConnectionFailedListener(this)
                                                  .build();

            // Stays disabled until onConnected reports a connected client.
            mLocationBtn.setEnabled(false);
            mLocationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoSetAddress();
                }
            });
        } else {
            // Make the location button invisible
            mLocationBtn.setVisibility(View.INVISIBLE);
        }

        setupValidation();
        if (mIsGenerateEstimate) {
            bindViewsForGenerateEstimate();
        } else {
            bindViewsForAddNewProject();
        }

        // Pressing Done on the keyboard in the zip field submits the form; other actions return
        // false, so the system still handles them.
        mZipCodeTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // when the "done" button on keyboard pressed
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validate();
                    handled = true;
                }
                return handled;
            }
        });

        // Creates profile loader and fills in Profile spinner
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * getLocation returns null when the client is not connected, when permission is missing (it
     * then starts the permission request) or when no last location is known. The error toast
     * therefore also shows while a permission prompt is pending. With a location, geocoding fills
     * the address fields.
     */
    private void autoSetAddress() {
        // if have connection - automatically find the current address
        mCurrentLocation = getLocation();
        if (mCurrentLocation != null) {
            setAddress();
        }
        else {
            showToast(R.string.error_get_address);
        }
    }
    /**
     * Returns the fused provider's cached last location and does not request a new fix, so the
     * result can be null even with permission granted.
     */
    public Location getLocation() {
        Location lastLocation = null;
        // Use the last known location from the fused location provider
        if (mGoogleApiClient.isConnected()) {

            // Check for permission to access Location
            if (hasLocationPermission()) {
                // Get the most recent Location
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
            else {
                // The grant arrives later, so this call still returns null;
                // onRequestPermissionsResult retries autoSetAddress when it receives a grant for
                // this request code.
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                        REQUEST_CODE_LOCATION_PERMISSION);
            }
        }
        return lastLocation;
    }

    /**
     * The location is stored on the project before geocoding, so it stays set even when no address
     * is found or the lookup throws.
     */
    private void setAddress() {
        Geocoder geocoder;
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        mProject.setLocation(mCurrentLocation);
        extractAddressFromGeocoder(geocoder);
    }

    /**
     * Geocoder lookups can throw IOException; that case is logged and reported with the same toast
     * as an empty result.
     */
    private void extractAddressFromGeocoder(Geocoder geocoder) {
        try {
            extractAddress(geocoder);
        } catch (IOException e) {
            Timber.e(e,"AddNewProjectFragment = IOException for location");
            showToast(R.string.error_get_address);
        }
    }

    /**
     * getAddresses returns null instead of an empty list, so this one null check covers both a
     * null result and an empty one.
     */
    private void extractAddress(Geocoder geocoder) throws IOException {
        List<Address> addresses = getAddresses(geocoder);
        if(addresses != null) {
            fillInAddress(addresses);
        }
        else {
            showToast(R.string.error_get_address);
        }
    }

    /**
     * Asks for at most one address for the stored coordinates and turns a null or empty result
     * into null. mCurrentLocation must be non-null when this is called.
     */
    private List<Address> getAddresses(Geocoder geocoder) throws IOException {
        List<Address> addressList =
                geocoder.getFromLocation(
                                         mCurrentLocation.getLatitude(),
                                         mCurrentLocation.getLongitude(),
                                         1);
        if (addressList == null || addressList.size() < 1) {
            addressList = null;
        }
        return addressList;
    }

    /**
     * Only the first address is used, and getAddresses ensures there is one. The street field
     * takes focus after it is filled.
     */
    private void fillInAddress(List<Address> addressList) {
        Address address = addressList.get(0);

        // If the admin area has no known state or province code, the state or province code
        // is set to the uppercase adminArea (empty when the address has none)
        String stateOrProvinceCode = MoreObjects.firstNonNull(
                StatesOrProvinces.toStateOrProvinceCode(address.getAdminArea()),
                Strings.nullToEmpty(address.getAdminArea()).toUpperCase());

        mStreetTextView.setText(getStreet(address));
        mStreetTextView.requestFocus();
        mCityTextView.setText(address.getLocality());
        mStateAutoCompleteTextView.setText(stateOrProvinceCode);
        mZipCodeTextView.setText(address.getPostalCode());
    }

    /**
     * Shows a long toast at the top centre, 180 pixels down from the top edge.
     */
    private void showToast(int messageResource) {
        Toast toast = Toast.makeText(getActivity(), messageResource, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 180);
        toast.show();

    }

    /**
     * Only the location request code is handled. A grant retries autoSetAddress. A denial for
     * which Android will show no rationale is treated as permanent and opens a dialog that links
     * to this app's details settings. An empty result array, as when the request is cancelled,
     * falls through to that rationale check, and a denial that still allows a rationale does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                autoSetAddress();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Permission was denied permanently, so offer to open App Info
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Permission Required")
                        .setMessage("The Location Permission is required to get your current address. Go to Permissions in the App Info to enable the Location Permission.")
                        .setPositiveButton("App Info", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Checks only the fine location permission, the same one getLocation requests.
     */
    private boolean hasLocationPermission() {
        int permissionState = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Connects only under the conditions that created the client; the outcome arrives in
     * onConnected or onConnectionFailed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient != null && mPrmConnectivityManager.shouldPerformNetworkOperation() && !mIsGenerateEstimate) {
            // Connect the client
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects before the superclass stops, using the same test as onStart.
     */
    @Override
    public void onStop() {
        if(mGoogleApiClient != null && mPrmConnectivityManager.shouldPerformNetworkOperation() && !mIsGenerateEstimate) {
            // Disconnect the client
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }
    /**
     * Resets the success counter to the number of validators, then runs each one with this
     * fragment as its listener. The validator tagged async (the zip one) runs off the UI thread,
     * because its rule may make a network call; the rest run at once. Failures never touch the
     * counter, so verifyAddress follows only a round in which enough validators pass.
     */
    public void validate() {
        mSucceedCount = mValidators.size();

        for (Validator validator : mValidators) {
            validator.setValidationListener(this);
            if(validator.containsProperty("async")) {
                validator.validateAsync();
            }
            else {
                validator.validate();
            }
        }
    }

    /**
     * Add-new mode builds 10 validators: name, file number, street, city, state and zip, followed
     * by profile, project type, form and form quality. Estimate mode builds only the first 6.
     */
    private void setupValidation() {
        mValidators = new LinkedList<>();
        mValidators.add(getProjectNameValidator());
        mValidators.add(ValidationHelper.getRequiredValidator(getActivity(), mFileNumberTextView, getString(R.string.validation_error_file_number)));
        mValidators.add(ValidationHelper.getRequiredValidator(getActivity(), mStreetTextView, getString(R.string.validation_error_street)));
        mValidators.add(ValidationHelper.getRequiredValidator(getActivity(), mCityTextView, getString(R.string.validation_error_city)));
        mValidators.add(getStateValidator());
        mValidators.add(getZipCodeValidator());
        if (!mIsGenerateEstimate) {
            mValidators.add(getProfileValidator());
            mValidators.add(getProjectTypeValidator());
            mValidators.add(getFormValidator());
            mValidators.add(getFormQualityValidator());
        }
    }

    /**
     * Each spinner validator pairs a required check with a rule that rejects position 0, the
     * "Select ..." placeholder placed first in each spinner list. The quality, project type and
     * profile validators below follow the same pattern.
     */
    private Validator getFormValidator() {
        Rule<Spinner> validFormRule = new Rule<Spinner>(getResources().getString(R.string.validation_error_profile_is_forms_error)) {
            @Override
            public boolean isValid(Spinner spinner) {
                return spinner.getSelectedItemPosition() > 0;
            }
        };
        Validator formValidator = ValidationHelper.getRequiredValidator(getActivity(), mFormSpinner, getString(R.string.validation_error_profile_is_forms_blank));
        formValidator.put(mFormSpinner, validFormRule);

        return formValidator;
    }

    
    private Validator getFormQualityValidator() {
        Rule<Spinner> validFormQualityRule = new Rule<Spinner>("Please select a quality") {
            @Override
            public boolean isValid(Spinner spinner) {
                return spinner.getSelectedItemPosition() > 0;
            }
        };
        Validator formValidator = ValidationHelper.getRequiredValidator(getActivity(), mFormQualitySpinner, getResources().getString(R.string.validation_error_blank_form_quality));
        formValidator.put(mFormQualitySpinner, validFormQualityRule);

        return formValidator;
    }

    private Validator getProjectTypeValidator() {
        Rule<Spinner> validProjectTypeRule = new Rule<Spinner>(getResources().getString(R.string.validation_error_project_type)) {
            @Override
            public boolean isValid(Spinner spinner) {
                return spinner.getSelectedItemPosition() > 0;
            }
        };
        Validator projectTypeValidator = ValidationHelper.getRequiredValidator(getActivity(), mProjectTypeSpinner, getString(R.string.validation_error_project_type_blank));
        projectTypeValidator.put(mProjectTypeSpinner, validProjectTypeRule);

        return projectTypeValidator;
    }

    /**
     * Position 0 is the "Select profile..." entry that onLoadFinished adds in add-new mode.
     */
    private Validator getProfileValidator() {
        Rule<Spinner> validProfileRule = new Rule<Spinner>(getResources().getString(R.string.validation_error_profile)) {
            @Override
            public boolean isValid(Spinner spinner) {
                return spinner.getSelectedItemPosition() > 0;
            }
        };
        Validator profileValidator = ValidationHelper.getRequiredValidator(getActivity(), mProfileSpinner, getString(R.string.validation_error_profile_blank));
        profileValidator.put(mProfileSpinner, validProfileRule);

        return profileValidator;
    }

    /**
     * The rule checks the abbreviation stored on mProject, which the state binder derives from the
     * typed text, and not the raw text in the view.
     */
    private Validator getStateValidator() {
        Rule<AutoCompleteTextView> validStateRule = new Rule<AutoCompleteTextView>(getResources().getString(R.string.validation_error_state)) {
            @Override
            public boolean isValid(AutoCompleteTextView autoCompleteTextView) {
                return StatesOrProvinces.validStateOrProvinceAbbreviation(mProject.getState());
            }
        };
        Validator stateValidator = ValidationHelper.getRequiredValidator(getActivity(), mStateAutoCompleteTextView, getString(R.string.validation_error_state_blank));
        stateValidator.put(mStateAutoCompleteTextView, validStateRule);

        return stateValidator;
    }

    /**
     * Built directly rather than through ValidationHelper, so it can be tagged async. Its rules
     * check a minimum length of 5 on the untrimmed text, then the price-list rule.
     */
    private Validator getZipCodeValidator() {
        Rule<EditText> zipCodeHasPriceListRule = new Rule<EditText>(getResources().getString(R.string.validation_error_zipcode_priceList)) {
            @Override
            public boolean isValid(EditText zipcodeText) {
                boolean zipCodeValid = false;
                String countryFromZipCode = StatesOrProvinces.getCountryFromZipCode(mProject.getZip());
                if(countryFromZipCode != null) {
                    if(!mProject.hasId() || !mPrmConnectivityManager.shouldPerformNetworkOperation()) {
                        mProject.setPriceListName(mPriceListItemBusi.getSharedPriceListName());
                        zipCodeValid =  mProjectBusi.checkIfZipCodeIsValid(mProject.getZip(), countryFromZipCode);
                    } else {
                        String priceListName = mPrmNet.getPriceListName(mProject.getZip());
                        mProject.setPriceListName(priceListName);
                        if (!Strings.isNullOrEmpty(priceListName)){
                            zipCodeValid = true;
                        }
                    }
                }
                return zipCodeValid;
            }
        };
        Validator zipCodeValidator = new Validator(this);
        zipCodeValidator.setProperty("async",true);
        zipCodeValidator.put(mZipCodeTextView, Rules.minLength(getResources().getString(R.string.validation_error_zipcode_length), 5, false));
        zipCodeValidator.put(mZipCodeTextView, zipCodeHasPriceListRule);

        return zipCodeValidator;
    }

    /**
     * The rule's message starts empty and is set only when the name is taken, to the checked name
     * followed by the "already existing" text. In estimate mode it checks the proposed new name,
     * not the source project's name.
     */
    private Validator getProjectNameValidator() {
        Rule<EditText> projectNameUnique = new Rule<EditText>("") {
            @Override
            public boolean isValid(EditText projectNameText) {
                String projectNameToCheck = mProject.getName();
                if (mIsGenerateEstimate) {
                    projectNameToCheck = mNewProjectName;
                }
                boolean projectNameAlreadyExists =  mProjectSummaryBusi.projectNameAlreadyExists(projectNameToCheck);
                if (projectNameAlreadyExists){ setFailureMessage(projectNameToCheck + " " + getResources().getString(R.string.already_existing_nickname)); }
                return !projectNameAlreadyExists;
            }
        };

        Validator projectNameValidator = ValidationHelper.getRequiredValidator(getActivity(), mProjectNameTextView, getString(R.string.validation_error_project_nickname));
        projectNameValidator.put(mProjectNameTextView, projectNameUnique);
        return projectNameValidator;
    }
    
    private String getStreet(Address address) {
        String street = "";
        for (int i = 0 ; i < address.getMaxAddressLineIndex() -1; i++) {
            street = street + address.getAddressLine(i) + " ";
        }
        return street.trim();
    }
    
    /**
     * Each text field writes straight into mProject, so the model tracks the views that the rules
     * check through it.
     */
    private void bindViewsForAddNewProject() {
        ViewBinder.bindTextView(mProjectNameTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setName(text);
            }
        });

        ViewBinder.bindTextView(mFileNumberTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setFileNumber(text);
            }
        });

        ViewBinder.bindTextView(mStreetTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setStreet(text);
            }
        });

        ViewBinder.bindTextView(mCityTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setCity(text);
            }
        });

        ViewBinder.bindTextView(mZipCodeTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setZip(text);
            }
        });
        // Records the shared price list name on the new project before any input is made.
        mProject.setSharedPriceListName(mPriceListItemBusi.getSharedPriceListName());

        /* Zip codes are upper-cased and limited to 10 characters.
         */
        mZipCodeTextView.setFilters(new InputFilter[]{new InputFilter.AllCaps(),new InputFilter.LengthFilter(10)});

        // Choosing a profile sets its sequence number on the project and loads its forms. The
        // project type controls are shown only when the profile has forms, and the form list then
        // gets a "Select form..." placeholder at 0. With no forms, the type controls become
        // INVISIBLE and keep their layout space.
        mProfileSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignore selections made before the profiles have been loaded
                if (mProfileInitialized) {
                    Profile profile = (Profile) parent.getSelectedItem();
                    if (profile != null) {
                        mProject.setProfileId(profile.getSequenceNumber());
                        List<ProfileForm> forms = mFormBusi.getFormsForProfile(profile.getSequenceNumber());
                        int projectTypeVisibility = View.INVISIBLE;
                        if (!forms.isEmpty()) {
                            projectTypeVisibility = View.VISIBLE;
                            forms.add(0, new ProfileForm("Select form..."));
                            ViewBinder.setSpinnerItems(mFormSpinner, forms, getActivity());
                        }
                        toggleProjectTypeVisibility(projectTypeVisibility);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Index 0 is the placeholder that the project type rule rejects; only the "Form" entry
        // marks the project as a form project.
        List<String> projectTypeData = new ArrayList<>();
        projectTypeData.add("Select type...");
        projectTypeData.add("Estimate");
        projectTypeData.add("Form");
        ViewBinder.setSpinnerItems(mProjectTypeSpinner, projectTypeData, getActivity());

        mProjectTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isForm = false;

                // Compares the selected label text, so this literal must match the "Form" entry
                // added above.
                if (parent.getSelectedItem().equals("Form")) {
                    isForm = true;
                }

                mProject.setIsForm(isForm);
                toggleFormSettingVisibility(isForm);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mFormSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder; selecting it leaves the project's form id
                // unchanged.
                if (position > 0) {
                    ProfileForm selectedForm = (ProfileForm) parent.getSelectedItem();

                    String selectedFormId = selectedForm.getFormId();
                    mProject.setFormId(selectedFormId);
                    onFormSelected(selectedFormId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mFormQualitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The quality list is filled only when a form has more than one quality, and
                // position 0 is its placeholder.
                if (position > 0) {
                    String selectedForm = (String) mFormQualitySpinner.getSelectedItem();

                    mProject.setFormQuality(selectedForm);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        

        // Typed text is turned into an abbreviation before it is stored, and the state rule checks
        // that stored value.
        ViewBinder.bindAutoCompleteTextView(mStateAutoCompleteTextView, StatesOrProvinces.getStateOrProvinceAbbreviations(), getActivity(), new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setState(StatesOrProvinces.getStateOrProvinceAbbreviationFromString(text));
            }
        });
    }

    /**
     * Copies the source project's file number, living area and address into the estimate request,
     * so fields the user does not edit carry over.
     */
    private void bindViewsForGenerateEstimate() {
        //Set up initial generatedEstimateInfo with prefilled data
        mGenerateEstimateInfo.setFileNumber(mProject.getFileNumber());
        mGenerateEstimateInfo.setGrossLivingArea(mProject.getGrossLivingArea());
        mGenerateEstimateInfo.setStreet(mProject.getStreet());
        mGenerateEstimateInfo.setCity(mProject.getCity());
        mGenerateEstimateInfo.setState(mProject.getState());
        mGenerateEstimateInfo.setZip(mProject.getZip());

        // Suggests an unused name derived from the source project's name.
        mNewProjectName = getNextProjectName(mProject.getName());

        // Prepopulate views with data
        mProjectNameTextView.setText(mNewProjectName);
        mFileNumberTextView.setText(mProject.getFileNumber());
        mStreetTextView.setText(mProject.getStreet());
        mCityTextView.setText(mProject.getCity());
        mZipCodeTextView.setText(mProject.getZip());
        mStateAutoCompleteTextView.setText(mProject.getState());

        ViewBinder.bindTextView(mProjectNameTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mNewProjectName = text;
            }
        });

        // File number edits go only into the estimate request; the source project keeps its own
        // file number.
        ViewBinder.bindTextView(mFileNumberTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mGenerateEstimateInfo.setFileNumber(text);
            }
        });

        // Address edits go to both the request and mProject, because the state and zip rules read
        // mProject.
        ViewBinder.bindTextView(mStreetTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setStreet(text);
                mGenerateEstimateInfo.setStreet(text);
            }
        });

        ViewBinder.bindTextView(mCityTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setCity(text);
                mGenerateEstimateInfo.setCity(text);
            }
        });

        ViewBinder.bindTextView(mZipCodeTextView, new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                mProject.setZip(text);
                mGenerateEstimateInfo.setZip(text);
            }
        });

        // The list was filtered in onLoadFinished, so a position maps directly to that filtered
        // list.
        mProfileSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignore selections made before the profiles have been loaded
                if (mProfileInitialized) {


                    mNewProfileIdForGeneratedEstimate = ((Profile) mProfileSpinner.getItemAtPosition(position)).getSequenceNumber();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hide project type components
        toggleProjectTypeVisibility(View.GONE);

        ViewBinder.bindAutoCompleteTextView(mStateAutoCompleteTextView, StatesOrProvinces.getStateOrProvinceAbbreviations(), getActivity(), new OnTextChangeListener() {
            @Override
            public void onTextChange(final String text) {
                String state = StatesOrProvinces.getStateOrProvinceAbbreviationFromString(text);
                mProject.setState(state);
                mGenerateEstimateInfo.setState(state);
            }
        });

        // Copies the source project's form answers, looked up by its local _id, into the request.
        mGenerateEstimateInfo.setFormAnswers(mFormAnswerBusi.getFormResponses(mProject.get_id()));
    }

    /**
     * The source name always exists, so a name that already ends in "_<number>" loops at least
     * once: "Job_7" becomes "Job_8" if that is free. "House" becomes "House_1", then "House_2" if
     * "House_1" is taken. Only the text after the last underscore counts as the number, so "A_B_3"
     * keeps "A_B" as its prefix.
     */
    private String getNextProjectName(String fromProjectName) {
        String newProjectName = fromProjectName;

        /* Names not ending in "_<number>" start at "_1"; the number after the
           last underscore is then incremented until the name is unused.
         */
        if (!newProjectName.matches(".*_\\d+")) {
            newProjectName = newProjectName + "_1";
        }
        while (mProjectSummaryBusi.projectNameAlreadyExists(newProjectName)) {
            int startingPointOfIndex = newProjectName.lastIndexOf("_");
            int endingPointOfIndex = newProjectName.length();
            String projectNameStartsWith = newProjectName.substring(0, startingPointOfIndex);
            String projectNameEndsWithNumber = newProjectName.substring(startingPointOfIndex + 1, endingPointOfIndex);

            int versionNumber = Integer.parseInt(projectNameEndsWithNumber);
            versionNumber++;
            newProjectName = projectNameStartsWith + "_" + versionNumber;
        }

        return newProjectName;
    }

    /**
     * A single quality is applied at once and its spinner is hidden. Several qualities get a
     * "Select quality..." placeholder and are shown for a choice. With none, the spinner is hidden
     * and any earlier quality stays on the project.
     */
    private void onFormSelected(String formId) {
        ArrayList<String> lineItemQualities = mFormBusi.getLineItemQualityBins(formId);

        if (lineItemQualities.size() == 1) {
            toggleFormQualityVisibility(false);
            mProject.setFormQuality(lineItemQualities.get(0));
        }
        else if (lineItemQualities.size() > 1) {
            lineItemQualities.add(0, "Select quality...");
            ViewBinder.setSpinnerItems(mFormQualitySpinner, lineItemQualities, getActivity());
            toggleFormQualityVisibility(true);
        }
        else {
            toggleFormQualityVisibility(false);
        }
    }

    /**
     * Takes a View visibility constant, so callers choose between INVISIBLE, which keeps the
     * layout space, and GONE.
     */
    private void toggleProjectTypeVisibility(int visibility) {

        mProjectTypeLabel.setVisibility(visibility);
        mProjectTypeSpinner.setVisibility(visibility);
    }

    /**
     * Leaving the Form type resets the form spinner to its placeholder and hides the quality
     * controls.
     */
    private void toggleFormSettingVisibility(boolean isForm) {

        if (isForm) {
            mFormLabel.setVisibility(View.VISIBLE);
            mFormSpinner.setVisibility(View.VISIBLE);
        }
        else {
            mFormLabel.setVisibility(View.GONE);
            mFormSpinner.setVisibility(View.GONE);

            mFormSpinner.setSelection(0);
            toggleFormQualityVisibility(false);
        }
    }

    private void toggleFormQualityVisibility(boolean isVisible) {
            if (isVisible) {
                mFormQualityLabel.setVisibility(View.VISIBLE);
                mFormQualitySpinner.setVisibility(View.VISIBLE);
            }
            else {
                mFormQualityLabel.setVisibility(View.GONE);
                mFormQualitySpinner.setVisibility(View.GONE);
            }
    }

    /**
     * The sync status listener is registered only between onResume and onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSyncScheduler.addStatusListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncScheduler.removeStatusListener(this);
    }

    /**
     * The loader fetches profiles off the UI thread and passes the result to onLoadFinished.
     */
    @Override
    public Loader<List<Profile>> onCreateLoader(int id, Bundle args) {
        return new SimpleObjectLoader<List<Profile>>(getActivity()) {
            @Override
            public List<Profile> loadInBackground() {
                return mProjectBusi.getProfiles();
            }
        };
    }

    /**
     * A null list is only logged, which leaves the spinner empty and mProfileInitialized false.
     * Add-new mode puts a placeholder first so the profile rule can reject an unset choice.
     * Estimate mode closes the screen when no usable profile remains. Test data is filled in last,
     * because setupTestProject looks up profiles in the spinner's adapter.
     */
    @Override
    public void onLoadFinished(Loader<List<Profile>> loader, List<Profile> profiles) {
        if (profiles == null) {
            Timber.e("ADD_NEW_PROJECT = Not getting profiles from server");
        }
        else {
            if (!mIsGenerateEstimate) {
                //Adding a default select profile
                Profile defaultProfile = new Profile("Select profile...");
                profiles.add(0, defaultProfile);
                ViewBinder.setSpinnerItems(mProfileSpinner, profiles, getActivity());
            }
            else {
                if (profiles.isEmpty()) {
                    Toast.makeText(getActivity(), "New projects cannot be created in this profile.", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }

                //Keep only the project's profile (listed first) and profile 240
                List<Profile> sortedProfiles = new ArrayList<>();

                // For example, with profiles 240, 17 and 55 and a source profile of 17, the list
                // becomes 17 then 240, so index 0 is the source profile.
                for (Profile eachProfile : profiles) {
                    if (eachProfile.getSequenceNumber() == mProject.getProfileId()) {
                        sortedProfiles.add(0, eachProfile);
                    }
                    else if (eachProfile.getSequenceNumber() == 240) {
                        sortedProfiles.add(eachProfile);
                    }
                }
                if (sortedProfiles.isEmpty()) {
                    Toast.makeText(getActivity(), "New projects cannot be created in this profile.", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                    return;
                }
                ViewBinder.setSpinnerItems(mProfileSpinner, sortedProfiles, getActivity());
                mNewProfileIdForGeneratedEstimate = ((Profile) mProfileSpinner.getItemAtPosition(0)).getSequenceNumber();
            }
            mProfileInitialized = true;

            // This is to prepopulate the Add New Project fragment with test data.
            if (mPrefs.prepopulateAddProject().getOr(false)) {
                setupTestProject();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Profile>> loader) {
    }

    /**
     * Enables the location button only now that the client can answer, and fetches the last
     * location early if permission is already granted; autoSetAddress fetches it again anyway.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mLocationBtn.setEnabled(true);
        if(hasLocationPermission()) {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
    }

    /**
     * The button stays disabled until the next onConnected.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mLocationBtn.setEnabled(false);
    }

    /**
     * Logs the failure. The first time, it either starts Google Play services' resolution flow
     * with request code 1001, connecting again if the resolution intent cannot be sent, or asks
     * the host to show an error dialog for the error code.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        mLocationBtn.setEnabled(false);
        Timber.e(connectionResult.toString());
        if(!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    connectionResult.startResolutionForResult(getActivity(), 1001);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                mAddNewProjectListener.showErrorDialog(connectionResult.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    /**
     * Acts only when a sync ends while a generation is pending. The flag is cleared first, so a
     * further status change cannot send a second request. The project is reloaded by its local
     * _id, and its getId() value is sent to the server with the new name, the chosen profile and
     * the request data. UI work is posted with runOnUiThread because this callback may arrive on
     * another thread.
     */
    @Override
    public void onSyncStatusChanged(boolean isSyncInProgress) {
        if (!isSyncInProgress && mIsGeneratingEstimate) {
            mIsGeneratingEstimate = false;
            Project project = mProjectBusi.getProjectById(mProject.get_id());
            final Project generatedEstimateProject = mPrmNet.generateEstimate(project.getId(), mNewProjectName, mNewProfileIdForGeneratedEstimate, mGenerateEstimateInfo);
            if (generatedEstimateProject == null) {
                getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        afterEstimateHasBeenGenerated(null);
                    }
                });
            }
            else {
                // On success the new project and its summary are stored locally before the UI is
                // told.
                mProjectBusi.addProject(generatedEstimateProject);
                ProjectSummary projectSummary = mProjectSummaryBusi.createProjectSummary(generatedEstimateProject);
                mProjectSummaryBusi.addProjectSummary(projectSummary);
                // Reloads mProject from storage after the new rows are added.
                mProject = mProjectBusi.getProjectById(mProject.get_id());
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        afterEstimateHasBeenGenerated(generatedEstimateProject);
                    }
                });
            }
        }
    }

    /**
     * Hides the progress indicator in both cases, and only a success shows the dialog. Both
     * buttons finish the activity; Open Estimate also asks the host to open the stored
     * mProjectResult.
     */
    private void afterEstimateHasBeenGenerated(Project generatedEstimateProject) {
        mProjectResult = generatedEstimateProject;
        mAddNewProjectListener.hideProgress();

        if (generatedEstimateProject == null) {
            Timber.e("GENERATE_ESTIMATE = Failed to generate estimate project, project is null");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Estimate \"" + generatedEstimateProject.getName() + "\" was successfully generated.")
                    .setPositiveButton("Open Estimate", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().finish();
                            mAddNewProjectListener.startProjectActivity(mProjectResult);
                        }
                    })
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().finish();
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }
    
    /**
     * Returns the live model field itself, so callers see the fragment's current state.
     */
    public Project getProject() {
        return mProject;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Called once for each passing validator. When the count reaches zero, the host is asked to
     * verify the address; the <= 0 test also covers extra calls.
     */
    @Override
    public void onValidationSucceeded() {
        mSucceedCount--;
        if(mSucceedCount <= 0) {
            mAddNewProjectListener.verifyAddress();
        }
    }

    /**
     * Failures leave the success counter unchanged.
     */
    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        String message = failedRule.getFailureMessage();
        if (failedView instanceof EditText) {
            if (!mHasErrorFocus) {
                failedView.requestFocus();
                mHasErrorFocus = true;
            }
            ((EditText) failedView).setError(message);
        } else {
            // Only EditTexts show an inline error. Other views like Spinners show a toast instead.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the host clear the focus flag, so the next round's first failing field can take focus
     * again.
     */
    public void setHasErrorFocus(boolean hasErrorFocus) {
        this.mHasErrorFocus = hasErrorFocus;
    }

    /**
     * Marks an estimate request as pending; onSyncStatusChanged sends it when a sync ends.
     */
    public void setIsGeneratingEstimate(boolean isGeneratingEstimate) {
        this.mIsGeneratingEstimate = isGeneratingEstimate;
    }

    /**
     * Replaces the model with the verified project; the binders and rules read the field, so from
     * now on they use this object.
     */
    public void updateProjectFromAddressVerification(Project project) {
        mProject = project;
    }

    /**
     * Builds an address directly from the views rather than from mProject, turning the state text
     * into an abbreviation.
     */
    public com.selrolix.mobile.data.Address getAddressFromView() {
        return new com.selrolix.mobile.data.Address(mStreetTextView.getText().toString(),
                mCityTextView.getText().toString(),
                StatesOrProvinces.getStateOrProvinceAbbreviationFromString(mStateAutoCompleteTextView.getText().toString()),
                mZipCodeTextView.getText().toString());
    }

    /**
     * Copies a changed address only into the estimate request and leaves mProject as it is.
     */
    @Override
    public void addressHasChanged(com.selrolix.mobile.data.Address address) {
        mGenerateEstimateInfo.setStreet(address.getStreet());
        mGenerateEstimateInfo.setCity(address.getCity());
        mGenerateEstimateInfo.setState(address.getState());
        mGenerateEstimateInfo.setZip(address.getZip());
    }

    /**
     * Fills the form with fixed sample values, picks a profile by name (the prod flavour uses a
     * different name) and sets the project type to Estimate. When no profile matches, index 0 is
     * kept. Setting the text fires the binders, so mProject is filled as well.
     */
    @SuppressLint("SetTextI18n")
    private void setupTestProject() {
        String prod = "prod";
        String descriptivePrefix = "PRM Automation";

        String profileToSelect = descriptivePrefix + " 4";

        String fileNumberText = "123";
        String streetText = "Street";
        String cityText = "Orem";
        String stateText = "UT";
        String zipText = "84057";

        Timber.d("TEST_PROJECT flag set");
        mFileNumberTextView.setText(fileNumberText);
        mStreetTextView.setText(streetText);
        mCityTextView.setText(cityText);
        mStateAutoCompleteTextView.setText(stateText);
        mZipCodeTextView.setText(zipText);

        int profileIndex = 0;

        SpinnerAdapter profileSpinnerAdapter = mProfileSpinner.getAdapter();
        if (prod.equals(BuildConfig.FLAVOR)) {
            profileToSelect = "PRM_AUTOMATION_4";
        }

        for (int i = 0; i < profileSpinnerAdapter.getCount(); i++) {
            Profile profile = (Profile) profileSpinnerAdapter.getItem(i);

            if (profile.getName().equals(profileToSelect)) {
                profileIndex = i;
                break;
            }
        }

        // Passing false skips the selection animation.
        mProfileSpinner.setSelection(profileIndex, false);
        ViewBinder.setSpinnerSelectedItem(mProjectTypeSpinner, "Estimate");
    }

    /**
     * Must be called by the host before any path that uses the listener.
     */
    public void setAddNewProjectListener(AddNewProjectListener addNewProjectListener) {
        this.mAddNewProjectListener = addNewProjectListener;
    }

    /**
     * Callbacks the host supplies: address verification after a round in which every validator
     * passes, display of a Google Play services error, hiding progress after an estimate attempt,
     * and opening a generated project.
     */
    @SuppressWarnings("WeakerAccess") // need public interface methods
    public interface AddNewProjectListener {
        void verifyAddress();
        void showErrorDialog(int errorCode);
        void hideProgress();
        void startProjectActivity(Project generatedEstimateProject);
    }
}
