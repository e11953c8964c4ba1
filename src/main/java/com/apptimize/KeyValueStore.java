/*
 * Read-only lookup of values by string key, plus two key checks.
 */
package com.apptimize;

import java.util.Map;

public interface KeyValueStore {
    Map<String, Object> getAll();

    Object get(String key);

    boolean isSet(String key);

    boolean hasKey(String key);
}
