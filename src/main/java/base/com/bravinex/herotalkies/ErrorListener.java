package base.com.bravinex.herotalkies;

/**
 * Callback interface for response errors.
 */
public interface ErrorListener {
    /**
     * Called when an error has occurred.
     */
    public void onError(HerotalkiesError error);
}
