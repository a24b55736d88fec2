/*
 * Cast expanded-controller screen, opened from the notification, whose options menu adds a Cast
 * route button.
 */
package com.bravinex.herotalkies.htplayer.CastFunctions;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.bravinex.herotalkies.htplayer.R;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the base menu, then inflates this screen's items and wires the route button to its
        // menu item.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu,
                R.id.media_route_menu_item);
        return true;
    }

}
