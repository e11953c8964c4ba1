/*
 * Applies a user-id change to a SharedPreferences editor under one key taken from
 * DeviceUtils.strings. A null id clears whatever an earlier call stored there.
 */
package com.apptimize;

import android.content.SharedPreferences;

// Stores the customer's user id (removes it when null).
class UserIdCallback implements PreferenceEdit {
    final String userId;

    UserIdCallback(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeTo(SharedPreferences preferences, SharedPreferences.Editor editor) {
        if (userId == null) {
            editor.remove(DeviceUtils.strings[28]);
        } else {
            editor.putString(DeviceUtils.strings[28], userId);
        }
    }
}
