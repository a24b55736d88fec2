/*
 * Holds request field names as string constants so callers share one spelling per key, e.g. devId
 * gives "dev_id". The fields are public static and not final, so a reassignment changes the key
 * for every later use.
 */
package base.com.bravinex.herotalkies;

public class RequestParams {
    public static String provider = "provider";
    public static String uid = "uid";
    public static String gender = "gender";
    public static String profilePicture = "profile_picture";
    public static String email = "email";
    public static String password = "password";
    public static String devType = "dev_type";
    public static String devModel = "dev_model";
    public static String osVersion = "os_v";
    public static String devId = "dev_id";
    public static String appVersion = "app_ver";
    public static String devName = "dev_name";
    public static String name = "name";
    public static String dob = "dob";
    public static String id = "id";
    public static String status = "status";
    public static String target = "target";
    public static String authenticationToken = "authentication_token";
    public static String count = "count";


    public static String overlayUrl = "overlay_url";
    public static String thumbnailUrl = "thumbnail_url";

    /**
     * Keeps camelCase, unlike the snake_case keys above, and goes out exactly as written.
     */
    public static String batteryLevel = "batteryLevel";

}
