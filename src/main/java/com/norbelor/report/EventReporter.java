/*
 * Builds the parameters client_id, event and value and POSTs them to report through
 * Platform.request. The answer is ignored, so a failed report is simply lost.
 */
package com.norbelor.report;

import com.norbelor.nativelib.Platform;
import com.norbelor.nativelib.platform.HttpResponse;

import java.util.HashMap;

/**
 * Posts named events to the server under this install's client id.
 */
public class EventReporter {

    /**
     * The id the server gave this install; empty until the server has been reached once.
     */
    public static String getClientId() {
        // Read from the preferences that Platform opens, so Platform.init must have run; until an
        // id is saved, reports carry the empty default.
        return Platform.preferences().getString("client_id", "");
    }

    public static void report(String event, String value) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("client_id", getClientId());
        parameters.put("event", event);
        parameters.put("value", value);
        Platform.request(true, "report", parameters, new Platform.ResponseListener() {
            @Override
            public void onResponse(HttpResponse response) {
            }
        });
    }
}
