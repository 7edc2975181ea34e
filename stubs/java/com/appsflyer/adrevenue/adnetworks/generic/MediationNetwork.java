// Stand-in for the AppsFlyer ad revenue connector (com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork).
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    /**
     * The connector's enum lists more networks than this one.
     */
    googleadmob
}
