/*
 * Butter Knife binding for the playlist activity. The constructor looks up each bound id in the
 * source view and assigns it to the matching activity field. A missing or wrongly typed view makes
 * the lookup fail with a message naming the field. unbind sets every field back to null.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TVBrowsePlayListsActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null target marks the bindings as already cleared.
   */
  private TVBrowsePlayListsActivity target;

  @UiThread
  public TVBrowsePlayListsActivity_ViewBinding(TVBrowsePlayListsActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.movieBgImage = Utils.findRequiredViewAsType(source, R.id.tv_ivOverlay, "field 'movieBgImage'", ImageView.class);
    target.tv_ivShadeTvOverlay = Utils.findRequiredViewAsType(source, R.id.tv_ivShadeTvOverlay, "field 'tv_ivShadeTvOverlay'", ImageView.class);
    target.tv_playListTitle = Utils.findRequiredViewAsType(source, R.id.tv_playListTitle, "field 'tv_playListTitle'", TextView.class);
    target.tv_playListCount = Utils.findRequiredViewAsType(source, R.id.tv_playListCount, "field 'tv_playListCount'", TextView.class);
    target.tv_playListDuration = Utils.findRequiredViewAsType(source, R.id.tv_playListDuration, "field 'tv_playListDuration'", TextView.class);
    target.playListDetailHolder = Utils.findRequiredViewAsType(source, R.id.playListDetailHolder, "field 'playListDetailHolder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TVBrowsePlayListsActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because the target was cleared on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.movieBgImage = null;
    target.tv_ivShadeTvOverlay = null;
    target.tv_playListTitle = null;
    target.tv_playListCount = null;
    target.tv_playListDuration = null;
    target.playListDetailHolder = null;
  }
}
