/*
 * Sends one blocking POST of {"appKey", "guid"} as UTF-8 JSON to baseURL itself, with no path
 * appended. The call succeeds only on a 2xx code. Any exception is logged and counts as a failure,
 * and the callback is called once in every case.
 */
package com.apptimize;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Client of the SDK's REST API at the configured server address.
class ApiClient {
    private final String baseURL;

    ApiClient(String baseURL) {
        this.baseURL = baseURL;
    }

    void registerGuid(String appKey, String guid, RegistrationResultCallback callback) {
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseURL).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(new JSONObject().put("appKey", appKey).put("guid", guid).toString().getBytes("UTF-8"));
                out.close();
                // Integer division picks the status class: 201/100 is 2, so true; 404/100 is 4, so
                // false.
                ok = conn.getResponseCode() / 100 == 2;
            } finally {
                // In finally, so the connection is released even when writing or reading the
                // status throws.
                conn.disconnect();
            }
        } catch (Exception e) {
            ApptimizeLogger.warning(GuidRegistrar.TAG, "", e);
        }
        callback.onResult(ok);
    }
}
