/*
 * Receiver for lifecycle callbacks, each tagged with the sending object and, for some callbacks,
 * an activity or view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface LifecycleListener {
    void onActivityEvent(Object sender, Activity activity);

    void onCancel(Object sender);

    void onDismiss(Object sender);

    void onEvent(Object sender);

    void onViewEvent(Object sender, View view);
}
