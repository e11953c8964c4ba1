package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// Builds and serves the visual editor's view-node tree.
interface NodeFactory {
    Dispatcher getDispatcher();

    AttributeReader getAttributeReader();

    ko getUiHelper();

    hk getApplier();

    boolean accepts(View view);

    lx createNode(View view, vo parent, int index);

    void onPropertySet(View view, PropertyKey<?, ?, ?> key, Method method);
}
