/*
 * Connects BrowseTypesActivity's progressBar field to the matching view inside a given source
 * view, and clears the field again on unbind.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class BrowseTypesActivity_ViewBinding implements Unbinder {
  private BrowseTypesActivity target;

  @UiThread
  public BrowseTypesActivity_ViewBinding(BrowseTypesActivity target, View source) {
    this.target = target;

    // Fails if the view is missing or has another type, and the quoted field name is used in that
    // error's message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    BrowseTypesActivity target = this.target;
    // unbind works only once, because the target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
