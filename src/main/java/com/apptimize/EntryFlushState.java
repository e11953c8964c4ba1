package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

// Set once an entry was stored that still has to be flushed.
final class EntryFlushState extends AtomicBoolean {
}
