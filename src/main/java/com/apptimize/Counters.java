/*
 * Holds one shared static int counter, which starts at zero.
 */
package com.apptimize;

class Counters {
    static int count;
}
