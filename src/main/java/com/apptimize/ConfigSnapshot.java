package com.apptimize;

import java.util.Map;

// The configuration in force for one key, as SessionContext.getConfig() and Store's config source give it.
public class ConfigSnapshot {
    final Map<String, Object> values;

    ConfigSnapshot(Map<String, Object> values) {
        this.values = values;
    }
}
