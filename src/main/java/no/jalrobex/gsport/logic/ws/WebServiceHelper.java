/*
 * Wraps every remote call the app makes: deal and tip requests to a signed deals service, account
 * and store requests to a members service, and video lookups on YouTube. Public methods build an
 * ordered HttpParams map, then go through getFromWS (adds an MD5 hash parameter) or getFromUserWS
 * (adds fixed service parameters and the operation name). Both end in get, which builds the query
 * string, runs the request on one shared client, checks the HTTP status and optionally the
 * service's error code, and parses the body with Gson. Parsed JSON types are then turned into
 * domain objects such as Coupon, Store and Tip.
 */
package no.jalrobex.gsport.logic.ws;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import no.jalrobex.gsport.domain.Category;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.HolderUserAndStores;
import no.jalrobex.gsport.domain.RedeemState;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.domain.json.JsonCoupon;
import no.jalrobex.gsport.domain.json.JsonResponseRedeemed;
import no.jalrobex.gsport.domain.json.JsonResponseStores;
import no.jalrobex.gsport.domain.json.JsonResponseTipsAndCategories;
import no.jalrobex.gsport.domain.json.JsonResponseUser;
import no.jalrobex.gsport.domain.json.JsonResultResponse;
import no.jalrobex.gsport.domain.json.YouTubeVideo;
import no.jalrobex.gsport.utilities.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class WebServiceHelper {

	private static final String TAG = "G-Sport.HTTP";
    /**
     * Coupon dates are sent as day-month-year, with a two-digit day and month and a four-digit
     * year.
     */
    private static final SimpleDateFormat DATE_FORMATTER_COUPON = new SimpleDateFormat("dd-MM-yyyy");

    private static WebServiceHelper instance = null;

    /**
     * Lazily creates the single shared instance on first call; every later call returns that same
     * object, so all requests share one client and one Gson.
     */
    public static WebServiceHelper getInstance() {
        if (instance == null) instance = new WebServiceHelper();
        return instance;
    }

    /**
     * Backed by a thread-safe connection manager, so this one client can serve requests from
     * several threads.
     */
    private final DefaultHttpClient mHttpClient;
    private final Gson mGson;

    /** Creates a new instance. */
    private WebServiceHelper() {
        BasicHttpParams params = new BasicHttpParams();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain and TLS schemes are registered on their default ports, so URLs without an explicit
        // port resolve to 80 and 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        mHttpClient = new DefaultHttpClient(cm, params);
        mGson = new Gson();
    }

    private static boolean isStatusOk(int status) {
        // Integer division maps the whole 2xx range to 2, so 200 and 204 pass while 199 and 301
        // fail.
        return status / 100 == 2;
    }

    private String parseResponse(HttpResponse httpResponse) throws IOException, ProtocolException {
        int status = httpResponse.getStatusLine().getStatusCode();
        // The body is read before the status check, so the entity is consumed even when an error
        // is thrown.
        String result = EntityUtils.toString(httpResponse.getEntity());

        if (!isStatusOk(status)) {
            Log.e(TAG, "Server error response: " + status);
            throw new ProtocolException(status);
        }

        return result;
    }

    /**
     * Only a parsed error type that differs from OK causes a failure; an empty array, or a body
     * that parses neither as an array nor as an object, passes silently.
     */
    private void checkUserResponse(String response) throws ProtocolException {
        ResponseErrorType errorType;
        try {
            // try get result as an array
            JsonResultResponse[] result = mGson.fromJson(response, JsonResultResponse[].class);
            if (result == null || result.length == 0) return;
            // With an array response, only the first element's error type is looked at.
            errorType = result[0].getErrorType();
        } catch (Exception e) {
            try {
                // try get result as an object
                errorType = mGson.fromJson(response, JsonResultResponse.class).getErrorType();
            } catch (Exception e1) {
                // we couldn't get an error type - skip the check
                return;
            }
        }
        if (errorType != ResponseErrorType.OK) {
            throw new ProtocolException(errorType);
        }
    }

    /**
     * The digest input is a fixed prefix, then the URL, then each parameter value in insertion
     * order; keys are not included. Reordering the puts in a caller changes the hash.
     */
    private String buildSignature(String url, HttpParams params) {
        StringBuilder data = new StringBuilder("SIGNATURE_SALT_PLACEHOLDER");
        data.append(url);
        if (params != null) {
            // HttpParams keeps insertion order, which keeps this loop in step with the
            // query-string order built in get.
            for (String key : params.keySet()) {
                data.append(params.get(key));
            }
        }
        return StringUtils.md5(data.toString());
    }

    private static final String SERVER = System.getProperty("gsport.server", "http://deals.example/application/2296");

    private static final String URL_CURRENT_TIPS = SERVER + "/current-tips";
    private static final String URL_ARCHIVED_TIPS = SERVER + "/archived-tips";
    private static final String URL_DEALS_NEAREST = SERVER + "/regular-deal/near-you";
    private static final String URL_DEALS_REGULAR = SERVER + "/regular-deal";
    private static final String URL_DEALS_REDEEM_REGULAR = SERVER + "/redeem-regular-deal";
    private static final String URL_DEALS_WELCOME = SERVER + "/get-welcome-deal";
    private static final String URL_DEALS_REDEEM_WELCOME = SERVER + "/redeem-welcome-deal";
    private static final String URL_DEALS_BIRTHDAY = SERVER + "/get-birthday-deal";
    private static final String URL_DEALS_REDEEM_BIRTHDAY = SERVER + "/redeem-birthday-deal";


    private static final String URL_YOUTUBE_ENTRY = System.getProperty("gsport.server.youtube", "http://gdata.youtube.com/feeds/api/videos/%s?alt=jsonc&v=2");

    private static final String SERVER_USER = System.getProperty("gsport.server.user", "http://members.example/webservices/");

    private static final String PARAM_EMAIL = "e-mail";
    private static final String PARAM_PASSWORD = "cpsw";
    private static final String SERVICE_USER_GET = "GetCustomer";
    private static final String SERVICE_USER_ADD = "AddCustomer";
    private static final String SERVICE_USER_RESTORE = "SendCustomerPassword";
    private static final String SERVICE_USER_STORE_GET_ALL = "GetStores";
    private static final String SERVICE_USER_STORE_REMOVE = "RemoveCustomerStore";
    private static final String SERVICE_USER_STORE_ADD = "AddCustomerStore";

    private <T> T getFromWS(String url, HttpParams params, Class<T> responseClass) throws IOException, ProtocolException {
        // The hash is computed before "hash" is added, so it never covers itself. A null map is
        // signed as URL only and then replaced, so the request still carries the hash.
        String hash = buildSignature(url, params);
        if (params == null) params = new HttpParams();
        params.put("hash", hash);
        // Error-code checking is off for this service; only the HTTP status and JSON parsing can
        // fail the call.
        return get(url, params, responseClass, false);
    }

    private <T> T getFromUserWS(String serviceName, HttpParams params, Class<T> responseClass) throws IOException, ProtocolException {
        if (params == null) params = new HttpParams();
        // These fixed entries are put after the caller's own entries, so they come last in the
        // query. A caller key with the same name would be overwritten.
        params.put("id", "SERVICE_ID_PLACEHOLDER");
        params.put("user", "SERVICE_USER_PLACEHOLDER");
        params.put("psw", "SERVICE_PASSWORD_PLACEHOLDER");
        params.put("op", serviceName);
        // The user service is not signed, but its response body is checked for an error code
        // before parsing.
        return get(SERVER_USER, params, responseClass, true);
    }

    /**
     * Throws ProtocolException for a non-2xx status, an empty body, a service error code (when
     * checkError is set) or malformed JSON; network failures come through as IOException.
     */
    private <T> T get(String url, HttpParams params, Class<T> responseClass, boolean checkError) throws IOException, ProtocolException {
        if (params != null) {
            // create url with query params
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            boolean isFirst = true;
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (isFirst) {
                    isFirst = false;
                    urlBuilder.append('?');
                } else {
                    urlBuilder.append('&');
                }
                // Only values are URL-encoded; keys go in as written, so they must already be
                // valid in a query. For example, {"lat"→"59.9", "lon"→"10.7"} becomes
                // "?lat=59.9&lon=10.7".
                urlBuilder.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            url = urlBuilder.toString();
        }

        HttpGet httpGet = new HttpGet(url);

        // the query holds credentials, so only host and path are logged
        Log.d(TAG, "GET REQUEST: " + httpGet.getURI().getHost() + httpGet.getURI().getPath());

        // GET
        String response = parseResponse(mHttpClient.execute(httpGet));
        // An empty body is treated as a protocol failure before any JSON parsing is attempted.
        if (response.length() == 0) throw new ProtocolException();

        if (checkError) checkUserResponse(response);

        T object = null;
        try {
            object = mGson.fromJson(response, responseClass);
        } catch (JsonSyntaxException e) {
            // Gson syntax errors are rethrown as ProtocolException, so callers handle one checked
            // type for bad server data.
            throw new ProtocolException(e.getMessage());
        }
        return object;
    }

    //--------------------------------
    // Categories
    //--------------------------------

    public List<Category> listCategories() throws IOException, ProtocolException {
        // Current tips are grouped under their categories; the request has no parameters other
        // than the hash.
        return getFromWS(URL_CURRENT_TIPS, null, JsonResponseTipsAndCategories.class).toCategoriesWithTips();
    }

    //--------------------------------
    // Tips
    //--------------------------------

    public List<Tip> listArchivedTips(String search) throws IOException, ProtocolException {
        HttpParams params = new HttpParams();
        // A null or empty search term sends no "search" key, so the request carries only the hash.
        if (search != null && search.length() > 0) {
            params.put("search", search);
        }
        return getFromWS(URL_ARCHIVED_TIPS, params, JsonResponseTipsAndCategories.class).toTipsWithCategories();
    }

    //--------------------------------
    // Coupons
    //--------------------------------

    /**
     * @return a list of stores specified by the server
     */
    public List<Store> listStores() throws IOException, ProtocolException {
        // The store list comes from the members service, so it goes through its error-code check.
        return getFromUserWS(SERVICE_USER_STORE_GET_ALL, null, JsonResponseStores.class).getStores();
    }

    /**
     * No Async!
     *
     * @return list of coupons of the given type
     */
    public List<Coupon> listCoupons(Coupon.CouponType type, User user, List<Store> userStores) throws IOException, ProtocolException {
        // With no user, this returns an empty list and makes no request.
        if (user == null) return new ArrayList<Coupon>(0);

        HttpParams params = new HttpParams();
        params.put("customer_id", user.getId());

        String url;
        switch (type) {
            case REGULAR:
                url = URL_DEALS_REGULAR;
                // When userStores is null, no "store_id" key is sent at all; an empty list still
                // sends one, built from a zero-length array.
                if (userStores != null) {
                    int size = userStores.size();
                    int[] storeIds = new int[size];
                    for (int i = 0; i < size; i++) {
                        storeIds[i] = userStores.get(i).getId();
                    }
                    params.put("store_id", StringUtils.toString(storeIds));
                }
                break;
            case WELCOME:
                url = URL_DEALS_WELCOME;
                // The welcome deal is requested with the user's registration date in the coupon
                // date format.
                params.put("regdate", DATE_FORMATTER_COUPON.format(user.getRegistrationDate()));
                break;
            case BIRTHDAY:
                url = URL_DEALS_BIRTHDAY;
                // A missing birthday simply leaves out "birthdate"; the request is still made.
                if (user.getBirthday() != null) {
                    params.put("birthdate", DATE_FORMATTER_COUPON.format(user.getBirthday()));
                }
                break;
            default:
                // Any other type, including NEAREST, returns an empty list without a request;
                // nearest deals go through listNearestCoupons.
                return new ArrayList<Coupon>(0);
        }

        return listCoupons(url, params, type);
    }

    /**
     * @return a list of coupons in nearness to the user
     */
    public List<Coupon> listNearestCoupons(User user, double lat, double lon) throws IOException, ProtocolException {
        HttpParams params = new HttpParams();
        params.put("customer_id", user.getId());
        // Coordinates are sent as Java's decimal text form of the doubles, for example 59.91
        // becomes "59.91".
        params.put("lat", String.valueOf(lat));
        params.put("lon", String.valueOf(lon));

        List<Coupon> list = listCoupons(URL_DEALS_NEAREST, params, Coupon.CouponType.NEAREST);

        // filter and remove posters
        Iterator<Coupon> iter = list.iterator();
        while (iter.hasNext()) {
            Coupon c = iter.next();
            if (c.isPoster()) {
                iter.remove();
            }
        }

        return list;
    }

	/**
	* No Async!
	*
	* @return a generic list of items given in the url, uses GSON parsing for retrieving list
	*/
	private List<Coupon> listCoupons(String url, HttpParams params, Coupon.CouponType type) throws IOException, ProtocolException {
		// A fresh ArrayList is always returned, so callers may change it, even when the server
		// returns nothing.
		List<Coupon> coupons = new ArrayList<Coupon>();
		JsonCoupon[] jsonCoupons = getFromWS(url, params, JsonCoupon[].class);

		if (jsonCoupons == null || jsonCoupons.length == 0) {
			return coupons;
		}

		for (JsonCoupon jCoupon : jsonCoupons) {
			Coupon coupon = jCoupon.copyTo(new Coupon());
			// Each coupon is tagged with the type the caller asked for, which redeemCoupon later
			// uses to pick an endpoint.
			coupon.setType(type);
			coupons.add(coupon);
		}

		return coupons;
	}

    /**
     * Marks the given coupon as redeemed.
     */
    public boolean redeemCoupon(RedeemState redeemState) throws IOException, ProtocolException {
        HttpParams params = new HttpParams();
        params.put("customer_id", redeemState.getUserId());

        // Both times are sent as String.valueOf text; device_date is taken at the moment of the
        // call, while redeem_date comes from the stored state.
        params.put("redeem_date", String.valueOf(redeemState.getRedeemTime()));
        params.put("device_date", String.valueOf(System.currentTimeMillis()));
        params.put("deal_id", String.valueOf(redeemState.getCouponId()));

        String url = null;
        switch (redeemState.getCouponType()) {
            case REGULAR:
            // Nearest-deal coupons share the regular redeem endpoint.
            case NEAREST:
                url = URL_DEALS_REDEEM_REGULAR;
                break;
            case WELCOME:
                url = URL_DEALS_REDEEM_WELCOME;
                break;
            case BIRTHDAY:
                url = URL_DEALS_REDEEM_BIRTHDAY;
                break;
            default:
                break;
        }

        // A type with no redeem endpoint is reported as redeemed without any request.
        return url == null ? true : getFromWS(url, params, JsonResponseRedeemed.class).isRedeemed();
    }

    //--------------------------------
    // User
    //--------------------------------

    public HolderUserAndStores login(String email, String password) throws IOException, ProtocolException {
        HttpParams params = new HttpParams();
        params.put(PARAM_EMAIL, email);
        params.put(PARAM_PASSWORD, password);
        // The service's response is turned into a holder of user and stores; a missing user counts
        // as a failed login.
        HolderUserAndStores holder = getFromUserWS(SERVICE_USER_GET, params, JsonResponseUser.class).getAll();
        if (holder.user == null) {
            throw new ProtocolException();
        }

        // keep email and password in user
        holder.user.setEmail(email);
        holder.user.setPassword(password);

        return holder;
    }

    public HolderUserAndStores register(String email, String password, String name, String zip, Date birthday) throws IOException, ProtocolException {
        // A local formatter in the same pattern as DATE_FORMATTER_COUPON formats the birth date.
        SimpleDateFormat birthDateFormatter = new SimpleDateFormat("dd-MM-yyyy");

        HttpParams params = new HttpParams();
        params.put(PARAM_EMAIL, email);
        params.put(PARAM_PASSWORD, password);
        params.put("name", name);
        params.put("zip", zip);
        params.put("birthdate", birthDateFormatter.format(birthday));

        HolderUserAndStores holder = getFromUserWS(SERVICE_USER_ADD, params, JsonResponseUser.class).getAll();
        // Same rule as login: no user in the response means failure.
        if (holder.user == null) {
            throw new ProtocolException();
        }

        // keep email and password in user
        holder.user.setEmail(email);
        holder.user.setPassword(password);

        return holder;
    }


    public void restorePassword(String email) throws IOException, ProtocolException {
        HttpParams params = new HttpParams();
        params.put(PARAM_EMAIL, email);
        // The parsed result is discarded; failure is reported only through the exceptions from get
        // and checkUserResponse.
        getFromUserWS(SERVICE_USER_RESTORE, params, JsonResultResponse[].class);
    }

    /** Removes the given stores server side. */
    public void removeStores(User user, List<Store> stores) throws IOException, ProtocolException {
        // Sends one request per store; an empty list sends nothing, and a failure part way leaves
        // the stores already handled changed on the server.
        for (Store s : stores) {
            HttpParams params = new HttpParams();
            params.put(PARAM_EMAIL, user.getEmail());
            params.put(PARAM_PASSWORD, user.getPassword());
            params.put("store", String.valueOf(s.getId()));
            getFromUserWS(SERVICE_USER_STORE_REMOVE, params, JsonResultResponse[].class);
        }
    }

    /** Adds the given stores server side. */
    public void addStores(User user, List<Store> stores) throws IOException, ProtocolException {
        // Same per-store loop as removeStores, so a partial failure can leave some stores added.
        for (Store s : stores) {
            HttpParams params = new HttpParams();
            params.put(PARAM_EMAIL, user.getEmail());
            params.put(PARAM_PASSWORD, user.getPassword());
            params.put("store", String.valueOf(s.getId()));
            getFromUserWS(SERVICE_USER_STORE_ADD, params, JsonResultResponse[].class);
        }
    }

    //--------------------------------
    // YouTube video
    //--------------------------------

    public YouTubeVideo getYouTubeEntry(String url) throws IOException, ProtocolException {
        YouTubeVideo video = null;

        // Only URLs containing "youtube.com" with a "v" query parameter lead to a request;
        // anything else returns null.
        if (url != null && url.contains("youtube.com")) {
            String videoId = Uri.parse(url).getQueryParameter("v");

            if (videoId != null) {
                HttpGet httpGet = new HttpGet(String.format(URL_YOUTUBE_ENTRY, videoId));
                // This path skips parseResponse, the signature and the service parameters; the raw
                // body goes straight to YouTubeVideo.parse.
                String response = EntityUtils.toString(mHttpClient.execute(httpGet).getEntity());
                video = new YouTubeVideo().parse(response);
            }
        }

        return video;
    }

    /**
     * A http parameter map.
     */
    static class HttpParams extends LinkedHashMap<String, String> {
        /**
         * Extends LinkedHashMap so iteration follows insertion order, which fixes both the
         * query-string order and the signature input order.
         */
        private static final long serialVersionUID = 1L;
    }
}
