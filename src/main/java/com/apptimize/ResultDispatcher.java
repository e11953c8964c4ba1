package com.apptimize;

// Hands the result of a rule to whoever listens to it.
abstract class ResultDispatcher {
    public abstract void dispatchEvent(ConfigNode source);
}
