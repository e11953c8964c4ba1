/*
 * Abstract UiTask base; guardFlag is one static value shared by all subclasses.
 */
package com.apptimize;

public abstract class ApptimizeRunnable extends UiTask {
    static int guardFlag;
}
