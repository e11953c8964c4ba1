package com.apptimize;

import java.util.List;

// Applies a style update on the current activity if it is still the latest one.
class StyleUpdateTask extends ApptimizeRunnable {
    final WysiwygManager host;
    final Integer styleVersion;
    final List<PathEntry> styles;

    StyleUpdateTask(WysiwygManager host, Integer styleVersion, List<PathEntry> styles) {
        this.host = host;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        host.activityDispatcher.post(new StyleApplyCallback(this));
    }
}
