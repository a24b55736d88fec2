/*
 * Stand-in for the Brightcove player SDK's EventEmitter: listeners by event type ("*" hears every
 * event), called on the emitting thread in the order they were added.
 */
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {

    private final Map<String, LinkedHashMap<Integer, EventListener>> listeners = new HashMap<>();
    private int nextToken = 1;

    public synchronized int on(String type, EventListener listener) {
        LinkedHashMap<Integer, EventListener> forType = listeners.get(type);
        if (forType == null) {
            forType = new LinkedHashMap<>();
            listeners.put(type, forType);
        }
        int token = nextToken++;
        forType.put(token, listener);
        return token;
    }

    public synchronized void off(String type, int token) {
        LinkedHashMap<Integer, EventListener> forType = listeners.get(type);
        if (forType != null) {
            forType.remove(token);
        }
    }

    public void emit(String type) {
        emit(type, null);
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type, properties);
        List<EventListener> targets = new ArrayList<>();
        synchronized (this) {
            LinkedHashMap<Integer, EventListener> forType = listeners.get(type);
            if (forType != null) {
                targets.addAll(forType.values());
            }
            LinkedHashMap<Integer, EventListener> any = listeners.get(EventType.ANY);
            if (any != null && !EventType.ANY.equals(type)) {
                targets.addAll(any.values());
            }
        }
        for (EventListener listener : targets) {
            listener.processEvent(event);
        }
    }
}
