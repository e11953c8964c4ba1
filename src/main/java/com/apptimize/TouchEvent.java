/*
 * Looks up an index by key and value and returns it as a boxed Integer.
 */
package com.apptimize;

interface TouchEvent {
    Integer findIndex(String key, String value);
}
