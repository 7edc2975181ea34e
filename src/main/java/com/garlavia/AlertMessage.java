/*
 * Holds an alert's type, message, button labels, optional parameters and callback; all are set at
 * construction and read only through getters.
 */
package com.garlavia;

import java.util.HashMap;
import java.util.Map;

public class AlertMessage {
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private AlertMessageCallback callback;
    private String type;
    private Map<String, Object> parameters;
    public AlertMessage(String type, String message, String positiveButtonText, String negativeButtonText, HashMap<String, Object> parameters, AlertMessageCallback callback) {
        this.type = type;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.message = message;
        this.parameters = parameters;
        this.callback = callback;
        Log.v("New Alert Message: " + this.type);
    }

    /**
     * Uses the localized confirm and cancel labels and passes no parameters, so getParameters
     * returns null for messages built this way.
     */
    public AlertMessage(String type, String message, AlertMessageCallback callback) {
        this(type, message, Language.show(R.string.btn_confirm), Language.show(R.string.btn_cancel), null, callback);
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public AlertMessageCallback getCallback() {
        return callback;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
