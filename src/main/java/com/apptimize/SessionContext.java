/*
 * Holds the SDK's shared services and per-session state in one object, which getTaskRunner,
 * getSessionManager and getIdentity all return as itself. The constructor builds the
 * EnvironmentLoader from this context and the given storage, and getConfig reads that loader's
 * environment field, so the configuration always comes from the loader. StateThread sends work to
 * the WorkerThread: post queues a task on its looper, and call blocks the caller until the result
 * is ready.
 */
package com.apptimize;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

// The SDK's central context: diagnostic sink, settings, storage, session and the environment loader.
public class SessionContext implements Identity {
    static boolean debugMode;
    private final ProcessInfo reporter;
    private final EnvironmentSettings settings;
    private final EnvironmentLoader loader;
    /**
     * Every StateThread method goes through WorkerThread.getInstance(), so all instances target
     * the same thread.
     */
    private final StateThread channel = new StateThread();
    /**
     * Volatile, so a user id set on one thread is seen by getUserId on any other thread.
     */
    private volatile String customerUserId;
    private final SessionState sessionState = new SessionState();

    SessionContext(ProcessInfo reporter, EnvironmentSettings settings, LocalStorage storage) {
        this.reporter = reporter;
        this.settings = settings;
        this.loader = new EnvironmentLoader(this, storage);
    }

    // The one thread that owns the persisted state: the process-wide thread on which the service's messages arrive.
    static final class StateThread {
        void prepare() {
            WorkerThread.getInstance();
        }

        boolean isCurrentThread() {
            return Thread.currentThread() == WorkerThread.getInstance();
        }

        void post(Runnable task) {
            new Handler(WorkerThread.getInstance().getLooper()).post(task);
        }

        // Makes a value on the state thread (a store that loads there) and waits for it.
        <T> T call(Callable<T> task) {
            // The caller blocks in get until the worker has run the task, so this must not be
            // invoked on the state thread itself. An interrupt, or an exception thrown by the
            // task, comes out as an IllegalStateException.
            FutureTask<T> result = new FutureTask<>(task);
            post(result);
            try {
                return result.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    ProcessInfo getErrorReporter() {
        return reporter;
    }

    EnvironmentSettings getSettings() {
        return settings;
    }

    EnvironmentLoader getLoader() {
        return loader;
    }

    StateThread getChannel() {
        return channel;
    }

    SessionContext getTaskRunner() {
        return this;
    }

    Scheduler createScheduler(Runnable task) {
        return new Scheduler(task);
    }

    SessionContext getSessionManager() {
        return this;
    }

    void resetSession() {
        sessionState.setStartTime(System.currentTimeMillis());
    }

    SessionState getSessionState() {
        return sessionState;
    }

    ConfigSnapshot getConfig() {
        return loader.environment;
    }

    Identity getIdentity() {
        return this;
    }

    @Override
    public String getUserId() {
        return customerUserId;
    }

    void setCustomerUserId(String userId) {
        customerUserId = userId;
        if (Apptimize.listenerHub != null) {
            Apptimize.listenerHub.identify(userId);
        }
    }
}
