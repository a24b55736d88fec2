package host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's part for every test and start (robolectric.properties): a bindService to a service
 * that no package on the device has is refused, as Android refuses it. Robolectric would accept
 * it and connect nothing, and a caller waiting for the binder (the Facebook SDK asks for Google
 * Play's advertising id service) would wait on one of AsyncTask's pool threads for ever.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceContext extends ShadowContextImpl {
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) == null) return false;
        return super.bindService(intent, connection, flags);
    }
}
