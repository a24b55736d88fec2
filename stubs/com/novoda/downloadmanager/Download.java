/*
 * Stand-in for the novoda download-manager's Download (0.2 API; the library is not served): what
 * a DownloadClientReadyChecker is shown about the download that is about to start.
 */
package com.novoda.downloadmanager;

public class Download {

    private final long id;
    private final long batchId;

    public Download(long id, long batchId) {
        this.id = id;
        this.batchId = batchId;
    }

    public long getId() {
        return id;
    }

    public long getBatchId() {
        return batchId;
    }
}
