/*
 * Relays each Android activity lifecycle callback to the observers held by the ProviderFactory, in
 * list order, mapping each platform callback to the matching observer method. Each relay reads
 * ConfigManager.stopDispatch once before looping, and when it is true at most the first observer
 * is notified.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards activity lifecycle callbacks to the registered observers.
 */
class ActivityCallbackDispatcher implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Read once per callback, so an observer changing the flag during this loop does not alter
        // the current dispatch.
        boolean stopDispatch = ConfigManager.stopDispatch;
        // Walks the factory's observers field as it stands at this call; with no observers the
        // callback does nothing.
        for (ActivityObserver observer : outer.observers) {
            observer.onCreated(activity);
            // Checked after the call, so the first observer is still notified when dispatch is
            // stopped.
            if (stopDispatch) {
                break;
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean stopDispatch = ConfigManager.stopDispatch;
        for (ActivityObserver observer : outer.observers) {
            observer.onStarted(activity);
            if (stopDispatch) {
                break;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean stopDispatch = ConfigManager.stopDispatch;
        for (ActivityObserver observer : outer.observers) {
            observer.onResumed(activity);
            if (stopDispatch) {
                break;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        boolean stopDispatch = ConfigManager.stopDispatch;
        for (ActivityObserver observer : outer.observers) {
            observer.onPaused(activity);
            if (stopDispatch) {
                break;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean stopDispatch = ConfigManager.stopDispatch;
        for (ActivityObserver observer : outer.observers) {
            observer.onStopped(activity);
            if (stopDispatch) {
                break;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Same pattern as above; the saved-state Bundle is not forwarded, so observers only
        // receive the activity.
        boolean stopDispatch = ConfigManager.stopDispatch;
        for (ActivityObserver observer : outer.observers) {
            observer.onSaveInstanceState(activity);
            if (stopDispatch) {
                break;
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        boolean stopDispatch = ConfigManager.stopDispatch;
        for (ActivityObserver observer : outer.observers) {
            observer.onDestroyed(activity);
            if (stopDispatch) {
                break;
            }
        }
    }

    ActivityCallbackDispatcher(ProviderFactory outer) {
        this.outer = outer;
    }

    /**
     * Factory whose observers receive every callback; assigned once in the constructor.
     */
    final ProviderFactory outer;
}
