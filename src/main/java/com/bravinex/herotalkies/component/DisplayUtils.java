/*
 * Static helpers for converting between dp and pixels, formatting minute counts as text, and
 * measuring the navigation bar by comparing the app's usable display size with the full physical
 * size. hasScreenOverflow and getNavigationBarSize both rely on that difference.
 * getBottomBarHeight combines them with a bar height read from resources.
 */
package com.bravinex.herotalkies.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public class DisplayUtils {

    /**
     * Scales by densityDpi/160, so at 320 dpi 10 dp gives 20 px; pxToDp applies the inverse.
     */
    public static float dpToPx(float dpValue, Context context) {
        return dpValue * ((float) context.getResources().getDisplayMetrics().densityDpi / 160);
    }

    public static float pxToDp(float pxValue, Context context) {
        return pxValue / ((float) context.getResources().getDisplayMetrics().densityDpi / 160);
    }


    /**
     * Converts minutes to text: "125" gives hours 2 and min 5, so "2h 5mins", and "45" gives
     * "45mins". Null, empty or non-numeric input keeps the default "1 min".
     */
    public static String formatMinutes(String input) {
        String result = "1 min";
        if (input == null || input.equals(""))
            return result;
        try {
            int value = Integer.parseInt(input);
            int hours = value / 60;
            int min = value % 60;
            if (hours > 0)
                result = hours + "h " + min + "mins";
            else
                result = min + "mins";
        } catch (NumberFormatException ne) {
            //do nothing
        }
        return result;
    }

    /**
     * Converts minutes to clock text with zero-padded minutes: "125" gives "2:05m" and "7" gives
     * "0:07s". Null, empty or non-numeric input returns an empty string.
     */
    public static String formatClock(String input) {
        String result = "";
        if (input == null || input.equals(""))
            return result;
        try {
            int value = Integer.parseInt(input);
            int hours = value / 60;
            int min = value % 60;
            if (hours > 0)
                result = (min < 10) ? (hours + ":0" + min + "m") :
                        (hours + ":" + min + "m");
            else
                result = (min < 10) ? ("0:0" + min + "s") :
                        ("0:" + min + "s");
        } catch (NumberFormatException ne) {
            //do nothing
        }
        return result;

    }

    /**
     * True when the real display is larger than the app's display area in either axis.
     * Multi-window mode always yields false, and that check is skipped below API N, where
     * isInMultiWindowMode does not exist.
     */
    public static boolean hasScreenOverflow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N ||
                !activity.isInMultiWindowMode()) &&
                ((realWidth - displayWidth) > 0 ||
                        (realHeight - displayHeight) > 0));

    }

    /**
     * The right-side case is tested first, so a side bar returns (width difference, 0) with height
     * 0. For example, usable 1080x1920 against real 1080x2040 gives (1080, 120).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, 0);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * API 17 and later use getRealSize, while API 14 to 16 read the raw size by reflection; any
     * reflection failure leaves 0. Below API 14 the point stays (0, 0).
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realSize);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                realSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return realSize;
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getNavigationBarSize(activity).y;
    }

    /**
     * Returns 0 when hasScreenOverflow is false, otherwise the y value from getNavigationBarSize.
     */
    public static int getNavigationBarHeightIfPresent(Activity activity) {
        return (hasScreenOverflow(activity) ? getNavigationBarHeight(activity) : 0);
    }

    /**
     * Works in portrait only; landscape returns 0. The resource value is multiplied by density and
     * rounded up, so 56 at density 2.625 gives 147. The navigation bar height is then added when
     * the screen overflows.
     */
    public static int getBottomBarHeight(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        int barHeight = 0;
        if (activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // only returns the size in portrait, not landscape
            int navigationBarOffset = getNavigationBarHeight(activity);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            float scalingFactor = displaymetrics.density;
            barHeight = (int) Math.ceil(scalingFactor * activity.getResources().getInteger(R.integer.bottomBarHeight));
            if (hasScreenOverflow(activity)) {
                barHeight += navigationBarOffset;
            }

        }

        return barHeight;
    }

    /**
     * Divides by 1.77778 before the dp conversion, so 177 units become about 99.56 dp, which
     * dpToPx then scales.
     */
    public static float designUnitsToPx(int designUnits, Context context) {
        return dpToPx((float) (designUnits / 1.77778), context);
    }

    /**
     * A null activity counts as destroyed; below API 18 only the null check applies.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (Build.VERSION.SDK_INT >= 18)
            return activity == null || activity.isDestroyed();
        else
            return activity == null;
    }


}
