/*
 * Stand-in for Firebase App Indexing's Indexable (the indexing service is a host that isn't
 * here): one item the app offers to the on-device index.
 */
package com.google.firebase.appindexing;

public interface Indexable {
}
