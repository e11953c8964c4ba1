/*
 * Calls onScheduleChanged on each ConfigListener in the manager's listeners, in iteration order. A
 * nonzero SerializableEvent.flag stops the loop after the first listener.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifyTask extends UiTask {
    final ScheduleRegistrationTask outer;

    ListenerNotifyTask(ScheduleRegistrationTask scheduleRegistrationTask) {
        this.outer = scheduleRegistrationTask;
    }

    public void run() {
        int skip = SerializableEvent.flag;
        for (Iterator iterator = this.outer.manager.listeners.iterator(); iterator.hasNext();) {
            ConfigListener listener = (ConfigListener) iterator.next();
            listener.onScheduleChanged();
            if (skip != 0) {
                break;
            }
        }
    }
}
