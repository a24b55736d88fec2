/*
 * Stand-in for the Google Cast framework's SessionProvider (for session kinds besides Cast; the
 * app supplies none).
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class SessionProvider {

    protected SessionProvider(Context context, String category) {
    }
}
