package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plays the host's part: starts the app the way a phone's or a TV's launcher would, under
 * Robolectric (which builds its sandbox only under its runner, so this runs one runner class).
 *
 * <pre>
 * mvn -q test-compile exec:java [-Dtv] [-Dactivity=class] [-Dextras=k=v,k=v] [-Dseconds=8] [-Dpng=target/start.png]
 * </pre>
 */
public class AppHost {
    public static void main(String[] args) {
        Class<?> run = Boolean.getBoolean("tv") || "".equals(System.getProperty("tv")) ? TvLaunch.class : PhoneLaunch.class;
        Result result = new JUnitCore().run(Request.aClass(run));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
