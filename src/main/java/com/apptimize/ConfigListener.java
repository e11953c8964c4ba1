/*
 * Callback telling a listener that a schedule has changed.
 */
package com.apptimize;

interface ConfigListener {
    void onScheduleChanged();
}
