/*
 * Butter Knife binding for TVSampleAVTestingVideoActivity: the constructor assigns the spinner and
 * the three buttons from the given root view, and unbind sets those four fields back to null.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class TVSampleAVTestingVideoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null means the bindings are already cleared.
   */
  private TVSampleAVTestingVideoActivity target;

  /**
   * Each lookup throws when its id is missing or its view is not the expected type.
   */
  @UiThread
  public TVSampleAVTestingVideoActivity_ViewBinding(TVSampleAVTestingVideoActivity target,
      View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tv_bt_twopointone = Utils.findRequiredViewAsType(source, R.id.tv_bt_twopointone, "field 'tv_bt_twopointone'", Button.class);
    target.tv_bt_fivepointone = Utils.findRequiredViewAsType(source, R.id.tv_bt_fivepointone, "field 'tv_bt_fivepointone'", Button.class);
    target.tv_bt_skipSample = Utils.findRequiredViewAsType(source, R.id.tv_bt_skipSample, "field 'tv_bt_skipSample'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TVSampleAVTestingVideoActivity target = this.target;
    // Calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tv_bt_twopointone = null;
    target.tv_bt_fivepointone = null;
    target.tv_bt_skipSample = null;
  }
}
