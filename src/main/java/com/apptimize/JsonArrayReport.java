/*
 * JSON report for array values: it gives the first table string and JSONArray.class to the base
 * report, and its JSON output adds the inner report's JSON, built with the same label, under the
 * second table string.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayReport extends JsonReport <JSONArray> {

    private JsonReport<?> inner;
    private static final String[] strings;

    static {
        // Builds the two-entry string table at class load. Each character is XORed with a key that
        // repeats every five positions. The first pass stores index 0 through default, and case 0
        // stores index 1 and publishes the array.
        String[] localStrings = new String[2];
        int sindex = 0;
        String sstring = "";
        int sbase = -1;
        decode:
        while (true) {
            char[] tcs = sstring.toCharArray();
            int start = 0;
            int len = tcs.length;
            while (start < len) {
                char tc = tcs[start];
                switch (start % 5) {
                case 0: tc ^= 4; break;
                case 1: tc ^= 'p'; break;
                case 2: tc ^= '"'; break;
                case 3: tc ^= 27;  break;
                default: tc ^= '?';
                }
                tcs[start] = tc;
                ++start;
                if (len == start) break;
            }
            String sdecrypted = new String(tcs).intern();
            switch(sbase) {
            case 0: localStrings[sindex] = sdecrypted; strings = localStrings; break decode;
            default: localStrings[sindex] = sdecrypted; sdecrypted = ""; ++sindex; sbase = 0; sstring = sdecrypted;
            }
        }
    }

    public JsonArrayReport(JsonReport<?> inner) {
        super(strings[0], JSONArray.class);
        this.inner = inner;
    }

    @Override
    public JSONObject toJson(String label) throws JSONException {
        // The base JSON is built first so the inner report's JSON is added to that same object; a
        // JSONException from either call passes to the caller.
        JSONObject result = super.toJson(label);
        result.put(strings[1], inner.toJson(label));
        return result;
    }

}
