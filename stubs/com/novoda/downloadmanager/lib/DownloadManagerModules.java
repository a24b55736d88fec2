/*
 * Stand-in for the novoda download-manager's DownloadManagerModules: the parts an app plugs in
 * (here its DownloadClientReadyChecker). The Application provides them through Provider.
 */
package com.novoda.downloadmanager.lib;

import android.content.Context;

public class DownloadManagerModules {

    public interface Provider {
        DownloadManagerModules provideDownloadManagerModules();
    }

    private final DownloadClientReadyChecker downloadClientReadyChecker;

    private DownloadManagerModules(DownloadClientReadyChecker downloadClientReadyChecker) {
        this.downloadClientReadyChecker = downloadClientReadyChecker;
    }

    public DownloadClientReadyChecker getDownloadClientReadyChecker() {
        return downloadClientReadyChecker;
    }

    public static class Builder {

        private DownloadClientReadyChecker downloadClientReadyChecker = DownloadClientReadyChecker.READY;

        private Builder() {
        }

        public static Builder from(Context context) {
            return new Builder();
        }

        public Builder withDownloadClientReadyChecker(DownloadClientReadyChecker checker) {
            this.downloadClientReadyChecker = checker;
            return this;
        }

        public DownloadManagerModules build() {
            return new DownloadManagerModules(downloadClientReadyChecker);
        }
    }
}
