/*
 * A single static int count, starting at zero, with no methods.
 */
package com.apptimize;

final class InstanceCounter {
    static int count;
}
