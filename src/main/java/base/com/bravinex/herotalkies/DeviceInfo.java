package base.com.bravinex.herotalkies;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Facts about this device and app build that requests send and screens show.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static boolean isTv(Context context) {
        UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** "androidtv" on a television, else "android". */
    public static String getPlatformName(Context context) {
        return isTv(context) ? "androidtv" : "android";
    }

    /** "tv", "tablet" (smallest width 600dp or more) or "mobile". */
    public static String getDeviceType(Context context) {
        if (isTv(context)) return "tv";
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "mobile";
    }

    /** The version name, with the version code in brackets when withBuild is true. */
    public static String getAppVersion(Context context, boolean withBuild) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String name = info.versionName != null ? info.versionName : "";
            return withBuild ? name + " (" + info.versionCode + ")" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** e.g. "Android 9". */
    public static String getOsName(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** A stable id of this device for this app (ANDROID_ID), or "unknown". */
    public static String getDeviceId2(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "unknown";
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        String model = Build.MODEL != null ? Build.MODEL : "";
        return model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : (manufacturer + " " + model).trim();
    }

    public static String getUrlEncodedDeviceName(Context context) {
        try {
            return URLEncoder.encode(getDeviceName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /** True when an su binary is present, as on a rooted device. */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** Device, OS and app lines for a support e-mail. */
    public static String describeDevice(Context context) {
        return "\n\n----\nDevice: " + getDeviceName()
                + "\nOS: " + getOsName(context) + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp version: " + getAppVersion(context, true)
                + "\nPlatform: " + getPlatformName(context) + " / " + getDeviceType(context);
    }

    /** True when GET_ACCOUNTS is granted; otherwise asks for it with requestCode and returns false. */
    public static boolean ensureAccountsPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
        return false;
    }

    /** The name of the first Google account on the device, or null. */
    public static String getGoogleAccountName(Activity activity) {
        try {
            Account[] accounts = android.accounts.AccountManager.get(activity).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
