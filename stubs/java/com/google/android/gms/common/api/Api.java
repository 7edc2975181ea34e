// Stand-in for Google Play services' Api (the type of Plus.API, added to the legacy GoogleApiClient).
package com.google.android.gms.common.api;

public final class Api {
}
