package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A television's launcher starting the app's LEANBACK_LAUNCHER activity (run by {@link AppHost}). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = ServiceHost.class)
public class TvLaunch {
    @Test
    public void launch() throws Exception {
        // A television reports its UI mode; Robolectric's UiModeManager doesn't follow the qualifier.
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Launcher.launch("tv.com.bravinex.herotalkies.activity.TVSplashscreenActivity", Intent.CATEGORY_LEANBACK_LAUNCHER);
    }
}
