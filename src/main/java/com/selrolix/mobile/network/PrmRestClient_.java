/*
 * Turns each PrmRestClient call into one HTTP request through a single shared RestTemplate, whose
 * message converter, interceptor and request factory are set up in the constructor. setRootUrl has
 * to be called before any request, because every path is appended to rootUrl and rootUrl starts
 * empty. Each request method puts its arguments into a map of URI template variables, calls
 * exchange, and returns either the body or the whole ResponseEntity. A NestedRuntimeException goes
 * to the optional RestErrorHandler, after which the method returns null or nothing; with no
 * handler set, the exception propagates to the caller. Headers stored through setHeader are used
 * only by getInstanceUser and postInstanceUserChangedEula, which copy the Authorization entry into
 * their own request.
 */
package com.selrolix.mobile.network;

import android.content.Context;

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
import com.selrolix.mobile.data.converters.CamelGsonHttpMessageConverter;
import com.selrolix.mobile.data.forms.Form;
import com.selrolix.mobile.data.forms.FormAnswer;
import com.selrolix.mobile.data.forms.InstanceForms;
import com.selrolix.mobile.network.projects.ProjectsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class PrmRestClient_
        implements PrmRestClient {

    /**
     * Null until setRestErrorHandler is called; while it stays null, every request method rethrows
     * the caught exception instead of returning null.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * Holds header values by name; a later setHeader call with the same name replaces the earlier
     * value. Only the "Authorization" entry is ever read, and only by the two instanceUserData
     * methods.
     */
    private HashMap<String, String> availableHeaders = new HashMap<String, String>();
    /**
     * Prefixed to every request path by plain string concatenation, so while it is empty the
     * request URL is just the path, such as "/estimator".
     */
    private String rootUrl = "";
    /**
     * One template shared by all request methods, so the converter, interceptor and request
     * factory set in the constructor apply to every call.
     */
    private RestTemplate restTemplate = new RestTemplate();

    public PrmRestClient_(Context context) {

        // Removing the default converters leaves CamelGsonHttpMessageConverter as the only one, so
        // it reads and writes every body, including the String and Double results.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new CamelGsonHttpMessageConverter());
        // Installs a fresh mutable list so that the next line can add to the list returned by
        // getInterceptors.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());

        // The interceptor from OAuthHttpRequestInterceptor_ runs on every request made through
        // this template, including requests that build no headers of their own.
        restTemplate.getInterceptors().add(OAuthHttpRequestInterceptor_.getInstance_(context));
        // The factory from PrmRequestFactory_ creates the underlying connection for every request
        // this template makes.
        restTemplate.setRequestFactory(PrmRequestFactory_.getInstance_(context));
    }

    @Override
    public void setRootUrl(String rootUrl) {
        // Stored without checks and joined to paths that each start with a slash, so a root that
        // ends in a slash gives two slashes before every path.
        this.rootUrl = rootUrl;
    }

    @Override
    public void setHeader(String name, String value) {
        // Only stores the value; it is attached to a request only where a method copies it from
        // this map.
        availableHeaders.put(name, value);
    }

    /**
     * Passing null restores the rethrowing behaviour in every request method.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * The empty anonymous ParameterizedTypeReference subclass keeps the generic type
     * List<Estimator> at runtime, so the converter can build a typed list rather than raw objects.
     */
    public List<Estimator> getEstimators() {
        try {
            return restTemplate.exchange(rootUrl + "/estimator", HttpMethod.GET, null, new ParameterizedTypeReference<List<Estimator>>() {
            }).getBody();
        } catch (NestedRuntimeException e) {
            // A null result can therefore mean either a handled failure or an empty response body,
            // and callers cannot tell the two apart.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns the whole ResponseEntity instead of only the body, so the caller can check the
     * status code and headers as well as the list of strings.
     */
    public org.springframework.http.ResponseEntity<List<String>> getJurisdictions(String projectId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("projectId", projectId);
            return restTemplate.exchange(rootUrl + "/jurisdiction?projectId={projectId}", HttpMethod.GET, null, new ParameterizedTypeReference<List<String>>() {
            }, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Uses the /projects path, as getProject, getProjectsResponse and generateEstimate do; the
     * requests differ only in their query parameters and, for generateEstimate, the method.
     */
    public Double getUnitPrice(String projectId, String priceListName, String category, String selector, String activity) {
        try {
            // Entries are matched to placeholders by name, so the order of the put calls has no
            // effect on the URL. RestTemplate encodes each value as it expands the template.
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("activity", activity);
            urlVariables.put("selector", selector);
            urlVariables.put("priceListName", priceListName);
            urlVariables.put("category", category);
            urlVariables.put("projectId", projectId);
            // Asks for Double.class, so the body is converted into a boxed number; an empty body
            // returns null rather than zero.
            return restTemplate.exchange(rootUrl + "/projects?projectId={projectId}&priceListName={priceListName}&category={category}&selector={selector}&activity={activity}", HttpMethod.GET, null, Double.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The two ints are boxed and written as decimal text, so skip 20 with take 10 expands to
     * "/projects?skip=20&take=10".
     */
    public ProjectsResponse getProjectsResponse(int skip, int take) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("take", take);
            urlVariables.put("skip", skip);
            return restTemplate.exchange(rootUrl + "/projects?skip={skip}&take={take}", HttpMethod.GET, null, ProjectsResponse.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends only projectId to /projects and converts the body into one Project.
     */
    public Project getProject(String projectId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("projectId", projectId);
            return restTemplate.exchange(rootUrl + "/projects?projectId={projectId}", HttpMethod.GET, null, Project.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Takes no arguments, so the path is sent without a query string and the body is converted
     * into a typed List<EstimateType>.
     */
    public List<EstimateType> getEstimateTypes() {
        try {
            return restTemplate.exchange(rootUrl + "/typeOfEstimate", HttpMethod.GET, null, new ParameterizedTypeReference<List<EstimateType>>() {
            }).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Copies "Authorization" from availableHeaders into this request only, so
     * setHeader("Authorization", …) must be called first for the header to carry a value.
     */
    public InstanceUser getInstanceUser() {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.set("Authorization",availableHeaders.get("Authorization"));

            // A GET request carries no body here, so the entity holds only the headers.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);

            return restTemplate.exchange(rootUrl + "/instanceUserData", HttpMethod.GET, requestEntity, InstanceUser.class).getBody();

        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Expands zip into the query and returns the body as a String, converted by the single
     * Gson-based converter.
     */
    public String getPriceListName(String zip) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("zip", zip);
            return restTemplate.exchange(rootUrl + "/priceList?zip={zip}", HttpMethod.GET, null, String.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Requests the /instance path and converts the body into a typed List<Profile>.
     */
    public List<Profile> getProfiles() {
        try {
            return restTemplate.exchange(rootUrl + "/instance", HttpMethod.GET, null, new ParameterizedTypeReference<List<Profile>>() {
            }).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns the full ResponseEntity, so the caller reads the ProjectTotals with getBody and can
     * also check the status.
     */
    public org.springframework.http.ResponseEntity<ProjectTotals> getProjectTotals(String projectId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("projectId", projectId);
            return restTemplate.exchange(rootUrl + "/complete?projectId={projectId}", HttpMethod.GET, null, ProjectTotals.class, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends projectId as a query parameter and builds a typed List<ImageInfo> from the body.
     */
    public List<ImageInfo> getProjectImages(String projectId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("projectId", projectId);
            return restTemplate.exchange(rootUrl + "/images?projectId={projectId}", HttpMethod.GET, null, new ParameterizedTypeReference<List<ImageInfo>>() {
            }, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * profileId is an Integer and is written into the query as decimal text; the body becomes a
     * typed List<MyPricing>.
     */
    public List<MyPricing> getMyPricingNames(Integer profileId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("profileId", profileId);
            return restTemplate.exchange(rootUrl + "/MyPricing?profileId={profileId}", HttpMethod.GET, null, new ParameterizedTypeReference<List<MyPricing>>() {
            }, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Uses the same profileId query as getMyPricingNames on the /Allowables path.
     */
    public List<Allowable> getAllowables(Integer profileId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("profileId", profileId);
            return restTemplate.exchange(rootUrl + "/Allowables?profileId={profileId}", HttpMethod.GET, null, new ParameterizedTypeReference<List<Allowable>>() {
            }, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Takes no parameters and converts the body into a typed List<ZipCodeMatch>.
     */
    public List<ZipCodeMatch> getZipCodeMatches() {
        try {
            return restTemplate.exchange(rootUrl + "/zipCodeMatch", HttpMethod.GET, null, new ParameterizedTypeReference<List<ZipCodeMatch>>() {
            }).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Pages through a price list with start and size; with size 500, start values 0, 500 and 1000
     * ask for the first three pages, if start is an item offset.
     */
    public List<PriceListItem> downloadEmptyPriceList(String sharedPriceListName, int size, int start) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("size", size);
            urlVariables.put("start", start);
            urlVariables.put("sharedPriceListName", sharedPriceListName);
            return restTemplate.exchange(rootUrl + "/search?sharedPriceListName={sharedPriceListName}&size={size}&start={start}", HttpMethod.GET, null, new ParameterizedTypeReference<List<PriceListItem>>() {
            }, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The type reference names ArrayList rather than List, so the converted body matches the
     * ArrayList return type without a cast.
     */
    public ArrayList<PriceListItem> performSearch(String query, String sharedPriceListName, int size) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("size", size);
            urlVariables.put("query", query);
            urlVariables.put("sharedPriceListName", sharedPriceListName);
            return restTemplate.exchange(rootUrl + "/search?query={query}&sharedPriceListName={sharedPriceListName}&size={size}", HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<PriceListItem>>() {
            }, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Uses the same /search path as performSearch but sends five query parameters, and returns
     * items of PriceListItemWithPrice.
     */
    public ArrayList<PriceListItemWithPrice> performSingleSearch(String query, String priceListName, String sharedPriceListName, String projectId, String activity) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("activity", activity);
            urlVariables.put("query", query);
            urlVariables.put("priceListName", priceListName);
            urlVariables.put("sharedPriceListName", sharedPriceListName);
            urlVariables.put("projectId", projectId);
            return restTemplate.exchange(rootUrl + "/search?query={query}&priceListName={priceListName}&activity={activity}&sharedPriceListName={sharedPriceListName}&projectId={projectId}", HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<PriceListItemWithPrice>>() {
            }, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends the device token as a query parameter and returns the body as an ArrayList of
     * MobileUpdate.
     */
    public ArrayList<MobileUpdate> getMobileUpdates(String deviceToken) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("deviceToken", deviceToken);
            return restTemplate.exchange(rootUrl + "/MobileUpdates?deviceToken={deviceToken}", HttpMethod.GET, null, new ParameterizedTypeReference<ArrayList<MobileUpdate>>() {
            }, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The boolean is written into the query as "true" or "false".
     */
    public InstanceForms getForms(boolean includeActualForms) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("includeActualForms", includeActualForms);
            return restTemplate.exchange(rootUrl + "/Form?includeActualForms={includeActualForms}", HttpMethod.GET, null, InstanceForms.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Uses the same /Form path as getForms; formId and isPublishedFormId are both placed in the
     * query string.
     */
    public Form getPublishedForm(String formId, boolean isPublishedFormId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("formId", formId);
            urlVariables.put("isPublishedFormId", isPublishedFormId);
            return restTemplate.exchange(rootUrl + "/Form?formId={formId}&isPublishedFormId={isPublishedFormId}", HttpMethod.GET, null, Form.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The four address parts go into the query through template expansion, so spaces or commas in
     * a street value are encoded instead of breaking the URL.
     */
    public AddressMetaData getAddressVerificationData(String city, String street, String state, String zip) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("zip", zip);
            urlVariables.put("city", city);
            urlVariables.put("street", street);
            urlVariables.put("state", state);
            return restTemplate.exchange(rootUrl + "/AddressVerification?city={city}&street={street}&state={state}&zip={zip}", HttpMethod.GET, null, AddressMetaData.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends projectId, name and profileId in the query string and projectInfo as the body of a
     * POST, then converts the response into a Project.
     */
    public Project generateEstimate(String projectId, String name, Integer profileId, GenerateEstimateInfo projectInfo) {
        try {
            // The entity has no explicit headers, so the content type comes from the converter
            // when it writes projectInfo.
            HttpEntity<GenerateEstimateInfo> requestEntity = new HttpEntity<GenerateEstimateInfo>(projectInfo);
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("profileId", profileId);
            urlVariables.put("name", name);
            urlVariables.put("projectId", projectId);
            return restTemplate.exchange(rootUrl + "/projects?projectId={projectId}&name={name}&profileId={profileId}", HttpMethod.POST, requestEntity, Project.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends the EULA choice as a bare boolean body and copies the Authorization header in the same
     * way as getInstanceUser.
     */
    public void postInstanceUserChangedEula(boolean agreedToEula) {
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.set("Authorization",availableHeaders.get("Authorization"));

            HttpEntity<Boolean> requestEntity = new HttpEntity<Boolean>(agreedToEula, httpHeaders);

            // Passing null as the response type means no response body is converted, and the
            // result of exchange is discarded.
            restTemplate.exchange(rootUrl + "/instanceUserData", HttpMethod.POST, requestEntity, (Class<Object>) null);

        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                // The method returns void, so after the handler runs the only outcome is returning
                // with no value.
                return;
            } else {
                throw e;
            }
        }
    }

    /**
     * Posts the whole project to /ProjectSync and returns the Project converted from the response;
     * putProject uses the same path with the remote id added.
     */
    public Project postProject(Project mobileProject) {
        try {
            HttpEntity<Project> requestEntity = new HttpEntity<Project>(mobileProject);
            return restTemplate.exchange(rootUrl + "/ProjectSync", HttpMethod.POST, requestEntity, Project.class).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The response type is the raw ResponseEntity class, and the method returns the entity from
     * exchange as it is, without reading its body.
     */
    public org.springframework.http.ResponseEntity postPushNotificationDevice(DeviceModel deviceModel) {
        try {
            HttpEntity<DeviceModel> requestEntity = new HttpEntity<DeviceModel>(deviceModel);
            return restTemplate.exchange(rootUrl + "/PushNotificationDevice", HttpMethod.POST, requestEntity, org.springframework.http.ResponseEntity.class);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends an empty form map as the body; all three identifiers travel in the query string.
     * deleteGroup uses the same URL with DELETE.
     */
    public org.springframework.http.ResponseEntity postGroupInstance(String projectId, String headerId, String groupInstanceId) {
        try {
            LinkedMultiValueMap<String, Object> parameters = new LinkedMultiValueMap<String, Object>();
            HttpEntity<LinkedMultiValueMap<String, Object>> requestEntity = new HttpEntity<LinkedMultiValueMap<String, Object>>(parameters);
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("groupInstanceId", groupInstanceId);
            urlVariables.put("projectId", projectId);
            urlVariables.put("headerId", headerId);
            return restTemplate.exchange(rootUrl + "/FormGroups?projectId={projectId}&headerId={headerId}&groupInstanceId={groupInstanceId}", HttpMethod.POST, requestEntity, org.springframework.http.ResponseEntity.class, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * remoteProjectId is expanded as a path segment rather than a query parameter, so any slash in
     * it is encoded.
     */
    public Project putProject(String remoteProjectId, Project project) {
        try {
            HttpEntity<Project> requestEntity = new HttpEntity<Project>(project);
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("remoteProjectId", remoteProjectId);
            return restTemplate.exchange(rootUrl + "/ProjectSync/{remoteProjectId}", HttpMethod.PUT, requestEntity, Project.class, urlVariables).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * headerId is an int here but a String in postGroupInstance and deleteGroup; either way it is
     * written into the query as text.
     */
    public org.springframework.http.ResponseEntity putFormAnswer(String projectId, int headerId, String groupInstanceId, FormAnswer formAnswer) {
        try {
            HttpEntity<FormAnswer> requestEntity = new HttpEntity<FormAnswer>(formAnswer);
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("groupInstanceId", groupInstanceId);
            urlVariables.put("projectId", projectId);
            urlVariables.put("headerId", headerId);
            return restTemplate.exchange(rootUrl + "/FormAnswers?projectId={projectId}&headerId={headerId}&groupInstanceId={groupInstanceId}", HttpMethod.PUT, requestEntity, org.springframework.http.ResponseEntity.class, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Sends delete=true in the query string in addition to using the DELETE method.
     */
    public org.springframework.http.ResponseEntity deleteProject(String projectId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("projectId", projectId);
            return restTemplate.exchange(rootUrl + "/projects?projectId={projectId}&delete=true", HttpMethod.DELETE, null, org.springframework.http.ResponseEntity.class, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * The notificationId argument is sent under the query name guid, so the placeholder name and
     * the parameter name differ.
     */
    public org.springframework.http.ResponseEntity deleteMobileUpdate(String notificationId, String deviceToken) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("notificationId", notificationId);
            urlVariables.put("deviceToken", deviceToken);
            return restTemplate.exchange(rootUrl + "/MobileUpdates?guid={notificationId}&deviceToken={deviceToken}", HttpMethod.DELETE, null, org.springframework.http.ResponseEntity.class, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

    /**
     * Void, with a null response type like postInstanceUserChangedEula, so a successful call
     * returns nothing and the response body is never read.
     */
    public void deleteImage(String projectId, String imageId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("imageId", imageId);
            urlVariables.put("projectId", projectId);
            // Paths are sent exactly as written, including letter case, so /Images here and
            // /images in getProjectImages each go out unchanged.
            restTemplate.exchange(rootUrl + "/Images?projectId={projectId}&imageId={imageId}", HttpMethod.DELETE, null, (Class<Object>) null, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return;
            } else {
                throw e;
            }
        }
    }

    /**
     * Same URL and query as postGroupInstance, sent as a DELETE with no body; the whole
     * ResponseEntity is returned.
     */
    public org.springframework.http.ResponseEntity deleteGroup(String projectId, String headerId, String groupInstanceId) {
        try {
            Map<String, Object> urlVariables = new HashMap<String, Object>();
            urlVariables.put("groupInstanceId", groupInstanceId);
            urlVariables.put("projectId", projectId);
            urlVariables.put("headerId", headerId);
            return restTemplate.exchange(rootUrl + "/FormGroups?projectId={projectId}&headerId={headerId}&groupInstanceId={groupInstanceId}", HttpMethod.DELETE, null, org.springframework.http.ResponseEntity.class, urlVariables);
        } catch (NestedRuntimeException e) {
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            } else {
                throw e;
            }
        }
    }

}
