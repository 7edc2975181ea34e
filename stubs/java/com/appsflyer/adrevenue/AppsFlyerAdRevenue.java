// Stand-in for the AppsFlyer ad revenue connector (com.appsflyer.adrevenue.AppsFlyerAdRevenue): records
// each logged ad revenue in a public static list that tests read.
package com.appsflyer.adrevenue;

import android.app.Application;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerAdRevenue {
    public static final List<Map<String, Object>> loggedAdRevenues = new CopyOnWriteArrayList<>();
    public static AppsFlyerAdRevenue initialized;

    private final Application application;

    private AppsFlyerAdRevenue(Application application) {
        this.application = application;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        initialized = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency, Double revenue, Map<String, String> additionalParameters) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("monetizationNetwork", monetizationNetwork);
        record.put("mediationNetwork", mediationNetwork);
        record.put("currency", currency);
        record.put("revenue", revenue);
        record.put("additionalParameters", additionalParameters == null ? null : new HashMap<>(additionalParameters));
        loggedAdRevenues.add(record);
    }

    public static class Builder {
        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(application);
        }
    }
}
