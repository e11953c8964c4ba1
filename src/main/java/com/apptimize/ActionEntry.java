/*
 * MatchItem that carries one Runnable, which getAction hands back unchanged.
 */
package com.apptimize;

class ActionEntry extends MatchItem {
    private final Runnable action;

    ActionEntry(Runnable action) {
        this.action = action;
    }

    Runnable getAction() {
        return action;
    }
}
