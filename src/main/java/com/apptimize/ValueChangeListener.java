/*
 * Callback receiving an object and the new int value tied to it.
 */
package com.apptimize;

interface ValueChangeListener {
    void onValueChanged(Object object, int value);
}
