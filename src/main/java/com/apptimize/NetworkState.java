/*
 * Interface that reports whether the device is offline and whether prefetch is enabled.
 */
package com.apptimize;

interface NetworkState {
    boolean isOffline();

    boolean isPrefetchEnabled();
}
