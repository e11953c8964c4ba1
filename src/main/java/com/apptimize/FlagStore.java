/*
 * Keeps boolean flags by name, guarded by the instance lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Feature flags by name.
class FlagStore {
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    /**
     * Returns a copy, so callers can iterate over it without holding the lock.
     */
    synchronized Map<String, Boolean> getAll() {
        return new HashMap<String, Boolean>(flags);
    }
}
