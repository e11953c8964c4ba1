/*
 * Turns app visibility callbacks into ServerSyncManager activity flags: foregrounding the app
 * passes true to setActive, while both activity start and stop pass false.
 */
package com.apptimize;

import android.app.Activity;

class ActivityVisibilityListener implements VisibilityListener {
    final ServerSyncManager owner;

    ActivityVisibilityListener(ServerSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAppForegrounded() {
        this.owner.setActive(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.owner.setActive(false);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onActivityStopped(activity);
    }

    ActivityVisibilityListener(ServerSyncManager owner, ActivityVisibilityListenerMarker marker) {
        this(owner);
    }
}
