/*
 * Puts and removes string entries by key, then commits and closes.
 */
package com.apptimize;

interface StorageWriter {
    void put(String key, String value);

    void remove(String key);

    void commit();

    void close();
}
