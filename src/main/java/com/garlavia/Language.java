/*
 * Looks up SDK strings in the SDK's language rather than the device's, through a Resources object
 * built for GarlaviaSdk.lang and cached until that language changes. Both show variants go through
 * that cache, while setSystemLanguage separately switches the default locale and the app's own
 * resources.
 */
package com.garlavia;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

class Language {
    private static String resourcesLang = null;
    private static Resources resources = null;

    // Texts of the SDK language ("zh" or "en"); "" before the SDK has a context.
    static String show(int resId) {
        Resources res = getResources();
        return res == null ? "" : res.getString(resId);
    }

    static String show(int resId, String[] args) {
        Resources res = getResources();
        // The string array is passed as varargs format arguments, so each entry fills one
        // placeholder in order.
        return res == null ? "" : res.getString(resId, (Object[]) args);
    }

    // Makes the platform locale follow the SDK language, so inflated layouts do too.
    static void setSystemLanguage(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Context context = GarlaviaSdk.applicationContext;
        if (context != null) {
            Resources appResources = context.getResources();
            Configuration config = new Configuration(appResources.getConfiguration());
            config.setLocale(locale);
            appResources.updateConfiguration(config, appResources.getDisplayMetrics());
        }
    }

    private static synchronized Resources getResources() {
        Context context = GarlaviaSdk.applicationContext;
        if (context == null) {
            return null;
        }
        // Rebuilds on first use or whenever GarlaviaSdk.lang differs from the language the cache
        // was built for; the method is synchronized so two threads can't interleave the check with
        // the two assignments.
        if (resources == null || !GarlaviaSdk.lang.equals(resourcesLang)) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(new Locale(GarlaviaSdk.lang));
            resources = context.createConfigurationContext(config).getResources();
            resourcesLang = GarlaviaSdk.lang;
        }
        return resources;
    }
}
