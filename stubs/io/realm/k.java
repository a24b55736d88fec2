/*
 * Stand-in for the accessor interface that Realm's build step generates for the app's MediaRecord
 * model (named k where the model implements it): the field getters and setters the model
 * overrides.
 */
package io.realm;

public interface k {

    void s(String artist);

    void t(String album);

    void x(String sourceUrl);

    void y(String description);

    void w(String dateAdded);

    void c(long fileSize);

    void z(String genre);

    void A(String extension);

    void B(String checksum);

    void C(String encoding);

    void d(long durationMillis);

    void e(boolean favorite);

    void D(String status);

    void E(String quality);

    void c(int position);

    void f(boolean loaded);

    void g(boolean pinned);

    void h(boolean synced);

    void F(String owner);

    void u(String s);

    void b(float v);

    void v(String s);

    void b(Integer width);

    void c(Integer height);

    void G(String tag);

    void H(String notes);

    String x();

    String H();

    String I();

    String F();

    long G();

    String J();

    String K();

    String L();

    String M();

    long N();

    boolean O();

    String P();

    String Q();

    int R();

    boolean S();

    boolean T();

    boolean U();

    String V();

    String y();

    String z();

    String A();

    float B();

    String C();

    Integer D();

    Integer E();

    String W();

    String X();
}
