/*
 * Callback for process state transitions, given as from and to codes, and for plain updates.
 */
package com.apptimize;

interface ProcessStateListener {
    void onTransition(int from, int to, boolean onOtherProcess);

    void onUpdate();
}
