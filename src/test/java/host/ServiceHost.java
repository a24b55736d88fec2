package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part for the app's own services under the start (a shadow of every context of the
 * app, given to the launch classes): a service that the app starts is created on the main thread
 * and given each start through onStartCommand, so an IntentService does its work on its worker
 * thread; a bindService to one of the app's services connects to that service's binder. As on a
 * device there is one instance per service, created by the first start or bind and destroyed once
 * it is stopped (stopService, or stopSelf after its last start) and nothing is bound. Intents for
 * anything that the manifest doesn't declare as the app's service go on to {@link DeviceContext}
 * and Robolectric's recording.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceHost extends DeviceContext {
    private static final Map<ComponentName, Running> running = new HashMap<>();

    /** A running service: its start ids, its binder once asked for, and the connections bound to it. */
    private static final class Running {
        final Service service;
        final List<ServiceConnection> connections = new ArrayList<>();
        Intent bindIntent;
        IBinder binder;
        boolean started;
        int lastStartId;

        Running(Service service) {
            this.service = service;
        }
    }

    @Resetter
    public static void reset() {
        running.clear();
    }

    @Implementation
    protected ComponentName startService(Intent intent) {
        final ComponentName name = appService(intent);
        if (name == null) return super.startService(intent);
        final Intent start = new Intent(intent);
        onMainThread(() -> {
            Running r = running(name, start);
            r.started = true;
            r.service.onStartCommand(start, 0, ++r.lastStartId);
        });
        return name;
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        final ComponentName name = appService(intent);
        if (name == null) return super.stopService(intent);
        onMainThread(() -> {
            Running r = running.get(name);
            if (r != null) {
                r.started = false;
                destroyWhenIdle(name, r);
            }
        });
        return true;
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        final ComponentName name = appService(intent);
        if (name == null) return super.bindService(intent, connection, flags);
        final Intent bind = new Intent(intent);
        onMainThread(() -> {
            Running r = running(name, bind);
            if (r.bindIntent == null) {
                r.bindIntent = bind;
                r.binder = r.service.onBind(bind);
            }
            r.connections.add(connection);
            connection.onServiceConnected(name, r.binder);
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        for (final Map.Entry<ComponentName, Running> entry : running.entrySet()) {
            if (entry.getValue().connections.remove(connection)) {
                onMainThread(() -> destroyWhenIdle(entry.getKey(), entry.getValue()));
                return;
            }
        }
        super.unbindService(connection);
    }

    /** Called by the launcher between runs of the main looper: a stopSelf after a service's last start stops it. */
    static void stopSelfStopped() {
        for (Map.Entry<ComponentName, Running> entry : new ArrayList<>(running.entrySet())) {
            Running r = entry.getValue();
            if (r.started && shadowOf(r.service).isStoppedBySelf() && shadowOf(r.service).getStopSelfId() == r.lastStartId) {
                r.started = false;
                destroyWhenIdle(entry.getKey(), r);
            }
        }
    }

    /** The component of one of the app's own services that the intent names, or null. */
    private static ComponentName appService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) return null;
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static Running running(ComponentName name, Intent intent) {
        Running r = running.get(name);
        if (r == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name.getClassName());
                r = new Running(Robolectric.buildService(type, intent).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("[host] creating service " + name.getClassName());
            running.put(name, r);
            r.service.onCreate();
        }
        return r;
    }

    private static void destroyWhenIdle(ComponentName name, Running r) {
        if (r.started || !r.connections.isEmpty() || running.get(name) != r) return;
        running.remove(name);
        if (r.bindIntent != null) r.service.onUnbind(r.bindIntent);
        r.service.onDestroy();
        System.out.println("[host] destroyed service " + name.getClassName());
    }

    /** As the system does, a service's callbacks run on the main thread, after the call that asked for them. */
    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
