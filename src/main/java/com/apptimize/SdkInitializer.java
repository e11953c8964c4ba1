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
            do {
                chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? 'N' : '?' : '?' : 'u' : '\t'));
                pos++;
            } while (pos < length);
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
            if (!Apptimize.canStart()) {
                TraceLogger.trace(messages[0]);
                ApptimizeLogger.merge(Apptimize.logTag, messages[5]);
                // A non-zero control flag lets the failure path fall through to the next check.
                if (flag == 0) {
                    break checks;
                }
            }
            if (!Apptimize.settings.isPermitted(messages[4]) || !ReflectionGuard.initialize(this.callback.loader.context, Apptimize.core, this.enableQALogs, Apptimize.settings.primaryOption(this.callback.loader.context), Apptimize.settings.secondaryOption(this.callback.loader.context))) {
                TraceLogger.trace(messages[3]);
                ApptimizeLogger.merge(Apptimize.logTag, messages[2]);
                if (flag != 0) {
                    TraceLogger.trace(messages[1]);
                }
            } else {
                TraceLogger.trace(messages[1]);
            }
        }
        ReflectionGuard.prepare();
        Apptimize.settings.attach(Apptimize.core);
        ReflectionGuard.configure(Apptimize.core, this.callback.loader.context, Apptimize.settings.primaryOption(this.callback.loader.context), Apptimize.settings.secondaryOption(this.callback.loader.context));
        if (!ReflectionGuard.isConfigured()) {
            Apptimize.core.getReporter().report(ErrorCodes.NOT_CONFIGURED);
        }
        Apptimize.settings.finishSetup();
        Apptimize.provider = ProviderFactory.create(this.callback.loader.context);
        if (Apptimize.provider != null) {
            Apptimize.configManager = new ConfigManager(Apptimize.provider, Apptimize.core, Apptimize.settings);
            Apptimize.eventQueue = new EventQueue(Apptimize.provider, Apptimize.core, Apptimize.settings);
        }
    }
}
