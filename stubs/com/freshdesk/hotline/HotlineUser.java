/*
 * Stand-in for Freshdesk Hotline's HotlineUser: the name, email and external id the app sets.
 */
package com.freshdesk.hotline;

public class HotlineUser {

    private String name;
    private String email;
    private String externalId;

    public HotlineUser setName(String name) {
        this.name = name;
        return this;
    }

    public HotlineUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public HotlineUser setExternalId(String externalId) {
        this.externalId = externalId;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getExternalId() {
        return externalId;
    }
}
