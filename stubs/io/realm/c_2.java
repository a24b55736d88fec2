/*
 * Stand-in for the accessor interface that Realm's build step generates for the app's IndexableDocument
 * model (named c_2 where the model implements it): the field getters and setters the model
 * overrides.
 */
package io.realm;

public interface c_2 {

    String f();

    String g();

    String h();

    String i();

    String j();

    String k();

    String l();

    String m();

    void j(String title);

    void k(String path);

    void l(String summary);

    void m(String content);

    void n(String author);

    void o(String category);

    void p(String tags);
}
