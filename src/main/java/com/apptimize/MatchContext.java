package com.apptimize;

import android.view.View;

import java.util.Map;

// What a screen key may consult when matching one view: the attribute hooks, the view, its overrides.
class MatchContext {
    final AttributeReader reader;
    final View view;
    final Map<PropertyKey<?, ?, ?>, Object> overrides;

    MatchContext(AttributeReader reader, View view, Map<PropertyKey<?, ?, ?>, Object> overrides) {
        this.reader = reader;
        this.view = view;
        this.overrides = overrides;
    }
}
