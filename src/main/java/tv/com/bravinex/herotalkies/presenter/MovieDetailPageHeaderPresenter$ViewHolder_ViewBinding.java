/*
 * Binds the ten views of MovieDetailPageHeaderPresenter.ViewHolder by id: the title, the HD, CC
 * and sound labels, the genre container, duration, year, the rating bar and its wrapper, and the
 * story text. The constructor assigns each field through a typed lookup. unbind nulls every field
 * and forgets the holder, so a second unbind throws IllegalStateException.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class MovieDetailPageHeaderPresenter$ViewHolder_ViewBinding implements Unbinder {
  private MovieDetailPageHeaderPresenter.ViewHolder target;

  @UiThread
  public MovieDetailPageHeaderPresenter$ViewHolder_ViewBinding(MovieDetailPageHeaderPresenter.ViewHolder target, View source) {
    this.target = target;

    // Each typed lookup throws if the id is missing or the view is not of the given class, naming
    // the field in the message; the holder's action grid is not among these and is looked up
    // separately.
    target.tv_tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_tvTitle, "field 'tv_tvTitle'", TextView.class);
    target.tvhd = Utils.findRequiredViewAsType(source, R.id.tvhd, "field 'tvhd'", TextView.class);
    target.tvcc = Utils.findRequiredViewAsType(source, R.id.tvcc, "field 'tvcc'", TextView.class);
    target.tvSound = Utils.findRequiredViewAsType(source, R.id.tvSound, "field 'tvSound'", TextView.class);
    target.tv_tvGenreLinLay = Utils.findRequiredViewAsType(source, R.id.tv_tvGenreLinLay, "field 'tv_tvGenreLinLay'", LinearLayout.class);
    target.tv_tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_tvDuration, "field 'tv_tvDuration'", TextView.class);
    target.tv_tvYear = Utils.findRequiredViewAsType(source, R.id.tv_tvYear, "field 'tv_tvYear'", TextView.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.tv_movie_inner_ratingBar_linlay = Utils.findRequiredViewAsType(source, R.id.tv_movie_inner_ratingBar_linlay, "field 'tv_movie_inner_ratingBar_linlay'", LinearLayout.class);
    target.tvStory = Utils.findRequiredViewAsType(source, R.id.tvStory, "field 'tvStory'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailPageHeaderPresenter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields are nulled makes the null check above fail on any later
    // call, which is how a double unbind is detected.
    this.target = null;

    target.tv_tvTitle = null;
    target.tvhd = null;
    target.tvcc = null;
    target.tvSound = null;
    target.tv_tvGenreLinLay = null;
    target.tv_tvDuration = null;
    target.tv_tvYear = null;
    target.ratingBar = null;
    target.tv_movie_inner_ratingBar_linlay = null;
    target.tvStory = null;
  }
}
