/*
 * Declares the authenticated server API that PrmNet calls for projects, forms, price lists,
 * images, profiles, estimators and device updates. Methods returning ResponseEntity let callers
 * read the status, which PrmNet uses to treat 204 as success; the others return the decoded body.
 * Through RestClientErrorHandling an error handler can be attached. setRootUrl and setHeader
 * configure the base address and the extra headers.
 */
package com.selrolix.mobile.network;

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
import com.selrolix.mobile.data.Profile;
import com.selrolix.mobile.data.Project;
import com.selrolix.mobile.data.ProjectTotals;
import com.selrolix.mobile.data.ZipCodeMatch;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.InstanceForms;
import com.selrolix.mobile.network.projects.ProjectsResponse;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.http.ResponseEntity;

public interface PrmRestClient extends RestClientErrorHandling {
    ResponseEntity deleteGroup(String projectId, String headerId, String groupInstanceId);

    void deleteImage(String projectId, String imageId);

    /**
     * Takes the update id before the device token. PrmNet's deleteMobileUpdate lists its
     * parameters the other way round and swaps them when calling.
     */
    ResponseEntity deleteMobileUpdate(String mobileUpdateId, String deviceToken);

    ResponseEntity deleteProject(String projectId);

    List<PriceListItem> downloadEmptyPriceList(String sharedPriceListName, int size, int currentItem);

    Project generateEstimate(String projectId, String newProjectName, Integer profileId, GenerateEstimateInfo generateEstimateInfo);

    AddressMetaData getAddressVerificationData(String city, String street, String state, String zip);

    List<Allowable> getAllowables(Integer profileId);

    List<EstimateType> getEstimateTypes();

    List<Estimator> getEstimators();

    InstanceForms getForms(boolean includeActualForms);

    InstanceUser getInstanceUser();

    /**
     * Returned as a ResponseEntity so the caller sees the status as well as the list.
     */
    ResponseEntity<List<String>> getJurisdictions(String projectId);

    ArrayList<MobileUpdate> getMobileUpdates(String registrationId);

    List<MyPricing> getMyPricingNames(Integer profileId);

    String getPriceListName(String zip);

    List<Profile> getProfiles();

    Project getProject(String projectId);

    List<ImageInfo> getProjectImages(String projectId);

    ResponseEntity<ProjectTotals> getProjectTotals(String projectId);

    ProjectsResponse getProjectsResponse(int skip, int take);

    Form getPublishedForm(String formId, boolean isPublishedFormId);

    /**
     * May return null; PrmNet turns that into 0.0.
     */
    Double getUnitPrice(String id, String priceListName, String category, String selector, String activitySymbol);

    List<ZipCodeMatch> getZipCodeMatches();

    ArrayList<PriceListItem> performSearch(String query, String sharedPriceListName, int page);

    ArrayList<PriceListItemWithPrice> performSingleSearch(String query, String priceListName, String sharedPriceListName, String id, String activity);

    ResponseEntity postGroupInstance(String projectId, String headerId, String groupId);

    void postInstanceUserChangedEula(boolean agreedToEula);

    Project postProject(Project project);

    ResponseEntity postPushNotificationDevice(DeviceModel deviceModel);

    /**
     * headerId is an int here, while FormAnswer holds it as a String. PrmNet parses it before
     * calling.
     */
    ResponseEntity putFormAnswer(String projectId, int headerId, String groupId, FormAnswer formAnswer);

    Project putProject(String projectId, Project project);

    /**
     * PrmNet sets the Authorization header to Bearer plus a token through this, just before
     * getInstanceUser and postInstanceUserChangedEula.
     */
    void setHeader(String name, String value);

    void setRootUrl(String rootUrl);
}
