/*
 * Wraps another Callback, turning the raw response string into a JSONObject through
 * API.apiPostProcess and passing that on as the only argument.
 */
package com.garlavia;

import org.json.JSONObject;

public class RequestCallback implements Callback {
    Callback callback;
    public RequestCallback(Callback callback) {
        this.callback = callback;
    }

    public void onFinished(Object...args) {
        String rawRes = (String)args[0];
        JSONObject res = API.apiPostProcess(rawRes);

        callback.onFinished(res);
    }
}
