/*
 * Holds two shared executors: a scheduled pool of two threads, and a single-thread queue that runs
 * its tasks one at a time in the order they were submitted.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class ExecutorHolder {
    static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    static final ExecutorService serialQueue = Executors.newSingleThreadExecutor();
}
