package com.bravinex.herotalkies.deeplink;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Entry for links to the web site: hands the link to DeepLinkResolver with the navigator for the
 * device (the TV screens on a television, the phone screens with home under them otherwise) and
 * closes once the destination is opened.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        boolean television = "app".startsWith("tv")
                || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        DeepLinkNavigator navigator = television ? new TvNavigator() : new BackStackNavigator();
        new DeepLinkResolver(this, navigator, true).handleUri(getIntent().getData());
    }
}
