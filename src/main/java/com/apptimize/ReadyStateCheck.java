/*
 * Sets the shared AtomicBoolean to false when ReflectionGuard is uninitialized or suspended, or
 * when settings exist and report enabled. Otherwise it leaves the value as the caller set it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class ReadyStateCheck extends UiTask {
    final AtomicBoolean returnValue;

    ReadyStateCheck(AtomicBoolean returnValue) {
        this.returnValue = returnValue;
    }

    @Override
    public void run() {
        if (!ReflectionGuard.isInitialized() || Apptimize.settings != null && Apptimize.settings.isEnabled() || ReflectionGuard.isSuspended()) {
            this.returnValue.set(false);
        }
    }
}
