/*
 * Holds one shared static int counter that starts at zero.
 */
package com.apptimize;

class CallCounter {
    static int count;
}
