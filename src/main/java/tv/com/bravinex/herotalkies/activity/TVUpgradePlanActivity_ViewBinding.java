/*
 * ButterKnife binding for TVUpgradePlanActivity. It assigns the required progress indicator from
 * the given root view and clears it on unbind; a second unbind throws IllegalStateException.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TVUpgradePlanActivity_ViewBinding implements Unbinder {
  private TVUpgradePlanActivity target;

  @UiThread
  public TVUpgradePlanActivity_ViewBinding(TVUpgradePlanActivity target, View source) {
    this.target = target;

    target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TVUpgradePlanActivity target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
