/*
 * Logs the outcome of a GUID registration under GuidRegistrar's tag, writing the registering
 * owner's GUID at debug level on success and at warning level on failure.
 */
package com.apptimize;

// Receives the server's answer to a GUID registration.
class RegistrationResultCallback {
    final GuidRegistrationTask owner;

    RegistrationResultCallback(GuidRegistrationTask owner) {
        this.owner = owner;
    }

    void onResult(boolean registered) {
        if (registered) {
            ApptimizeLogger.debug(GuidRegistrar.TAG, owner.owner.guid);
        } else {
            ApptimizeLogger.warning(GuidRegistrar.TAG, owner.owner.guid);
        }
    }
}
