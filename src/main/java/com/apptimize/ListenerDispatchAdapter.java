/*
 * Dispatches a result from a config node to the listeners of the owning ConfigRule.
 */
package com.apptimize;

/**
 * Forwards a result to every listener registered on the owning rule.
 */
class ListenerDispatchAdapter extends ResultDispatcher {
    final ConfigRule owner;

    private ListenerDispatchAdapter(ConfigRule owner) {
        this.owner = owner;
    }

    @Override
    public void dispatchEvent(ConfigNode source) {
        // The owner's listener list is read on each call, so listeners added later get later
        // results.
        boolean singlePass = ResultListener.singlePass;
        for (ResultListener listener : this.owner.listeners) {
            listener.onResult(source);
            if (singlePass) { break; }
        }
    }

    ListenerDispatchAdapter(ConfigRule owner, Marker marker) {
        this(owner);
    }
}
