/*
 * Connects each view field of TVHomeActivity to the view with the matching id under a root view,
 * and later clears those fields. The constructor looks up every id through ButterKnife's Utils. A
 * missing view, or one of the wrong type, makes the lookup throw IllegalStateException naming the
 * field. unbind reverses the constructor and may run only once.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds the activity whose fields it filled, until unbind is called.
 */
public class TVHomeActivity_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, which marks the bindings as cleared.
     */
    private TVHomeActivity target;

    @UiThread
    public TVHomeActivity_ViewBinding(TVHomeActivity target, View source) {
        this.target = target;

        target.movieDetailHolder = Utils.findRequiredView(source, R.id.movieDetailHolder, "field 'movieDetailHolder'");
        target.settingDetailHolder = Utils.findRequiredView(source, R.id.settingDetailHolder, "field 'settingDetailHolder'");
        target.playListDetailHolder = Utils.findRequiredView(source, R.id.playListDetailHolder, "field 'playListDetailHolder'");
        target.tv_tvSettingTitle = Utils.findRequiredViewAsType(source, R.id.tv_tvSettingTitle, "field 'tv_tvSettingTitle'", TextView.class);
        target.tv_tvSettingDESC = Utils.findRequiredViewAsType(source, R.id.tv_tvSettingDESC, "field 'tv_tvSettingDESC'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
        // The field name differs from its id here: movieBgImage is bound to tv_ivOverlay.
        target.movieBgImage = Utils.findRequiredViewAsType(source, R.id.tv_ivOverlay, "field 'movieBgImage'", ImageView.class);
        target.tv_ivShadeTvOverlay = Utils.findRequiredViewAsType(source, R.id.tv_ivShadeTvOverlay, "field 'tv_ivShadeTvOverlay'", ImageView.class);
        target.tv_tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_tvTitle, "field 'tv_tvTitle'", TextView.class);
        target.tv_playListTitle = Utils.findRequiredViewAsType(source, R.id.tv_playListTitle, "field 'tv_playListTitle'", TextView.class);
        target.tv_playListCount = Utils.findRequiredViewAsType(source, R.id.tv_playListCount, "field 'tv_playListCount'", TextView.class);
        target.tv_playListDuration = Utils.findRequiredViewAsType(source, R.id.tv_playListDuration, "field 'tv_playListDuration'", TextView.class);
        target.tvhd = Utils.findRequiredViewAsType(source, R.id.tvhd, "field 'tvhd'", TextView.class);
        target.tvcc = Utils.findRequiredViewAsType(source, R.id.tvcc, "field 'tvcc'", TextView.class);
        target.tvSound = Utils.findRequiredViewAsType(source, R.id.tvSound, "field 'tvSound'", TextView.class);
        target.tv_tvGenreLinLay = Utils.findRequiredViewAsType(source, R.id.tv_tvGenreLinLay, "field 'tv_tvGenreLinLay'", LinearLayout.class);
        target.tv_tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_tvDuration, "field 'tv_tvDuration'", TextView.class);
        target.tv_tvYear = Utils.findRequiredViewAsType(source, R.id.tv_tvYear, "field 'tv_tvYear'", TextView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
        target.tvStory = Utils.findRequiredViewAsType(source, R.id.tvStory, "field 'tvStory'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TVHomeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.movieDetailHolder = null;
        target.settingDetailHolder = null;
        target.playListDetailHolder = null;
        target.tv_tvSettingTitle = null;
        target.tv_tvSettingDESC = null;
        target.progressBar = null;
        target.movieBgImage = null;
        target.tv_ivShadeTvOverlay = null;
        target.tv_tvTitle = null;
        target.tv_playListTitle = null;
        target.tv_playListCount = null;
        target.tv_playListDuration = null;
        target.tvhd = null;
        target.tvcc = null;
        target.tvSound = null;
        target.tv_tvGenreLinLay = null;
        target.tv_tvDuration = null;
        target.tv_tvYear = null;
        target.ratingBar = null;
        target.tvStory = null;
    }
}
