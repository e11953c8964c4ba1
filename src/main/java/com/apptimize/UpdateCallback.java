/*
 * Holds the ProcessStateNotifier it was created for, and nothing else.
 */
package com.apptimize;

final class UpdateCallback {
    final ProcessStateNotifier outer;

    UpdateCallback(ProcessStateNotifier outer) {
        this.outer = outer;
    }
}
