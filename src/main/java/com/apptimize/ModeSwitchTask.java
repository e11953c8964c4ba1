/*
 * When run, posts a ModeSwitchAction built from this task asynchronously, carrying the boolean
 * mode.
 */
package com.apptimize;

final class ModeSwitchTask extends UiTask {
    final boolean mode;

    ModeSwitchTask(boolean mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        TaskDispatcher.postAsync(new ModeSwitchAction(this));
    }
}
