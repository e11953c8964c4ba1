/*
 * One map per scope, created lazily, with synchronized public methods over the shared EnumMap.
 * Readers get copies, while get hands out the stored value itself. query merges scopes in EnumSet
 * order, so a later scope overwrites an earlier one on the same name.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

// Attribute values kept per scope.
class AttributeStore {
    private final Map<AttributeKey, Map<String, Object>> scopes = new EnumMap<AttributeKey, Map<String, Object>>(AttributeKey.class);

    /**
     * Lazily creates an empty map on first access, so even reads and queries leave empty scopes
     * behind.
     */
    private Map<String, Object> scope(AttributeKey key) {
        Map<String, Object> values = scopes.get(key);
        if (values == null) {
            values = new HashMap<String, Object>();
            scopes.put(key, values);
        }
        return values;
    }

    // merges the values into the scope; true when any value changed
    synchronized boolean update(AttributeKey key, Map<String, Object> values) {
        boolean changed = false;
        Map<String, Object> target = scope(key);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Checked apart from put because put returns null both for an absent key and for a
            // stored null. A new key "plan" set to null still counts as changed, while setting
            // "pro" over "pro" does not.
            boolean had = target.containsKey(entry.getKey());
            Object old = target.put(entry.getKey(), entry.getValue());
            changed |= !had || !EqualityHelper.areEqual(old, entry.getValue());
        }
        return changed;
    }

    synchronized Object get(AttributeKey key, String name) {
        return scope(key).get(name);
    }

    synchronized Map<String, Object> getAll(AttributeKey key) {
        // A copy, so callers cannot change the stored scope.
        return new HashMap<String, Object>(scope(key));
    }

    synchronized void clear(AttributeKey key) {
        // Drops the whole scope; the next access makes a fresh empty one.
        scopes.remove(key);
    }

    Map<String, Object> getAttributes() {
        return getAll(AttributeKey.USER);
    }

    Map<String, Object> getSessionAttributes() {
        return getAll(AttributeKey.SESSION);
    }

    Map<String, Object> getAllAttributes() {
        return query(AttributeQuery.all());
    }

    synchronized Map<String, Object> query(AttributeQuery query) {
        // With USER "x"=1 and SESSION "x"=2, the result holds 2, since SESSION comes after USER.
        Map<String, Object> result = new HashMap<String, Object>();
        for (AttributeKey key : query.keys) {
            result.putAll(scope(key));
        }
        return result;
    }
}
