/*
 * Two-callback listener for enabled and disabled transitions, registered through
 * ServiceChannel.setListener.
 */
package com.apptimize;

interface ServiceListener {
    void onEnabled();

    void onDisabled();
}
