/*
 * Connects the detail screen's progress bar and two background ImageViews to
 * TVMovieInnerDetailActivity by id. ButterKnife.bind in onCreate uses this class. The rating bar
 * is not bound here and is looked up separately. unbind clears the three fields and throws on a
 * second call.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TVMovieInnerDetailActivity_ViewBinding implements Unbinder {
  private TVMovieInnerDetailActivity target;

  @UiThread
  public TVMovieInnerDetailActivity_ViewBinding(TVMovieInnerDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.movieBgImage = Utils.findRequiredViewAsType(source, R.id.tv_ivOverlay, "field 'movieBgImage'", ImageView.class);
    target.tv_ivShadeTvOverlay = Utils.findRequiredViewAsType(source, R.id.tv_ivShadeTvOverlay, "field 'tv_ivShadeTvOverlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    TVMovieInnerDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.movieBgImage = null;
    target.tv_ivShadeTvOverlay = null;
  }
}
