/*
 * Butter Knife binding for TVPlaylistDetailActivity: the constructor finds each annotated view
 * under the given root and stores it in the matching activity field, and unbind sets those fields
 * back to null so the views are no longer held by the activity.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TVPlaylistDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks the binding as already released.
   */
  private TVPlaylistDetailActivity target;

  /**
   * findRequiredViewAsType throws when an id is missing from the layout or its view has another
   * type, and the field name string goes into that message.
   */
  @UiThread
  public TVPlaylistDetailActivity_ViewBinding(TVPlaylistDetailActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.movieBgImage = Utils.findRequiredViewAsType(source, R.id.tv_ivOverlay, "field 'movieBgImage'", ImageView.class);
    target.tv_ivShadeTvOverlay = Utils.findRequiredViewAsType(source, R.id.tv_ivShadeTvOverlay, "field 'tv_ivShadeTvOverlay'", ImageView.class);
    target.tv_playListTitle = Utils.findRequiredViewAsType(source, R.id.tv_playListTitle, "field 'tv_playListTitle'", TextView.class);
    target.tv_playListCount = Utils.findRequiredViewAsType(source, R.id.tv_playListCount, "field 'tv_playListCount'", TextView.class);
    target.tv_playListDuration = Utils.findRequiredViewAsType(source, R.id.tv_playListDuration, "field 'tv_playListDuration'", TextView.class);
    target.ll_playButtonContainer = Utils.findRequiredViewAsType(source, R.id.ll_playButtonContainer, "field 'll_playButtonContainer'", LinearLayout.class);
    target.playIcon = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'playIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TVPlaylistDetailActivity target = this.target;
    // A second unbind fails at once with an exception instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.movieBgImage = null;
    target.tv_ivShadeTvOverlay = null;
    target.tv_playListTitle = null;
    target.tv_playListCount = null;
    target.tv_playListDuration = null;
    target.ll_playButtonContainer = null;
    target.playIcon = null;
  }
}
