/*
 * Supplies the node tree's collaborators, decides which views get nodes, creates a node under a
 * parent at a child index, and is told when a property setter runs.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

// Builds and serves the visual editor's view-node tree.
interface NodeFactory {
    Dispatcher getDispatcher();

    AttributeReader getAttributeReader();

    UiThreadHelper getUiHelper();

    ChangeApplier getApplier();

    boolean accepts(View view);

    ViewTreeNode createNode(View view, ViewNode parent, int index);

    void onPropertySet(View view, PropertyKey<?, ?, ?> key, Method method);
}
