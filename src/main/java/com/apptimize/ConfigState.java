/*
 * Immutable snapshot of one configuration: payload, forced variant ids, user and version number.
 * The with-methods return copies with one field changed and the version kept.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

// Cached configuration state: the metadata payload with the forced variants and the user it was made for.
class ConfigState {
    private final ExperimentPayload payload;
    private final Set<Long> forcedIds;
    private final String userId;
    private final long version;

    ConfigState(ExperimentPayload payload, Set<Long> forcedIds, String userId, long version) {
        this.payload = payload;
        // The forced-id set is copied on the way in and again on the way out, so no caller can
        // change a stored state's ids. The payload is shared, not copied.
        this.forcedIds = new HashSet<Long>(forcedIds);
        this.userId = userId;
        this.version = version;
    }

    ExperimentPayload getPayload() {
        return payload;
    }

    Set<Long> getForcedIds() {
        return new HashSet<Long>(forcedIds);
    }

    String getUserId() {
        return userId;
    }

    long getVersion() {
        return version;
    }

    ConfigState withForcedIds(Set<Long> ids) {
        return new ConfigState(payload, ids, userId, version);
    }

    ConfigState withUserId(String id) {
        return new ConfigState(payload, forcedIds, id, version);
    }
}
