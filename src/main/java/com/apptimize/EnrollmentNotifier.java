/*
 * Holds an enrollment-change listener. When run, it posts an EnrollmentListenerSetter
 * asynchronously, and that later task installs the listener.
 */
package com.apptimize;

final class EnrollmentNotifier extends UiTask {
    final Apptimize.OnTestEnrollmentChangedListener listener;

    EnrollmentNotifier(Apptimize.OnTestEnrollmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskDispatcher.postAsync(new EnrollmentListenerSetter(this));
    }
}
