/*
 * Runs a StringFetchTask through TaskDispatcher.runNow and returns the string it stored in the
 * shared AtomicReference, or null if none.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ThreadedStringFetcher extends ParseConfig<String> {

    @Override
    public String fetchValue() {
        final AtomicReference<String> valueHolder = new AtomicReference<>(null);
        TaskDispatcher.runNow(new StringFetchTask(this, valueHolder));

        return valueHolder.get();
    }
}
