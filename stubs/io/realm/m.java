/*
 * Stand-in for the accessor interface that Realm's build step generates for the app's OfflineFile
 * model (named m where the model implements it): the field getters and setters the model
 * overrides.
 */
package io.realm;

public interface m {

    byte[] f();

    void d(byte[] preview);

    String h();

    byte[] e();

    void c(byte[] data);

    boolean g();

    void b(boolean completed);

    void d(String checksum);

    String d();
}
