/*
 * Reports free and total space on the volume that holds offline media, and formats those figures
 * for display. The *Bytes2 methods resolve the media path from OfflineDownloads and measure it
 * with StatFs through availableBytesAt and totalBytesAt, switching to the external storage root on
 * failure. The megabyte and gigabyte getters and describeStorage build on those two methods.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

import java.io.File;

public class StorageStats {
    /**
     * These are decimal units: 1 MB here is 1,000,000 bytes and 1 GB is 1,000,000,000, whereas
     * formatBytes steps by 1024.
     */
    public static int bytesPerMb = 1000 * 1000;
    public static int bytesPerGb = bytesPerMb*1000;
    public Context context;

    public StorageStats(Context context){
        this.context = context;
    }

    public long getAvailableMegabytes(){
        long bytesAvailable = getAvailableBytes2();
        if(bytesAvailable==0){
            return 0;
        }
        return bytesAvailable/bytesPerMb;
    }

    public long getAvailableGigabytes(){
        long bytesAvailable = getAvailableBytes2();
        if(bytesAvailable==0){
            return 0;
        }
        return bytesAvailable/bytesPerGb;
    }

    public long getAvailableBytes2() {
        long bytesAvailable;
        try{
            // An IllegalArgumentException from resolving or statting the media path makes the
            // method measure the external storage root instead.
            bytesAvailable = availableBytesAt(OfflineDownloads.getMediaPath(context));
        } catch (IllegalArgumentException e){
            bytesAvailable = availableBytesAt(Environment.getExternalStorageDirectory().getPath());
        }
        return bytesAvailable;
    }

    public String describeStorage(Context context){
        String storageName = getStorageName(context);
        return formatBytes(getAvailableBytes2())+" available from "+formatBytes(getTotalBytes2())+" on "+storageName;
    }

    public long availableBytesAt(String path) {
        long bytesAvailable;
        File pathFile = new File(path);
        // A media folder that does not exist yet reports the space of the external storage root.
        if( !pathFile.exists() ) pathFile = Environment.getExternalStorageDirectory();
        // From API 18 StatFs returns byte counts directly; older releases multiply the block count
        // by the block size as longs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = new StatFs(pathFile.getPath()).getAvailableBytes();
        }
        else {
            StatFs stat = new StatFs(pathFile.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            bytesAvailable = availableBlocks * blockSize;
        }
        return bytesAvailable;
    }

    public String getStorageName(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "Phone Storage" when no storage name has been saved.
        return prefs.getString("offline_storage_name", "Phone Storage");
    }

    public long totalBytesAt(String path) {
        long bytesTotal;
        File pathFile = new File(path);
        if( !pathFile.exists() ) pathFile = Environment.getExternalStorageDirectory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StatFs statFs = new StatFs(pathFile.getPath());
            bytesTotal = statFs.getTotalBytes();
        }
        else {
            StatFs stat = new StatFs(pathFile.getPath());
            long blockSize = stat.getBlockSize();
            long blocks = stat.getBlockCount();
            bytesTotal = blocks * blockSize;
        }
        return bytesTotal;
    }

    /**
     * Divides by 1024 up to three times with truncation, then inserts a comma every three digits
     * from the right. For example, 5,368,709,120 bytes becomes 5,242,880 KB, then 5,120 MB, then
     * "5GB", while 1023 bytes stays "1,023" with no suffix.
     */
    public String formatBytes(long bytes){
        String suffix = null;
        if ( bytes >= 1024 ){
            suffix = "KB";
            bytes /= 1024;
            if ( bytes >= 1024 ) {
                suffix = "MB";
                bytes /= 1024;
                if ( bytes >= 1024 ) {
                    suffix = "GB";
                    bytes /= 1024;
                }
            }
        }

        StringBuilder sb = new StringBuilder( Long.toString(bytes) );

        //insert thousands separators
        for(int i = sb.length() - 3; i > 0; i -= 3){
            sb.insert(i, ',');
        }
        if ( suffix != null ) sb.append(suffix);
        return sb.toString();
    }

    public long getTotalBytes2() {
        try{
            return totalBytesAt(OfflineDownloads.getMediaPath(context));
        } catch (IllegalArgumentException e){
            return totalBytesAt(Environment.getExternalStorageDirectory().getPath());
        }
    }
}
