/*
 * Stand-in for Firebase App Indexing's FirebaseAppIndex. Plain stand-in: the items the app
 * updates are kept in memory instead of in the device's index service.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirebaseAppIndex {

    private static FirebaseAppIndex instance;

    private final List<Indexable> indexed = new ArrayList<>();

    public static synchronized FirebaseAppIndex getInstance() {
        if (instance == null) {
            instance = new FirebaseAppIndex();
        }
        return instance;
    }

    public synchronized void update(Indexable... indexables) {
        indexed.addAll(Arrays.asList(indexables));
    }
}
