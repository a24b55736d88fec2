/*
 * Stand-in for the novoda download-manager's Request: one file to fetch, where to put it, and
 * what to show about it.
 */
package com.novoda.downloadmanager.lib;

import java.net.URI;

public class Request {

    final URI uri;
    String title;
    String description;
    String bigPictureUrl;
    int allowedNetworkTypes = ~0;
    String destinationDir;
    String destinationName;
    int notificationVisibility;
    String extraData;
    boolean alwaysAttemptResume;

    public Request(URI uri) {
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    public Request setTitle(String title) {
        this.title = title;
        return this;
    }

    public Request setDescription(String description) {
        this.description = description;
        return this;
    }

    public Request setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
        return this;
    }

    public Request setAllowedNetworkTypes(int allowedNetworkTypes) {
        this.allowedNetworkTypes = allowedNetworkTypes;
        return this;
    }

    public Request setDestination(String directory, String fileName) {
        this.destinationDir = directory;
        this.destinationName = fileName;
        return this;
    }

    public Request setNotificationVisibility(int visibility) {
        this.notificationVisibility = visibility;
        return this;
    }

    public Request setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }

    public Request alwaysAttemptResume() {
        this.alwaysAttemptResume = true;
        return this;
    }
}
