/*
 * Opens a StorageSession, the entry point to a reader and a writer.
 */
package com.apptimize;

interface StorageProvider {
    StorageSession open();
}
