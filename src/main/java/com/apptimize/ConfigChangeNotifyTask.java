/*
 * Passes the store's current values to each registered change listener.
 */
package com.apptimize;

import java.util.Iterator;

class ConfigChangeNotifyTask extends ApptimizeRunnable {

    final ApplyVariablesTask owner;

    ConfigChangeNotifyTask(ApplyVariablesTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The flag is read once, before the loop. When it is true, only the first listener is
        // called.
        boolean stopEarly = VariableStore.stopEarly;
        for (Iterator iterator = this.owner.target.getListeners().iterator(); iterator.hasNext();) {
            VariableChangeListener valueChangedListener = (VariableChangeListener) iterator.next();
            valueChangedListener.onVariablesChanged(this.owner.target.values);
            if (stopEarly) {
                break;
            }
        }
    }

}
