/*
 * Single-method interface for registering a RegistrationCallback.
 */
package com.apptimize;

interface CallbackRegistry {
    void register(RegistrationCallback callback);
}
