/*
 * Forwards each enrolment event to the owning TestManager's notifyEnrolled method.
 */
package com.apptimize;

class DiffCallback {
    final TestManager outer;

    DiffCallback(TestManager outer) {
        this.outer = outer;
    }

    void onEnrolled(LifecycleEvent test) {
        outer.notifyEnrolled(test);
    }
}
