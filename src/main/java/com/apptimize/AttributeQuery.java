package com.apptimize;

import java.util.EnumSet;
import java.util.Set;

// Selects the attribute scopes whose values are merged into one map.
public class AttributeQuery {
    final Set<AttributeKey> keys;

    AttributeQuery(Set<AttributeKey> keys) {
        this.keys = keys;
    }

    public static AttributeQuery all() {
        return new AttributeQuery(EnumSet.allOf(AttributeKey.class));
    }
}
