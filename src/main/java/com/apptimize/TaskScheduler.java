/*
 * Two entry points that run a UiTask synchronously or asynchronously.
 */
package com.apptimize;

interface TaskScheduler {
    void runSync(EventDetails details, UiTask task);

    void runAsync(EventDetails details, UiTask task);
}
