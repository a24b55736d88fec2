/*
 * Stand-in for the Google Cast framework's SessionManager: starts a CastSession when the user
 * selects the stand-in device, ends it when they leave it or the app asks, and tells the
 * listeners each step.
 */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Tracks the one current CastSession and tells listeners, iterating over copies of the list, each
 * start and end step; startSession does nothing while a session exists.
 */
public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private Runnable onEndRequested;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Ends the current session; the stand-in device is deselected as well. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        if (stopCasting) {
            session.end();
        }
        session.setState(false, false);
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            // Listeners always get error code 0 here, and only then does the end callback set by
            // the device run.
            listener.onSessionEnded(session, 0);
        }
        if (onEndRequested != null) {
            onEndRequested.run();
        }
    }

    void startSession(String deviceName) {
        if (currentSession != null) {
            return;
        }
        CastSession session = new CastSession(UUID.randomUUID().toString(), deviceName);
        session.setState(true, false);
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        session.setState(false, true);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
    }

    void setOnEndRequested(Runnable onEndRequested) {
        this.onEndRequested = onEndRequested;
    }
}
