/*
 * Activity callback that records popup tracking events and updates the PopupManager's
 * popup-under-test for one popup and its root view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupLifecycleListener extends ActivityCallback {
    final ValueWrapper popup;
    final View root;
    final PopupManager outer;

    PopupLifecycleListener(PopupManager manager, ValueWrapper popup, View root) {
        outer = manager;
        this.popup = popup;
        this.root = root;
    }

    @Override
    public void run(Activity activity) {
        // When the variant changed, the popup state is built twice, once to track and once to
        // store; unless keepPopup is set the method stops there, otherwise it falls through and
        // clears the stored popup.
        if (outer.hideIfVariantChanged(activity)) {
            outer.tracker.track(
                    outer.popupUnderTest(activity, popup, root).describe());
            outer.setPopupUnderTest(
                    outer.popupUnderTest(activity, popup, root), root);
            if (!PopupManager.keepPopup) {
                return;
            }
        }

        outer.tracker.track(outer.activityName(activity, popup));
        outer.setPopupUnderTest(null, root);
    }
}
