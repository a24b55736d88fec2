package host;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A television's launcher starting the app's LEANBACK_LAUNCHER activity (run by {@link AppHost}). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvLaunch {
    @Test
    public void launch() throws Exception {
        Launcher.launch("tv.com.bravinex.herotalkies.activity.TVSplashscreenActivity", Intent.CATEGORY_LEANBACK_LAUNCHER);
    }
}
