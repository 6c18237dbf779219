/*
 * Acts as the app's single front for server calls. It routes data calls through the authenticated
 * REST client, image uploads through the file client, and token requests through the client
 * without auth. initError wires each client to its error handler, then sets root URLs from
 * preferences or built-in defaults; it must run before any request. Most methods forward straight
 * to the REST client. The boolean ones count a ResponseEntity as success only on 204, and
 * getUnitPrice maps missing ids and failed lookups to 0.0. The base API URL is also kept in a
 * static field so other code can read it.
 */
package com.selrolix.mobile.network;

import android.app.Activity;

import com.google.common.base.Strings;
import com.selrolix.mobile.busi.InstanceDataBusi;
import com.selrolix.mobile.data.AddressMetaData;
import com.selrolix.mobile.data.Allowable;
import com.selrolix.mobile.data.DeviceModel;
import com.selrolix.mobile.data.EstimateType;
import com.selrolix.mobile.data.Estimator;
import com.selrolix.mobile.data.GenerateEstimateInfo;
import com.selrolix.mobile.data.ImageInfo;
import com.selrolix.mobile.data.InstanceUser;
import com.selrolix.mobile.data.MobileUpdate;
import com.selrolix.mobile.data.MyPricing;
import com.selrolix.mobile.data.PriceListItem;
import com.selrolix.mobile.data.PriceListItemWithPrice;
import com.selrolix.mobile.data.PrmEntity;
import com.selrolix.mobile.data.Profile;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectTotals;
import com.selrolix.mobile.data.ZipCodeMatch;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.InstanceForms;
import com.selrolix.mobile.network.oauth.GetAccessTokenParams;
import com.selrolix.mobile.network.oauth.RefreshAccessTokenParams;
import com.selrolix.mobile.network.oauth.Token;
import com.selrolix.mobile.network.projects.ProjectsResponse;
import com.selrolix.mobile.preferences.DefaultPreferences_;

import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import timber.log.Timber;

public class PrmNet {
    /**
     * Static so getBaseApiUrl can answer without an instance. Only setRestClientRootUrl writes it,
     * so it stays null until that has run.
     */
    private static String sBaseApiUrl;
    AuthResponseErrorHandler mAuthResponseErrorHandler;
    CustomResponseErrorHandler mErrorHandler;
    PrmFileRestClient mFileRestClient;
    InstanceDataBusi mInstanceDataBusi;
    DefaultPreferences_ mPrefs;
    PrmRestClient mRestClient;
    PrmRestClientNoAuth mRestClientNoAuth;

    /**
     * Handlers are set first, then URLs. Both must be in place before any request, because a
     * client with no handler rethrows failures and starts with an empty root URL.
     */
    void initError() {
        this.mRestClient.setRestErrorHandler(this.mErrorHandler);
        this.mRestClientNoAuth.setRestErrorHandler(this.mAuthResponseErrorHandler);
        this.mFileRestClient.setRestErrorHandler(this.mErrorHandler);
        initRestClientUrl();
    }

    public static String getBaseApiUrl() {
        return sBaseApiUrl;
    }

    private void initRestClientUrl() {
        // Once a base URL is stored, it wins. Otherwise the default pair is used and saved through
        // setRestClientRootUrl, so the next start takes this first branch.
        if (this.mPrefs.baseUrl().exists()) {
            setRestClientRootUrl(this.mPrefs.baseUrl().get(), this.mPrefs.baseApiUrl().get());
        } else {
            setRestClientRootUrl("https://app.example", "https://app.example/api/v1");
        }
        this.mRestClientNoAuth.setRootUrl(this.mPrefs.identityServerUrl().get());
        Timber.d("PrmNet = identityServerUrl: %s", this.mPrefs.identityServerUrl().get());
    }

    /**
     * baseApiUrl becomes the root of both the data client and the file client, while baseUrl is
     * only persisted. Both values go into one apply, so the stored pair always changes together.
     */
    public void setRestClientRootUrl(String baseUrl, String baseApiUrl) {
        Timber.d("PrmNet = baseUrl: %s", baseUrl);
        Timber.d("PrmNet = baseApiUrl: %s", baseApiUrl);
        sBaseApiUrl = baseApiUrl;
        this.mRestClient.setRootUrl(baseApiUrl);
        this.mFileRestClient.setRootUrl(baseApiUrl);
        this.mPrefs.edit().baseUrl().put(baseUrl).baseApiUrl().put(baseApiUrl).apply();
    }

