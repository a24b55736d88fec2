/*
 * Stand-in for the Google Cast framework's Session: a connection to a receiver device.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {

    private final String sessionId;
    private boolean connected;
    private boolean connecting;

    protected Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    void setState(boolean connecting, boolean connected) {
        this.connecting = connecting;
        this.connected = connected;
    }
}
