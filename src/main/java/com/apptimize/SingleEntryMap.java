package com.apptimize;

import java.util.HashMap;

// A map with the one attribute that TestManager.setAttribute changes.
class SingleEntryMap extends HashMap<String, Object> {
    final TestManager outer;

    SingleEntryMap(TestManager outer, String key, Object value) {
        this.outer = outer;
        put(key, value);
    }
}
