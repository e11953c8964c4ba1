/*
 * Reads strings by key, and can commit and close the access it belongs to.
 */
package com.apptimize;

interface StorageReader {
    String read(String key);

    void commit();

    void close();
}
