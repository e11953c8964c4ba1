/*
 * A test participation made of test id, version and variant id, written to JSON under the keys
 * testId, version and variantId.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One test participation as recorded in the event queue.
class Participation {
    final long testId;
    final long version;
    final long variantId;

    Participation(long testId, long version, long variantId) {
        this.testId = testId;
        this.version = version;
        this.variantId = variantId;
    }

    JSONObject toJson() throws JSONException {
        // Builds a new JSONObject on each call, with the three fields stored as longs.
        return new JSONObject().put("testId", testId).put("version", version).put("variantId", variantId);
    }
}
