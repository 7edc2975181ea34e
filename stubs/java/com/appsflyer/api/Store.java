// Stand-in for the AppsFlyer purchase connector (com.appsflyer.api.Store).
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
