package base.com.bravinex.herotalkies;

import base.com.bravinex.herotalkies.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all analytics-related methods. Used internally by SDK.
 */
public class AnalyticsTracker {


	/**
	 * Identifies the logged-in user with the analytics platform using its user-ID
	 */
	public static void identifyUser() {
		// Does nothing unless analytics is configured and a user is logged in.
		if (HerotalkiesSdk.getInstance().analytics != null && HerotalkiesSdk
				.isLoggedIn()) {
			com.mixpanel.android.mpmetrics.MixpanelAPI mixpanel = HerotalkiesSdk
					.getInstance().analytics;
			User user = HerotalkiesSdk.getCurrentUser();
			mixpanel.identify(user.id);
			mixpanel.getPeople().identify(user.id);
			// A failed put is ignored, so userData may be sent with fewer fields.
			JSONObject userData = new JSONObject();
			try {
				userData.put("$email", user.email);
				userData.put("$name", user.name);
				userData.put("User ID", user.id);
				userData.put("Device type", DeviceInfo
						.getDeviceType(HerotalkiesSdk.getInstance().context));
			} catch (JSONException e) {
			}
			mixpanel.registerSuperProperties(userData);
			mixpanel.getPeople().set("$email", user.email);
			mixpanel.getPeople().set("$name", user.name);
			mixpanel.getPeople().set("User ID", user.id);
			mixpanel.getPeople().set("Device type", DeviceInfo
					.getDeviceType(HerotalkiesSdk.getInstance().context));
			// Passes the SDK's GCM sender ID.
			mixpanel.getPeople().initPushHandling(
					HerotalkiesSdk.getInstance().getGcmSenderId());
		}
	}

	/**
	 * Registers the GCM ID to the analytics platform for push notifications
	 *
	 * @param registrationId The registration ID to register
	 */
	public static void registerPushToken(String registrationId) {
		// Null IDs are ignored, as is the case where analytics is not configured.
		if (registrationId != null && HerotalkiesSdk
				.getInstance().analytics != null) {
			HerotalkiesSdk.getInstance().analytics.getPeople().setPushRegistrationId
					(registrationId);
		}
	}

	/**
	 * Tracks when landing page is loaded up
	 */
	public static void trackLandingPageLoaded() {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			JSONObject properties = new JSONObject();
			// Sends an empty property set.
			HerotalkiesSdk.getInstance().analytics.track("Landing Page Loaded", properties);
		}
	}

	/**
	 * Tracks when start trial button is clicked
	 *
	 * @param page The source page where button was clicked
	 */
	public static void trackStartTrialClick(String page) {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			JSONObject properties = new JSONObject();
			try {
				properties.put("page", page);
				properties.put("Device type", DeviceInfo
						.getDeviceType(HerotalkiesSdk.getInstance().context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HerotalkiesSdk.getInstance().analytics.track("Clicked Start Trial Button", properties);
		}
	}

	/**
	 * Tracks when a new account is created
	 *
	 * @param user The {@link User} object which is created
	 */
	public static void trackAccountCreated(User user) {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			JSONObject properties = new JSONObject();
			com.mixpanel.android.mpmetrics.MixpanelAPI mixpanel = HerotalkiesSdk
					.getInstance().analytics;
			mixpanel.getPeople().set("$email", user.email);
			mixpanel.getPeople().set("$name", user.name);
			mixpanel.getPeople().set("User ID", user.id);
			// The event carries no properties. The user fields are only passed through the calls
			// above.
			HerotalkiesSdk.getInstance().analytics.track("Account Created",
					properties);
		}
	}

	/**
	 * Does nothing.
	 */
	public static void trackUserChanged(User user) {
	}

	/**
	 * Forgets the identified user, so later events are anonymous until identifyUser runs again.
	 */
	public static void reset() {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			HerotalkiesSdk.getInstance().analytics.reset();
		}
	}

	/**
	 * Tracks when user selects a subscription plan
	 *
	 * @param planName The name of subscription plan selected
	 */
	public static void trackPlanSelected(String planName) {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			JSONObject properties = new JSONObject();
			try {
				properties.put("Plan Selected", planName);
				properties.put("Device type", DeviceInfo
						.getDeviceType(HerotalkiesSdk.getInstance().context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HerotalkiesSdk.getInstance().analytics.track("Plan Selected", properties);
		}
	}

	/**
	 * Tracks when user reaches payment page
	 *
	 * @param planId The subscription plan selected
	 * @param referralCode The referral code, if any, used by user
	 * @param promoCode The promo code, if any, used by user
	 */
	public static void trackPaymentPage(String planId, String referralCode, String
			promoCode) {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			JSONObject properties = new JSONObject();
			try {
				properties.put("Payment Method", "card");
				properties.put("Plan Selected", planId);
				if(referralCode != null) {
					// Key sent as spelled. Changing the spelling sends a different property name.
					properties.put("Refferal Code", referralCode);
				}
				if(promoCode != null) {
					properties.put("Promo Code", promoCode);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HerotalkiesSdk.getInstance().analytics.track("Payment Page", properties);
		}
	}

	/**
	 * Tracks when user reaches thank-you page
	 */
	public static void trackThankYouPage() {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			JSONObject properties = new JSONObject();
			HerotalkiesSdk.getInstance().analytics.track("Thankyou Page", properties);
		}
	}

	/**
	 * Tracks when user opens a push notification
	 *
	 * @param campaignId The campaign ID of push notification
	 * @param messageId The message ID of push notification
	 */
	public static void trackPushOpen(String campaignId, String messageId) {
		if (HerotalkiesSdk.getInstance().analytics != null) {
			JSONObject properties = new JSONObject();
			try {
				// A null or non-numeric campaignId throws. It is caught below and no event is
				// sent.
				properties.put("campaign_id", Long.valueOf(campaignId).longValue());
				if(messageId != null) {
					properties.put("message_id", Long.valueOf(messageId).longValue());
				}
				properties.put("message_type", "push");
				// Sent inside the try, so a bad messageId also drops the event.
				HerotalkiesSdk.getInstance().analytics.track("$app_open", properties);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
