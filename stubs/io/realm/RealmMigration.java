/*
 * Stand-in for Realm's RealmMigration: run when a store is opened with a higher schema version
 * than it was kept with.
 */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
