package com.apptimize;

// Listener kept by a ListenerRegistry; callers use it only as a list element.
interface RegisteredListener {
}
