/*
 * Stand-in for the novoda download-manager's Download (0.2 API; the library is not served): what
 * a DownloadClientReadyChecker is shown about the download that is about to start.
 */
package com.novoda.downloadmanager;

public class Download {

    private final long id;
    private final long batchId;
    private final String title;
    private final long totalSize;
    private final long currentSize;

    public Download(long id, long batchId, String title, long totalSize, long currentSize) {
        this.id = id;
        this.batchId = batchId;
        this.title = title;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
    }

    public long getId() {
        return id;
    }

    public long getBatchId() {
        return batchId;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }
}
