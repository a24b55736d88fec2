package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import base.com.bravinex.herotalkies.ApiUrls;
import server.BackendServer;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
        // The replacement's images come over https with its self-signed certificate. The JVM reads
        // javax.net.ssl.trustStore once, and a download that Maven made before the start (a first
        // run's plugin) has already set up its default TLS, so the start trusts the store itself.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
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
