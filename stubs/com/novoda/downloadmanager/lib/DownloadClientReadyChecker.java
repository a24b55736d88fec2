/*
 * Stand-in for the novoda download-manager's DownloadClientReadyChecker: asked before each
 * download starts whether the app allows it now.
 */
package com.novoda.downloadmanager.lib;

import com.novoda.downloadmanager.Download;

public interface DownloadClientReadyChecker {

    DownloadClientReadyChecker READY = new DownloadClientReadyChecker() {
        @Override
        public boolean isAllowedToDownload(Download download) {
            return true;
        }
    };

    boolean isAllowedToDownload(Download download);
}