    /**
     * Forwarded to the auth error handler, which the no-auth client reports token failures to.
     */
    public void setUnauthorizedLoginReturnActivity(Activity activity) {
        this.mAuthResponseErrorHandler.setActivity(activity);
    }

    /**
     * Both handlers get the same listener, so failures from data, file and token calls reach one
     * place. getAccessToken later swaps in its own listener on the auth handler.
     */
    public void setRestErrorListener(RestErrorListener restErrorListener) {
        this.mAuthResponseErrorHandler.setRestErrorListener(restErrorListener);
        this.mErrorHandler.setRestErrorListener(restErrorListener);
    }

    private PrmRestClient rest() {
        return this.mRestClient;
    }

    public InstanceUser getInstanceUser(String accessToken) {
        // Uses the token passed in, by setting the Authorization header on the data client before
        // the request, rather than any stored token.
        this.mRestClient.setHeader("Authorization", "Bearer " + accessToken);
        return this.mRestClient.getInstanceUser();
    }

    public void postAgreedToEula(boolean agreedToEula, String accessToken) {
        this.mRestClient.setHeader("Authorization", "Bearer " + accessToken);
        this.mRestClient.postInstanceUserChangedEula(agreedToEula);
    }

    public Token getAccessToken(String userName, String password, RestErrorListener restErrorListener) {
        Token token = null;
        try {
            // The scope asks for mobile_api and offline_access. The caller's listener is set on
            // the auth handler before the call, so failures in this login reach it.
            GetAccessTokenParams accessTokenParams = new GetAccessTokenParams(userName, password, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "mobile_api offline_access");
            this.mAuthResponseErrorHandler.setRestErrorListener(restErrorListener);
            token = this.mRestClientNoAuth.getAccessToken(accessTokenParams);
        } catch (Exception e) {
            Timber.e(e, "PrmNet = Exception getting access token");
        }
        return token;
    }

    public Token refreshAccessToken(String refreshToken) {
        try {
            // Unlike getAccessToken, this keeps whatever listener the auth handler already has.
            RefreshAccessTokenParams refreshAccessTokenParams = new RefreshAccessTokenParams(refreshToken, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "mobile_api offline_access");
            return this.mRestClientNoAuth.refreshAccessToken(refreshAccessTokenParams);
        } catch (Exception e) {
            Timber.e(e, "PrmNet = Exception refreshing access token");
            return null;
        }
    }

    public boolean deleteProject(String id) {
        ResponseEntity responseEntity = rest().deleteProject(id);
        return communicationWithServerSuccessful(responseEntity);
    }

    // The server answers a successful change with 204 No Content.
    private static boolean communicationWithServerSuccessful(ResponseEntity responseEntity) {
        // A null response, or any other status such as 200 OK, counts as failure. So a change the
        // server answers with a body reads as not done.
        return responseEntity != null && responseEntity.getStatusCode() == HttpStatus.NO_CONTENT;
    }

    public ResponseEntity<List<String>> getJurisdictionList(String projectId) {
        return rest().getJurisdictions(projectId);
    }

    public String getPriceListName(String zip) {
        return rest().getPriceListName(zip);
    }

    public Project postProject(Project project) {
        return rest().postProject(project);
    }

    public List<MyPricing> getMyPricingNames(Integer profileId) {
        return rest().getMyPricingNames(profileId);
    }

    public List<Allowable> getAllowables(Integer profileId) {
        return rest().getAllowables(profileId);
    }

    public List<ImageInfo> getProjectImages(String id) {
        return rest().getProjectImages(id);
    }

    public void deleteImage(final String id, final String projectImageId) {
        rest().deleteImage(id, projectImageId);
    }

    public boolean postGroupInstance(String projectId, String headerId, String groupId) {
        ResponseEntity responseEntity = rest().postGroupInstance(projectId, headerId, groupId);
        return communicationWithServerSuccessful(responseEntity);
    }

