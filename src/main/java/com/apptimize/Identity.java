package com.apptimize;

// The current customer user, as the session context knows it.
interface Identity {
    String getUserId();
}
