/*
 * Reads a user JSON object once in the constructor into public and package fields, falling back to
 * related fields when keys are missing. It keeps the source object so toJson can hand it back for
 * storage. Several fields copy another under a second name, and the access flags take their
 * defaults down a chain that starts at premium. The getters for plan type and subscription status
 * both return the manage-subscription code, not the string fields with similar names.
 */
package base.com.bravinex.herotalkies.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user, from the "user" object of a login, registration or session reply:
 * {"id","user_id","name","display_name","user_name","email","authentication_token","country",
 * "country_id","premium","subscribed","has_full_access","has_tv_access","can_download",
 * "subscription_status","active_subscription","plan_name","plan_type","plan_level","account_type",
 * "user_type","manage_subscription_type","trial_days","trial_end_date","days_remaining",
 * "plan_price","renew_key","needs_migration"}.
 * Only "id" and "authentication_token" are required. A user without a subscription has
 * premium false, no active subscription and subscription_status "No Subscription Found".
 * manage_subscription_type says what managing the plan means: 0 open the account page, 1 renew
 * the subscription, 2 choose a new plan.
 */
public class User {
    public static final String NO_SUBSCRIPTION = "No Subscription Found";

    public String id;
    public String userId;
    public String name;
    public String displayName;
    public String userName;
    public String email;
    public String authToken;
    public String userToken;
    public String country;
    public String countryId;
    public boolean premium;
    public boolean subscribed;
    public boolean hasFullAccess;
    public boolean allAccess;
    public boolean hasAccess;
    public boolean hasTvAccess;
    public boolean canDownload;
    public boolean downloadAllowed;
    public String subscriptionStatus = NO_SUBSCRIPTION;
    public String activeSubscription;
    public String planName = "";
    public String planType = "";
    public String plan = "";
    public String accountType = "";
    public String userType = "";
    public String renewKey;
    public boolean needsMigration;
    int planLevel;
    /**
     * Defaults to 2, choose a new plan, both here and when the reply omits the key.
     */
    int manageSubscriptionType = 2;
    int trialDays;
    String trialEndDate;
    int daysRemaining;
    String planPrice = "";

    /**
     * The exact object passed in, kept so toJson returns it unchanged.
     */
    private final JSONObject json;

    public User(JSONObject json) throws JSONException {
        this.json = json;
        id = json.getString("id");
        // A missing or null user_id reuses id, so userId is never null after construction.
        userId = json.isNull("user_id") ? id : json.getString("user_id");
        authToken = json.getString("authentication_token");
        userToken = authToken;
        name = json.isNull("name") ? null : json.getString("name");
        displayName = json.isNull("display_name") ? name : json.getString("display_name");
        email = json.isNull("email") ? null : json.getString("email");
        // userName falls back to email, which may itself be null.
        userName = json.isNull("user_name") ? email : json.getString("user_name");
        country = json.isNull("country") ? null : json.getString("country");
        countryId = json.isNull("country_id") ? null : json.getString("country_id");
        // Access flags chain their defaults. With only {"premium":true}, subscribed,
        // hasFullAccess, allAccess, hasAccess and hasTvAccess all become true, while canDownload
        // stays false because its default does not follow premium.
        premium = json.optBoolean("premium", false);
        subscribed = json.optBoolean("subscribed", premium);
        hasFullAccess = json.optBoolean("has_full_access", premium);
        allAccess = hasFullAccess;
        hasAccess = hasFullAccess;
        hasTvAccess = json.optBoolean("has_tv_access", hasFullAccess);
        canDownload = json.optBoolean("can_download", false);
        downloadAllowed = canDownload;
        if (!json.isNull("subscription_status")) subscriptionStatus = json.getString("subscription_status");
        if (!json.isNull("active_subscription")) activeSubscription = json.getString("active_subscription");
        if (!json.isNull("plan_name")) planName = json.getString("plan_name");
        if (!json.isNull("plan_type")) planType = json.getString("plan_type");
        // plan is copied after plan_type is read, so it holds the reply's value, or "" when the
        // key is absent.
        plan = planType;
        if (!json.isNull("account_type")) accountType = json.getString("account_type");
        if (!json.isNull("user_type")) userType = json.getString("user_type");
        planLevel = json.optInt("plan_level", 0);
        manageSubscriptionType = json.optInt("manage_subscription_type", 2);
        trialDays = json.optInt("trial_days", 0);
        trialEndDate = json.isNull("trial_end_date") ? null : json.getString("trial_end_date");
        daysRemaining = json.optInt("days_remaining", 0);
        if (!json.isNull("plan_price")) planPrice = json.getString("plan_price");
        renewKey = json.isNull("renew_key") ? null : json.getString("renew_key");
        needsMigration = json.optBoolean("needs_migration", false);
    }

    /** The JSON this user was read from, for keeping it between runs. */
    public JSONObject toJson() {
        return json;
    }

    public int getPlanLevel() {
        return planLevel;
    }

    /** What managing the plan means: 0 account page, 1 renew, 2 new plan. */
    public int getPlanType() {
        // Despite its name, this returns manageSubscriptionType, the same number as
        // getSubscriptionStatus and getManageSubscriptionType.
        return manageSubscriptionType;
    }

    public int getSubscriptionStatus() {
        return manageSubscriptionType;
    }

    public int getManageSubscriptionType() {
        return manageSubscriptionType;
    }

    public int getTrialDays() {
        return trialDays;
    }

    /** trial_end_date ("yyyy-MM-dd..."), or today plus the trial days when absent. */
    public Date getTrialEndDate() {
        // Only the first 10 characters are parsed; a shorter string or a parse failure falls
        // through to the computed date.
        if (trialEndDate != null && trialEndDate.length() >= 10) {
            try {
                // Locale.US keeps the digit pattern independent of the device language; the result
                // is midnight in the default time zone.
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(trialEndDate.substring(0, 10));
            } catch (ParseException ignored) {
            }
        }
        // With no usable end date and trialDays 7, this returns seven days from now at the current
        // time of day; with 0 trial days it is simply now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, trialDays);
        return calendar.getTime();
    }

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public String getPlanPrice() {
        return planPrice;
    }
}
