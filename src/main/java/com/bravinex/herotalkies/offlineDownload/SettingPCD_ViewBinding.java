/*
 * Connects each view field of a SettingPCD to its view in the settings layout, and later clears
 * those fields again. The constructor looks up every id inside the given source view and assigns
 * the result to the matching field on the target, so the bind call in onCreate has to come after
 * setContentView for the lookups to find anything. unbind drops the stored target first and then
 * sets every field back to null.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class SettingPCD_ViewBinding implements Unbinder {
  /**
   * The bound activity; it becomes null on unbind, which is how a repeated unbind is detected.
   */
  private SettingPCD target;

  @UiThread
  public SettingPCD_ViewBinding(SettingPCD target, View source) {
    this.target = target;

    // Each lookup carries the field name in its description string, so a missing id or a view of
    // another type fails with that field named.
    target.DownloadOnlyWhenCharging = Utils.findRequiredViewAsType(source, R.id.tbBatteryCharging, "field 'DownloadOnlyWhenCharging'", Switch.class);
    target.batteryLevel = Utils.findRequiredViewAsType(source, R.id.btBatteryLevel, "field 'batteryLevel'", TextView.class);
    target.networkSelection = Utils.findRequiredViewAsType(source, R.id.rgNetwork, "field 'networkSelection'", RadioGroup.class);
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.ivArrowBack, "field 'backArrow'", ImageView.class);
    target.tvAvailableSpace = Utils.findRequiredViewAsType(source, R.id.tvAvailableSpace, "field 'tvAvailableSpace'", TextView.class);
    target.tvStorageLocation = Utils.findRequiredViewAsType(source, R.id.tvStorageLocation, "field 'tvStorageLocation'", TextView.class);
    // Plain lookup with no type check, since this field is declared as a plain View.
    target.storagelocationholder = Utils.findRequiredView(source, R.id.storagelocationholder, "field 'storagelocationholder'");
    target.downloadDevicesLayout = Utils.findRequiredViewAsType(source, R.id.downloadDevicesLayout, "field 'downloadDevicesLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.download_device_error = Utils.findRequiredViewAsType(source, R.id.download_device_error, "field 'download_device_error'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingPCD target = this.target;
    // Because the target is cleared before the fields, a second unbind throws here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.DownloadOnlyWhenCharging = null;
    target.batteryLevel = null;
    target.networkSelection = null;
    target.backArrow = null;
    target.tvAvailableSpace = null;
    target.tvStorageLocation = null;
    target.storagelocationholder = null;
    target.downloadDevicesLayout = null;
    target.progressBar = null;
    target.download_device_error = null;
  }
}
