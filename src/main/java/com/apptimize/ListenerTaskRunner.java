/*
 * Runs a UI task for an event once the environments it depends on are loaded; the sync and async
 * entry points share runWithPolicy and differ only in their FetchPolicy. Dependencies come from
 * the click event and the config snapshot for its key, and each missing environment gets a fetch
 * task on the store's executor.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Execute listener callbacks after fetching (if necessary) experiment results.
 */
class ListenerTaskRunner implements TaskScheduler {
    final Store store;
    private static final String TAG = unmask("");

    private ListenerTaskRunner(Store store) {
        this.store = store;
    }

    // The string is stored masked; each character is XOR-ed with a five-value key.
    private static String unmask(String masked) {
        int[] key = {93, 85, 62, 29, 71};
        char[] chars = masked.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void runSync(final EventDetails details, final UiTask task) {
        runWithPolicy(details, task, FetchPolicy.SYNC);
    }

    @Override
    public void runAsync(final EventDetails details, final UiTask task) {
        runWithPolicy(details, task, FetchPolicy.ASYNC);
    }

    private void runWithPolicy(final EventDetails details, final UiTask task, final FetchPolicy fetchPolicy) {

        int flag = SerializableEvent.flag;
        // Only click events have dependencies to resolve; any other event runs its task at once.
        if ((!(details instanceof ClickEvent))) {
            task.run();
            return;
        }
        Set<String> dependentExps;
        try {
            dependentExps = Store.collectDependencies(
                    (ClickEvent) details, resolveStore(details));
        } catch (ValidationException e) {
            ApptimizeLogger.warning(Store.TAG, TAG, e);
            // When dependencies cannot be resolved, a sync request still runs its task and an
            // async one drops it.
            if (fetchPolicy == FetchPolicy.SYNC) {
                // In a sync case, run the task safely
                task.run();
                return;
            } else {
                // Can't resolve all dependencies, so give up immediately
                return;
            }
        }

        this.store.retainEnvironments(dependentExps);

        // Missing environments are the dependencies minus those loaded, e.g. dependencies {a, b,
        // c} with a loaded leave {b, c}.
        Set<String> names = new HashSet<>(dependentExps);
        names.removeAll(this.store.loadedEnvironments.keySet());
        if(names.isEmpty()) {
            task.run();
            if (flag == 0) { return; }
        }

        // The counter starts at the number of missing environments and one instance goes to every
        // pending callback; with no names it is zero and nothing is submitted.
        final AtomicInteger count = new AtomicInteger(names.size());
        for (String env : names) {
            submitTask(env, new PendingFetchCallback(this, count, task, fetchPolicy));
            if (flag != 0) { break; }
        }
    }

    private ConfigSnapshot resolveStore(EventDetails details) {
        return this.store.configSource.current().forKey(details.getKey());
    }

    private void submitTask(final String envName, final FetchCallback task) {
        this.store.executor.submit(new EnvironmentFetchTask(this, envName, task));
    }

    ListenerTaskRunner(Store store, ListenerTaskRunnerMarker marker) {
        this(store);
    }
}
