package com.apptimize;

import android.view.View;

// Applies a matched change: an action as it is, a property change to its node's view through the editor.
class ChangeApplier {
    private final WysiwygManager editor;
    private final View view;

    ChangeApplier(WysiwygManager editor, View view) {
        this.editor = editor;
        this.view = view;
    }

    void apply(Runnable change) {
        change.run();
    }

    void apply(PropertyEntry change) {
        editor.setProperty(view, change.property, change.value);
    }
}
