/*
 * Holds one download's row (ids, title, local file, status codes, sizes and extra text) and
 * carries it between Android components as a Parcelable. An instance is filled either from a
 * Cursor positioned on a row, whose columns it reads by name, or from a Parcel written by
 * writeToParcel, whose field order the Parcel constructor repeats exactly. The status int drives
 * the text and boolean helpers, and bytesSoFar with totalSize gives the clamped progress
 * percentage.
 */
package com.bravinex.herotalkies.download;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadItem implements Parcelable {
    private long id;
    private String title;
    private String localFilename;
    private int status;
    private int batchStatus;
    private long batchId;
    private String mediaType;
    private long totalSize;
    private long bytesSoFar;
    private String extraData;

    /**
     * Reads fields in the same order and with the same types as writeToParcel writes them. Adding,
     * removing or reordering a field in only one of the two shifts every later read onto the wrong
     * bytes.
     */
    public DownloadItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        localFilename = in.readString();
        status = in.readInt();
        batchStatus = in.readInt();
        batchId = in.readLong();
        mediaType = in.readString();
        totalSize = in.readLong();
        bytesSoFar = in.readLong();
        extraData = in.readString();
    }

    /**
     * Reads the cursor's current row, so the caller must move it onto a row first. A null cursor
     * leaves every field at its default of 0 or null, and a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public DownloadItem(Cursor cursor) {
        if (cursor != null) {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            title = cursor.getString(cursor.getColumnIndexOrThrow("batch_title"));
            localFilename = cursor.getString(cursor.getColumnIndexOrThrow("local_filename"));
            status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            batchStatus = cursor.getInt(cursor.getColumnIndexOrThrow("batch_status"));
            batchId = cursor.getLong(cursor.getColumnIndexOrThrow("batch_id"));
            mediaType = cursor.getString(cursor.getColumnIndexOrThrow("media_type"));
            totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
            bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
            extraData = cursor.getString(cursor.getColumnIndexOrThrow("extra_data"));
        }
    }

    public DownloadItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeString(localFilename);
        parcel.writeInt(status);
        parcel.writeInt(batchStatus);
        parcel.writeLong(batchId);
        parcel.writeString(mediaType);
        parcel.writeLong(totalSize);
        parcel.writeLong(bytesSoFar);
        parcel.writeString(extraData);
    }

    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    /**
     * Maps the codes 1, 2, 4, 8, 16 and 32 to labels. Any other value, including the 490 that
     * isFailed accepts, reads as "Not Known".
     */
    public String getStatusText() {
        String text;
        switch (status) {
            case 2:
                text = "Downloading ..";
                break;
            case 4:
                text = "Paused";
                break;
            case 1:
                text = "Queued";
                break;
            case 8:
                text = "Complete";
                break;
            case 16:
                text = "Failed";
                break;
            case 32:
                text = "Deleting";
                break;
            default:
                text = "Not Known";
        }
        return text;
    }

    public long getBatchId() {
        return batchId;
    }

    public String getExtraData() {
        return extraData;
    }

    public boolean isPaused() {
        return status == 4;
    }

    public boolean isComplete() {
        return status == 8;
    }

    public boolean isQueuedOrDownloading() {
        return status == 1 || status == 2;
    }

    public boolean isFailed() {
        return status == 16 || status == 490;
    }

    public boolean isPausedState() {
        return isPaused();
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Divides in float, then truncates, so 512 of 2048 bytes gives 0.25 × 100 = 25, and anything
     * above 100 is clamped. With totalSize 0, a positive bytesSoFar gives Infinity, which casts to
     * Integer.MAX_VALUE and clamps to 100. Zero of zero gives NaN, which casts to 0.
     */
    public int getProgressPercent() {
        int progress = (int) (((float) bytesSoFar / (float) totalSize) * 100);
        return progress <= 100 ? progress : 100;
    }

    public long getId() {
        return id;
    }
}
