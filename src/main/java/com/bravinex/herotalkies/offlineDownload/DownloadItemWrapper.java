/*
 * Wraps one DownloadItem and lazily attaches the MediaRecord found for its extra data. refreshItem
 * re-reads the item from OfflineDownloads by the same key. getGroup caches the first non-null
 * lookup and keeps returning it even after a refresh.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.content.Context;

import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;

public class DownloadItemWrapper {

    private DownloadItem item = null;
    private MediaRecord cachedGroup = null;
    public DownloadItemWrapper(DownloadItem item){
        this.item = item;
    }

    public DownloadItem getItem(){
        return item;
    }

    public DownloadItem refreshItem(final Context context){
        this.item = OfflineDownloads.findByExtraData(context, this.item.getExtraData());
        return this.item;
    }

    public MediaRecord getGroup(){
        if(cachedGroup!=null){
            return cachedGroup;
        }
        cachedGroup = DownloadRepository.findDownload(this.item.getExtraData());
        return cachedGroup;
    }
}
