/*
 * Two modes for a fetch: synchronous or asynchronous.
 */
package com.apptimize;

enum FetchPolicy {
    SYNC, ASYNC
}
