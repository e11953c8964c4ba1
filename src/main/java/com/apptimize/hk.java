package com.apptimize;

import android.view.View;

// Applies a matched change: an action as it is, a property change to its node's view through the editor.
class hk {
    private final WysiwygManager editor;
    private final View view;

    hk(WysiwygManager editor, View view) {
        this.editor = editor;
        this.view = view;
    }

    void a(Runnable change) {
        change.run();
    }

    void a(PropertyEntry change) {
        editor.setProperty(view, change.property, change.value);
    }
}
