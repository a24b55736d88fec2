/*
 * A Volley retry policy allowing one attempt that times out after 20 seconds.
 */
package base.com.bravinex.herotalkies;

import com.android.volley.DefaultRetryPolicy;

public class LongRetryPolicy extends DefaultRetryPolicy {
	public LongRetryPolicy() {
		// no retry, 20s timeout
		super(20 * 1000, 0, 1f);
	}
}
