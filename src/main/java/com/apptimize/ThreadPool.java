package com.apptimize;

import java.util.concurrent.Callable;

// Runs a task in place; a failure is logged under the caller's tag instead of escaping.
final class ThreadPool {
    static void run(String tag, Runnable task) {
        executeNamed(tag, task, "");
    }

    static void executeNamed(String tag, Runnable task, String name) {
        try {
            task.run();
        } catch (Throwable t) {
            ApptimizeLogger.error(tag, name, t);
        }
    }

    static Object execute(String tag, Object fallback, Callable<?> task, boolean rethrow) {
        try {
            return task.call();
        } catch (Throwable t) {
            if (rethrow) {
                throw new RuntimeException(t);
            }
            ApptimizeLogger.error(tag, "", t);
            return fallback;
        }
    }
}
