/*
 * Keeps every ApptimizeVar registered under each name. Both methods are synchronized on the class,
 * so registrations and snapshots do not interleave.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Every ApptimizeVar the app has declared, by name.
class VariableRegistry {
    private static final Map<String, List<ApptimizeVar<Object>>> all = new HashMap<>();

    @SuppressWarnings("unchecked")
    static synchronized void register(ApptimizeVar<?> variable) {
        String name = VariableDescriptor.keyOf(variable);
        // Several variables may share a name; each is appended, the same object included again if
        // registered twice.
        if (!all.containsKey(name)) {
            all.put(name, new ArrayList<ApptimizeVar<Object>>());
        }
        all.get(name).add((ApptimizeVar<Object>) variable);
    }

    static synchronized Map<String, List<ApptimizeVar<Object>>> getAll() {
        // Copies only the map; the lists inside are still the registry's own.
        return new HashMap<>(all);
    }
}
