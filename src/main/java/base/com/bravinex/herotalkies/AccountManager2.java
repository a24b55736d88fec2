/*
 * Keeps the signed-in user and sign-in provider and builds Volley string requests for the account
 * endpoints; nothing is sent until the caller queues the returned request. The constructor
 * restores the user from shared preferences. Sign-in and registration replies store the user
 * through saveUser before the callback runs. Status replies refresh it through updateUser or drop
 * it through clearUser. Methods that need a session put currentUser's authToken into the URL; when
 * nobody is signed in they report to the error listener and return null instead of a request, so
 * callers must handle a null result. provider is static, so isFacebookSignedIn needs no instance
 * but reflects the last manager constructed or signed in.
 */
package base.com.bravinex.herotalkies;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import base.com.bravinex.herotalkies.model.Settings2;
import base.com.bravinex.herotalkies.model.User;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The session service (HerotalkiesSdk.sessionManager): sign-in, registration, sign-out, password
 * reset, referral codes, session and subscription checks, plan prices and purchase. Each method
 * returns a Volley request for the caller to queue, like ApiClient's.
 *
 * The signed-in User is kept in memory and in shared preferences, so it survives a restart.
 * Account replies are {"user":{...},"valid":bool,"subscribed":bool,"subscription_expired":bool}
 * (see User for the user's keys); errors come as {"error":{"message":"..."}} or {"error":"..."}
 * with a 4xx status.
 */
public class AccountManager2 {

    private static final String PREFS = "herotalkies_session";
    private static final String KEY_USER = "user";
    private static final String KEY_PROVIDER = "provider";

    /**
     * Shared by all instances; each constructor overwrites it with the stored value. volatile
     * makes a write on one thread visible to reads on another.
     */
    private static volatile String provider;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Null while signed out.
     */
    private User currentUser;

    public AccountManager2(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The provider is read even when the stored user turns out unreadable; the catch below
        // removes only the user key.
        provider = prefs.getString(KEY_PROVIDER, null);
        String stored = prefs.getString(KEY_USER, null);
        if (stored != null) {
            try {
                // Parses the same JSON that saveUser writes through toJson.
                currentUser = new User(new JSONObject(stored));
            } catch (JSONException e) {
                Timber.e(e, "Stored user unreadable");
                prefs.edit().remove(KEY_USER).apply();
            }
        }
    }

    /** The signed-in user, or null. */
    public User getCurrentUser() {
        return currentUser;
    }

    /** True when the signed-in user came through Facebook. */
    public static boolean isFacebookSignedIn() {
        // "facebook" is the provider string that loginWithFacebook hands to signIn; a null
        // provider gives false.
        return "facebook".equals(provider);
    }

    private void saveUser(User user, String signInProvider) {
        currentUser = user;
        provider = signInProvider;
        // The fields change at once, while apply writes the preferences asynchronously, so getters
        // see the new user before the write finishes.
        prefs.edit().putString(KEY_USER, user.toJson().toString()).putString(KEY_PROVIDER, signInProvider).apply();
    }

    /** Keeps the sign-in provider, takes the server's newer view of the user. */
    private void updateUser(User user) {
        saveUser(user, provider);
    }

    private void clearUser() {
        currentUser = null;
        provider = null;
        prefs.edit().remove(KEY_USER).remove(KEY_PROVIDER).apply();
    }

    // ========== SIGN IN / REGISTER ==========

    public Request login(Activity activity, String email, String password, String deviceToken,
                         final Callbacks.UserFlagsCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : login");
        Map<String, String> params = deviceParams(deviceToken);
        params.put(RequestParams.email, email);
        params.put(RequestParams.password, password);
        // Password sign-in is stored with the provider "email".
        return signIn(ApiUrls.LOGIN_URL, params, "email", callback, errorListener);
    }

    /** fbUser is the Graph "me" object: id, name, email, gender, birthday, picture.data.url. */
    public Request loginWithFacebook(Activity activity, JSONObject fbUser, GraphResponse response, String deviceUserName,
                                     final Callbacks.UserFlagsCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : loginWithFacebook");
        Map<String, String> params = deviceParams(deviceUserName);
        params.put(RequestParams.provider, "facebook");
        // Each pair maps a request parameter to a Graph field. isNull is also true for a missing
        // key, so a user without "birthday", for example, sends no dob parameter.
        String[][] fields = {{RequestParams.uid, "id"}, {RequestParams.email, "email"}, {RequestParams.name, "name"},
                {RequestParams.gender, "gender"}, {RequestParams.dob, "birthday"}};
        for (String[] field : fields) {
            if (!fbUser.isNull(field[1])) params.put(field[0], fbUser.optString(field[1]));
        }
        JSONObject picture = fbUser.optJSONObject("picture");
        // The picture URL is read from picture.data.url and sent only when both objects are
        // present.
        if (picture != null && picture.optJSONObject("data") != null) {
            params.put(RequestParams.profilePicture, picture.optJSONObject("data").optString("url"));
        }
        return signIn(ApiUrls.SOCIAL_LOGIN_URL, params, "facebook", callback, errorListener);
    }

    public Request loginWithGoogle(Activity activity, GoogleSignInAccount account, String deviceUserName,
                                   final Callbacks.UserFlagsCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : loginWithGoogle");
        Map<String, String> params = deviceParams(deviceUserName);
        params.put(RequestParams.provider, "google");
        // The Google id is always sent; email, name and photo are added only when the account has
        // them.
        params.put(RequestParams.uid, account.getId());
        if (account.getEmail() != null) params.put(RequestParams.email, account.getEmail());
        if (account.getDisplayName() != null) params.put(RequestParams.name, account.getDisplayName());
        if (account.getPhotoUrl() != null) {
            params.put(RequestParams.profilePicture, account.getPhotoUrl().toString());
        }
        return signIn(ApiUrls.SOCIAL_LOGIN_URL, params, "google", callback, errorListener);
    }

    /**
     * The user is stored before onResult(user, subscribed, subscriptionExpired).
     */
    private Request signIn(String url, Map<String, String> params, final String signInProvider,
                           final Callbacks.UserFlagsCallback callback, final ErrorListener errorListener) {
        return formRequest(Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    // getJSONObject throws when "user" is missing, so a reply without a user
                    // reaches errorListener and nothing is stored.
                    User user = new User(response.getJSONObject("user"));
                    // The user is stored before identifyUser and the callback, so both see the new
                    // session.
                    saveUser(user, signInProvider);
                    AnalyticsTracker.identifyUser();
                    if (callback != null) {
                        // When the reply has no "subscribed", the user's own subscribed flag is
                        // used; subscription_expired defaults to false.
                        callback.onResult(user, response.optBoolean("subscribed", user.subscribed),
                                response.optBoolean("subscription_expired", false));
                    }
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
    }

    /** The new user is then signed in. */
    public Request register(Activity activity, String email, String fullName, String password, String deviceUserName,
                            final Callbacks.UserCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : register");
        Map<String, String> params = deviceParams(deviceUserName);
        params.put(RequestParams.email, email);
        params.put(RequestParams.name, fullName);
        params.put(RequestParams.password, password);
        return formRequest(Request.Method.POST, ApiUrls.REGISTER_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    User user = new User(new JSONObject(body).getJSONObject("user"));
                    // Registration stores the provider as "email", just as password sign-in does.
                    saveUser(user, "email");
                    AnalyticsTracker.trackAccountCreated(user);
                    if (callback != null) callback.onResult(user);
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
    }

    // ========== SIGN OUT / PASSWORD / REFERRAL ==========

    /** Ends the session on the server; the stored user is cleared before onComplete. */
    public Request logout(final Callbacks.StatusCallback2 callback, final ErrorListener errorListener) {
        Timber.d("volly request : logout");
        // With no session, no request is built; the error goes to errorListener and the caller
        // gets null.
        if (currentUser == null) {
            notLoggedIn(errorListener);
            return null;
        }
        // The token is appended directly after LOGOUT_URL, followed by the device id as a further
        // query parameter.
        String url = ApiUrls.LOGOUT_URL + currentUser.authToken + "&" + RequestParams.devId + "=" + DeviceInfo.getDeviceId2(context);
        // Null params means no form body is sent with the DELETE.
        return formRequest(Request.Method.DELETE, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                // The stored user is cleared only on a successful reply; on an error the session
                // stays stored.
                clearUser();
                AnalyticsTracker.reset();
                if (callback != null) callback.onComplete();
            }
        }, errorListener);
    }

    /** Reply {"status":bool}: false for an address no account uses. */
    public Request sendPasswordResetLink(String email, final Callbacks.BooleanCallback2 callback, final ErrorListener errorListener) {
        Timber.d("volly request : sendPasswordResetLink");
        // Needs no session and sends only the email, without the device parameters.
        Map<String, String> params = new HashMap<>();
        params.put(RequestParams.email, email);
        return formRequest(Request.Method.POST, ApiUrls.PASSWORD_RESET_URL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    boolean status = new JSONObject(body).getBoolean("status");
                    if (callback != null) callback.onResult(status);
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
    }

    /**
     * Reply {"friend_name":String,"discount_percent":int}; delivered as Settings2 with enabled
     * true, title the friend's name, value and count the discount percent. An unknown code is a
     * 404. The request is tagged "referral".
     */
    public Request validateReferralCode(String code, final Callbacks.ItemCallback2 callback, final ErrorListener errorListener) {
        Timber.d("volly request : validateReferralCode");
        // The code is URL-encoded and appended to the URL; a null code becomes an empty string.
        Request request = formRequest(Request.Method.GET, ApiUrls.REFERRAL_CODE_URL + encode(code), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    Settings2 referral = new Settings2();
                    referral.enabled = true;
                    referral.title = response.getString("friend_name");
                    referral.count = response.getInt("discount_percent");
                    // For example, a discount_percent of 15 gives count 15 and value "15".
                    referral.value = String.valueOf(referral.count);
                    if (callback != null) callback.onResult(referral);
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
        // The tag lets a caller cancel pending referral checks with the queue's
        // cancelAll("referral").
        request.setTag("referral");
        return request;
    }

    // ========== SESSION AND SUBSCRIPTION CHECKS ==========

    /**
     * onResult(subscribed, valid). An invalid session (valid false or 401) signs the user out.
     */
    public Request validateSession(final Callbacks.BooleanPairCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : validateSession");
        // Shares its handling with checkSubscription; only the URL differs.
        return statusRequest(ApiUrls.VALIDATE_SESSION_URL, callback, errorListener);
    }

    /** onResult(subscribed, valid), as validateSession. */
    public Request checkSubscription(final Callbacks.BooleanPairCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : checkSubscription");
        return statusRequest(ApiUrls.SUBSCRIPTION_STATUS_URL, callback, errorListener);
    }

    /**
     * Same request as checkSubscription.
     */
    public Request fetchSubscriptionStatus(final Callbacks.BooleanPairCallback callback, final ErrorListener errorListener) {
        return checkSubscription(callback, errorListener);
    }

    private Request statusRequest(String baseUrl, final Callbacks.BooleanPairCallback callback,
                                  final ErrorListener errorListener) {
        if (currentUser == null) {
            notLoggedIn(errorListener);
            return null;
        }
        // The token is appended to the base URL, and the GET carries no body.
        return formRequest(Request.Method.GET, baseUrl + currentUser.authToken, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    // A missing "valid" counts as valid, so a reply that only reports the
                    // subscription keeps the session.
                    boolean valid = response.optBoolean("valid", true);
                    boolean active = response.optBoolean("subscribed", false);
                    // A valid reply with a non-null user refreshes the stored user, and an invalid
                    // reply signs out; a valid reply without a user leaves it as it is.
                    if (valid && !response.isNull("user")) {
                        updateUser(new User(response.getJSONObject("user")));
                    } else if (!valid) {
                        clearUser();
                    }
                    // Subscribed is reported only for a valid session. For example, valid false
                    // with subscribed true gives (false, false), and valid true with no
                    // "subscribed" gives (false, true).
                    if (callback != null) callback.onResult(valid && active, valid);
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                if (isUnauthorized(error)) {
                    clearUser();
                    if (callback != null) callback.onResult(false, false);
                } else if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        });
    }

    /** Refreshes the stored user, then onComplete. */
    public Request fetchUserStatus(final Callbacks.StatusCallback2 callback, final ErrorListener errorListener) {
        Timber.d("volly request : fetchUserStatus");
        if (currentUser == null) {
            notLoggedIn(errorListener);
            return null;
        }
        // The reply must contain "user"; otherwise the stored user is kept and errorListener gets
        // the JSON error.
        return formRequest(Request.Method.GET, ApiUrls.USER_STATUS_URL + currentUser.authToken, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    updateUser(new User(new JSONObject(body).getJSONObject("user")));
                    if (callback != null) callback.onComplete();
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
    }

    /** Reply {"update_required":bool} for this platform and app version. */
    public Request checkAppUpdate(Activity activity, final Callbacks.BooleanCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : checkAppUpdate");
        // APP_UPDATE_URL is a format string filled with the URL-encoded platform name and app
        // version, in that order.
        String url = String.format(ApiUrls.APP_UPDATE_URL, encode(DeviceInfo.getPlatformName(context)),
                encode(DeviceInfo.getAppVersion(context, false)));
        return formRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    boolean required = new JSONObject(body).getBoolean("update_required");
                    if (callback != null) callback.onResult(required);
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
    }

    // ========== PLANS ==========

    /**
     * Reply {"currency":String,"plans":[{"id":"basic-monthly","price":number},...]}; onResult(basic,
     * standard, family, currency), each the price of the plan whose id starts with that name.
     */
    public Request requestPlans(final Callbacks.FloatCallback callback, final ErrorListener errorListener) {
        Timber.d("volly request : requestPlans");
        return formRequest(Request.Method.GET, ApiUrls.PLANS_URL, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    org.json.JSONArray plans = response.getJSONArray("plans");
                    // A plan name that does not appear keeps the price 0.
                    float basic = 0, standard = 0, family = 0;
                    for (int i = 0; i < plans.length(); i++) {
                        JSONObject plan = plans.getJSONObject(i);
                        String id = plan.getString("id");
                        float price = (float) plan.getDouble("price");
                        // Matching is by prefix, and a later plan with the same prefix overwrites
                        // an earlier one. For example, basic-monthly at 4.99 followed by
                        // basic-yearly at 49.99 leaves basic at 49.99.
                        if (id.startsWith("basic")) basic = price;
                        else if (id.startsWith("standard")) standard = price;
                        else if (id.startsWith("family")) family = price;
                    }
                    // A missing "currency" throws, so errorListener gets the error and the
                    // callback is never called.
                    if (callback != null) callback.onResult(basic, standard, family, response.getString("currency"));
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
    }

    public Request fetchPlanPrices(final Callbacks.FloatCallback callback, final ErrorListener errorListener) {
        // Same request as requestPlans.
        return requestPlans(callback, errorListener);
    }

    /**
     * Asks the server to subscribe the user to planId. Reply {"message":String,"user":{...}} when
     * the payment went through; a declined payment is an error for errorListener.
     */
    public Request purchasePlan(String planId, final Callbacks.StringCallback2 callback, final ErrorListener errorListener) {
        Timber.d("volly request : purchasePlan");
        if (currentUser == null) {
            notLoggedIn(errorListener);
            return null;
        }
        // The plan id is URL-encoded and added as the plan_id parameter after the token.
        String url = ApiUrls.PURCHASE_PLAN_URL + currentUser.authToken + "&plan_id=" + encode(planId);
        return formRequest(Request.Method.POST, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    // The user is updated before "message" is read, so a reply with a user but no
                    // message still refreshes the session and then reports the JSON error.
                    if (!response.isNull("user")) updateUser(new User(response.getJSONObject("user")));
                    if (callback != null) callback.onResult(response.getString("message"));
                } catch (JSONException e) {
                    if (errorListener != null) errorListener.onError(new HerotalkiesError(e, null));
                }
            }
        }, errorListener);
    }

    // ========== HELPERS ==========

    private Map<String, String> deviceParams(String deviceUserName) {
        // A new map is built on each call, so callers can add their own keys.
        Map<String, String> params = new HashMap<>();
        params.put(RequestParams.devType, DeviceInfo.getDeviceType(context));
        params.put(RequestParams.devModel, DeviceInfo.getDeviceName());
        // A null Build.VERSION.RELEASE is sent as an empty string.
        params.put(RequestParams.osVersion, Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        params.put(RequestParams.devId, DeviceInfo.getDeviceId2(context));
        params.put(RequestParams.appVersion, DeviceInfo.getAppVersion(context, false));
        if (deviceUserName != null) params.put(RequestParams.devName, deviceUserName);
        return params;
    }

    /** A request sending params as a form body (POST/PUT) and reading the reply as a string. */
    private static Request formRequest(int method, String url, final Map<String, String> params,
                                       Response.Listener<String> listener, final ErrorListener errorListener) {
        // Volley errors are wrapped in HerotalkiesError; isUnauthorized reads the HTTP status from
        // the wrapper's getCause().
        StringRequest request = new StringRequest(method, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) errorListener.onError(new HerotalkiesError(error, null));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes this map as a form body only for methods that carry a body, such
                // as POST and PUT; for GET it is unused, and null sends no body.
                return params;
            }
        };
        // Caching is off, so each status or session check reaches the server instead of reading
        // Volley's cache.
        request.setShouldCache(false);
        return request;
    }

    private static boolean isUnauthorized(HerotalkiesError error) {
        if (!(error.getCause() instanceof VolleyError)) return false;
        // networkResponse is null when no HTTP reply arrived, for example on a timeout, so such
        // errors are never treated as 401.
        NetworkResponse response = ((VolleyError) error.getCause()).networkResponse;
        return response != null && response.statusCode == 401;
    }

    private static void notLoggedIn(ErrorListener errorListener) {
        if (errorListener != null) errorListener.onError(new HerotalkiesError("Not logged in user", null));
    }

    private static String encode(String value) {
        try {
            // A null value encodes as the empty string, and spaces become "+". UTF-8 is a charset
            // every Java platform must support, so the catch returns "" only in theory.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
