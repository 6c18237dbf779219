/*
 * Stand-in for the app's REST server, which cannot be had here: the API that network/PrmRestClient_ and
 * PrmFileRestClient_ call (under <root>/api/v1) and the sign-in token endpoint that PrmRestClientNoAuth_
 * calls (<root>/connect/token). One in-memory HTTP server seeded from seed.json; it keeps what is posted
 * while it runs. Paths match without regard to case; JSON names are upper camel case, as the app's
 * CamelGsonHttpMessageConverter writes them.
 */
package com.selrolix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String EPOCH = "1970-01-01T00:00:00.000Z"; // a date the client clears
    // Keys of the client's own bookkeeping (local ids and flags): never stored
    private static final Set<String> LOCAL = lower("_Id", "Dirty", "IsOriginal", "SyncFailed", "ImageIds", "DirtySet", "GroupId", "ProjectId", "Subtotal");
    private static final Set<String> FORM_LOCAL = lower("_Id", "AnswerId", "OptionAnswerId", "ProjectId", "IsDirty", "IsAdded", "IsOriginal");
    // Keys a project diff (utils/projectDiff) cannot change: ids, children and fields it always sends as defaults
    private static final Set<String> NOT_MERGED = lower("Id", "Groups", "LineItems", "TempId", "IsDeleted", "OrderedId", "Code",
            "ProfileId", "IsForm", "FormId", "FormAnswers", "UserId", "CreationDate");
    private static final Set<String> BASE_ACTIVITIES = new HashSet<>(Arrays.asList("+", "-", "R"));

    private final JsonObject mSeed;
    private final Map<String, Map<String, JsonObject>> mTables = new HashMap<>();
    private final Map<String, JsonObject> mAccessTokens = new HashMap<>();
    private final Map<String, JsonObject> mRefreshTokens = new HashMap<>();
    private final Map<String, byte[]> mImageFiles = new HashMap<>();
    private final Map<String, byte[]> mItemImages = new HashMap<>();
    private final List<JsonObject> mPriceList = new ArrayList<>();
    private boolean mLog;

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.mLog = true;
        int port = server.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server: API root http://127.0.0.1:" + port + "/api/v1, sign-in root http://127.0.0.1:" + port);
    }

    /**
     * Starts a fresh server on the port (0: a free one) and returns the port it listens on.
     */
    public static int start(int port) throws IOException {
        return new StubServer().listen(port);
    }

    private StubServer() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        mSeed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        for (JsonObject user : objs(mSeed, "Users")) {
            table("Users").put(str(user, "UserName").toLowerCase(Locale.US), user);
        }
        for (JsonObject project : objs(mSeed, "Projects")) {
            if (str(project, "PriceListName") == null) {
                set(project, "PriceListName", priceListName(str(project, "Zip")));
                set(project, "SharedPriceListName", sharedName(0, country(str(project, "Zip"))));
            }
            table("Projects").put(str(project, "Id"), project);
        }
        for (JsonObject item : objs(mSeed, "PriceList")) {
            JsonObject served = item.deepCopy();
            served.remove("Prices");
            String code = str(item, "Category") + str(item, "Selector");
            set(served, "Id", UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString());
            set(served, "Code", code);
            JsonArray activities = arr(served, "Activities");
            for (String symbol : obj(item, "Prices").keySet()) {
                if (BASE_ACTIVITIES.contains(symbol)) {
                    JsonObject activity = new JsonObject();
                    activity.addProperty("Symbol", symbol);
                    activities.add(activity);
                }
            }
            mPriceList.add(served);
        }
        // a header image per category, beside seed.json
        for (String category : obj(mSeed, "Categories").keySet()) {
            InputStream image = StubServer.class.getResourceAsStream("/ItemImages/" + category + ".png");
            mItemImages.put(category, readAll(image));
            image.close();
        }
    }

    private int listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    // region HTTP

    private static class Req {
        final String method;
        final String path;
        final String rawPath;
        final Map<String, String> query = new HashMap<>();
        final String contentType;
        final byte[] body;
        final String authorization;
        final String androidVersion;
        JsonObject user;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.US);
            String p = exchange.getRequestURI().getPath();
            rawPath = p.toLowerCase(Locale.US).startsWith("/api/v1/") ? p.substring(7) : p;
            path = rawPath.toLowerCase(Locale.US);
            // '+' is a literal in the app's query strings (activity symbols), spaces come as %20
            String raw = exchange.getRequestURI().getRawQuery();
            query.putAll(decode(raw == null ? "" : raw.replace("+", "%2B"), true));
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            androidVersion = exchange.getRequestHeaders().getFirst("x-prm-androidVersion");
            body = readAll(exchange.getRequestBody());
        }

        String q(String key) {
            String value = query.get(key.toLowerCase(Locale.US));
            return value == null || value.isEmpty() ? null : value;
        }

        int qInt(String key, int orElse) {
            return q(key) == null ? orElse : Integer.parseInt(q(key));
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Res json(int status, JsonElement json) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static Res ok(JsonElement json) {
        return json(200, json);
    }

    private static Res noContent() {
        return new Res(204, "text/plain", null);
    }

    private static Res error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("Message", message);
        return json(status, json);
    }

    /**
     * A refused sign-in, as AuthResponseErrorHandler reads it.
     */
    private static Res oauthError(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return json(400, json);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = new Req(exchange);
            synchronized (this) {
                res = route(req);
            }
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            res = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = error(500, e.toString());
        }
        if (mLog) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + res.status);
        }
        exchange.getResponseHeaders().set("Content-Type", res.type);
        exchange.sendResponseHeaders(res.status, res.body == null ? -1 : res.body.length);
        if (res.body != null) {
            exchange.getResponseBody().write(res.body);
        }
        exchange.close();
    }

    private Res route(Req r) {
        if (r.path.equals("/connect/token") && r.method.equals("POST")) {
            return token(r);
        }
        r.user = r.authorization != null && r.authorization.startsWith("Bearer ")
                ? mAccessTokens.get(r.authorization.substring(7).trim()) : null;
        if (r.user == null) {
            return error(401, "Authorization has been denied for this request.");
        }
        if (r.androidVersion != null && Integer.parseInt(r.androidVersion) < mSeed.get("MinimumAndroidVersion").getAsInt()) {
            return error(403, "Old x-prm-androidVersion");
        }
        // an instance locked by its administrator still says who signed in
        if (bool(r.user, "InstanceLocked") && !r.path.equals("/instanceuserdata")) {
            return error(403, "Instance is locked");
        }
        if (r.method.equals("PUT") && r.path.startsWith("/projectsync/")) {
            return putProject(r, r.rawPath.substring("/projectsync/".length()));
        }
        switch (r.method + " " + r.path) {
            case "GET /instanceuserdata":
                JsonObject instanceUser = new JsonObject();
                set(instanceUser, "Name", get(r.user, "Name"));
                set(instanceUser, "AgreedToEula", get(r.user, "AgreedToEula"));
                return ok(instanceUser);
            case "POST /instanceuserdata":
                set(r.user, "AgreedToEula", r.json().getAsBoolean() ? new JsonPrimitive(now()) : null);
                return noContent();
            case "POST /pushnotificationdevice":
                return registerDevice(r);
            case "GET /mobileupdates":
                JsonObject device = table("Devices").get(r.q("deviceToken"));
                return ok(device == null ? new JsonArray() : arr(device, "Updates"));
            case "DELETE /mobileupdates":
                return deleteMobileUpdate(r);
            case "GET /estimator":
                return ok(arr(mSeed, "Estimators"));
            case "GET /typeofestimate":
                return ok(arr(mSeed, "EstimateTypes"));
            case "GET /instance":
                return ok(arr(mSeed, "Profiles"));
            case "GET /zipcodematch":
                return ok(arr(mSeed, "ZipCodeMatches"));
            case "GET /form":
                return forms(r);
            case "GET /mypricing":
                return ok(forProfile("MyPricing", r.qInt("profileId", 0)));
            case "GET /allowables":
                return ok(forProfile("Allowables", r.qInt("profileId", 0)));
            case "GET /jurisdiction":
                return jurisdictions(r);
            case "GET /pricelist":
                return ok(new JsonPrimitive(priceListName(r.q("zip"))));
            case "GET /addressverification":
                return verifyAddress(r);
            case "POST /projectsync":
                return postProject(r, r.json().getAsJsonObject());
            case "GET /projects":
                if (r.q("category") != null || r.q("priceListName") != null) {
                    return unitPrice(r);
                }
                return r.q("projectId") != null ? getProject(r) : summaries(r);
            case "POST /projects":
                return generateEstimate(r);
            case "DELETE /projects":
                return deleteProject(r);
            case "GET /complete":
                return totals(r);
            case "POST /formgroups":
            case "DELETE /formgroups":
            case "PUT /formanswers":
                return formAnswers(r);
            case "GET /search":
                return search(r);
            case "POST /images":
                return addImage(r);
            case "GET /images":
                return r.q("imageId") != null ? imageFile(r) : projectImages(r);
            case "DELETE /images":
                return deleteImage(r);
            case "GET /itemimages":
                return itemImage(r);
            default:
                return error(404, "No resource at " + r.method + " " + r.rawPath);
        }
    }

    // endregion

    // region sign-in

    private Res token(Req r) {
        Map<String, String> form = decode(new String(r.body, StandardCharsets.UTF_8), false);
        String grant = form.get("grant_type");
        JsonObject user;
        if ("password".equals(grant)) {
            String userName = form.get("username");
            user = userName == null ? null : table("Users").get(userName.toLowerCase(Locale.US));
            if (user == null) {
                return oauthError("invalid_grant", "Not a valid SelroLix user");
            }
            if (!str(user, "Password").equals(form.get("password"))) {
                return oauthError("invalid_grant", "invalid_username_or_password");
            }
        } else if ("refresh_token".equals(grant)) {
            user = mRefreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (user == null) {
                return oauthError("invalid_grant", "The refresh token is unknown or was used already");
            }
        } else {
            return oauthError("unsupported_grant_type", "This grant type is not allowed");
        }
        String accessToken = newId().replace("-", "");
        String refreshToken = newId().replace("-", "");
        mAccessTokens.put(accessToken, user);
        mRefreshTokens.put(refreshToken, user);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", 3600);
        token.addProperty("refresh_token", refreshToken);
        return ok(token);
    }

    // endregion

    // region devices and mobile updates

    private Res registerDevice(Req r) {
        JsonObject model = r.json().getAsJsonObject();
        String registrationId = str(model, "RegistrationId");
        if (registrationId == null) {
            return error(400, "RegistrationId is required");
        }
        if (!table("Devices").containsKey(registrationId)) {
            // A new device is told of the updates every device gets on first contact
            JsonArray updates = arr(model, "Updates");
            for (JsonObject seedUpdate : objs(mSeed, "MobileUpdates")) {
                JsonObject update = seedUpdate.deepCopy();
                set(update, "Id", newId());
                set(update, "TimeStamp", now());
                updates.add(update);
            }
            set(model, "UserId", get(r.user, "Id"));
            table("Devices").put(registrationId, model);
        }
        return noContent();
    }

    private Res deleteMobileUpdate(Req r) {
        JsonObject device = table("Devices").get(r.q("deviceToken"));
        int index = device == null ? -1 : indexOf(arr(device, "Updates"), r.q("guid"));
        if (index < 0) {
            return error(404, "No such mobile update");
        }
        arr(device, "Updates").remove(index);
        return noContent();
    }

    // endregion

    // region reference data

    private Res forms(Req r) {
        String formId = r.q("formId");
        if (formId != null) {
            for (JsonObject form : objs(mSeed, "Forms")) {
                if (formId.equalsIgnoreCase(str(form, "Id"))) {
                    return ok(form);
                }
            }
            return error(404, "No form " + formId);
        }
        JsonObject instanceForms = new JsonObject();
        set(instanceForms, "ProfileForms", get(mSeed, "ProfileForms"));
        if ("true".equalsIgnoreCase(r.q("includeActualForms"))) {
            set(instanceForms, "Forms", get(mSeed, "Forms"));
        }
        return ok(instanceForms);
    }

    private JsonArray forProfile(String list, int profileId) {
        JsonArray result = new JsonArray();
        for (JsonObject entry : objs(mSeed, list)) {
            if (arr(entry, "ProfileIds").contains(new JsonPrimitive(profileId))) {
                result.add(entry);
            }
        }
        return result;
    }

    private Res jurisdictions(Req r) {
        // A project the server does not have yet (not synced) has no jurisdictions
        JsonObject project = project(r, r.q("projectId"));
        String state = project == null ? null : str(project, "State");
        JsonElement list = state == null ? null : get(obj(mSeed, "Jurisdictions"), state);
        return ok(list == null ? new JsonArray() : list);
    }

    private Res verifyAddress(Req r) {
        String street = r.q("street");
        String city = r.q("city");
        String state = r.q("state");
        String zip = r.q("zip");
        JsonObject result = new JsonObject();
        set(result, "AddressAsEntered", address(street, city, state, zip));
        set(result, "Valid", new JsonPrimitive(false));
        JsonArray messages = arr(result, "Messages");
        if (street == null || (city == null && zip == null)) {
            set(result, "NormalizedStreet", "Unable To Verify Address");
            set(result, "AddressResults", "UNVERIFIED");
            messages.add(message("A street and a city or ZIP code are needed to verify an address"));
            return ok(result);
        }
        JsonObject match = null;
        for (JsonObject known : objs(mSeed, "Addresses")) {
            if (normalize(street).equals(normalize(str(known, "Street")))
                    && (normalize(zip).equals(normalize(str(known, "Zip"))) || normalize(city).equals(normalize(str(known, "City"))))) {
                match = known;
            }
        }
        if (match == null) {
            set(result, "NormalizedStreet", "No Address Found!");
            set(result, "AddressResults", "NOT_FOUND");
            messages.add(message("No address matches " + street + ", " + city + " " + zip));
            return ok(result);
        }
        List<String> codes = new ArrayList<>();
        String[][] fields = {{"Street", street, "STREET"}, {"City", city, "CITY"}, {"State", state, "STATE"}, {"Zip", zip, "ZIP"}};
        for (String[] field : fields) {
            String known = str(match, field[0]);
            if (!known.equalsIgnoreCase(field[1] == null ? "" : field[1].trim())) {
                codes.add(field[2]);
                messages.add(message(field[0] + " corrected to " + known));
            }
        }
        set(result, "AddressNormalized", address(str(match, "Street"), str(match, "City"), str(match, "State"), str(match, "Zip")));
        set(result, "NormalizedStreet", str(match, "Street"));
        set(result, "NormalizedCityStateZip", str(match, "City") + ", " + str(match, "State") + " " + str(match, "Zip"));
        set(result, "AddressResults", codes.isEmpty() ? "VERIFIED" : String.join(",", codes));
        set(result, "Valid", new JsonPrimitive(codes.isEmpty()));
        return ok(result);
    }

    private static JsonObject address(String street, String city, String state, String zip) {
        JsonObject address = new JsonObject();
        set(address, "Street", street);
        set(address, "City", city);
        set(address, "State", state);
        set(address, "Zip", zip);
        return address;
    }

    private static JsonObject message(String detail) {
        JsonObject message = new JsonObject();
        message.addProperty("Detail", detail);
        return message;
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String[] abbreviations = {"STREET", "ST", "AVENUE", "AVE", "ROAD", "RD", "DRIVE", "DR", "BOULEVARD", "BLVD", "LANE", "LN",
                "COURT", "CT", "PLACE", "PL", "NORTH", "N", "SOUTH", "S", "EAST", "E", "WEST", "W"};
        StringBuilder result = new StringBuilder();
        for (String word : text.toUpperCase(Locale.US).replaceAll("[.,#]", " ").trim().split("\\s+")) {
            for (int i = 0; i < abbreviations.length; i += 2) {
                if (word.equals(abbreviations[i])) {
                    word = abbreviations[i + 1];
                }
            }
            result.append(result.length() > 0 ? " " : "").append(word);
        }
        return result.toString();
    }

    // endregion

    // region price lists

    /**
     * The app names a shared price list after its month and country, e.g. JAN26US (PriceListItemBusi:
     * "MMMYY" in US English, upper case, then US or CA); the server keeps a year of them.
     */
    private static String sharedName(int monthsBack, String country) {
        LocalDate month = LocalDate.now().minusMonths(monthsBack);
        return month.getMonth().getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase(Locale.US)
                + String.format(Locale.US, "%02d", month.getYear() % 100) + country;
    }

    private static boolean isSharedName(String name) {
        for (int monthsBack = 0; monthsBack < 12; monthsBack++) {
            if (sharedName(monthsBack, "US").equalsIgnoreCase(name) || sharedName(monthsBack, "CA").equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static String country(String zip) {
        return zip != null && zip.matches("\\d{5}") ? "US" : "CA";
    }

    private JsonObject zipRange(String zip) {
        if (zip == null) {
            return null;
        }
        boolean us = zip.matches("\\d{5}");
        if (!us && !zip.toUpperCase(Locale.US).matches("[A-Z]\\d[A-Z] ?\\d[A-Z]\\d")) {
            return null;
        }
        String key = us ? zip : zip.substring(0, 3).toUpperCase(Locale.US);
        for (JsonObject range : objs(mSeed, "ZipCodeMatches")) {
            if (str(range, "Country").equals(us ? "USA" : "CAN")
                    && str(range, "StartZip").compareTo(key) <= 0 && str(range, "EndZip").compareTo(key) >= 0) {
                return range;
            }
        }
        return null;
    }

    /**
     * The priced list for a zip: its region and this month's shared list, e.g. OREU_JAN26US; "" outside the ranges.
     */
    private String priceListName(String zip) {
        JsonObject range = zipRange(zip);
        return range == null ? "" : str(range, "PriceRegion") + "_" + sharedName(0, country(zip));
    }

    private JsonObject item(String category, String selector) {
        for (JsonObject item : objs(mSeed, "PriceList")) {
            if (str(item, "Category").equalsIgnoreCase(category) && str(item, "Selector").equalsIgnoreCase(selector)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The unit price of an item and activity in a priced list (REGION_SHARED) or a shared list (factor 1);
     * R&R (&) is remove plus replace, material (M) and install (I) split replace by the category's material share.
     */
    private Double unitPrice(String priceListName, String category, String selector, String activity) {
        JsonObject item = item(category, selector);
        if (priceListName == null || item == null || activity == null) {
            return null;
        }
        int underscore = priceListName.indexOf('_');
        String region = underscore < 0 ? null : priceListName.substring(0, underscore);
        if (!isSharedName(priceListName.substring(underscore + 1))) {
            return null;
        }
        Double factor = region == null ? Double.valueOf(1) : null;
        for (JsonObject range : objs(mSeed, "ZipCodeMatches")) {
            if (region != null && region.equalsIgnoreCase(str(range, "PriceRegion"))) {
                factor = num(range, "PriceFactor");
            }
        }
        JsonObject prices = obj(item, "Prices");
        double share = materialShare(category);
        Double price;
        switch (activity) {
            case "&":
                price = get(prices, "-") == null || get(prices, "+") == null ? null : num(prices, "-") + num(prices, "+");
                break;
            case "M":
            case "I":
                price = get(prices, "+") == null ? null : num(prices, "+") * (activity.equals("M") ? share : 1 - share);
                break;
            default:
                price = get(prices, activity) == null ? null : num(prices, activity);
        }
        return price == null || factor == null ? null : cents(price * factor);
    }

    private double materialShare(String category) {
        JsonElement entry = category == null ? null : get(obj(mSeed, "Categories"), category);
        return entry == null ? 0 : num(entry.getAsJsonObject(), "Material");
    }

    private Res unitPrice(Req r) {
        JsonObject project = project(r, r.q("projectId"));
        String priceListName = r.q("priceListName") != null ? r.q("priceListName")
                : project == null ? null : str(project, "PriceListName");
        Double price = unitPrice(priceListName, r.q("category"), r.q("selector"), r.q("activity"));
        if (price == null) {
            return error(404, "No price for " + r.q("category") + r.q("selector") + " " + r.q("activity") + " in " + priceListName);
        }
        return ok(new JsonPrimitive(price));
    }

    private List<JsonObject> find(String query, int max) {
        List<JsonObject> byCode = new ArrayList<>();
        List<JsonObject> others = new ArrayList<>();
        String text = query == null ? "" : query.trim().toLowerCase(Locale.US);
        String code = text.replace(" ", "");
        for (JsonObject item : mPriceList) {
            String itemCode = str(item, "Code").toLowerCase(Locale.US);
            String haystack = str(item, "Description").toLowerCase(Locale.US) + " " + itemCode;
            boolean allWords = true;
            for (String word : text.split("\\s+")) {
                // a plural word matches its singular too (detectors, switches)
                allWords &= haystack.contains(word) || haystack.contains(word.replaceFirst("e?s$", ""));
            }
            if (itemCode.equals(code)) {
                byCode.add(item);
            } else if (!code.isEmpty() && (itemCode.startsWith(code) || allWords)) {
                others.add(item);
            }
        }
        byCode.addAll(others);
        return byCode.subList(0, Math.min(Math.max(max, 0), byCode.size()));
    }

    private Res search(Req r) {
        JsonArray result = new JsonArray();
        String shared = r.q("sharedPriceListName");
        if (!isSharedName(shared)) {
            return ok(result);
        }
        if (r.q("query") == null) {
            // The price list page by page: size items from start
            int start = r.qInt("start", 0);
            for (int i = start; i >= 0 && i < Math.min(mPriceList.size(), start + r.qInt("size", 50)); i++) {
                result.add(mPriceList.get(i));
            }
        } else if (r.q("size") != null) {
            for (JsonObject item : find(r.q("query"), r.qInt("size", 20))) {
                result.add(item);
            }
        } else {
            // The single search: the best match priced for the activity asked for, or its first one
            String priceList = r.q("priceListName") != null ? r.q("priceListName") : shared;
            List<JsonObject> matches = find(r.q("query"), mPriceList.size());
            for (JsonObject match : matches) {
                if (unitPrice(priceList, str(match, "Category"), str(match, "Selector"), r.q("activity")) != null) {
                    matches = Collections.singletonList(match);
                    break;
                }
            }
            for (JsonObject item : matches.subList(0, Math.min(1, matches.size()))) {
                String activity = r.q("activity");
                Double price = unitPrice(priceList, str(item, "Category"), str(item, "Selector"), activity);
                if (price == null) {
                    activity = str(arr(item, "Activities").get(0).getAsJsonObject(), "Symbol");
                    price = unitPrice(priceList, str(item, "Category"), str(item, "Selector"), activity);
                }
                JsonObject priced = item.deepCopy();
                set(priced, "Activity", activity);
                set(priced, "ActivitySymbol", activity);
                set(priced, "UnitPrice", new JsonPrimitive(price == null ? 0 : price));
                result.add(priced);
            }
        }
        return ok(result);
    }

    // endregion

    // region projects

    /**
     * The signed-in user's project with that id, or null.
     */
    private JsonObject project(Req r, String id) {
        JsonObject project = id == null ? null : table("Projects").get(id.toLowerCase(Locale.US));
        return project != null && str(r.user, "Id").equals(str(project, "UserId")) ? project : null;
    }

    private Res getProject(Req r) {
        JsonObject project = project(r, r.q("projectId"));
        return project == null ? error(404, "No project " + r.q("projectId")) : ok(project);
    }

    /**
     * Stores a new project: it, its groups and its line items get remote ids; the answer keeps the temp ids
     * the client sent (TempID|localId) so it can match them, the store does not.
     */
    private Res postProject(Req r, JsonObject project) {
        strip(project, LOCAL, false);
        set(project, "Id", newId());
        set(project, "UserId", get(r.user, "Id"));
        set(project, "CreationDate", now());
        set(project, "LastModifiedDate", now());
        stripForm(project);
        JsonArray groups = new JsonArray();
        for (JsonObject group : objs(project, "Groups")) {
            if (!bool(group, "IsDeleted")) {
                groups.add(addGroup(group));
            }
        }
        set(project, "Groups", groups);
        table("Projects").put(str(project, "Id"), project);
        return answerAndForgetTempIds(project);
    }

    private static JsonObject addGroup(JsonObject group) {
        strip(group, LOCAL, false);
        set(group, "Id", newId());
        JsonArray lineItems = new JsonArray();
        for (JsonObject lineItem : objs(group, "LineItems")) {
            if (!bool(lineItem, "IsDeleted")) {
                lineItems.add(addLineItem(lineItem));
            }
        }
        set(group, "LineItems", lineItems);
        return group;
    }

    private static JsonObject addLineItem(JsonObject lineItem) {
        strip(lineItem, LOCAL, false);
        set(lineItem, "Id", newId());
        return lineItem;
    }

    private static Res answerAndForgetTempIds(JsonObject project) {
        Res res = ok(project);
        for (JsonObject group : objs(project, "Groups")) {
            set(group, "TempId", (String) null);
            for (JsonObject lineItem : objs(group, "LineItems")) {
                set(lineItem, "TempId", (String) null);
            }
        }
        return res;
    }

    /**
     * Applies the diff the client sends (utils/projectDiff): the changed project fields; groups and line items
     * that are new (no id: added, with their temp ids), deleted (IsDeleted) or edited (id and changed fields).
     */
    private Res putProject(Req r, String id) {
        JsonObject project = project(r, id);
        if (project == null) {
            return error(404, "No project " + id);
        }
        JsonObject diff = r.json().getAsJsonObject();
        merge(project, diff);
        JsonArray groups = arr(project, "Groups");
        for (JsonObject groupDiff : objs(diff, "Groups")) {
            int index = indexOf(groups, str(groupDiff, "Id"));
            if (bool(groupDiff, "IsDeleted")) {
                if (index >= 0) {
                    groups.remove(index);
                }
            } else if (index < 0) {
                groups.add(addGroup(groupDiff));
            } else {
                JsonObject group = groups.get(index).getAsJsonObject();
                merge(group, groupDiff);
                JsonArray lineItems = arr(group, "LineItems");
                for (JsonObject lineItemDiff : objs(groupDiff, "LineItems")) {
                    int item = indexOf(lineItems, str(lineItemDiff, "Id"));
                    if (bool(lineItemDiff, "IsDeleted")) {
                        if (item >= 0) {
                            lineItems.remove(item);
                        }
                    } else if (item < 0) {
                        lineItems.add(addLineItem(lineItemDiff));
                    } else {
                        merge(lineItems.get(item).getAsJsonObject(), lineItemDiff);
                    }
                }
            }
        }
        set(project, "LastModifiedDate", now());
        return answerAndForgetTempIds(project);
    }

    private static void merge(JsonObject into, JsonObject diff) {
        for (Map.Entry<String, JsonElement> entry : diff.entrySet()) {
            String key = entry.getKey().toLowerCase(Locale.US);
            if (!NOT_MERGED.contains(key) && !LOCAL.contains(key)) {
                set(into, entry.getKey(), entry.getValue());
            }
        }
    }

    private Res summaries(Req r) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject project : table("Projects").values()) {
            if (str(r.user, "Id").equals(str(project, "UserId")) && !bool(project, "IsArchived")) {
                mine.add(project);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("Total", mine.size());
        JsonArray page = arr(response, "Projects");
        int skip = r.qInt("skip", 0);
        for (int i = skip; i >= 0 && i < Math.min(mine.size(), skip + r.qInt("take", 50)); i++) {
            page.add(summary(mine.get(i)));
        }
        return ok(response);
    }

    private JsonObject summary(JsonObject project) {
        JsonObject summary = new JsonObject();
        for (String key : new String[]{"Id", "Name", "FileNumber", "Latitude", "Longitude", "CreationDate", "LastModifiedDate"}) {
            set(summary, key, get(project, key));
        }
        // The owner by user name, as the app's account names its user ("Mine")
        for (JsonObject user : table("Users").values()) {
            if (str(user, "Id").equals(str(project, "UserId"))) {
                set(summary, "UserId", get(user, "UserName"));
            }
        }
        // As the app writes it (Project.getAddress)
        set(summary, "Address", str(project, "Street") + "\n" + str(project, "City") + ", " + str(project, "State") + " " + str(project, "Zip"));
        for (JsonObject type : objs(mSeed, "EstimateTypes")) {
            if (str(type, "Id").equalsIgnoreCase(String.valueOf(str(project, "EstimateTypeId")))) {
                set(summary, "EstimateType", get(type, "Name"));
            }
        }
        set(summary, "IsValid", new JsonPrimitive(get(project, "IsValid") == null || bool(project, "IsValid")));
        return summary;
    }

    private Res deleteProject(Req r) {
        JsonObject project = project(r, r.q("projectId"));
        if (project == null) {
            return error(404, "No project " + r.q("projectId"));
        }
        table("Projects").remove(str(project, "Id"));
        table("Images").values().removeIf(image -> str(project, "Id").equals(str(image, "ProjectId")));
        return noContent();
    }

    /**
     * Makes an estimate from a (form) project: its answers' line items, grouped by form group, priced from its list.
     */
    private Res generateEstimate(Req r) {
        JsonObject source = project(r, r.q("projectId"));
        if (source == null) {
            return error(404, "No project " + r.q("projectId"));
        }
        JsonObject info = r.json().getAsJsonObject();
        JsonObject estimate = new JsonObject();
        for (String key : new String[]{"EstimatorId", "EstimateTypeId", "JobBegan", "JobCompleted", "Jurisdiction", "MyPricingId",
                "AllowableListId", "PriceListName", "SharedPriceListName", "Latitude", "Longitude"}) {
            set(estimate, key, get(source, key));
        }
        for (String key : new String[]{"FileNumber", "GrossLivingArea", "Street", "City", "State", "Zip"}) {
            set(estimate, key, get(info, key) != null ? get(info, key) : get(source, key));
        }
        set(estimate, "Name", r.q("name"));
        set(estimate, "ProfileId", new JsonPrimitive(r.qInt("profileId", 0)));
        set(estimate, "IsNewProject", new JsonPrimitive(true));
        JsonObject answers = get(info, "FormAnswers") != null ? obj(info, "FormAnswers") : obj(source, "FormAnswers");
        JsonArray groups = arr(estimate, "Groups");
        for (Map.Entry<String, JsonElement> header : obj(answers, "Groups").entrySet()) {
            int count = 0;
            for (Map.Entry<String, JsonElement> instance : obj(header.getValue().getAsJsonObject(), "GroupInstances").entrySet()) {
                JsonObject group = new JsonObject();
                String label = controlLabel(str(source, "FormId"), header.getKey());
                set(group, "Name", label + (++count > 1 ? " " + count : ""));
                JsonArray lineItems = arr(group, "LineItems");
                for (Map.Entry<String, JsonElement> answer : obj(instance.getValue().getAsJsonObject(), "Answers").entrySet()) {
                    for (JsonObject optionAnswer : objs(answer.getValue().getAsJsonObject(), "FormOptionAnswers")) {
                        for (JsonObject answerItem : objs(optionAnswer, "LineItems")) {
                            lineItems.add(estimateLineItem(estimate, answerItem, lineItems.size() + 1));
                        }
                    }
                }
                groups.add(group);
            }
        }
        if (groups.size() == 0) {
            JsonObject group = new JsonObject();
            set(group, "Name", "Group 1");
            groups.add(group);
        }
        return postProject(r, estimate);
    }

    private JsonObject estimateLineItem(JsonObject estimate, JsonObject answerItem, int order) {
        JsonObject lineItem = new JsonObject();
        for (String key : new String[]{"Category", "Selector", "Description", "Unit"}) {
            set(lineItem, key, get(answerItem, key));
        }
        String activity = str(answerItem, "Activity") == null ? "+" : str(answerItem, "Activity");
        double quantity;
        try {
            quantity = Double.parseDouble(String.valueOf(str(answerItem, "Calculation")));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        Double price = unitPrice(str(estimate, "PriceListName"), str(answerItem, "Category"), str(answerItem, "Selector"), activity);
        set(lineItem, "ActivitySymbol", activity);
        set(lineItem, "Quantity", new JsonPrimitive(quantity));
        set(lineItem, "UnitPrice", new JsonPrimitive(price == null ? 0 : price));
        set(lineItem, "OrderedId", new JsonPrimitive(order));
        return lineItem;
    }

    private String controlLabel(String formId, String controlId) {
        for (JsonObject form : objs(mSeed, "Forms")) {
            for (JsonObject control : objs(form, "Controls")) {
                if (String.valueOf(formId).equalsIgnoreCase(str(form, "Id")) && controlId.equals(str(control, "Id"))) {
                    return str(control, "Label");
                }
            }
        }
        return "Group";
    }

    /**
     * Totals from the stored line items: quantity times unit price, each category's labour minimum, the project's
     * MyPricing adjustment and the state's sales tax on the material part.
     */
    private Res totals(Req r) {
        JsonObject project = project(r, r.q("projectId"));
        double subtotal = 0;
        double taxable = 0;
        Map<String, Double> byCategory = new TreeMap<>();
        for (JsonObject group : project == null ? new ArrayList<JsonObject>() : objs(project, "Groups")) {
            for (JsonObject lineItem : objs(group, "LineItems")) {
                double total = num(lineItem, "Quantity") * num(lineItem, "UnitPrice");
                String category = String.valueOf(str(lineItem, "Category")).toUpperCase(Locale.US);
                String activity = String.valueOf(str(lineItem, "ActivitySymbol"));
                subtotal += total;
                byCategory.merge(category, total, Double::sum);
                taxable += activity.equals("M") ? total : "+&".contains(activity) ? total * materialShare(category) : 0;
            }
        }
        double laborMinimums = 0;
        for (Map.Entry<String, Double> category : byCategory.entrySet()) {
            JsonElement entry = get(obj(mSeed, "Categories"), category.getKey());
            double minimum = entry == null ? 0 : num(entry.getAsJsonObject(), "LaborMinimum");
            laborMinimums += category.getValue() > 0 && category.getValue() < minimum ? minimum - category.getValue() : 0;
        }
        double adjustment = 0;
        for (JsonObject pricing : objs(mSeed, "MyPricing")) {
            if (project != null && str(pricing, "Id").equalsIgnoreCase(String.valueOf(str(project, "MyPricingId")))) {
                adjustment = num(pricing, "Adjustment");
            }
        }
        JsonElement rate = project == null || str(project, "State") == null ? null : get(obj(mSeed, "SalesTax"), str(project, "State"));
        double adjustments = cents((subtotal + laborMinimums) * adjustment);
        double tax = cents(taxable * (rate == null ? 0 : rate.getAsDouble()));
        JsonObject totals = new JsonObject();
        totals.addProperty("SubTotal", cents(subtotal));
        totals.addProperty("LaborMinimusTotal", cents(laborMinimums));
        totals.addProperty("AdjustmentsTotal", adjustments);
        totals.addProperty("SalesTax", tax);
        totals.addProperty("GrandTotal", cents(cents(subtotal) + cents(laborMinimums) + adjustments + tax));
        return ok(totals);
    }

    // endregion

    // region forms

    /**
     * Form group instances and answers of a form project, kept in its FormAnswers
     * (Groups[headerId].GroupInstances[groupInstanceId].Answers[controlId]).
     */
    private Res formAnswers(Req r) {
        JsonObject project = project(r, r.q("projectId"));
        String headerId = r.q("headerId");
        String instanceId = r.q("groupInstanceId");
        if (project == null || headerId == null || instanceId == null) {
            return error(404, "No project " + r.q("projectId") + " or no group given");
        }
        JsonObject header = obj(obj(obj(project, "FormAnswers"), "Groups"), headerId);
        set(header, "Id", headerId);
        JsonObject instances = obj(header, "GroupInstances");
        if (r.method.equals("DELETE")) {
            instances.remove(instanceId);
        } else {
            if (!instances.has(instanceId)) {
                JsonObject instance = new JsonObject();
                set(instance, "Id", instanceId);
                set(instance, "HeaderId", headerId);
                set(instance, "OrderId", new JsonPrimitive(instances.size()));
                instances.add(instanceId, instance);
            }
            if (r.method.equals("PUT")) {
                JsonObject answer = r.json().getAsJsonObject();
                strip(answer, FORM_LOCAL, true);
                obj(instances.get(instanceId).getAsJsonObject(), "Answers").add(String.valueOf(str(answer, "ControlId")), answer);
            }
        }
        set(project, "LastModifiedDate", now());
        return noContent();
    }

    private static void stripForm(JsonObject project) {
        JsonElement answers = get(project, "FormAnswers");
        if (answers != null) {
            strip(answers, FORM_LOCAL, true);
        }
    }

    // endregion

    // region images

    private Res addImage(Req r) {
        JsonObject project = project(r, r.q("projectId"));
        if (project == null) {
            return error(404, "No project " + r.q("projectId"));
        }
        Object[] part = multipartPart(r, "data");
        if (part == null) {
            return error(400, "A multipart part named data is required");
        }
        String fileName = (String) part[0];
        JsonObject image = new JsonObject();
        set(image, "Id", newId());
        set(image, "ProjectImageId", newId());
        set(image, "ProjectId", get(project, "Id"));
        set(image, "Name", fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName);
        set(image, "FormKey", r.q("formKey"));
        set(image, "ContentType", (String) part[1]);
        table("Images").put(str(image, "Id"), image);
        mImageFiles.put(str(image, "Id"), (byte[]) part[2]);
        return ok(image);
    }

    private Res projectImages(Req r) {
        JsonArray images = new JsonArray();
        JsonObject project = project(r, r.q("projectId"));
        for (JsonObject image : table("Images").values()) {
            if (project != null && str(project, "Id").equals(str(image, "ProjectId"))) {
                images.add(image);
            }
        }
        return ok(images);
    }

    private JsonObject image(Req r) {
        JsonObject project = project(r, r.q("projectId"));
        for (JsonObject image : table("Images").values()) {
            if (project != null && str(project, "Id").equals(str(image, "ProjectId"))
                    && (r.q("imageId").equals(str(image, "Id")) || r.q("imageId").equals(str(image, "ProjectImageId")))) {
                return image;
            }
        }
        return null;
    }

    /**
     * The uploaded file, for the image paths ImageHelper loads (&thumbnail=true gets the same file).
     */
    private Res imageFile(Req r) {
        JsonObject image = image(r);
        return image == null ? error(404, "No image " + r.q("imageId"))
                : new Res(200, String.valueOf(str(image, "ContentType")), mImageFiles.get(str(image, "Id")));
    }

    /**
     * The header image of a price list item (LineItem.getImageDescriptionPath): its category's image.
     */
    private Res itemImage(Req r) {
        byte[] image = item(r.q("cat"), r.q("sel")) == null ? null : mItemImages.get(r.q("cat").toUpperCase(Locale.US));
        return image == null ? error(404, "No image for " + r.q("cat") + " " + r.q("sel")) : new Res(200, "image/png", image);
    }

    private Res deleteImage(Req r) {
        JsonObject image = r.q("imageId") == null ? null : image(r);
        if (image == null) {
            return error(404, "No image " + r.q("imageId"));
        }
        table("Images").remove(str(image, "Id"));
        mImageFiles.remove(str(image, "Id"));
        return noContent();
    }

    /**
     * The named part of a multipart/form-data body: {file name, content type, bytes}, or null.
     */
    private static Object[] multipartPart(Req r, String name) {
        String type = String.valueOf(r.contentType);
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(r.body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(r.body, blankLine, start);
            int next = indexOf(r.body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(r.body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + name + "\"")) {
                String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                String partType = headers.replaceAll("(?s).*Content-Type: *([^\\r\\n]*).*", "$1");
                return new Object[]{fileName.equals(headers) ? name : fileName, partType.equals(headers) ? "image/jpeg" : partType,
                        Arrays.copyOfRange(r.body, headersEnd + 4, next)};
            }
            start = next + 2;
        }
        return null;
    }

    // endregion

    // region JSON and other helpers

    private Map<String, JsonObject> table(String name) {
        Map<String, JsonObject> table = mTables.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            mTables.put(name, table);
        }
        return table;
    }

    private static Set<String> lower(String... keys) {
        Set<String> set = new HashSet<>();
        for (String key : keys) {
            set.add(key.toLowerCase(Locale.US));
        }
        return set;
    }

    private static String key(JsonObject o, String key) {
        for (String name : o.keySet()) {
            if (name.equalsIgnoreCase(key)) {
                return name;
            }
        }
        return null;
    }

    private static JsonElement get(JsonObject o, String key) {
        String name = key(o, key);
        return name == null || o.get(name).isJsonNull() ? null : o.get(name);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.getAsBoolean();
    }

    /**
     * Sets a value under the key as the object already spells it; null, or the epoch date that a diff sends for a
     * cleared date, removes it.
     */
    private static void set(JsonObject o, String key, JsonElement value) {
        String name = key(o, key);
        if (name != null) {
            o.remove(name);
        }
        if (value != null && !value.isJsonNull() && !(value.isJsonPrimitive() && EPOCH.equals(value.getAsString()))) {
            o.add(name == null ? key : name, value);
        }
    }

    private static void set(JsonObject o, String key, String value) {
        set(o, key, value == null ? null : new JsonPrimitive(value));
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            set(o, key, e);
        }
        return e.getAsJsonObject();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            set(o, key, e);
        }
        return e.getAsJsonArray();
    }

    private static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = get(o, key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement element : e.getAsJsonArray()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static int indexOf(JsonArray array, String id) {
        for (int i = 0; id != null && i < array.size(); i++) {
            if (id.equalsIgnoreCase(str(array.get(i).getAsJsonObject(), "Id"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the keys (any case) from the element and, if deep, from everything in it.
     */
    private static void strip(JsonElement element, Set<String> keys, boolean deep) {
        if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (String name : new ArrayList<>(o.keySet())) {
                if (keys.contains(name.toLowerCase(Locale.US))) {
                    o.remove(name);
                } else if (deep) {
                    strip(o.get(name), keys, true);
                }
            }
        } else if (element.isJsonArray() && deep) {
            for (JsonElement child : element.getAsJsonArray()) {
                strip(child, keys, true);
            }
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static Map<String, String> decode(String text, boolean lowerKeys) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String pair : text.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    map.put(lowerKeys ? name.toLowerCase(Locale.US) : name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    // endregion
}
