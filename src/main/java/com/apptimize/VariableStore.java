/*
 * Groups what one variable store needs: the source, the validator, the current values, the
 * notifier Handler and a listener list.
 */
package com.apptimize;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Dynamic variables: read from source, checked by validator, kept in values; listeners are told on notifier.
class VariableStore {
    static final String TAG = VariableStore.class.getSimpleName();
    static boolean stopEarly;

    interface Source {
        List getVariables();
    }

    interface Validator {
        boolean isValid(List variables);
    }

    static final class Values {
        private List current = new ArrayList();

        synchronized void update(List variables) {
            // update stores a copy, so later changes to the caller's list are not seen, and a list
            // that get returned earlier keeps its old contents.
            current = new ArrayList(variables);
        }

        /**
         * Returns the held list itself, not a copy.
         */
        synchronized List get() {
            return current;
        }
    }

    final Source source;
    final Validator validator;
    final Values values = new Values();
    final Handler notifier;
    /**
     * A copy-on-write list lets listeners be added or removed while getListeners is being
     * iterated.
     */
    final List<VariableChangeListener> listeners = new CopyOnWriteArrayList<>();

    VariableStore(Source source, Validator validator, Handler notifier) {
        this.source = source;
        this.validator = validator;
        this.notifier = notifier;
    }

    Iterable<VariableChangeListener> getListeners() {
        return listeners;
    }
}
