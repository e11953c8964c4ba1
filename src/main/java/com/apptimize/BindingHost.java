package com.apptimize;

// Owner of a binding change callback: bindings, UI helper and the node to refresh.
class BindingHost {
    final ValueBinding bindings = new ValueBinding();
    final UiThreadHelper uiHelper = new UiThreadHelper();
    final ViewTreeNode node;

    BindingHost(ViewTreeNode node) {
        this.node = node;
    }
}
