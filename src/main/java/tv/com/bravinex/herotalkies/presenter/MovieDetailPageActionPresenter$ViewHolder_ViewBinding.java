/*
 * Binds the fields of MovieDetailPageActionPresenter.ViewHolder to views by id. The constructor
 * looks up the parent container, icon and label in the inflated layout and assigns them to the
 * holder; unbind nulls them again. The holder reference is dropped on unbind, so a second unbind
 * throws instead of repeating silently.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class MovieDetailPageActionPresenter$ViewHolder_ViewBinding implements Unbinder {
  private MovieDetailPageActionPresenter.ViewHolder target;

  @UiThread
  public MovieDetailPageActionPresenter$ViewHolder_ViewBinding(MovieDetailPageActionPresenter.ViewHolder target, View source) {
    this.target = target;

    // The required lookups throw if an id is absent from the layout, naming the field in the
    // message, so a broken layout fails at bind time rather than later with a null.
    target.parent = Utils.findRequiredView(source, R.id.parent, "field 'parent'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MovieDetailPageActionPresenter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent = null;
    target.imageView = null;
    target.textView = null;
  }
}
