/*
 * Contract for a device state: an optional Boolean override plus a forced flag.
 */
package com.apptimize;

interface DeviceState {
    boolean hasOverride();

    Boolean getOverride();

    boolean isForced();
}