    public boolean deleteGroup(String projectId, String headerId, String groupInstanceId) {
        ResponseEntity responseEntity = rest().deleteGroup(projectId, headerId, groupInstanceId);
        return communicationWithServerSuccessful(responseEntity);
    }

    public boolean putFormAnswer(String projectId, FormAnswer formAnswer) {
        // headerId is parsed to int here. A null or non-numeric header id throws
        // NumberFormatException before any request is made.
        ResponseEntity responseEntity = rest().putFormAnswer(projectId, Integer.parseInt(formAnswer.getHeaderId()), formAnswer.getGroupId(), formAnswer);
        return communicationWithServerSuccessful(responseEntity);
    }

    public ArrayList<PriceListItem> performSearch(String searchTerm, String sharedPriceListName, int page) {
        return rest().performSearch(searchTerm, sharedPriceListName, page);
    }

    public List<PriceListItem> downloadEmptyPriceList(final String sharedPriceListName, int size, int currentItem) {
        return rest().downloadEmptyPriceList(sharedPriceListName, size, currentItem);
    }

    public Form getPublishedForm(String formId, boolean isPublishedFormId) {
        return rest().getPublishedForm(formId, isPublishedFormId);
    }

    public InstanceForms getForms(boolean includeActualForms) {
        return rest().getForms(includeActualForms);
    }

    public List<EstimateType> getEstimateTypes() {
        return rest().getEstimateTypes();
    }

    public List<Estimator> getEstimators() {
        return rest().getEstimators();
    }

    public List<Profile> getProfiles() {
        return rest().getProfiles();
    }

    public List<ZipCodeMatch> getZipCodeMatches() {
        return rest().getZipCodeMatches();
    }

    public List<PriceListItemWithPrice> performSingleSearch(String query, String priceListName, String sharedPriceListName, String id, String activity) {
        return rest().performSingleSearch(query, priceListName, sharedPriceListName, id, activity);
    }

    public void postPushNotificationDevice(DeviceModel deviceModel) {
        rest().postPushNotificationDevice(deviceModel);
    }

    public ArrayList<MobileUpdate> getMobileUpdates(final String registrationId) {
        return rest().getMobileUpdates(registrationId);
    }

    public Project generateEstimate(String id, String newProjectName, int profileId, GenerateEstimateInfo generateEstimateInfo) {
        return rest().generateEstimate(id, newProjectName, profileId, generateEstimateInfo);
    }

    /**
     * skip and projectPageSize map to the client's skip and take. For pages of 20, the third page
     * is skip 40, take 20.
     */
    public ProjectsResponse getProjectsResponse(int skip, int projectPageSize) {
        return rest().getProjectsResponse(skip, projectPageSize);
    }

    public Project putProject(String id, Project project) {
        return rest().putProject(id, project);
    }

    public Project getProject(String id) {
        return rest().getProject(id);
    }

    public Double getUnitPrice(String id, String priceListName, String category, String selector, String activitySymbol) {
        // An id that is null, empty or equal to PrmEntity.EMPTY_GUID is never sent and prices as
        // 0.0. A null from the server also gives 0.0, so callers can't tell a zero price from a
        // failed lookup.
        if (!Strings.isNullOrEmpty(id) && !id.equals(PrmEntity.EMPTY_GUID)) {
            Double unitPrice = rest().getUnitPrice(id, priceListName, category, selector, activitySymbol);
            if (unitPrice != null) {
                return unitPrice;
            }
            Timber.e("getUnitPrice - failed to update from the server");
            return 0.0;
        }
        return 0.0;
    }

    public ResponseEntity<ProjectTotals> getProjectTotals(String id) {
        return rest().getProjectTotals(id);
    }

    public AddressMetaData verifyAddress(String city, String street, String state, String zip) {
        return rest().getAddressVerificationData(city, street, state, zip);
    }

    public ImageInfo addImage(String id, String formKey, HttpEntity<FileSystemResource> image) {
        return this.mFileRestClient.addImage(id, formKey, image);
    }

    public boolean deleteMobileUpdate(String deviceToken, String mobileUpdateId) {
        // The client takes mobileUpdateId first and deviceToken second, the reverse of this
        // method's parameter order.
        ResponseEntity responseEntity = rest().deleteMobileUpdate(mobileUpdateId, deviceToken);
        return communicationWithServerSuccessful(responseEntity);
    }
}
