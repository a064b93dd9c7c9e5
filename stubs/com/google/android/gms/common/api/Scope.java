/*
 * Stand-in for Google Play services' sign-in scope (com.google.android.gms.common.api): the name
 * of one access the sign-in asks for.
 */
package com.google.android.gms.common.api;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
