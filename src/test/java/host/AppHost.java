package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import base.com.bravinex.herotalkies.ApiUrls;
import server.BackendServer;

/**
 * Plays the host's part: starts the backend replacement on loopback, points the app's base URL at
 * it, then starts the app the way a phone's or a TV's launcher would, under Robolectric (which
 * builds its sandbox only under its runner, so this runs one runner class).
 *
 * <pre>
 * mvn -q test-compile exec:java [-Dtv] [-Dactivity=class] [-Dextras=k=v,k=v] [-Ddata=URI] [-Dseconds=8] [-Dpng=target/start.png]
 * </pre>
 */
public class AppHost {
    public static void main(String[] args) throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, backend.baseUrl());
        Class<?> run = Boolean.getBoolean("tv") || "".equals(System.getProperty("tv")) ? TvLaunch.class : PhoneLaunch.class;
        Result result = new JUnitCore().run(Request.aClass(run));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
