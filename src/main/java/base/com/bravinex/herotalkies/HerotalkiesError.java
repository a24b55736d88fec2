package base.com.bravinex.herotalkies;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An error handed to ErrorListener. It is built either from a title and a user-facing message, or
 * from the failure that caused it (a VolleyError, a parse exception, a search error or another
 * HerotalkiesError) and an optional user-facing message. getDefaultMessage gives the text to show.
 */
public class HerotalkiesError extends Exception {

    public static final String GENERIC_MESSAGE = "Oops something went wrong!";

    private final String defaultMessage;

    public HerotalkiesError(String title, String defaultMessage) {
        super(title);
        this.defaultMessage = defaultMessage;
    }

    public HerotalkiesError(Throwable cause, String defaultMessage) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.defaultMessage = defaultMessage;
    }

    /**
     * The message given at construction; without one, a text derived from the cause: the
     * server's own error message when its reply carries one, a connection or server text for
     * network failures, the title, or a generic text.
     */
    public String getDefaultMessage() {
        if (defaultMessage != null) return defaultMessage;
        Throwable cause = getCause();
        if (cause instanceof HerotalkiesError) return ((HerotalkiesError) cause).getDefaultMessage();
        if (cause instanceof VolleyError) return messageFor((VolleyError) cause);
        if (cause == null && getMessage() != null) return getMessage();
        return GENERIC_MESSAGE;
    }

    private static String messageFor(VolleyError error) {
        String serverMessage = serverMessage(error);
        if (serverMessage != null) return serverMessage;
        if (error instanceof TimeoutError) return "The server took too long to respond. Please try again.";
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return "Please check your internet connection and try again.";
        }
        if (error instanceof AuthFailureError) return "Your session has expired. Please log in again.";
        if (error instanceof ServerError) return "Server error. Please try again later.";
        if (error instanceof ParseError) return GENERIC_MESSAGE;
        return GENERIC_MESSAGE;
    }

    /** Reads {"error":"text"} or {"error":{"message":"text"}} from the reply body, if present. */
    private static String serverMessage(VolleyError error) {
        if (error.networkResponse == null || error.networkResponse.data == null) return null;
        try {
            JSONObject body = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            Object e = body.opt("error");
            if (e instanceof JSONObject) {
                String m = ((JSONObject) e).optString("message", null);
                return m == null || m.isEmpty() ? null : m;
            }
            if (e instanceof String && !((String) e).isEmpty()) return (String) e;
        } catch (JSONException ignored) {
        }
        return null;
    }
}
