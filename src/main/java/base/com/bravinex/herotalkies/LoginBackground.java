/*
 * Maps the activity's orientation to one of two fixed login background image URLs;
 * loginBackgroundUrl only forwards to backgroundUrlFor.
 */
package base.com.bravinex.herotalkies;

import android.app.Activity;
import android.content.res.Configuration;

public class LoginBackground {

	public static String backgroundUrlFor(Activity activity) {
		String backgroundUrl = null;
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			backgroundUrl = "https://media.example/Images/Device/Android/Mobile/login_potrait_bg.jpg";
		} else {
			// Every non-portrait orientation, including undefined, ends up here.
			backgroundUrl = "https://media.example/Images/Device/Android/Mobile/login_landscape_bg.jpg";
		}

		return backgroundUrl;
	}

	public static String loginBackgroundUrl(Activity activity) {
		return backgroundUrlFor(activity);
	}
}
