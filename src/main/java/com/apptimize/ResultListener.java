/*
 * Abstract receiver of a ConfigNode result, with a static singlePass flag.
 */
package com.apptimize;

abstract class ResultListener {
    static boolean singlePass;

    abstract void onResult(ConfigNode source);
}
