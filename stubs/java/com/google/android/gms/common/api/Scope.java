// Stand-in for Google Play services' Scope (the type of Plus.SCOPE_PLUS_LOGIN, added to the legacy GoogleApiClient).
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
