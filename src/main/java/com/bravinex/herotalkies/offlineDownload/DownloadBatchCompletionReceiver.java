/*
 * Hands the id of a completed download batch to IntentHelper.startBatchDownload and logs it.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bravinex.herotalkies.IntentHelper;

/**
 * Receives the broadcast sent when a download batch has been completed.
 */
public class DownloadBatchCompletionReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadBatchCompletionReceiver.class.getSimpleName();

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // -1 marks a broadcast without the batch id; such a broadcast starts nothing but is still
        // logged with -1.
        long batchId = intent.getLongExtra("com.novoda.downloadmanager.extra.BATCH_ID", -1);

        if (batchId != -1) {
            IntentHelper.startBatchDownload(context, batchId);
        }

        Log.d(TAG, "Batch completed: " + batchId);

    }

}
