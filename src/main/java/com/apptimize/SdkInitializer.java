/*
 * Starts the SDK after configuration loading. It checks whether the SDK may start, writes a cache
 * file and starts ReflectionGuard with the context's cache and state paths. It then marks
 * ReflectionGuard ready, reports pending items, initializes it for the activity and deletes the
 * cache file. Finally it builds a provider and, if one is created, a metadata manager and event
 * queue that share it. These later steps run whether or not the earlier start succeeded.
 */
package com.apptimize;

class SdkInitializer extends UiTask {
    final ConfigLoadCallback callback;
    final boolean enableQALogs;
    private static final String[] messages;

    // Decodes the XOR-obfuscated message strings.
    static {
        String[] values = new String[6];
        for (int index = 0; index < values.length; index++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? 'N' : '?' : '?' : 'u' : '\t'));
                pos++;
            }
            values[index] = new String(chars).intern();
        }
        messages = values;
    }

    SdkInitializer(ConfigLoadCallback callback, boolean enableQALogs) {
        this.callback = callback;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        int flag = Apptimize.controlFlag;
        checks: {
            // When start is refused and the flag is zero, the break skips the cache write and
            // ReflectionGuard.start, but not the setup after the block.
            if (!Apptimize.canStart()) {
                TraceLogger.logLocal(messages[0]);
                ApptimizeLogger.errorTagged(Apptimize.logTag, messages[5]);
                // A non-zero control flag lets the failure path fall through to the next check.
                if (flag == 0) {
                    break checks;
                }
            }
            // Short-circuit order: ReflectionGuard.start is attempted only if writeCacheFile
            // returned true. Either call returning false leads to the error branch.
            if (!Apptimize.settings.writeCacheFile(messages[4]) || !ReflectionGuard.start(this.callback.loader.context, Apptimize.core, this.enableQALogs, Apptimize.settings.getCacheFilePath(this.callback.loader.context), Apptimize.settings.getStatePath(this.callback.loader.context))) {
                TraceLogger.logLocal(messages[3]);
                ApptimizeLogger.errorTagged(Apptimize.logTag, messages[2]);
                if (flag != 0) {
                    TraceLogger.logLocal(messages[1]);
                }
            } else {
                TraceLogger.logLocal(messages[1]);
            }
        }
        // Runs on every path out of the labeled block.
        ReflectionGuard.markReady();
        Apptimize.settings.reportPending(Apptimize.core);
        ReflectionGuard.initForActivity(Apptimize.core, this.callback.loader.context, Apptimize.settings.getCacheFilePath(this.callback.loader.context), Apptimize.settings.getStatePath(this.callback.loader.context));
        if (!ReflectionGuard.isLoaded()) {
            // If ReflectionGuard did not load, NOT_CONFIGURED is reported but setup continues.
            Apptimize.core.getErrorReporter().report(ErrorCodes.NOT_CONFIGURED);
        }
        // The cache file written above is removed only after initForActivity has been given its
        // path.
        Apptimize.settings.deleteCacheFile();
        Apptimize.provider = ProviderFactory.create(this.callback.loader.context);
        // With a null provider, this task leaves configManager and eventQueue unassigned.
        if (Apptimize.provider != null) {
            Apptimize.configManager = new MetaDataManager(Apptimize.provider, Apptimize.core, Apptimize.settings);
            Apptimize.eventQueue = new EventQueue(Apptimize.provider, Apptimize.core, Apptimize.settings);
        }
    }
}
