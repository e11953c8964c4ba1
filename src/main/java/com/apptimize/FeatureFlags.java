/*
 * Reports whether the feature is enabled and whether it is forced.
 */
package com.apptimize;

interface FeatureFlags {
    boolean isEnabled();

    boolean isForced();
}
