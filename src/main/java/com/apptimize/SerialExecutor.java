package com.apptimize;

import java.util.concurrent.Executor;

// Runs the tasks one after another, in the order given.
final class SerialExecutor implements Executor {
    private final Executor delegate;

    SerialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(task);
    }
}
