/*
 * Stand-in for Firebase App Indexing's FirebaseUserActions. Plain stand-in: it keeps the actions
 * that are under way on this device instead of reporting them to the indexing service.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static FirebaseUserActions instance;

    private final List<Action> started = new ArrayList<>();

    public static synchronized FirebaseUserActions getInstance() {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    public synchronized void start(Action action) {
        started.add(action);
    }

    public synchronized void end(Action action) {
        for (int i = 0; i < started.size(); i++) {
            Action a = started.get(i);
            if (equal(a.getType(), action.getType()) && equal(a.getUrl(), action.getUrl())) {
                started.remove(i);
                return;
            }
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
