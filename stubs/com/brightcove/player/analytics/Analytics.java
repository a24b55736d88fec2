/*
 * Stand-in for the Brightcove player SDK's Analytics: the account, destination and source the
 * app tags its playback with. Nothing is sent anywhere.
 */
package com.brightcove.player.analytics;

public class Analytics {

    private String account;
    private String destination;
    private String source;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
