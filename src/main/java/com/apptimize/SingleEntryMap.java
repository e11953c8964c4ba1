/*
 * HashMap seeded with one name-to-value entry. The fields keep the original values even if the map
 * is changed later.
 */
package com.apptimize;

import java.util.HashMap;

class SingleEntryMap extends HashMap<String, Object> {
    SingleEntryMap(TestManager manager, String name, Object value) {
        this.manager = manager;
        this.name = name;
        this.value = value;
        put(name, value);
    }

    final TestManager manager;
    final String      name;
    final Object value;
}
