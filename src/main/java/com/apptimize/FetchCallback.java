/*
 * Receives one callback reporting whether a fetch succeeded.
 */
package com.apptimize;

interface FetchCallback {
    void onFetched(boolean success);
}
