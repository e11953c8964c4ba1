package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Feeds changed segments into the segment attributes, which re-evaluates the configuration.
class StoreListener {
    final TestManager outer;

    StoreListener(TestManager outer) {
        this.outer = outer;
    }

    void onChanged(Map<String, Set<String>> segments) {
        outer.updateAttributes(AttributeKey.SEGMENT, new HashMap<String, Object>(segments));
    }
}
