/*
 * Pairs a StorageReader and a StorageWriter over one opened store.
 */
package com.apptimize;

interface StorageSession {
    StorageReader reader();

    StorageWriter writer();
}
