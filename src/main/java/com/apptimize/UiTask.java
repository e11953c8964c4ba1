/*
 * Main-thread task base; describe gives the runtime class's full name.
 */
package com.apptimize;

public abstract class UiTask implements Runnable {
    String describe() {
        return getClass().getName();
    }
}
