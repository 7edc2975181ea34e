/*
 * Builds signed requests for a remote API and turns its JSON replies into one uniform result
 * object. apiPreProcess fills a map with fixed fields and values read from GarlaviaSdk, then adds
 * a hash over all of them. Both request methods post that map to the URL in the garlavia.api.url
 * system property, or a default URL if it is unset. One returns the reply after apiPostProcess,
 * and the other hands the reply to a RequestCallback that wraps the caller's callback.
 */
package com.garlavia;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class API {

    /**
     * Returns the digest as lowercase hex with two characters per byte, so MD5 gives 32
     * characters; any exception yields an empty string.
     */
    private static String md5(String input) {
        byte[] digest;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            digest = mdInst.digest(input.getBytes("UTF-8"));
        } catch (Exception e) {
            return "";
        }
        StringBuilder sb = new StringBuilder(2 * digest.length);
        for (byte b : digest) {
            // Masking keeps negative bytes from sign-extending to hex like ffffff80, and values
            // below 16 get a leading zero, so 10 becomes 0a.
            int unsigned = b & 255;
            if (unsigned < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(unsigned));
        }
        return sb.toString();
    }

    // Signature: values ordered by key, joined with '|', followed by the SDK secret, then MD5.
    private static String hash(Map<String, String> vars) {
        // Sorted keys make the signature independent of map order; for example {b:"2", a:"1"}
        // hashes "1|2" plus the secret, and null values count as empty.
        TreeSet<String> keys = new TreeSet<>(vars.keySet());
        boolean isFirstKey = true;
        String result = "";
        for (String key : keys) {
            String val = vars.get(key);
            if (isFirstKey) {
                isFirstKey = false;
            } else {
                result = result + "|";
            }
            result = result + (val == null ? "" : val);
        }
        result = result + GarlaviaSdk.secret;
        return md5(result);
    }

    private static Map<String, String> apiPreProcess(String action, JSONObject data) {
        Map<String, String> vars = new HashMap<>();
        vars.put("action", action);
        vars.put("appKey", GarlaviaSdk.appKey);
        vars.put("data", data.toString());
        vars.put("uid", GarlaviaSdk.uid);
        vars.put("lang", GarlaviaSdk.lang);
        vars.put("store", "google_play");
        vars.put("deviceId", GarlaviaSdk.deviceId);
        vars.put("version", "28");
        vars.put("appVersionCode", GarlaviaSdk.appVersionCode);
        // The hash is put in last, so it covers every other field but not itself.
        vars.put("hash", hash(vars));
        return vars;
    }

    /**
     * An empty reply gives request_1, a hash mismatch on a successful reply gives request_2, and
     * any exception gives request_3, each with empty data.
     */
    protected static JSONObject apiPostProcess(String response) {
        JSONObject ret = new JSONObject();
        try {
            if ("".equals(response)) {
                ret.put("result", false);
                ret.put("resultCode", "request_1");
                ret.put("data", new JSONObject());
                return ret;
            }
            JSONObject result = new JSONObject(response);
            // Only the reply's result, resultCode and data strings feed the check hash, in the
            // same sorted-key scheme used for requests.
            Map<String, String> vars = new HashMap<>();
            vars.put("result", result.getString("result"));
            vars.put("resultCode", result.getString("resultCode"));
            vars.put("data", result.getString("data"));
            String data = result.getString("data");
            // Success only when result is exactly the string true.
            boolean success = result.getString("result").compareTo("true") == 0;
            ret.put("result", success);
            ret.put("resultCode", result.getString("resultCode"));
            // An empty array is mapped to an empty object, because the JSONObject constructor
            // throws on text that does not start with a brace.
            if (data.compareTo("[]") == 0) {
                ret.put("data", new JSONObject());
            } else {
                ret.put("data", new JSONObject(data));
            }
            // A successful response must carry a matching signature.
            if (success) {
                // getString throws when hash is absent, which ends in request_3.
                String hash = result.getString("hash");
                result.remove("hash");
                String newHash = hash(vars);
                if (newHash.compareTo(hash) != 0) {
                    ret.put("result", false);
                    ret.put("resultCode", "request_2");
                    ret.put("data", new JSONObject());
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret.put("result", false);
                ret.put("resultCode", "request_3");
                ret.put("data", new JSONObject());
            } catch (JSONException pass) {
            }
            return ret;
        }
    }

    public JSONObject request(String action, JSONObject payload) {
        return apiPostProcess(new Request().post(System.getProperty("garlavia.api.url", "https://oapi.sdk-backend.example/devsdk/v15/"), apiPreProcess(action, payload)));
    }

    public void request(String action, JSONObject payload, Callback callback) {
        new Request().post(System.getProperty("garlavia.api.url", "https://oapi.sdk-backend.example/devsdk/v15/"), apiPreProcess(action, payload), new RequestCallback(callback));
    }
}
