package com.bravinex.herotalkies.offlineDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.download.DownloadItem;

public class DownloadNotificationClickedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        long[] ids = intent.getLongArrayExtra("extra_click_download_ids");
        intent.getIntArrayExtra("download_statuses");

        // Builds the back stack as migration page, then offline downloads, then the video when it
        // has finished; Back walks this order in reverse.
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addNextIntent(IntentHelper.migrationPageIntent(context, 0));
        builder.addNextIntent(IntentHelper.offlineDownloadsIntent(context));

        // Only the first clicked id is used. Without the extra, or when the id maps to no stored
        // item, the back stack ends at offline downloads.
        if (ids != null && ids.length > 0) {
            DownloadItem item = OfflineDownloads.findByBatchId(context, ids[0]);
            if (item != null && item.isComplete()) {
                builder.addNextIntent(IntentHelper.offlineVideoIntent(context, item.getExtraData()));
            }
        }

        context.startActivities(builder.getIntents());
    }
}
