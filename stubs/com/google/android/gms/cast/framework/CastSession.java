/*
 * Stand-in for the Google Cast framework's CastSession: the session with the stand-in receiver,
 * its remote media client and its volume.
 */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private double volume = 0.5;

    CastSession(String sessionId, String deviceName) {
        super(sessionId);
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
    }

    void end() {
        remoteMediaClient.stop();
    }
}
