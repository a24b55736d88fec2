/*
 * Binds the storage list view of a StorageSelectorDialog from the view that onCreateView returned,
 * and nulls it again on unbind. The target is cleared first, so a second unbind throws.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class StorageSelectorDialog_ViewBinding implements Unbinder {
  private StorageSelectorDialog target;

  @UiThread
  public StorageSelectorDialog_ViewBinding(StorageSelectorDialog target, View source) {
    this.target = target;

    target.storage_list_view = Utils.findRequiredViewAsType(source, R.id.storage_list_view, "field 'storage_list_view'", ListView.class);
  }

  @Override
  public void unbind() {
    StorageSelectorDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storage_list_view = null;
  }
}
