/*
 * Butter Knife binding that assigns the sub-content activity's progressBar from the inflated view.
 * unbind clears that field and the stored target, and a second unbind throws
 * IllegalStateException.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TVBrowseSubContentActivity_ViewBinding implements Unbinder {
  private TVBrowseSubContentActivity target;

  @UiThread
  public TVBrowseSubContentActivity_ViewBinding(TVBrowseSubContentActivity target, View source) {
    this.target = target;

    // Fails with an error naming the field if the layout has no progressBar of this type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    TVBrowseSubContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
