package host;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A phone's launcher starting the app (run by {@link AppHost}, not by the test suite). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ServiceHost.class)
public class PhoneLaunch {
    @Test
    public void launch() throws Exception {
        Launcher.launch("com.bravinex.herotalkies.activity.SplashScreen", Intent.CATEGORY_LAUNCHER);
    }
}
