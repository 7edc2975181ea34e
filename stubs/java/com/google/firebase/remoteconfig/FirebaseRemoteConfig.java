// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): fetch reads
// the values from the file stubs/remote-config.json (relative to the working directory); update listeners
// are kept in a public list for a test to call.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseRemoteConfig {
    public static final String FILE = "stubs/remote-config.json";
    public static final List<ConfigUpdateListener> configUpdateListeners = new CopyOnWriteArrayList<>();

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched = new LinkedHashMap<>();
    private Map<String, String> active = new LinkedHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Stored but never read, so fetch and cache settings have no effect here.
        this.settings = settings;
    }

    public Task<Boolean> fetchAndActivate() {
        try {
            // Reads the local file on every call instead of fetching. An unreadable file or bad
            // JSON gives a failed task and leaves the fetched values unchanged.
            JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(FILE)), StandardCharsets.UTF_8));
            Map<String, String> values = new LinkedHashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            synchronized (this) {
                fetched = values;
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return activate();
    }

    public synchronized Task<Boolean> activate() {
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        // Only stored, because the stub itself never calls a listener.
        configUpdateListeners.add(listener);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : active.entrySet()) {
            all.put(entry.getKey(), new Value(entry.getValue()));
        }
        return all;
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        @Override
        public long asLong() {
            return Long.parseLong(value.trim());
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public boolean asBoolean() {
            // Only "true" in any case or "1" gives true. Unlike the library, which also accepts
            // words such as "yes" and throws on unknown text, every other value gives false.
            return value.trim().equalsIgnoreCase("true") || value.trim().equals("1");
        }

        @Override
        public double asDouble() {
            return Double.parseDouble(value.trim());
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
