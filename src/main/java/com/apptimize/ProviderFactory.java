/*
 * Activity-lifecycle hub that registers one callback dispatcher on the application when it is
 * constructed and keeps the observer list that the dispatcher serves. create() builds an instance
 * through a ManagerCreationTask run by TaskDispatcher.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

// Activity-lifecycle hub: fans the application's activity callbacks out to its observers.
final class ProviderFactory {
    /**
     * A copy-on-write list lets observers be added or removed while callbacks are iterating it.
     */
    final List<ActivityObserver> observers = new CopyOnWriteArrayList<ActivityObserver>();

    ProviderFactory(Application application, ClassLoader classLoader) {
        application.registerActivityLifecycleCallbacks(new ActivityCallbackDispatcher(this));
    }

    static ProviderFactory create(Context context) {
        AtomicReference<ProviderFactory> ref = new AtomicReference<ProviderFactory>();
        TaskDispatcher.execute(new ManagerCreationTask(context.getApplicationContext(), context, ref));
        // Returns whatever the task stored in ref by the time execute returned, or null if it
        // stored nothing.
        return ref.get();
    }
}
