/*
 * Runs the SDK loader with a ConfigLoadCallback built from this task, then writes to the trace log
 * how many milliseconds that load call took. The properties and context are kept as fields for the
 * objects that hold this task.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class ConfigurationLoader extends UiTask {
    final Properties configurableProperties;
    final Context context;
    private static final String[] messages;

    @Override
    public void run() {
        // The start time is read just before load, so the logged duration covers only the load
        // call. messages[0] and messages[1] wrap that number in the trace line.
        long currentTimeMillis = System.currentTimeMillis();
        // The callback is given this task, so later steps can reach the context and properties
        // through it.
        Apptimize.core.getLoader().load(new ConfigLoadCallback(this));
        TraceLogger.log(messages[0] + (System.currentTimeMillis() - currentTimeMillis) + messages[1]);
    }

    // Decodes the XOR-obfuscated message strings.
    static {
        String[] values = new String[2];
        for (int index = 0; index < values.length; index++) {
            char[] chars = "".toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? 'C' : 'k' : '[' : '\\' : '0'));
                pos++;
            }
            values[index] = new String(chars).intern();
        }
        messages = values;
    }

    ConfigurationLoader(Properties configurableProperties, Context context) {
        this.configurableProperties = configurableProperties;
        this.context = context;
    }
}
