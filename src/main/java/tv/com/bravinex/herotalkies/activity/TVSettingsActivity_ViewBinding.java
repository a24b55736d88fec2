/*
 * ButterKnife binding for TVSettingsActivity. The constructor looks up each view by id in the
 * given root and assigns it to the matching field of the activity; unbind clears those fields
 * again. findRequiredViewAsType fails when a view is missing or has another type, so the layout
 * must contain all seven ids with matching classes.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bravinex.herotalkies.R;

public class TVSettingsActivity_ViewBinding implements Unbinder {

    private TVSettingsActivity target;

    @UiThread
    public TVSettingsActivity_ViewBinding(TVSettingsActivity target, View view) {
        // Kept so that unbind can reach the same activity. It is set to null after the first
        // unbind.
        this.target = target;
        target.switchSubtitles = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.switchSubtitles, "field 'switchSubtitles'", Switch.class);
        target.switchSound = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.switchSound, "field 'switchSound'", Switch.class);
        target.tv_playBackSettings = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_playBackSettings, "field 'tv_playBackSettings'", RelativeLayout.class);
        target.tv_tvPlaybackQuality = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_tvPlaybackQuality, "field 'tv_tvPlaybackQuality'", TextView.class);
        target.tv_advancedSettings = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_advancedSettings, "field 'tv_advancedSettings'", TextView.class);
        target.tv_logout = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_logout, "field 'tv_logout'", TextView.class);
        target.tv_tvAppVersionName = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_tvAppVersionName, "field 'tv_tvAppVersionName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TVSettingsActivity target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's view fields are nulled so they no longer point at views from the bound
        // layout.
        target.switchSubtitles = null;
        target.switchSound = null;
        target.tv_playBackSettings = null;
        target.tv_tvPlaybackQuality = null;
        target.tv_advancedSettings = null;
        target.tv_logout = null;
        target.tv_tvAppVersionName = null;
    }
}
